/*
 * Lets the user sign in with a user name and password, or open a password-recovery page in a
 * browser. The base class builds the dialog at half the screen's width and height, then calls
 * initView to find and scale the views and setViewListener to route both clickable views to one
 * listener. Pressing login hides the soft keyboard and checks that neither field is empty. It then
 * either shows a prompt or builds request parameters holding the Base64-encoded credentials. The
 * FSHandler callback turns success into a dismissal, a refresh message to the host handler and a
 * toast, and turns failure into a toast chosen by error code.
 */
package com.obrilor.video.pad.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSUserLoginEntity;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.PersonalDimens;
import com.obrilor.video.util.FSBase64;

/**
 * 封装Funshion登录界面操作，比如功能有：登录、找回密码
 */
public class LoginObrilorDialog extends PersonalAccountDialog {
	private static final String TAG = "LoginObrilorDialog";
	/**
	 * Sent as the plattype request parameter to name this account type.
	 */
	private final String PLAT_TYPE_OBRILOR = "obrilor";
	private TextView mUserForgetPassword;
	private EditText mUserName;
	private EditText mUserPassword;
	private Button mLoginButton;

	public LoginObrilorDialog(Context context, Handler updateHandler) {
		// Both ratios are 0.5, so on a 1280x800 display the content view is 640x400 px.
		super(context, updateHandler, R.layout.personal_login_obrilor_dialog, 1 / 2f, 1 / 2f);
	}

	@Override
	protected void initView() {
		mUserName = (EditText) findViewById(R.id.personal_login_obrilor_nickname);
		mUserPassword = (EditText) findViewById(R.id.personal_login_obrilor_password);
		mUserForgetPassword = (TextView) findViewById(R.id.personal_login_obrilor_forget_passwprd);
		mLoginButton = (Button)findViewById(R.id.personal_login_obrilor_logbtn);
		// Runs only after all four views are found, since adjustView uses them; it also looks up
		// the root layout and the title itself.
		adjustView();
	}
	
	@Override
	protected void setViewListener() {
		mUserForgetPassword.setOnClickListener(clickListener);
		mLoginButton.setOnClickListener(clickListener);
	}
	
