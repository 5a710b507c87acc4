/*
 * Opens the account dialogs by type: the platform list, the password login, a third-party login
 * page, or a confirmation for signing out. Each opener builds its dialog inside a try block, so a
 * failure is only logged, and makes the dialog cancel when touched outside. All dialogs get the
 * same update handler. The login dialog's success path and a confirmed sign-out both send it
 * message 1.
 */
package com.obrilor.video.pad.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;

/**
 * 个人信息对话框工厂类
 */
public class PersonalAccountDialogFactory {
	
	private static final String TAG = "PersonalAccountDialogFactory";
	
	/**
	 * Private, so the class is used only through its static methods.
	 */
	private PersonalAccountDialogFactory() {
		
	}
	
	public static final void showDialog(Context context, Handler updateHandler, PersonalAccountDialogType dialogType) {
		// A null context or handler returns without showing anything; a null dialogType throws
		// NullPointerException at the switch.
		if(context == null || updateHandler == null) {
			return;
		}
		
		switch (dialogType) {
		case PLATFORMS:
			showPlatformsDialog(context, updateHandler);
			break;
		case LOGIN_OBRILOR:
			showLoginFSDialog(context, updateHandler);
			break;
		case EXITLOGIN:
			showExitLoginDialog(context, updateHandler);
			break;
		default:
			break;
		}
	}
	
	public static final void showPlatformsDialog(Context context, Handler updateHandler) {
		try {
			PersonalAccountDialog platforms = new PersonalPlatformsDialog(context, updateHandler);
			platforms.setCanceledOnTouchOutside(true);
			platforms.show();
		} catch(Exception e) {
			FSLogcat.e(TAG, "showRegisterDialog exception is:" + e.toString());
		}
	}
	
	/**
	 * Not reachable through showDialog; callers pass the page url and the platform name directly.
	 */
	public static final void showThirdPartyLoginDialog(Context context, Handler updateHandler, String url, String platName) {
		try {
			PersonalAccountDialog platforms = new ThirdPartyLoginDialog(context, updateHandler, url, platName);
			platforms.setCanceledOnTouchOutside(true);
			platforms.show();
		} catch(Exception e) {
			FSLogcat.e(TAG, "showThirdPartyLoginDialog exception is:" + e.toString());
		}
	}
	
	private static void showLoginFSDialog(Context context, Handler updateHandler) {
		try{
			PersonalAccountDialog loginFS = new LoginObrilorDialog(context, updateHandler);
			loginFS.setCanceledOnTouchOutside(true);
			loginFS.show();
		} catch(Exception e) {
			FSLogcat.e(TAG, "showLoginDialog exception is:" + e.toString());
		}
	}
	
	private static void showExitLoginDialog(Context context, final Handler updateHandler) {
		try{
			AlertDialog.Builder exitDialog = new AlertDialog.Builder(context)
			.setTitle(R.string.tip)
			.setMessage(R.string.is_confirm_exit_login)
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Preferences are cleared before message 1 is sent, so a handler that reads
					// them then sees the signed-out state.
					clearLoginInfo();
					updateHandler.sendEmptyMessage(1);
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
				
			});
			
			Dialog dialog = exitDialog.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show(); 
		} catch(Exception e) {
			FSLogcat.e(TAG, "showExitLoginDialog exception is:" + e.toString());
		}
	}

	/**
	 * 清除登录信息
	 */ 
	private static void clearLoginInfo() {
		// Marks the user as not logged in and writes empty strings for the id, name, icon, token
		// and platform type.
		PersonalAccountDialog.storeUserLoginSP(false, "", "", "", "", "");
	}

	/**
	 * 定义几种登录信息的Dialog方便函数调用
	 */
	public static enum PersonalAccountDialogType {
		PLATFORMS,
		LOGIN_OBRILOR,
		EXITLOGIN
	}
	
}
