package com.tencent.assistant.oem.superapp.jsbridge;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.tencent.assistant.SdkContext;
import com.tencent.assistant.SuperAppInfo;
import com.tencent.assistant.database2.WebDataTable;
import com.tencent.assistant.net.NetworkInfo2;
import com.tencent.assistant.net.NetworkMonitor;
import com.tencent.assistant.net.NetworkType;
import com.tencent.assistant.util.DeviceInfo2;
import com.tencent.assistant.util.Logger;
import com.tencent.assistant.util.MainThreadHandler;
import com.tencent.assistant.util.TimeCalibrator;
import com.tencent.assistant.oem.superapp.activity.HomeActivity;
import com.tencent.assistant.oem.superapp.activity.pictureprocessor.ShowPictureActivity;
import com.tencent.assistant.oem.superapp.log.LogManager2;
import com.tencent.assistant.oem.superapp.download.DownloadInfo;
import com.tencent.assistant.oem.superapp.download.DownloadProxy;
import com.tencent.assistant.oem.superapp.event.listener.UiEventListener;
import com.tencent.assistant.oem.superapp.install.InstallStateManager;
import com.tencent.assistant.oem.superapp.install.InstallStateManager.InstallInfo;
import com.tencent.assistant.oem.superapp.install.InstallStateManager.InstallState;
import com.tencent.assistant.oem.superapp.install2.InstallManager;
import com.tencent.assistant.oem.superapp.install2.InstallRecord;
import com.tencent.assistant.oem.superapp.utils.AppPackageUtils;
import com.tencent.assistant.oem.superapp.utils.ParseUtils;
import com.tencent.assistant.oem.superapp.localres.LocalAppInfo;
import com.tencent.assistant.oem.superapp.localres.LocalResManager;
import com.tencent.assistant.oem.superapp.monitor.AppMonitor;
import com.tencent.assistant.oem.superapp.openitem.CommonOpenItem;
import com.tencent.assistant.oem.superapp.openitem.OpenItem;
import com.tencent.assistant.oem.superapp.openitem.RecordData;
import com.tencent.assistant.oem.superapp.openitem.ReportParams;
import com.tencent.assistant.oem.superapp.openitem.TaskOpenItem;
import com.tencent.assistant.oem.superapp.stat.DownloadStatParams;
import com.tencent.assistant.oem.superapp.stat.ReportManager;
import com.tencent.assistant.oem.superapp.task.OpenManager;
import com.tencent.assistant.protocol.jce.SuperAppSDK.SDKInfo;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsBridge 类是与web交互的接口类
 * 主要功能：
 * 1. 供HTML通过 jsb:// 调用本类的公有方法，参见 {@link JsBridge#callAMethod} <br/>
 * 2. 添加监听事件，调用HTML中定义好的回调函数 <br/>
 *    方法如下： response(String callbackName, int jsbSeqId, String methodName, String result); <br/>
 *    例如：把安装状态的变化通知给HTML {@link InstallStateManager} <br/>
 * 3. 添加HTML方法的权限控制 <br/>
 *    参见类 {@link JsApiPermission} <br/>
 */
public class JsBridge implements UiEventListener {
	private static final String TAG = JsBridge.class.getSimpleName();	
	public static final int JSBRIDGE_VERSION = 2;
	/**
	 * Prefix used when invoke rebuilds each callBatch entry into its own URI.
	 */
	public final static String JS_BRIDGE_SCHEME = "jsb://";
	/**
	 * Page function that handleUIEvent calls, with seqid 0 and no method name, for every download
	 * or install state change.
	 */
	public static final String STATE_CALLBACK_FUNCTION_NAME = "stateCallback";
	/**
	 * Page function that receives the reward-task JSON built by onSendRewardSuccess.
	 */
	public static final String SCORE_TASK_STATE_CALLBACK_FUNCTION_NAME = "taskCallback";
	/**
	 * Page function that receives the plain strings onResume, onPause and onBtnBack.
	 */
	public static final String ACTIVITY_STATE_CALLBACK_FUNCTION_NAME = "activityStateCallback";
	/**
	 * Page function called with seqid 1 and data "true" once the bridge is ready, by
	 * loadAuthorization or doPageLoadFinished.
	 */
	public static final String IS_INTERFACE_READY_NAME = "readyCallback";
	/**
	 * Name of the SharedPreferences file opened by getPreferences.
	 */
	private static final String JS_CONFIG = "superapp_js_config";
	/**
	 * Host name that makes invoke treat the "param" query value as a JSON array of sub-calls
	 * instead of calling a handler directly.
	 */
	private static final String CALL_BATCH_NAME = "callBatch";
	
	/**
	 * Weakly held host activity, read by finish and showPics.
	 */
	private WeakReference<Activity> mActivityReference;	
	/**
	 * The same activity, held strongly; used for Toast and for clipboard service lookups.
	 */
	private Context mContext;
	private WebView mWebView;
	/**
	 * Weakly held receiver of the visibility changes requested through showErrorPage.
	 */
	private WeakReference<ResultCallback> mCallback;
	/**
	 * Page URL set by loadAuthorization; callAMethod passes it to JsApiPermission on every call,
	 * so it is null until the first non-empty loadAuthorization.
	 */
	private String mCurrentUrl;
	/**
	 * Back-button intercept flag written by setInterceptBtnBack and read by isInterceptBackBtn;
	 * atomic so a value set on one thread is seen on another.
	 */
	private AtomicBoolean mInterceptBtnBack = new AtomicBoolean(false);
	
	
	
	/**
	 * Keeps the activity, callback and WebView and registers for UI events at once, so every
	 * instance needs a matching recycle or unRegisterUIEvent call. It then removes the JavaScript
	 * interface named "searchBoxJavaBridge_" from the WebView.
	 */
	public JsBridge(Activity activity,ResultCallback callback,WebView webView)
	{
		mContext = activity;
		mActivityReference = new WeakReference<Activity>(activity);
		mCallback = new WeakReference<ResultCallback>(callback);
		// Registration happens before mWebView is set; an event arriving in between reaches
		// callback with a null WebView, which sends nothing.
		registerUIEvent();
		
		mWebView=webView;
		try {
			if(mWebView!=null)
			{
				// The method is looked up by reflection, and any failure, such as
				// NoSuchMethodException where the WebView class lacks it, is swallowed by the
				// empty catch.
				Method m=mWebView.getClass().getMethod("removeJavascriptInterface", String.class);
				if(m!=null)
					m.invoke(mWebView,"searchBoxJavaBridge_");
			}
		} catch (Exception e) {
		}
		
	}
	
	@Override
	public void handleUIEvent(Message msg) {
		// Dispatches on the event code; codes not listed here are ignored, and every push uses
		// seqid 0 with no method name.
		switch (msg.what)
		{
			case 1002:
			case 1003:
			case 1005:
			case 1007:
			case 1008:
			case 1009:
			case 1010:
				// These seven codes carry either an InstallRecord or a DownloadInfo; both paths
				// end with one DownloadInfo, or nothing is sent.
				DownloadInfo info = null;
				if (msg.obj instanceof InstallRecord) {
					// An InstallRecord is resolved to the download task whose key is its appId as
					// a string.
					String key = String.valueOf(((InstallRecord)msg.obj).appId);
					info = DownloadProxy.getInstance().getTask(key);
				}
				else {
					// Any other payload is cast to DownloadInfo; a null payload yields null and
					// sends nothing, while an object of another type throws ClassCastException.
					info = (DownloadInfo) msg.obj;
				}
				if (info != null) {
					InstallState status = info.state;
					// The event code goes out as "action" together with the task's current state.
					response(STATE_CALLBACK_FUNCTION_NAME, 0, null, getAppStateJsString(info, msg.what, status));
				}
				break;
			// These two codes carry a LocalAppInfo: 1012 is reported as INSTALLED and 1013 as
			// UNINSTALLED.
			case 1012:
			case 1013:
				final LocalAppInfo localinfo = (LocalAppInfo)msg.obj;
				InstallState state = InstallStateManager.InstallState.INSTALLED;
				if(msg.what == 1013)
				{
					state = InstallState.UNINSTALLED;
				}
				if(localinfo != null)
					response(STATE_CALLBACK_FUNCTION_NAME, 0, null, getAppStateJsString(localinfo, msg.what, state));
				break;
			// Forwards four ReportParams fields, in this order, as the four values of the
			// reward-task callback.
			case 1029:
				ReportParams params = (ReportParams)msg.obj;
				onSendRewardSuccess(params.startTime, params.timestamp, params.retryCount, params.type);
				break;
		}
	}