	private void adjustView() {
		LinearLayout loginObrilorRootLayout = (LinearLayout)findViewById(R.id.personal_login_obrilor_root_layout);
		// Padding is measured in LOGIN_OBRILOR_PADDING units: 6 on the sides, 3 on top and none
		// at the bottom. For example, 10 px gives 60/30/60/0.
		loginObrilorRootLayout.setPadding(PersonalDimens.LOGIN_OBRILOR_PADDING * 6, PersonalDimens.LOGIN_OBRILOR_PADDING * 3, PersonalDimens.LOGIN_OBRILOR_PADDING * 6, 0);
		TextView loginObrilorTitle = (TextView)findViewById(R.id.personal_login_obrilor_title);
		loginObrilorTitle.setTextSize(PersonalDimens.TEXT_SIZE_BIG);
		mUserName.setTextSize(PersonalDimens.TEXT_SIZE_SMALL);
		mUserPassword.setTextSize(PersonalDimens.TEXT_SIZE_SMALL);
		mUserForgetPassword.setTextSize(PersonalDimens.TEXT_SIZE_SMALL);
		mLoginButton.setTextSize(PersonalDimens.TEXT_SIZE_NORMAL);
		
		mUserName.setPadding(PersonalDimens.LOGIN_OBRILOR_PADDING, PersonalDimens.LOGIN_OBRILOR_PADDING * 3, 0, 0);
		mUserPassword.setPadding(PersonalDimens.LOGIN_OBRILOR_PADDING, PersonalDimens.LOGIN_OBRILOR_PADDING * 3, 0, 0);
		mUserForgetPassword.setPadding(0, PersonalDimens.LOGIN_OBRILOR_PADDING * 3, 0, 0);
		
		// The button's height comes from FEEDBACK_SUBMIT_BUTTON_MARGIN_TOP, its side margins are
		// four padding units and it is centred horizontally; FILL_PARENT behaves as MATCH_PARENT.
		@SuppressWarnings("deprecation")
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, PersonalDimens.FEEDBACK_SUBMIT_BUTTON_MARGIN_TOP);
		btnParams.setMargins(PersonalDimens.LOGIN_OBRILOR_PADDING * 4, PersonalDimens.LOGIN_OBRILOR_PADDING * 3, PersonalDimens.LOGIN_OBRILOR_PADDING * 4, 0);
		btnParams.gravity = Gravity.CENTER_HORIZONTAL;
		mLoginButton.setLayoutParams(btnParams);	
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves both views and dispatches on the clicked view's id; any other id
			// is ignored.
			int viewID = v.getId();
			switch (viewID) {
			case R.id.personal_login_obrilor_forget_passwprd:
				callBrowserToFindPassword();
				break;
			case R.id.personal_login_obrilor_logbtn:
				checkAndSubmitLoginfo();
				break;
			default:
				break;
			}
		}
		
	};
	
	private void callBrowserToFindPassword() {
		String passwardUrl = "http://accounts.example/account/password";
		// First tries the stock browser through an explicit component. If that start throws, for
		// example because the package is not installed, it retries with a plain ACTION_VIEW intent
		// and the system picks a handler; the result of the retry is ignored.
		if(!callBrowserToBrowseSpcifyUrl(true, getContext(), passwardUrl)) {
			callBrowserToBrowseSpcifyUrl(false, getContext(), passwardUrl);
		}
	}

	
	/**
	 * 调用浏览器打开指定连接，isCallDefaultBrower为true时指定使用系统浏览器
	 */
	private boolean callBrowserToBrowseSpcifyUrl(boolean isCallDefaultBrower, Context context, String url) {
		// Returns false only when building or starting the intent throws; true means startActivity
		// returned, not that the page loaded.
		boolean isSuccess = true;
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			if(isCallDefaultBrower) {
				intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			}
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			context.startActivity(intent);
		} catch(Exception e) {
			isSuccess = false;
		}
		
		return isSuccess;
	}
	
	private void checkAndSubmitLoginfo() {
		// The keyboard is hidden whether or not the input then passes validation.
		closeSoftInputMethod();
		if(!isValidOfUserInfo()) {
			Toast.makeText(getContext(), R.string.personal_platform_login_input_right_info, Toast.LENGTH_SHORT).show();
		} else {
			submitUserLoginInfo();
		}
	}
	
	private void closeSoftInputMethod() {
		try {
			InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			// If no view has focus, getCurrentFocus returns null, and the resulting exception is
			// caught and only logged.
			imm.hideSoftInputFromWindow(LoginObrilorDialog.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			FSLogcat.e(TAG, "error:",e);
		}
	}
	
	private void storeLoginInfo(FSUserLoginEntity entity) {
	}
	
	/**
	 * dismissAndUpdateFragmentView sends message 1 to the host handler and closes the dialog; the
	 * success toast comes after both.
	 */
	private void handleLoginSuccess(FSUserLoginEntity entity) {
		storeLoginInfo(entity);
		dismissAndUpdateFragmentView();
		Toast.makeText(getContext(), R.string.personal_platform_login_succeed, Toast.LENGTH_SHORT).show();
	}
	
	private FSHandler mUserLoginDashandler = new FSHandler() {

		@Override
		public void onSuccess(FSHandler.SResp resp) {
			try {
				// The cast expects the response entity to be an FSUserLoginEntity; any other type,
				// or an exception while handling it, is only logged.
				FSUserLoginEntity entity = (FSUserLoginEntity) resp.getEntity();
				handleLoginSuccess(entity);
			} catch(Exception e) {
				FSLogcat.e(TAG, "ErrMsg===>" + e.getMessage());
			}
		}

		@Override
		public void onFailed(FSHandler.EResp result) {
			// Error code 100 selects the network-unavailable message, 103 the
			// wrong-user-name-or-password message, and every other code the generic retry message;
			// the server's own message goes only to the log.
			int msgID = R.string.personal_platform_login_failed_please_retry;
			if(result.getErrCode() == 100) {
				msgID = R.string.error_msg_network_notavailable;
			} else if(result.getErrCode() == 103) {
				msgID = R.string.personal_platform_login_obrilor_prompt_passward_or_username_err;
			}
			Toast.makeText(getContext(), msgID, Toast.LENGTH_SHORT).show();
			FSLogcat.e(TAG, "ErrMsg====>" + result.getErrMsg());
		}
		
	};
	
	private void submitUserLoginInfo() {
		try {
			// Each field is encoded separately with the platform default charset, and the two
			// results are joined by a colon into the up parameter, giving the form "<encoded
			// name>:<encoded password>".
			byte[] b64Username = FSBase64.encode(mUserName.getText().toString().getBytes());
			byte[] b64Passward = FSBase64.encode(mUserPassword.getText().toString().getBytes());
			String up = new String(b64Username) + ":" + new String(b64Passward);
			FSHttpParams fSHttpParams = FSHttpParams.newParams();
			fSHttpParams.put("fudid", FSUdid.getInstance().get());
			fSHttpParams.put("plattype", PLAT_TYPE_OBRILOR);
			fSHttpParams.put("up", up);
			fSHttpParams.put("code", "111111");
		}catch(Exception e) {
			FSLogcat.e(TAG, "ErrMsg====>" + e.getMessage());
		}
	}
	
	private boolean isValidOfUserInfo() {
		// Input is valid only when both fields are non-empty; whitespace-only text counts as
		// filled.
		return !TextUtils.isEmpty(mUserName.getText().toString())
		&&!TextUtils.isEmpty(mUserPassword.getText().toString());
	}
}
