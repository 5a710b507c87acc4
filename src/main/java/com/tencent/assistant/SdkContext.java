/*
 * Holds process-wide SDK state: the Android context, the UI event dispatcher and handler, a
 * message table, and the index of the server to contact. Construction starts the mid service and
 * reads the saved server index from ConfigStore. Changing the index writes it back, and
 * getServerUrl maps it to one of three fixed URLs.
 */
package com.tencent.assistant;

import android.content.Context;

import com.mid.service.core.api.NetworkChecker;
import com.tencent.assistant.SdkConstants.ServerUrls;
import com.tencent.assistant.oem.superapp.event.UiEventDispatcher;
import com.tencent.assistant.oem.superapp.event.UiEventHandler;
import com.tencent.assistant.supersdk.TADownloadSdkManager;

import java.util.Collection;
import java.util.Map;

/**
 * @ClassName: SdkContext
 */
public class SdkContext {
	private Context context = null;
	private static SdkContext instance;
	private UiEventDispatcher superApp ;
	private UiEventHandler dispatcher ;
	private int serverIndex = 0 ;
	private Map<Integer,String> messages ;
	public SdkContext() {
		context = TADownloadSdkManager.getInstance().getContext();
		// This must come before loadServerIndex, because ConfigStore's field setup calls
		// SdkContext.getInstance(), which would otherwise build a second SdkContext instead of
		// returning this one.
		instance = this;
		superApp = UiEventDispatcher.getInstance();
		dispatcher = UiEventHandler.getInstance(superApp);
		
		initMidService(context);
		loadServerIndex();
	}

	public static SdkContext getInstance() {
		if (instance == null) {
			new SdkContext();
		}
		return instance;
	}

	public Context getContext2() {
		return context == null ? TADownloadSdkManager.getInstance().getContext() : context;
	}

	public UiEventDispatcher getSuperApp() {
		return superApp;
	}
	
	public UiEventHandler getDispatcher(){
		return dispatcher;
	}
	
	public void setMessages(Map<Integer,String> value){
		messages = value;
	}
	
	public String getMessage(int key){
		return (messages!=null) ? messages.get(key) : null;
	}
	
	public Collection<String> getMessages(){
		return (messages!=null) ? messages.values() : null;
	}
	
	public void setServerIndex(int index){
		// The index is saved only when it changes, so setting the current index again makes no
		// database write.
		if(serverIndex!=index) {
			serverIndex = index;
			ConfigStore.getInstance().setServerAddress(serverIndex);
		}
	}
	
	public String getServerUrl(){
		String url = ServerUrls.defaultServer;
		// Index 0 selects defaultServer, 1 selects csServer and 2 selects kfServer; any other
		// value keeps the default.
		switch (serverIndex) {
		case 0:
			url = ServerUrls.defaultServer;
			break;
		case 1:
			url = ServerUrls.csServer;
			break;
		case 2:
			url = ServerUrls.kfServer;
			break;
		}
		return url;
	}
	
	private void initMidService(Context context){
		NetworkChecker.setLogEnabled(false);
		NetworkChecker.init(context, new MidCallback(this));
	}
	
	
	private void loadServerIndex(){
		serverIndex = ConfigStore.getInstance().getServerAddress();
	}
}
