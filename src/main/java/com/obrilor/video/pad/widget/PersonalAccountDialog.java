/*
 * Base for the account dialogs: a dialog with no title whose content layout is sized as a fraction
 * of the display and then built through subclass hooks in a fixed order. Subclasses call
 * dismissAndUpdateFragmentView to signal the host handler and close. storeUserLoginSP writes the
 * login state to preferences.
 */
package com.obrilor.video.pad.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.pad.R;

/**
 * 个人信息登陆界面
 * 抽象类
 */
public abstract class PersonalAccountDialog extends Dialog {
	protected Handler mUpdateHandler;
	private float mWidthRatioOnDisplay;
	private float mHeightRatioOnDisplay; 
	private int mRLayoutOfContentView;
	protected Context mContext;

	public PersonalAccountDialog(Context context, Handler updateHandler, int rLayoutOfContent, float widthRatioOnDisplay, float heightRatioOnDisplay){
		super(context);
		mContext = context;
		mUpdateHandler = updateHandler;
		mRLayoutOfContentView = rLayoutOfContent;
		mWidthRatioOnDisplay = widthRatioOnDisplay;
		mHeightRatioOnDisplay = heightRatioOnDisplay;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView can find its views, and the views must exist
		// before setViewListener attaches listeners; initData runs between them and does nothing
		// by default.
		setDialogContentView();
		initView();
		initData();
		setViewListener();
	}
	
	private final void setDialogContentView(){
		// Must come before any content is set, because Android rejects window features requested
		// after setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setDialogContentView(mRLayoutOfContentView);
        try {
        	// A failure to set the background is ignored, and the default window background stays.
        	getWindow().setBackgroundDrawableResource(R.color.bg_channal_types_list);
		} catch(Exception e) {
			
		}
	}
	
	protected final void setDialogContentView(int rLayoutOfContent) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		View view = getLayoutInflater().inflate(rLayoutOfContent, null);
		// The size is the display size times each ratio, truncated to int; ratios of 0.5 on a
		// 1280x800 display give 640x400.
		setContentView(view, new ViewGroup.LayoutParams((int)(dm.widthPixels * mWidthRatioOnDisplay), (int)(dm.heightPixels * mHeightRatioOnDisplay)));
	}
	
	protected void initData() {
		
	}
	
	protected abstract void initView();
	
	protected void setViewListener() {
		
	}
	
	protected final void dismissAndUpdateFragmentView() {
		// Message 1 reaches the handler before the dialog closes; a null handler would throw here.
		mUpdateHandler.sendEmptyMessage(1);
		dismiss();
	}
	
	public static final void storeUserLoginSP(boolean isLogined, String uid, String uname, String uicon, String token, String platType) {
		// Writes six values one by one; clearing passes false and empty strings for the rest.
		FSPreference.getInstance().putBoolean(FSPreference.PrefID.PREF_USER_IS_LOGINED, isLogined);
		FSPreference.getInstance().putString(FSPreference.PrefID.PREF_USER_ID, uid);
		FSPreference.getInstance().putString(FSPreference.PrefID.PREF_USER_NAME, uname);
		FSPreference.getInstance().putString(FSPreference.PrefID.PREF_USER_ICON, uicon);
		FSPreference.getInstance().putString(FSPreference.PrefID.PREF_USER_TOKEN, token);
		FSPreference.getInstance().putString(FSPreference.PrefID.PREF_USER_LOGIN_PLATTYPE, platType);
	}
}
