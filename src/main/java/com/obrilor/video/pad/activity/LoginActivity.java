/*
 * Login screen where the user signs in with a username and password or through a WeiXin, QQ or
 * Weibo provider. Both paths end in FSUser.login: password login passes the typed fields, and a
 * provider's onAuthSuccess passes its openId and accessToken. mAuzLogin holds the last chosen
 * provider so that onActivityResult can forward activity results to it and onDestroy can
 * unregister it. On success the screen returns login and VIP flags to the caller that opened it
 * through start().
 */
package com.obrilor.video.pad.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.video.entity.FSUserInfoEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.ui.FSUiBase;
import com.obrilor.video.pad.utils.FSConstant;
import com.obrilor.video.user.FSUser;
import com.obrilor.video.user.FSUserImpl;
import com.obrilor.video.user.UserException;
import com.obrilor.video.user.login.FSAuthLogin;
import com.obrilor.video.user.login.FSAuthSina;
import com.obrilor.video.user.login.FSAuthTencent;
import com.obrilor.video.user.login.FSAuthWeiXin;
import com.obrilor.video.user.login.LoginException;
import com.obrilor.video.utils.Utils;
import com.tencent.tauth.Tencent;

/**
 * 登录页面，支持密码登录以及第三方账号登录
 * 
 */
