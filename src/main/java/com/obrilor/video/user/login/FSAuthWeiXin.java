/*
 * Drives WeChat sign-in through the WeChat SDK. login saves the caller's callback, creates the API
 * object on first use, checks that WeChat is installed, and sends an authorization request. WeChat
 * answers to WXEntryActivity, which calls handleIntent. The SDK then calls onResp, which turns the
 * error code into a success with openid and code, or into a LoginException. The API object and the
 * callback live on the single instance. handleIntent does nothing until login or createApiEntity
 * has created the API.
 */
package com.obrilor.video.user.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.obrilor.video.user.FSUser;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登录
 * <p>
 * The answer of WeChat arrives at the app's wxapi.WXEntryActivity, which hands it here through
 * handleIntent; that is why there is one shared instance. A granted login reports the openid and
 * the one-time code, which the app's server exchanges for the account.
 */
public class FSAuthWeiXin implements FSAuthLogin<IWXAPI>,IWXAPIEventHandler {
	
	private static FSAuthWeiXin mInstance;
	
	private AuthCallback mCallBack;
	
	private IWXAPI mWXApi;
	
	public static synchronized FSAuthWeiXin getInstance() {
		if (mInstance==null) {
			mInstance = new FSAuthWeiXin();
		}
		return mInstance;
	}
	
	private FSAuthWeiXin() {
	}

	@Override
	public IWXAPI login(Activity ctx, String appkey, AuthCallback callBack)
			throws LoginException {
		// Only one callback is held at a time. A new login replaces the callback of any earlier
		// login still waiting.
		mCallBack = callBack;
		createApiEntity(ctx,appkey);
		if (!mWXApi.isWXAppInstalled()) {
			throw new LoginException(801,"weixin is not installed");
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// The state field is set to the current time in milliseconds for each request.
		req.state = String.valueOf(System.currentTimeMillis());
		// A false result from sendReq means the request never reached WeChat, and it is reported
		// as 805.
		if (!mWXApi.sendReq(req)) {
			throw new LoginException(805,"send auth request failed");
		}
		return getApiEntity();
	}

	@Override
	public IWXAPI createApiEntity(Activity ctx, String appkey)
			throws LoginException {
		// The API object is created once. Later calls reuse it even if they pass a different
		// appkey.
		if (mWXApi==null) {
			if (TextUtils.isEmpty(appkey)) {
				throw new LoginException(802,"appkey is empty");
			}
			else{
				// The application context is used, so the API object does not keep the calling
				// activity alive.
				mWXApi = WXAPIFactory.createWXAPI(ctx.getApplicationContext(), appkey, true);
				mWXApi.registerApp(appkey);
			}
		}
		return mWXApi;
	}

	@Override
	public IWXAPI getApiEntity() {
		return mWXApi;
	}

	@Override
	public boolean unRegister(AuthCallback callBack) {
		// The callback is cleared only when it is the caller's own or none is set. Someone else's
		// callback stays, and the call returns false.
		if (mCallBack==null || mCallBack==callBack) {
			mCallBack=null;
			return true;
		}
		return false;
	}
	
	/**
	 * 处理微信返回给WXEntryActivity的结果
	 */
	public boolean handleIntent(Intent intent) {
		// Returns false when no API object exists yet, so an intent that arrives before login is
		// ignored.
		return mWXApi!=null && mWXApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Answers to other request types, and answers with no callback waiting, are dropped.
		if (mCallBack==null || !(resp instanceof SendAuth.Resp)) {
			return;
		}
		switch (resp.errCode) {
		case 0:
			// The one-time code from the answer is passed in the access token position of the
			// callback.
			mCallBack.onAuthSuccess(FSUser.Model.WEIXIN, resp.openId, ((SendAuth.Resp) resp).code);
			break;
		case -2:// 用户取消
			mCallBack.onAuthException(new LoginException(803));
			break;
		case -4:// 用户拒绝授权
			mCallBack.onAuthException(new LoginException(804));
			break;
		default:
			// Any other error code becomes 805, carrying the SDK's code and message.
			mCallBack.onAuthException(new LoginException(805,"code:"+resp.errCode+"\nmsg:"+resp.errStr));
			break;
		}
	}
}