	/**
	 * Builds {"appId","taskId","taskGroup","resultCode"} and pushes it to taskCallback with seqid
	 * 0. taskId is written as a string, so page-side JavaScript numbers cannot round a large
	 * 64-bit id. A JSONException is only logged and nothing is sent.
	 */
	private void onSendRewardSuccess(long appId, long taskId, int taskGroup, int resultCode) {
		Logger.debug(TAG, ">>onSendRewardSuccess 任务完成"
				+ "appId = " + appId + " taskId = " + taskId + " taskGroup = " + taskGroup + " resultCode = " + resultCode);
		JSONObject json = new JSONObject();
		try {
			json.put("appId", appId);
			json.put("taskId", String.valueOf(taskId));
			json.put("taskGroup", taskGroup);
			json.put("resultCode", resultCode);
			response(SCORE_TASK_STATE_CALLBACK_FUNCTION_NAME, 0, null, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every code that registerUIEvent adds; both lists have to change together, or this
	 * object stays registered and keeps pushing to the page.
	 */
	public void unRegisterUIEvent()
	{
		SdkContext.getInstance().getSuperApp().removeListener(1008,this);
		SdkContext.getInstance().getSuperApp().removeListener(1002,this);
		SdkContext.getInstance().getSuperApp().removeListener(1003,this);
		SdkContext.getInstance().getSuperApp().removeListener(1005,this);
		SdkContext.getInstance().getSuperApp().removeListener(1007,this);
		SdkContext.getInstance().getSuperApp().removeListener(1008,this);
		SdkContext.getInstance().getSuperApp().removeListener(1010,this);
		SdkContext.getInstance().getSuperApp().removeListener(1009,this);
		SdkContext.getInstance().getSuperApp().removeListener(1012, this);
		SdkContext.getInstance().getSuperApp().removeListener(1013, this);
		SdkContext.getInstance().getSuperApp().removeListener(1029, this);
	}

	/**
	 * jsb://+方法名+/+SEQID+/+回调函数名字+/?+参数<br/>
	 * 例如：jsb://test/9999/callback/?id=1&abc=23
	 */
	public void invoke(String urlString) {
		// Worked example from the comment above: host "test" becomes the method name, and the path
		// segments ["9999", "callback"] give seqid 9999 and callback name "callback".
		Uri uri = Uri.parse(urlString);
		String hostAsMethodName = uri.getHost();
		// A URL without a host is dropped with no failure reply, since there is no callback to
		// answer yet.
		if (TextUtils.isEmpty(hostAsMethodName)){
			Logger.log("Alexw", "JsBridge>>invoke TextUtils.isEmpty(hostAsMethodName) passed");
			return;
		}
		
		int jsbSeqId = 0;
		String callbackName = null;
		List<String> params = uri.getPathSegments();
		// With no path segments seqid stays 0 and callbackName stays null, so the handler runs but
		// sends no reply.
		if(params != null && params.size() > 0){
			jsbSeqId = ParseUtils.toInt(params.get(0));
			if(params.size() > 1) {
				callbackName = params.get(1);
			}
		}
		// Batch form: "param" holds a JSON array of {method, seqid, callback, args} objects, and
		// each one becomes a separate call.
		if (hostAsMethodName.equals(CALL_BATCH_NAME)) {
			
			// One try block covers the whole loop, so a malformed entry stops the remaining
			// entries after earlier ones have already run, and the outer callback gets code -10.
			try {
				String param = uri.getQueryParameter("param");
				JSONArray array = new JSONArray(param);
				int length = array.length();
				for (int i = 0 ; i < length; i++ ){
					JSONObject jsobj = array.getJSONObject(i);
					String subMethodName = jsobj.getString("method");
					int subJsbSeqId = jsobj.getInt("seqid");
					// optString gives "" when "callback" is missing, which leaves an empty
					// callback segment and a sub-call that sends no reply.
					String subCallbackName = jsobj.optString("callback");
					JSONObject args = jsobj.getJSONObject("args");
					StringBuilder sb = new StringBuilder();
					sb.append(JS_BRIDGE_SCHEME).append(subMethodName).append("/").append(subJsbSeqId).append("/")
					.append( !TextUtils.isEmpty(subCallbackName) ? subCallbackName : "").append("?");					
					if ( args != null ){
						Iterator<String> ite = args.keys();
						while(ite.hasNext()){
							String nextKey = ite.next();
							String value = args.getString(nextKey);
							// Values are URL-encoded so that characters such as & and = inside a
							// value do not split the query; keys are appended as they are.
							value = URLEncoder.encode(value, "UTF-8");
							sb.append(nextKey).append("=").append(value).append("&");
						}
					}
					
					Uri subUri = Uri.parse(sb.toString());
					// Each sub-call carries its own seqid and callback, and callAMethod checks the
					// permission for each sub-method separately.
					callAMethod(subUri, subMethodName, subJsbSeqId, subCallbackName);
				}
			} catch (Exception e) {
				Logger.log("Alexw", "JsBridge>>invoke catched Exception " + e);
				if (!TextUtils.isEmpty(callbackName)){
					responseFail(callbackName, jsbSeqId, hostAsMethodName, -10);
				}
			}
		} else {
			// Non-batch requests go straight to the handler named by the host.
			callAMethod(uri, hostAsMethodName, jsbSeqId, callbackName);
		}
	}
	
	/**
	 * HTML静态方法：app供HTML调用，打点统计<br/>
	 */
	public void report(Uri uri, int jsbSeqId, String methodName, String callbackName)
	{
		// Records a page-supplied statistics entry only when type is at least 0 and msg is
		// non-empty; reportType 0 caches it as an H5 record and any other value saves it as a
		// batch record. No reply is sent.
		int type = ParseUtils.toInt(uri.getQueryParameter("type"));
		String msg = uri.getQueryParameter("msg");
		int reportType = ParseUtils.toInt(uri.getQueryParameter("reportType"));
		if (type >= 0 && !TextUtils.isEmpty(msg)) {
			if (reportType == 0) {
				ReportManager.getInstance().cacheH5Record(type, msg);
			} else {
				ReportManager.getInstance().saveBatchRecord(type, msg);
			}
		}
	}
	
	
	/**
	 * Lifecycle pushes for the host activity to call; each sends the event name as data to
	 * activityStateCallback with seqid 0.
	 */
	public void onResume()
	{
		response(ACTIVITY_STATE_CALLBACK_FUNCTION_NAME,0,null,"onResume");
	}
	
	public void onPause()
	{
		response(ACTIVITY_STATE_CALLBACK_FUNCTION_NAME,0,null,"onPause");

	}
	
	/**
	 * Sends "onBtnBack" in the same way, for the host to use when the back button is pressed.
	 */
	public void onBtnBack()
	{
		response(ACTIVITY_STATE_CALLBACK_FUNCTION_NAME,0,null,"onBtnBack");
	}

	/**
	 * Only removes the event listeners; the WebView and the references stay held.
	 */
	public void recycle()
	{
		unRegisterUIEvent();
	}
	
	/**
	 * HTML静态方法：app供HTML调用，开始下载 <br/>
	 */
	public void startDownload(Uri uri, int jsbSeqId, String methodName, String callbackName) {
		Logger.log("Alexw", "JsBridge>>startDownload has be called");
		long appId = ParseUtils.toLong(uri.getQueryParameter("appid"));
		long apkId = ParseUtils.toLong(uri.getQueryParameter("apkid"));
		String packageName = uri.getQueryParameter("packageName");
		int versionCode = ParseUtils.toInt(uri.getQueryParameter("versionCode"));
		String versionName = uri.getQueryParameter("versionName");
		String downloadUrls = uri.getQueryParameter("downloadUrls");
		String oplist = uri.getQueryParameter("oplist");
		String channelId = uri.getQueryParameter("channelId");
		String scene = uri.getQueryParameter("scene");
		String sourceScene = uri.getQueryParameter("sourceScene");
		String recommendId = uri.getQueryParameter("recommendId");
		String slot = uri.getQueryParameter("slot");
		String appendStatData = uri.getQueryParameter("appendStatData");
		String appName = uri.getQueryParameter("appName");
		String iconUrl = uri.getQueryParameter("iconUrl");
		
		int downloadType = ParseUtils.toInt(uri.getQueryParameter("downloadType"));
		int openType = ParseUtils.toInt(uri.getQueryParameter("openType"));
		// 积分相关参数
		long taskId = ParseUtils.toLong(uri.getQueryParameter("taskId"));
		int taskGroup = ParseUtils.toInt(uri.getQueryParameter("taskGroup"));
		int taskIndex = ParseUtils.toInt(uri.getQueryParameter("taskIndex"));
		int totalReward = ParseUtils.toInt(uri.getQueryParameter("totalReward"));
		String moneyUnit = uri.getQueryParameter("moneyUnit");
		long setPlayTime = ParseUtils.toLong(uri.getQueryParameter("setPlayTime"));
		
		// Only apkId is checked; an absent appid is passed on as whatever ParseUtils.toLong
		// returns.
		if (apkId == 0 || TextUtils.isEmpty(downloadUrls)) {
			Logger.log("Alexw", "JsBridge>>startDownload apkId == 0 || TextUtils.isEmpty(downloadUrls) failed");
			responseFail(callbackName, jsbSeqId, methodName, -4);
			return;
		}
		
		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.appName = appName;
		downloadInfo.appId = appId;
		downloadInfo.apkId = apkId;
		downloadInfo.packageName = packageName;
		downloadInfo.iconUrl = iconUrl;
		downloadInfo.versionCode = versionCode;
		downloadInfo.versionName = versionName;
		// 未指定下载类型时默认为 2
		downloadInfo.type = downloadType == 0 ? 2 : downloadType;
		
		if (oplist != null) {
			downloadInfo.oplist = oplist;
		}
		// Unlike continueDownload and the other handlers below, the statistics fields here are set
		// from the query even when they are absent.
		DownloadStatParams params = downloadInfo.extraParams;
		params.scene = scene;
		params.slot = slot;
		params.sourceScene = sourceScene;
		params.channelId = channelId;
		params.recommendId = recommendId;
		params.appendStatData = appendStatData;
		
		downloadInfo.apkUrlList = new ArrayList<String>();
		downloadInfo.installType = openType;
		// The reward RecordData is attached only when isSilentInstall holds after installType has
		// been set to openType.
		if (downloadInfo.isSilentInstall()) {
			downloadInfo.installInfo = new RecordData(packageName, versionCode, taskId, appId, taskGroup, taskIndex, totalReward, moneyUnit, setPlayTime);
		}
		
		try {
			// downloadUrls must be a JSON array; invalid JSON answers -3 before the download
			// starts. A non-string element fails the cast with ClassCastException, which
			// callAMethod reports as -3.
			JSONArray array = new JSONArray(downloadUrls);
			for (int i = 0; i < array.length(); i++) {
				String url = (String) array.get(i);
				downloadInfo.apkUrlList.add(url);
			}
		} catch (JSONException e) {
			Logger.log("Alexw", "JsBridge>>startDownload JsonException");
			responseFail(callbackName, jsbSeqId, methodName, -3);
			return;
		}
		
		// The download is started before the reply; the reply echoes apkid, appid, packageName and
		// versioncode taken from the request.
		DownloadProxy.getInstance().startDownload2(downloadInfo);
		String createDownloadSuccResString = getCreateDownloadSuccResString(apkId, appId, packageName, versionCode);
		response(callbackName, jsbSeqId, methodName, createDownloadSuccResString);
	}
	
	/**
	 * HTML静态方法：app供HTML调用，继续下载 <br/>
	 */
	public void continueDownload(Uri uri, int jsbSeqId, String methodName, String callbackName) 
	{
		long apkId = ParseUtils.toLong(uri.getQueryParameter("apkid"));
		
		if(apkId > 0){

			String channelId = uri.getQueryParameter("channelId");
			String scene = uri.getQueryParameter("scene");
			String sourceScene = uri.getQueryParameter("sourceScene");
			String recommendId = uri.getQueryParameter("recommendId");
			String slot = uri.getQueryParameter("slot");
			String appendStatData = uri.getQueryParameter("appendStatData");
			int openType = ParseUtils.toInt(uri.getQueryParameter("openType"));
			
			// 积分相关参数
			long taskId = ParseUtils.toLong(uri.getQueryParameter("taskId"));
			int taskGroup = ParseUtils.toInt(uri.getQueryParameter("taskGroup"));
			int taskIndex = ParseUtils.toInt(uri.getQueryParameter("taskIndex"));
			int totalReward = ParseUtils.toInt(uri.getQueryParameter("totalReward"));
			String moneyUnit = uri.getQueryParameter("moneyUnit");
			long setPlayTime = ParseUtils.toLong(uri.getQueryParameter("setPlayTime"));

			String key = String.valueOf(apkId);
			DownloadInfo downloadInfo = DownloadProxy.getInstance().getTask(key);
			if(downloadInfo!=null)
			{
				// 每次重新下载的统计属性需要更新
				DownloadStatParams params = downloadInfo.extraParams;
				if (!TextUtils.isEmpty(scene)) {
					params.scene = scene;
				}
				if (!TextUtils.isEmpty(slot)) {
					params.slot = slot;
				}
				if (!TextUtils.isEmpty(sourceScene)) {
					params.sourceScene = sourceScene;
				}
				if (!TextUtils.isEmpty(channelId)) {
					params.channelId = channelId;
				}
				if (!TextUtils.isEmpty(recommendId)) {
					params.recommendId = recommendId;
				}
				if (!TextUtils.isEmpty(appendStatData)) {
					params.appendStatData = appendStatData;
				}
				// openType is overwritten whether or not the query supplied it.
				downloadInfo.installType = openType; // 更新openType.
				
				if (downloadInfo.isSilentInstall()) {
					downloadInfo.installInfo = new RecordData(downloadInfo.packageName, downloadInfo.versionCode, taskId, downloadInfo.appId, taskGroup, taskIndex, totalReward, moneyUnit, setPlayTime);
				}
				
				// Success, with null data, is sent only when continueDownload2 returns true; apkid
				// not above 0, no task, or a false return all end in -2.
				if(DownloadProxy.getInstance().continueDownload2(key, params)){
					response(callbackName, jsbSeqId, methodName, null);
					return;
				}
			}
		}
		responseFail(callbackName, jsbSeqId, methodName, -2);
	}
	
	/**
	 * HTML静态方法：app供HTML调用，暂停下载 <br/>
	 */
	public void pauseDownload(Uri uri, int jsbSeqId, String methodName, String callbackName) 
	{
		Logger.debug(TAG, ">>pauseDownload uri = " + uri);
		long apkId = ParseUtils.toLong(uri.getQueryParameter("apkid"));
		if(apkId > 0){
			Logger.debug(TAG, ">>pauseDownload apkId > 0");
			String channelId = uri.getQueryParameter("channelId");
			String scene = uri.getQueryParameter("scene");
			String sourceScene = uri.getQueryParameter("sourceScene");
			String recommendId = uri.getQueryParameter("recommendId");
			String slot = uri.getQueryParameter("slot");
			String appendStatData = uri.getQueryParameter("appendStatData");

			String key = String.valueOf(apkId);
			DownloadInfo downloadInfo = DownloadProxy.getInstance().getTask(key);
			if (downloadInfo != null) {
				// 每次重新下载的统计属性需要更新
				DownloadStatParams params = downloadInfo.extraParams;
				if (!TextUtils.isEmpty(scene)) {
					params.scene = scene;
				}
				if (!TextUtils.isEmpty(slot)) {
					params.slot = slot;
				}
				if (!TextUtils.isEmpty(sourceScene)) {
					params.sourceScene = sourceScene;
				}
				if (!TextUtils.isEmpty(channelId)) {
					params.channelId = channelId;
				}
				if (!TextUtils.isEmpty(recommendId)) {
					params.recommendId = recommendId;
				}
				if (!TextUtils.isEmpty(appendStatData)) {
					params.appendStatData = appendStatData;
				}
				
				if (DownloadProxy.getInstance().pauseDownload2(key, params)) {
					Logger.debug(TAG, ">>pauseDownload success");
					response(callbackName, jsbSeqId, methodName, null);
					return;
				}
			}
		}
		responseFail(callbackName, jsbSeqId, methodName, -2);
	}
	
	/**
	 * HTML静态方法：app供HTML调用，查询下载任务<br/>
	 * 
	 */
	public void queryDownload(Uri uri, int jsbSeqId, String methodName, String callbackName) 
	{
		// Finds the task by apkid first and falls back to findTask on packageName and versioncode;
		// the query names here are lowercase "versioncode" and "grayversioncode".
		JSONObject ret ;
		try {
			long appid = ParseUtils.toLong(uri.getQueryParameter("appid"));
			long apkid = ParseUtils.toLong(uri.getQueryParameter("apkid"));
			String packageName = uri.getQueryParameter("packageName");
			int versionCode = ParseUtils.toInt(uri.getQueryParameter("versioncode"));
			int grayversionCode = ParseUtils.toInt(uri.getQueryParameter("grayversioncode"));

			DownloadInfo downloadInfo = null;
			if(apkid > 0){
				String key = String.valueOf(apkid);
				downloadInfo = DownloadProxy.getInstance().getTask(key);
			}
			if(null == downloadInfo){
				downloadInfo = DownloadProxy.getInstance().findTask(packageName,versionCode);
			}
			if(null != downloadInfo){
				InstallState state = downloadInfo.state;

				ret = new JSONObject();
				// appid, apkid, packageName and the version codes are echoed from the request;
				// only appstate and downpercent come from the task that was found.
				ret.put("appid", appid);
				ret.put("apkid", apkid);
				ret.put("packageName", packageName);
				ret.put("versioncode", versionCode);
				ret.put("grayversioncode", grayversionCode);
				// The InstallState value is written through its string form.
				ret.put("appstate", state);
				ret.put("downpercent", downloadInfo.progress);
				response(callbackName, jsbSeqId, methodName, ret.toString());
			}else{
				// -2 means no task matched; -3 covers any exception thrown while parsing or
				// building the reply.
				responseFail(callbackName, jsbSeqId, methodName, -2);
			}
		}catch(Exception e){
			responseFail(callbackName, jsbSeqId, methodName, -3);
		}
	}
	/**
	 * HTML静态方法：app供HTML调用，取消下载<br/>
	 * 
	 */
	public void cancelDownload(Uri uri, int jsbSeqId, String methodName, String callbackName) 
	{
		long apkId = ParseUtils.toLong(uri.getQueryParameter("apkid"));
		
		if(apkId > 0){
			String channelId = uri.getQueryParameter("channelId");
			String scene = uri.getQueryParameter("scene");
			String sourceScene = uri.getQueryParameter("sourceScene");
			String recommendId = uri.getQueryParameter("recommendId");
			String slot = uri.getQueryParameter("slot");
			String appendStatData = uri.getQueryParameter("appendStatData");

			String key = String.valueOf(apkId);
			DownloadInfo downloadInfo = DownloadProxy.getInstance().getTask(key);
			if (downloadInfo != null) {
				// 每次重新下载的统计属性需要更新
				DownloadStatParams params = downloadInfo.extraParams;
				if (!TextUtils.isEmpty(scene)) {
					params.scene = scene;
				}
				if (!TextUtils.isEmpty(slot)) {
					params.slot = slot;
				}
				if (!TextUtils.isEmpty(sourceScene)) {
					params.sourceScene = sourceScene;
				}
				if (!TextUtils.isEmpty(channelId)) {
					params.channelId = channelId;
				}
				if (!TextUtils.isEmpty(recommendId)) {
					params.recommendId = recommendId;
				}
				if (!TextUtils.isEmpty(appendStatData)) {
					params.appendStatData = appendStatData;
				}
				
				DownloadProxy.getInstance().cancelDownload2(key);
			}
			response(callbackName, jsbSeqId, methodName, "");
		}else{
			responseFail(callbackName, jsbSeqId, methodName, -2);
		}
	}
	
	/**
	 * Signs the page's "message" with a calibrated time and a random int nonce through SignUtil,
	 * and returns all three so the page can send them on together.
	 */
	public void getSignature(Uri uri, int jsbSeqId, String methodName, String callbackName) {
		String message = uri.getQueryParameter("message");

		// The nonce can be any int, including a negative one.
		int nonce = new Random().nextInt();
		long t = System.currentTimeMillis();
		Logger.debug("timeStamp", "校准前时间："+new Date(t).toLocaleString());
		// The time is replaced by the TimeCalibrator value before signing, so the signed t and the
		// returned t are the same number.
		t = TimeCalibrator.calibrate(t);
		Logger.debug("timeStamp", "校准后时间："+new Date(t).toLocaleString());
		String signature = SignUtil.sign(message, t, nonce);
		
		StringBuilder sb = new StringBuilder();
		// Reply data is a query-style string, for example with nonce -42:
		// sig=<signature>&t=<calibrated millis>&n=-42.
		sb.append("sig").append("=").append(signature).append("&")
		.append("t").append("=").append(t).append("&")
		.append("n").append("=").append(nonce);
		Logger.debug(TAG, ">>sign response = " + sb);
		response(callbackName, jsbSeqId, methodName, sb.toString());
	}
	
	/**
	 * HTML静态方法：app供HTML调用，安装<br/>
	 * 
	 */
	public void install(Uri uri, int jsbSeqId, String methodName, String callbackName) 
	{
		long apkId = ParseUtils.toLong(uri.getQueryParameter("apkid"));
		
		if(apkId > 0){
			String key = String.valueOf(apkId);
			DownloadInfo downloadInfo = DownloadProxy.getInstance().getTask(key);
			if (downloadInfo != null && downloadInfo.state == InstallState.COMPLETE)
			{
				String channelId = uri.getQueryParameter("channelId");
				String scene = uri.getQueryParameter("scene");
				String sourceScene = uri.getQueryParameter("sourceScene");
				String recommendId = uri.getQueryParameter("recommendId");
				String slot = uri.getQueryParameter("slot");
				String appendStatData = uri.getQueryParameter("appendStatData");
				int openType = ParseUtils.toInt(uri.getQueryParameter("openType"));
				
				// 积分相关参数
				long taskId = ParseUtils.toLong(uri.getQueryParameter("taskId"));
				int taskGroup = ParseUtils.toInt(uri.getQueryParameter("taskGroup"));
				int taskIndex = ParseUtils.toInt(uri.getQueryParameter("taskIndex"));
				int totalReward = ParseUtils.toInt(uri.getQueryParameter("totalReward"));
				String moneyUnit = uri.getQueryParameter("moneyUnit");
				long setPlayTime = ParseUtils.toLong(uri.getQueryParameter("setPlayTime"));

				// 每次重新下载的统计属性需要更新
				DownloadStatParams params = downloadInfo.extraParams;
				if (!TextUtils.isEmpty(scene)) {
					params.scene = scene;
				}
				if (!TextUtils.isEmpty(slot)) {
					params.slot = slot;
				}
				if (!TextUtils.isEmpty(sourceScene)) {
					params.sourceScene = sourceScene;
				}
				if (!TextUtils.isEmpty(channelId)) {
					params.channelId = channelId;
				}
				if (!TextUtils.isEmpty(recommendId)) {
					params.recommendId = recommendId;
				}
				if (!TextUtils.isEmpty(appendStatData)) {
					params.appendStatData = appendStatData;
				}
				// The statistics, openType and reward data are refreshed in the same way as in
				// continueDownload before the task is handed over.
				downloadInfo.installType = openType; // 更新openType.
				
				if (downloadInfo.isSilentInstall()) {
					downloadInfo.installInfo = new RecordData(downloadInfo.packageName, downloadInfo.versionCode, taskId, downloadInfo.appId, taskGroup, taskIndex, totalReward, moneyUnit, setPlayTime);
				}
				
				// The "" reply means the task was handed to InstallManager, not that installation
				// has finished.
				InstallManager.getInstance().addTask(downloadInfo);
				Logger.debug(TAG, ">>install addTask success");
				response(callbackName, jsbSeqId, methodName, "");
				return;
			}
		}
		responseFail(callbackName, jsbSeqId, methodName, -2);
	}


	/**
	 * Opens an installed app through OpenManager. The openType code decides between a plain open
	 * by package name and a reward-task open that carries a RecordData.
	 */
	public void open(Uri uri, int jsbSeqId, String methodName, String callbackName) 
	{
		String packageName = uri.getQueryParameter("packageName");
		int openType = ParseUtils.toInt(uri.getQueryParameter("openType"));	// 打开类型
		
		OpenItem item = null;
		switch(OpenManager.OpenType.fromCode(openType)) {
		// A plain open needs a package name; without one item stays null and the answer is -2.
		case OPEN_TYPE_COMMON:
			if(!TextUtils.isEmpty(packageName)) {
				CommonOpenItem openItem = new CommonOpenItem();
				openItem.title = packageName;
				item = openItem;
			}
			break;
		// A task open always builds an item, even when packageName is empty, because RecordData
		// takes it as given.
		case OPEN_TYPE_TASK:
			long taskId = ParseUtils.toLong(uri.getQueryParameter("taskId"));
			long appid = ParseUtils.toLong(uri.getQueryParameter("appid"));
			int taskGroup = ParseUtils.toInt(uri.getQueryParameter("taskGroup"));
			int taskIndex = ParseUtils.toInt(uri.getQueryParameter("taskIndex"));
			int versionCode = ParseUtils.toInt(uri.getQueryParameter("versionCode"));
			int totalReward = ParseUtils.toInt(uri.getQueryParameter("totalReward"));
			String moneyUnit = uri.getQueryParameter("moneyUnit");
			long setPlayTime = ParseUtils.toLong(uri.getQueryParameter("setPlayTime"));
			
			RecordData data = new RecordData(packageName, versionCode, taskId, appid, taskGroup, taskIndex, totalReward, moneyUnit, setPlayTime);
			
			TaskOpenItem openItem = new TaskOpenItem(data);
			item = openItem;
			break;
		default:
			break;
		}
		// -1 means OpenManager refused to open the app, -2 means no item could be built for this
		// openType.
		if (item != null) {
			if(OpenManager.getInstance().openApp(item)){
				response(callbackName, jsbSeqId, methodName, "");
				Logger.debug(TAG, ">>open success packageName = " + packageName);
			}
			else
				responseFail(callbackName, jsbSeqId, methodName, -1);
		}
		else
			responseFail(callbackName, jsbSeqId, methodName, -2);
	}
	
	/**
	 * HTML静态方法：打开新开窗口<br/>
	 */
	public void openNewWindow(Uri uri, int jsbSeqId, String methodName, String callbackName) 
	{
		String url = uri.getQueryParameter("url");
		
		if(!TextUtils.isEmpty(url)){
			if(HomeActivity.start(url)){
				response(callbackName, jsbSeqId, methodName, "");
				return;
			}
			responseFail(callbackName, jsbSeqId, methodName, -1);
		}else{
			responseFail(callbackName, jsbSeqId, methodName, -2);
		}
	}

	/**
	 * Reports whether each {taskId, appId} pair in the "param" JSON array is finished. Nothing
	 * runs unless a callback is named.
	 */
	public void getTaskState(Uri uri, int jsbSeqId, String methodName,
			String callbackName) {

		String param = uri.getQueryParameter("param");
		Logger.debug(TAG, "getTaskState  param=" + param);
		if (!TextUtils.isEmpty(callbackName)) {
			
			JSONArray jsonArr = new JSONArray();
			
			try {
				JSONArray array = new JSONArray(param);
				int length = array.length();
				for (int i = 0; i < length; i++) {
					
					JSONObject json = array.getJSONObject(i);
					// Ids are read with getString, which in org.json also accepts numbers, and are
					// then parsed to long.
					long taskId = ParseUtils.toLong(json.getString("taskId"));
					long appId = ParseUtils.toLong(json.getString("appId"));
					
					Logger.debug(TAG, "getTaskState  appId=" + appId);
					Boolean isFinish = AppMonitor.getInstance().isTaskFinished(taskId, appId);
					
					JSONObject jsonObject = new JSONObject();
					// Example: [{"taskId":"7","appId":"12"}] gives
					// [{"taskId":7,"appId":12,"state":1}] when AppMonitor reports the task
					// finished, and "state":0 otherwise.
					if (isFinish) {
						jsonObject.put("taskId", taskId);
						jsonObject.put("appId", appId);
						jsonObject.put("state", 1);
					} else {
						jsonObject.put("taskId", taskId);
						jsonObject.put("appId", appId);
						jsonObject.put("state", 0);
					}
					jsonArr.put(jsonObject);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				responseFail(callbackName, jsbSeqId, methodName, -3);
				return;
			}
			response(callbackName, jsbSeqId, methodName, jsonArr.toString());
		}

	
	}
	
	/**
	 * Removes a task record from AppMonitor. The removal runs only when a callback is named, and
	 * the reply carries "delete" as the string "true" or "false".
	 */
	public void deleteOverTask(Uri uri, int jsbSeqId, String methodName,
			String callbackName) {

		long taskId = ParseUtils.toLong(uri.getQueryParameter("taskId"));
		long appId = ParseUtils.toLong(uri.getQueryParameter("appId"));
		
		Logger.debug(TAG, "deleteOverTask  task,appId=" + taskId + "," + appId);
		if (!TextUtils.isEmpty(callbackName)) {
			JSONObject json = new JSONObject();
			Boolean isTrue = AppMonitor.getInstance().removeTaskInfo(taskId,appId);
			try {
				if (isTrue) {
					json.put("delete", "true");
				} else {
					json.put("delete", "false");
				}
			} catch (Exception e) {
				responseFail(callbackName, jsbSeqId, methodName, -3);
			}
			response(callbackName, jsbSeqId, methodName, json.toString());
		}

	
	}
	/**
	 * HTML静态方法：供HTML促发Android Toast
	 */
	public void toast(Uri uri, int jsbSeqId, String methodName, String callbackName)
	{
		String msgStr = uri.getQueryParameter("message");
		if (! TextUtils.isEmpty(msgStr)) {
			Toast.makeText(mContext, msgStr, Toast.LENGTH_SHORT).show();
		}else {
			responseFail(callbackName, jsbSeqId, methodName, -2);
		}
	}
	
	/**
	 * Finishes the host activity if it is still referenced; no reply is sent.
	 */
	public void finish(Uri uri,int jsbSeqId,String methodName,String callbackName)
	{
		Activity act = mActivityReference.get();
		if(act!=null)
			act.finish();
	}
	
	/** 
	 * 获取手机上的用户应用列表<br/>
	 */
	public void getUserAppList(Uri uri, int jsbSeqId, String methodName, String callbackName){
		if (! TextUtils.isEmpty(callbackName)) {
			JSONObject json = new JSONObject();
			List<LocalAppInfo> appInfos = LocalResManager.getInstance().getVisibleApps();
			for(LocalAppInfo appInfo:appInfos){
				if(appInfo!=null){
					try {
						// accumulate stores the first value as a string and turns later ones into
						// an array: one app gives {"packageName":"a.b"}, two give
						// {"packageName":["a.b","c.d"]}, and none gives {}.
						json.accumulate("packageName",appInfo.packageName);
					} catch (Exception e) {
						responseFail(callbackName, jsbSeqId, methodName, -3);
					}
				}
			}
			response(callbackName, jsbSeqId, methodName, json.toString());
		}
	}
	
	/** 
	 * 获取手机上的用户系统数量<br/>
	 */
	public void getAppCount(Uri uri, int jsbSeqId, String methodName, String callbackName){
		if (! TextUtils.isEmpty(callbackName)) {
			JSONObject json = new JSONObject();
			List<LocalAppInfo> allAppInfos = LocalResManager.getInstance().getAppList();
			List<LocalAppInfo> userInfos = LocalResManager.getInstance().getVisibleApps();
			long user = userInfos.size();
			// Example: 120 apps in total and 45 visible give userCount 45 and systemCount 75.
			long system = allAppInfos.size() - userInfos.size();
			try {
				json.put("userCount", user);
				json.put("systemCount", system);
			} catch (Exception e) {
				responseFail(callbackName, jsbSeqId, methodName, -3);
			}
			response(callbackName, jsbSeqId, methodName, json.toString());
		}
	}
	
	/** 
	 * 获取app明细信息<br/>
	 * 参数 noupdateinfo 存在时不返回更新信息
	 */
	public void getAppInfo(Uri uri, int jsbSeqId, String methodName, String callbackName){
		String packageName = uri.getQueryParameter("packageNames");
		if (!TextUtils.isEmpty(packageName)) {
			if (! TextUtils.isEmpty(callbackName)) {
				String noUpdateString = uri.getQueryParameter("noupdateinfo");
				String[] packageNames = packageName.split(",");
				if(packageNames != null && packageNames.length != 0){
					JSONObject json = new JSONObject();
					for(String name:packageNames){
						name = name.trim();
						// The local resource cache is checked first, with AppPackageUtils as a
						// fallback for packages it does not hold.
						LocalAppInfo appInfo = LocalResManager.getInstance().getApp(name);
						if(null ==appInfo){
							appInfo = AppPackageUtils.getAppInfo(name, true);							
						}
						try {
							JSONObject item = new JSONObject();
							// Example reply:
							// {"a.b":{"install":1,"appName":...,"verCode":...,"verName":...,"manifestMd5":""},"c.d":{"install":0}}.
							if(appInfo!=null){
								item.put("install", 1);
								item.put("appName",appInfo.appName);
								item.put("verCode", appInfo.versionCode);
								item.put("verName", appInfo.versionName);
								item.put("manifestMd5","");
								
								// Any "noupdateinfo" parameter, even an empty one, drops canUpdate
								// and saveByte; when they are sent they are always 1 and 0.
								if (null == noUpdateString) {
									item.put("canUpdate", 1);
									item.put("saveByte", 0);	
								}
							}else{
								item.put("install", 0);
							}
							json.put(name, item);
						} catch (Exception e) {
							responseFail(callbackName, jsbSeqId, methodName, -3);
						}
					}
					response(callbackName, jsbSeqId, methodName, json.toString());
					
				}
			}
		}
	}
	
	/** 
	 * 获取手机型号详细信息<br/>
	 */
	public void getAgentData(Uri uri, int jsbSeqId, String methodName, String callbackName){
		JSONObject json = new JSONObject();
		NetworkInfo2 info = NetworkMonitor.getNetworkInfo();
		
		// Triggers a network refresh when the type has not been detected yet; the values written
		// below come from the info object read before that call.
		if(info.apn == NetworkType.UN_DETECT){
			NetworkMonitor.refreshNetworkInfo();
		}
		try {
			// Width is always the short screen side and height the long side, whatever the current
			// rotation.
			json.put("windowWidth", DeviceInfo2.screenShortSide);
			json.put("windowHeight", DeviceInfo2.screenLongSide);
			json.put("androidId", DeviceInfo2.getAndroidId());
			json.put("androidIdSdCard", DeviceInfo2.getAid());
			json.put("imei", DeviceInfo2.getImei());
			json.put("imsi",DeviceInfo2.getImsi());
			json.put("macAdress", DeviceInfo2.getMacAddress());
			json.put("model", DeviceInfo2.getModel());
			json.put("apiLevel", Build.VERSION.SDK_INT);
			// Keys such as "macAdress", "networOperator" and "networtType" are part of the reply's
			// JSON, so renaming one changes what the page receives.
			json.put("apn", info.apn);
			json.put("isWap", info.isWap);
			json.put("networOperator", info.networkOperator);
			json.put("networtType", info.networkType);
			json.put("channelId", SuperAppInfo.getSdkName());
			json.put("appKey", SuperAppInfo.getAppKey());
			json.put("mid", SuperAppInfo.getMid());
			
			SDKInfo sdkInfo = SuperAppInfo.buildSdkInfo();
			json.put("versionName", sdkInfo.getVersionName());
			json.put("versionCode", sdkInfo.getVersionCode());
			response(callbackName, jsbSeqId, methodName, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Answers the install state of each {packageName, versionCode} in the "params" JSON array,
	 * keyed by package name; a repeated package name keeps only its last entry.
	 */
	public void queryAppState(Uri uri, int jsbSeqId, String methodName, String callbackName){
		String params = uri.getQueryParameter("params");
		// The "noupdateinfo" value is parsed as an int here, and only the value 1 has an effect.
		int isFilterSDCard = ParseUtils.toInt(uri.getQueryParameter("noupdateinfo"));
		JSONObject json = new JSONObject();
		try {
			JSONArray array = new JSONArray(params);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject item = array.getJSONObject(i);
				String packageName = item.getString("packageName");
				int versionCode = item.getInt("versionCode");
				
				JSONObject appData= new JSONObject();
				InstallInfo info = InstallStateManager.getInstance().queryState(packageName, versionCode);
				// noupdateinfo 为 1 时，把更新状态报告为已安装
				if (1 == isFilterSDCard && info.state == InstallState.UPDATE){
					info.state = InstallState.INSTALLED;
				}
				appData.put("appState", info.state);
				appData.put("hasDownloadRecord", info.hasDownloadRecord);
				appData.put("downloadProgress", info.downloadProgress);
				appData.put("installedVersion", info.installedVersion);
				json.put(packageName, appData);
			}
			
		} catch (JSONException e) {
			responseFail(callbackName, jsbSeqId, methodName, -3);
			return;
		}
		
		response(callbackName, jsbSeqId, methodName, json.toString());

	}



	/**
	 * Stores a key/value pair for the page: updateValue is tried first and insertValue runs only
	 * when that returns false. An empty key is ignored, a missing value is passed on as null, and
	 * no reply is sent.
	 */
	public void saveData(Uri uri,int jsbSeqId,String methodName,String callbackName)
	{
		WebDataTable webDataTable = new WebDataTable();
		String key = uri.getQueryParameter("key");
		String value = uri.getQueryParameter("value");
		Logger.debug(TAG, "[saveData] ---> key="+key+" , value="+value);
		if(!TextUtils.isEmpty(key))
		{
			if(!webDataTable.updateValue(key, value))
				webDataTable.insertValue(key, value);
		}
	}
	
	/**
	 * Reads a value saved by saveData and returns it as {key: value}; nothing is sent without both
	 * a key and a callback.
	 */
	public void getData(Uri uri,int jsbSeqId,String methodName,String callbackName)
	{
		WebDataTable webDataTable = new WebDataTable();
		String key = uri.getQueryParameter("key");
		
		Logger.debug(TAG, "[getData] ---> key="+key);
		LogManager2.getInstance().log("读取：" + key);
		if(!TextUtils.isEmpty(key)&& !TextUtils.isEmpty(callbackName))
		{
			JSONObject json = new JSONObject();
			String value = webDataTable.getValue(key);
			try {
				// org.json's put with a null value removes the key, so an unknown key is answered
				// with {}.
				json.put(key, value);
			} catch (Exception e) {
				e.printStackTrace();
				responseFail(callbackName, jsbSeqId, methodName, -3);
			}
			Logger.debug(TAG, "[getData] ---> result="+json.toString());
			response(callbackName, jsbSeqId, methodName, json.toString());
		}
	}
	
	/**
	 * Accepts "true"/"1" or "false"/"0", ignoring case; any other non-empty value leaves the flag
	 * as it was, and the reply still reports the current value as the string "true" or "false".
	 */
	public void setInterceptBtnBack(Uri uri,int jsbSeqId,String methodName,String callbackName)
	{
		WebDataTable webDataTable = new WebDataTable();
		String isIntercept = uri.getQueryParameter("isIntercept");
		
		Logger.debug(TAG, "[setInterceptBtnBack] ---> isIntercept="+isIntercept);
		
		if(!TextUtils.isEmpty(isIntercept))
		{
			if(isIntercept.compareToIgnoreCase("true")==0 || isIntercept.compareToIgnoreCase("1")==0)
				mInterceptBtnBack.set(true);
			else if(isIntercept.compareToIgnoreCase("false")==0 || isIntercept.compareToIgnoreCase("0")==0)
				mInterceptBtnBack.set(false);
		
			if(!TextUtils.isEmpty(callbackName))
			{
				JSONObject json = new JSONObject();
				try {
					json.put("isIntercept", mInterceptBtnBack.get()?"true":"false");
				} catch (Exception e) {
					e.printStackTrace();
					responseFail(callbackName, jsbSeqId, methodName, -3);
				}
				Logger.debug(TAG, "[setInterceptBtnBack] ---> result="+json.toString());
				response(callbackName, jsbSeqId, methodName, json.toString());
			}
		}
	}
	
	/**
	 * Lets the host read the flag that the page last set through setInterceptBtnBack.
	 */
	public boolean isInterceptBackBtn()
	{
		return mInterceptBtnBack.get();
	}
	
	/**
	 * Asks the ResultCallback to show or hide the error page: "true"/"1" passes the page's url,
	 * and "false"/"0" passes "". Other values call nothing, but a named callback still receives
	 * "".
	 */
	public void showErrorPage(Uri uri,int jsbSeqId,String methodName,String callbackName)
	{
		String isVisible = uri.getQueryParameter("isVisible");
		String url = uri.getQueryParameter("url");
		
		Logger.debug(TAG, "[showErrorPage] ---> url="+url);
		
		if(!TextUtils.isEmpty(isVisible))
		{
			if(null != mCallback)
			{
				if(isVisible.compareToIgnoreCase("true")==0 || isVisible.compareToIgnoreCase("1")==0)
					mCallback.get().onResult(true, url);
				else if(isVisible.compareToIgnoreCase("false")==0 || isVisible.compareToIgnoreCase("0")==0)
					mCallback.get().onResult(false, "");
				 
				if(!TextUtils.isEmpty(callbackName))
					response(callbackName, jsbSeqId, methodName, "");
			}
		}
	}

	
	/**
	 * Success payload for startDownload, using lowercase keys that match queryDownload's reply.
	 */
	private String getCreateDownloadSuccResString(long apkid, long appid, String packageName, long version) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("appid", appid);
			ret.put("apkid", apkid);
			ret.put("packageName", packageName);
			ret.put("versioncode", version);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
	
	/**
	 * Opens the superapp_js_config preferences in mode 0, which is Context.MODE_PRIVATE.
	 */
	private static SharedPreferences getPreferences() {
		return SdkContext.getInstance().getContext2().getSharedPreferences(JS_CONFIG, 0);
	}
	
	
	/**
	 * 向HTML调用回调函数
	 */
	private void response(String callbackName, int jsbSeqId, String methodName, String result)
	{
		response(callbackName, jsbSeqId, methodName, result, null);
		
	}
	
	/**
	 * 向HTML调用回调函数
	 * @param params 额外写入结果的键值
	 */
	private void response(String callbackName, int jsbSeqId, String methodName, String result,Map<String, String> params)
	{
		if (!TextUtils.isEmpty(callbackName)) {
			JSONObject json = new JSONObject();
			try {
				json.put("result", 0);
				json.put("data", result);
				if (!TextUtils.isEmpty(methodName)) {
					json.put("method", methodName);
				}
				json.put("seqid", jsbSeqId);
				if (params != null) {
					for ( String key : params.keySet() ) {
						json.put(key, params.get(key));
					}
				}
				callback(callbackName, json.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 1、方法名字不能为java关键字<br/>
	 * 2、方法必须是公用的，可访问的<br/>
	 * 3、方法的参数固定为四个参数：<br/>
	 * 	    	第一 uri -- 服务器请求来的数据<br/>
	 *  		第二 jsbSeqId -- 请求ID，服务器方面可已根据这个请求做出自己的处理<br/>
	 *      	第三 methodName -- 执行的方法名字<br/>
	 *      	第四 callbackName -- 回调名字，是否回调，需要得到返回的结果，这个字段要按照服务器要求填写<br/>
	 */
	private void callAMethod(Uri uri, String methodName, int jsbSeqId, String callbackName) 
	{
		Logger.debug(TAG, ">>callAMethod name = " + methodName);
		boolean isAllowed = JsApiPermission.getInstance().isAllowed(mCurrentUrl, methodName);
		
		if (!isAllowed){
			responseFail(callbackName, jsbSeqId, methodName, -5);
			return;
		}
		
		// Only methods declared in this class with exactly (Uri, int, String, String) match, so
		// adding a method with this signature makes it callable by name from any page that
		// JsApiPermission allows.
		final Class<?>[] argsClass = {Uri.class, int.class, String.class, String.class};
		final Object[] args = {uri, jsbSeqId, methodName, callbackName};
		try {
			Method method = JsBridge.class.getDeclaredMethod(methodName, argsClass);
			// An exception thrown by the handler arrives wrapped in InvocationTargetException and
			// is answered, like an unknown method name, with -3.
			method.invoke(this, args);
		} catch (Exception e) {
			e.printStackTrace();
			if (!TextUtils.isEmpty(callbackName)) {
				responseFail(callbackName, jsbSeqId, methodName, -3);
			}
		}
	}

	
	/**
	 * Failure envelope {"result":-1,"code":n,"method":...,"seqid":...}; each handler picks its own
	 * code, and nothing is sent without a callback name.
	 */
	private void responseFail(String callbackName, int jsbSeqId, String methodName, int errorCode)
	{
		if (!TextUtils.isEmpty(callbackName)) {
			JSONObject json = new JSONObject();
			try {
				json.put("result", -1);
				json.put("code", errorCode);
				json.put("method", methodName);
				json.put("seqid", jsbSeqId);
				callback(callbackName, json.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs the reply in the page as a javascript: URL that calls the function only when window has
	 * it. Example: stateCallback with {"a":1} becomes
	 * javascript:if(!!window.stateCallback){stateCallback({"a":1})}.
	 */
	private void callback(String functionName,String result)
	{
		Logger.log(TAG, ">>callback function = " + functionName + " result = " + result);
		if(mWebView!=null)
        {
			
			StringBuffer buffer =new StringBuffer("javascript:");
			buffer.append("if(!!").append("window."+functionName).append("){");
			// The result text is inserted as JavaScript source, so callers pass JSON literal
			// strings built by JSONObject or JSONArray.
			buffer.append(functionName).append("(").append(result).append(")").append("}");
            
			if (SuperAppInfo.isEnabled()) {
				Logger.debug(TAG, "Interface response:" + buffer.toString());
			}
            mWebView.loadUrl(buffer.toString());
        }
	}
    
	/**
     * 生成下载任务状态变化时回调给HTML的JSON字符串
     */
    private String getAppStateJsString(DownloadInfo downloadInfo, int action, InstallState appstate){
		JSONObject json = new JSONObject();
    	try {
    		json.put("apkid", downloadInfo.apkId);
    		json.put("appstate", appstate);
    		json.put("packageName", downloadInfo.packageName);
			json.put("speed",  downloadInfo.progressInfo != null ? downloadInfo.progressInfo.speed : 0);
			if (appstate == InstallState.DOWNLOADING) {
				json.put("down_percent", downloadInfo.progress);
			}
			json.put("action",action);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return json.toString();
    }
    
    /**
     * State JSON for install and uninstall events. Only code 1012 adds hasDownloadRecord, which is
     * 1 when a download task exists for the same package and versionCode and 0 otherwise.
     */
    private String getAppStateJsString(LocalAppInfo info, int action, InstallState appstate){
    	JSONObject json = new JSONObject();
    	try {
    		json.put("appstate", appstate);
    		json.put("packageName", info.packageName);
    		json.put("versionCode", info.versionCode);
    		json.put("action", action);
    		if(action == 1012)
    		{
	    		DownloadInfo dw = DownloadProxy.getInstance().findTask(info.packageName, info.versionCode);
	    		json.put("hasDownloadRecord", (dw==null? 0 : 1));
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return json.toString();
    }
    
	/**
	 * Called from the constructor; this list has to match unRegisterUIEvent code for code.
	 */
	private void registerUIEvent()
	{
		SdkContext.getInstance().getSuperApp().addListener(1008,this);
		SdkContext.getInstance().getSuperApp().addListener(1002,this);
		SdkContext.getInstance().getSuperApp().addListener(1003,this);
		SdkContext.getInstance().getSuperApp().addListener(1005,this);
		SdkContext.getInstance().getSuperApp().addListener(1007,this);
		SdkContext.getInstance().getSuperApp().addListener(1008,this);
		SdkContext.getInstance().getSuperApp().addListener(1010,this);
		SdkContext.getInstance().getSuperApp().addListener(1009,this);
		SdkContext.getInstance().getSuperApp().addListener(1012, this);
		SdkContext.getInstance().getSuperApp().addListener(1013, this);
		SdkContext.getInstance().getSuperApp().addListener(1029, this);
	}
	
	/**
	 * Sets the URL used by every later permission check and sends the ready signal when
	 * JsApiPermission grants it access; an empty url keeps the previous one.
	 */
	public void loadAuthorization(String url){
		if(!TextUtils.isEmpty(url))
		{
			mCurrentUrl = url;
			if(JsApiPermission.getInstance().hasAccess(mCurrentUrl))
				response(IS_INTERFACE_READY_NAME, 1, null, "true");
		}
	}
	
	public void updateLoadedTime(){
	}


	/**
	 * Sends the ready signal without consulting JsApiPermission, unlike loadAuthorization.
	 */
	public void doPageLoadFinished()
	{
		response(IS_INTERFACE_READY_NAME, 1, null, "true");
	}


	/**
	 * Opens ShowPictureActivity with the "urls" JSON array and a start position; no reply is sent.
	 */
	public void showPics(Uri uri, int jsbSeqId, String methodName, String callbackName) 
	{
		int position = ParseUtils.toIntOrDefault(uri.getQueryParameter("position"), 0);
		String urls = uri.getQueryParameter("urls");
		ArrayList<String> picUrls = new ArrayList<String>();
		
		try {
			JSONArray array = new JSONArray(urls);
			int length = array.length();
		
			for (int i = 0; i < length; i++) {
			    String value = array.optString(i);
			    picUrls.add(value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (picUrls.size() == 0) {
			// 为了防止空的数组，所以添加了一个站位值
			picUrls.add("about:blank");
		}
		
		// Example: two urls with position 5, or position -1, start at 0.
		if (position < 0 || position >= picUrls.size()) {
			position = 0;
		}

		Intent intent = new Intent(mActivityReference.get(), ShowPictureActivity.class);
		intent.putStringArrayListExtra("picUrls", picUrls);
		intent.putExtra("startPos", position);
		
	    mActivityReference.get().startActivity(intent);
	}


	/**
	 * Clipboard work has to happen on the main thread, so a call from any other thread is posted
	 * there through MainThreadHandler, and the reply is sent later from that thread.
	 */
	public void setClipboard(Uri uri, int jsbSeqId, String methodName, String callbackName) {
		if(Thread.currentThread() != Looper.getMainLooper().getThread()){
			MainThreadHandler.getInstance().post(new SetClipboardTask(this, uri, jsbSeqId, methodName, callbackName));
		}
		else{
			setClipboardUiThread(uri, jsbSeqId, methodName, callbackName);
		}
	}
	
	//should on ui thread
    final void setClipboardUiThread(Uri uri, int jsbSeqId, String methodName, String callbackName)
	{
		String content = uri.getQueryParameter("content");
		// API levels above 10 use the ClipData clipboard; older levels use the text-only
		// android.text.ClipboardManager.
		if( Build.VERSION.SDK_INT > 10 ){
			ClipboardManager clipboard =(ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard != null) {
				// Empty or missing content writes "", which clears the text on the clipboard.
				if (TextUtils.isEmpty(content)) {
					ClipData clip = ClipData.newPlainText(null/*no label*/, "");
					clipboard.setPrimaryClip(clip);
				} else {
					ClipData clip = ClipData.newPlainText(null/*no label*/, content);
					clipboard.setPrimaryClip(clip);
				}
				response(callbackName, jsbSeqId, methodName, "");
			}else {
				// -2 means the clipboard service was not available.
				responseFail(callbackName, jsbSeqId, methodName, -2);
			}
		}else{
			
			android.text.ClipboardManager cmb = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			if( cmb != null ){
				if(TextUtils.isEmpty(content)){
					cmb.setText("");
				}
				else{
					cmb.setText(content);
				}
				response(callbackName, jsbSeqId, methodName, "");
			}
			else{
				responseFail(callbackName, jsbSeqId, methodName, -2);
			}
		}
	}


	/**
	 * Same main-thread hop as setClipboard, reading the clipboard instead.
	 */
	public void getClipboard(Uri uri, int jsbSeqId, String methodName, String callbackName) {
		if(Thread.currentThread() != Looper.getMainLooper().getThread()){
			MainThreadHandler.getInstance().post(new GetClipboardTask(this, uri, jsbSeqId, methodName, callbackName));
		}
		else{
			getClipboardUiThread(uri, jsbSeqId, methodName, callbackName);
		}
	}

	//should on ui thread
	final void getClipboardUiThread(Uri uri, int jsbSeqId, String methodName, String callbackName)
	{
		// Stays "" when the clipboard holds no text, so the reply is then {"content":""}.
		String content = "";
		if( Build.VERSION.SDK_INT > 10 ){
			ClipboardManager clipboard =(ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard != null ) {
				if( clipboard.hasPrimaryClip() && clipboard.getPrimaryClip() != null ) {
					// 非文本内容（如图片、Uri）没有文字
					CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
					if (text != null)
						content = text.toString();
				}
				
				JSONObject json = new JSONObject();
				try {
					json.put("content", content);
				} catch (Exception e) {
					e.printStackTrace();
					responseFail(callbackName, jsbSeqId, methodName, -3);
				}
				response(callbackName, jsbSeqId, methodName, json.toString());
			}else {
				responseFail(callbackName, jsbSeqId, methodName, -2);
			}
		}else{
			android.text.ClipboardManager cmb = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			
			// On the legacy path any exception is only logged, and the page then gets no reply.
			try {
				if(cmb != null ){
					if( cmb.hasText() && cmb.getText() != null )
						content = cmb.getText().toString();
					
					JSONObject json = new JSONObject();
					try {
						json.put("content", content);
					} catch (Exception e) {
						e.printStackTrace();
						responseFail(callbackName, jsbSeqId, methodName, -3);
					}
					response(callbackName, jsbSeqId, methodName, json.toString());
				}
				else{
					responseFail(callbackName, jsbSeqId, methodName, -2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