public class LoginActivity extends FSUiBase.UIActivity implements View.OnClickListener,
		FSAuthLogin.AuthCallback, FSUser.LoginCallBack {
	public final String TAG = this.getClass().getSimpleName();
	/**
	 * Request code used by start(); the calling activity matches it in its own onActivityResult.
	 */
	public static final int REQUESTCODE = 101;// 回调
	/**
	 * Last provider passed to auth(), kept until the activity is destroyed.
	 */
	private FSAuthLogin<?> mAuzLogin;
	/**
	 * 认证的间隔时间
	 * */
	private final long AUTH_INTERVAL = 2000L;
	/**
	 * 上次认证时间
	 * */
	private long mAuthLast = 0L;

	public static void start(Activity ctx) {
		ctx.startActivityForResult(new Intent(ctx, LoginActivity.class),
				REQUESTCODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.hideSoftInputWindow(this);
	}

	@Override
	protected void onPause() {
		// Hides the keyboard before the base pause logic runs, as onResume does after the base
		// resume logic.
		Utils.hideSoftInputWindow(this);
		super.onPause();
	}

	private void setListeners() {
		findViewById(R.id.login_topbar_right).setOnClickListener(this);
		findViewById(R.id.login_button).setOnClickListener(this);
		findViewById(R.id.login_auth_weixin).setOnClickListener(this);
		findViewById(R.id.login_auth_weibo).setOnClickListener(this);
		findViewById(R.id.login_auth_qq).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_topbar_right:
			finish();
			break;
		case R.id.login_button:// 密码登录
			login(FSUser.Model.OBRILOR, getUsername(), getPassword());
			break;
		case R.id.login_auth_weixin:// 微信登录
			auth(FSAuthWeiXin.getInstance(), Utils.findMetaAppString(this,
					"appid_weixin", true));
			break;
		case R.id.login_auth_qq:// QQ登录
			auth(new FSAuthTencent(), Utils.findMetaAppString(this,
					"appid_tencent", true));
			break;
		case R.id.login_auth_weibo:// 微博登录
			auth(new FSAuthSina(), Utils.findMetaAppString(this, "appid_sina",
					true));
			break;

		default:
			break;
		}
	}

	/**
	 * 开始验证指定的第三方平台
	 * 
	 * @param login
	 * @param appkey
	 */
	private void auth(FSAuthLogin<?> login, String appkey) {
		// Milliseconds since the last auth attempt, starting from 0 so the first click always
		// passes.
		long ctime = System.currentTimeMillis() - mAuthLast;
		if (ctime < AUTH_INTERVAL) {
			// The shown number is the elapsed time rounded up to whole seconds: 500 ms gives
			// (500+999)/1000 = 1, and 1500 ms gives 2.
			showMsg(getString(R.string.auth_waiting,
					(int) (ctime + 999L) / 1000));
			return;
		}
		// The timestamp is stored before the provider is called, so a click that ends in a
		// LoginException still starts a new interval.
		mAuthLast = System.currentTimeMillis();
		// Stored so that later activity results and onDestroy reach this provider.
		mAuzLogin = login;
		try {
			mAuzLogin.login(this, appkey, this);
		} catch (LoginException e) {
			FSLogcat.d(TAG, "auth", e);
			switch (e.getCode()) {
			// Only a WeiXin provider shows a message for this code; any other code, or another
			// provider, is only logged.
			case 801:
				if (FSAuthWeiXin.class.isInstance(login))
					showMsg(R.string.weixin_not_install);
				break;
			}
		}
	}

	@Override
	public void onAuthSuccess(FSUser.Model model, String openId,
			String accessToken) {
		FSLogcat.d(TAG, "userId:" + openId);
		login(model, openId, accessToken);
	}

	@Override
	public void onAuthException(LoginException e) {
		// Codes not listed here are ignored without any message.
		switch (e.getCode()) {
		case 803:
			showMsg(R.string.user_auth_canceled);
			break;
		case 804:
			showMsg(R.string.user_auth_deny);
			break;
		case 805:
		case 806:
			showMsg(R.string.user_auth_failed);
			break;
		}
	}

	/**
	 * 按下返回键时关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		FSLogcat.d(TAG, "requestCode:" + requestCode + ",resultCode"
				+ resultCode);
		switch (requestCode) {
		// These two request codes go to the Tencent SDK, but only while the current provider is
		// FSAuthTencent.
		case 10102:
		case 11101:
			if (mAuzLogin != null && mAuzLogin instanceof FSAuthTencent)
				Tencent.onActivityResultData(requestCode, resultCode, data,
						(FSAuthTencent) mAuzLogin);
			break;
		default:
			// Every other request code goes to the Sina API entity, provided the current provider
			// is FSAuthSina and has one.
			if (mAuzLogin != null && mAuzLogin.getApiEntity() != null
					&& mAuzLogin instanceof FSAuthSina)
				((FSAuthSina) mAuzLogin).getApiEntity().authorizeCallBack(
						requestCode, resultCode, data);
			break;
		}
		// The base handler runs after the provider has consumed the result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void login(FSUser.Model model, String userid, String password) {
		FSLogcat.d(TAG, "login by " + model.name);
		try {
			// The progress overlay is shown before the call. If the call throws right away, the
			// catch hides it; otherwise onSuccess or onException hides it.
			showAlert(getString(R.string.login_alert_logining));
			FSUser.getInstance().login(model, userid, password, this);
		} catch (UserException e) {
			closeAlert();
			switch (e.getCode()) {
			case FSUserImpl.ERROR_USER_EMPTY:
				showMsg(R.string.login_error_user_empty);
				break;
			case FSUserImpl.ERROR_PASSWORD_EMPTY:
				showMsg(R.string.login_error_pass_empty);
				break;
			default:
				showMsg(R.string.login_error_unknown);
				break;
			}
			FSLogcat.d(TAG, "loginFunSo", e);
		}
	}

	@Override
	public void onSuccess(FSUserInfoEntity user) {
		FSLogcat.d(TAG,
				"login success userId:" + user.getUser_id());
		closeAlert();
		loginSuccess();
	}

	/**
	 * 登录成功之后执行的操作
	 * */
	private void loginSuccess() {
		showMsg(R.string.vip_login_success);
		// The flags are read from FSUser after login, so they reflect its state at this point.
		setResult(FSConstant.RESULTCODE_OK,
				new Intent().putExtra("result_status",
						FSUser.getInstance().isLogin()).putExtra(
						"vip_status", FSUser.getInstance().isVip()));
		finish();
	}

	@Override
	public void onException(UserException e) {
		FSLogcat.d(TAG, "login failed, error.code=" + e.getCode(), e);
		closeAlert();
		switch (e.getCode()) {
		case FSUserImpl.ERROR_NETWORK:
			showMsg(R.string.error_network);
			break;
		case FSUserImpl.ERROR_UNKNOWN:
			showMsg(R.string.login_error_unknown);
			break;
		case 622:
			showMsg(R.string.login_error_username_not_registered);
			break;
		case 623:
			showMsg(R.string.login_error_wrong_password);
			break;
		case 624:
			showMsg(R.string.login_error_account_lockout);
			break;
		default:
			showMsg(R.string.login_error_unknown);
			break;
		}
	}

	@Override
	public boolean isDestroy() {
		// Returns the isDestroy flag inherited from FSUiBase.UIActivity, as the LoginCallBack
		// interface requires.
		return isDestroy;
	}

	private void showAlert(CharSequence text) {
		findViewById(R.id.login_alert).setVisibility(View.VISIBLE);
		TextView txt = (TextView) findViewById(R.id.login_alert_text);
		// Empty or null text hides only the label; the overlay itself stays visible.
		txt.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		txt.setText(text);
	}

	private void closeAlert() {
		findViewById(R.id.login_alert).setVisibility(View.GONE);
	}

	private String getUsername() {
		// Any failure while reading the field leaves the empty default, so the login call gets ""
		// instead of an exception.
		String username = "";
		try {
			username = ((EditText) findViewById(R.id.login_name)).getText()
					.toString();
		} catch (Exception ex) {
		}
		return username;
	}

	private String getPassword() {
		String password = "";
		try {
			password = ((EditText) findViewById(R.id.login_password))
					.getText().toString();
		} catch (Exception ex) {
		}
		return password;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only the last provider passed to auth().
		if (mAuzLogin != null) mAuzLogin.unRegister(this);
	}

	/**
	 * 显示message.
	 * 
	 * @param msgId
	 */
	public void showMsg(int msgId) {
		Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示message.
	 * 
	 * @param msg
	 */
	public void showMsg(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示message对话框
	 * 
	 * @param msgId
	 */
	public void showMsgDialog(int msgId) {
		showMsgDialog(getString(msgId));
	}

	/**
	 * 显示message对话框.
	 * 
	 * @param msg
	 */
	public void showMsgDialog(CharSequence msg) {
		// Dialog with a single OK button that only dismisses it.
		new AlertDialog.Builder(this)
				.setTitle(R.string.tip)
				.setMessage(msg)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}
}
