/*
 * Handles Weibo single sign-on login. login records the callback, builds one SsoHandler on first
 * use and starts authorization with this object as the listener. The SDK then calls onComplete,
 * onCancel or onWeiboException. Each of these forwards to the stored callback unless unRegister
 * has cleared it. When the session is valid, the parsed user info is put into FSUserMsg before
 * onAuthSuccess is reported.
 */
package com.obrilor.video.user.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrilor.video.entity.FSUserInfoSinaEntity;
import com.obrilor.video.user.FSUser;
import com.obrilor.video.user.FSUserMsg;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class FSAuthSina implements FSAuthLogin<SsoHandler>,WeiboAuthListener{
	
	private AuthCallback mCallBack;
	
	private SsoHandler mSsoHandler;


	@Override
	public SsoHandler login(Activity ctx, String appkey, AuthCallback callBack)
			throws LoginException {
		mCallBack = callBack;
		createApiEntity(ctx,appkey);
		mSsoHandler.authorize(this);
		return getApiEntity();
	}
	
	@Override
	public SsoHandler createApiEntity(Activity ctx, String appkey)
			throws LoginException {
		// The handler is built only once and then reused, so later calls ignore ctx and appkey and
		// the empty-appkey error (802) can only arise on the first call.
		if (mSsoHandler==null) {
			if (TextUtils.isEmpty(appkey)) {
				throw new LoginException(802,"appkey is empty");
			}
			else{
				 mSsoHandler = new SsoHandler(ctx, new AuthInfo(ctx.getApplicationContext(), appkey, "http://www.fun.tv", "email,follow_app_official_microblog"));
			}
		}
		return mSsoHandler;
		
	}
	
	@Override
	public SsoHandler getApiEntity() {
		return mSsoHandler;
	}

	@Override
	public boolean unRegister(AuthCallback callBack) {
		// Clears the callback when it is already unset or is the same instance; a different
		// callback stays registered and false is returned.
		if (mCallBack==null || mCallBack==callBack) {
			mCallBack=null;
			return true;
		}
		return false;
	}

	

	@Override
	public void onComplete(Bundle bundle) {
		if (mCallBack!=null) {
			 Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(bundle);
			 if (accessToken.isSessionValid()) {
				 FSUserInfoSinaEntity entity = FSUserInfoSinaEntity.parseInfoEntity(bundle);
				 FSUserMsg.getInstance().put(entity);
				 mCallBack.onAuthSuccess(FSUser.Model.SINA, accessToken.getUid(), accessToken.getToken());
			 }else{
				 mCallBack.onAuthException(new LoginException(805,"auth failed"));
			 }
		}
	}

	@Override
	public void onCancel() {
		if (mCallBack!=null) {
			mCallBack.onAuthException(new LoginException(803));
		}
	}

	@Override
	public void onWeiboException(WeiboException e) {
		if (mCallBack!=null) {
			mCallBack.onAuthException(new LoginException(805,e));
		}
	}


}
