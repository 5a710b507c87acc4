/*
 * Handles QQ login through the Tencent SDK. login saves the callback, creates one Tencent instance
 * on first use and starts login with this object as the IUiListener. The SDK reports back through
 * onComplete, onError or onCancel, which forward to the stored callback only while it is
 * registered. A usable response is parsed into FSUserInfoTencentEntity and stored in FSUserMsg. It
 * is then applied to the Tencent instance before success is reported, with the openid as the uid.
 */
package com.obrilor.video.user.login;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obrilor.video.entity.FSUserInfoTencentEntity;
import com.obrilor.video.user.FSUser;
import com.obrilor.video.user.FSUserMsg;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * 腾讯qq登录
 */
public class FSAuthTencent implements FSAuthLogin<Tencent>,IUiListener {
	
	private AuthCallback mCallBack;
	
	private Tencent mTencent;
	
	
	@Override
	public Tencent login(Activity ctx,String appkey,AuthCallback callBack) throws LoginException {
		mCallBack = callBack;
		createApiEntity(ctx,appkey);
		mTencent.login(ctx, "all", this);
		return getApiEntity();
	}
	
	
	@Override
	public Tencent createApiEntity(Activity ctx,String appkey)
			throws LoginException {
		// The instance is created once and reused whatever appkey is passed later, so the
		// empty-appkey check (code 802) applies only to the first call.
		if (mTencent==null) {
			if (TextUtils.isEmpty(appkey)) {
				throw new LoginException(802,"appkey is empty");
			}
			else{
				mTencent = Tencent.createInstance(appkey, ctx.getApplicationContext());
			}
			
		}
		return mTencent;
	}
	
	
	@Override
	public Tencent getApiEntity() {
		return mTencent;
	}

	@Override
	public boolean unRegister(AuthCallback callBack) {
		if (mCallBack==null || mCallBack==callBack) {
			mCallBack=null;
			return true;
		}
		return false;
	}

	@Override
	public void onComplete(Object obj) {
		if (mCallBack!=null) {
			if (obj==null) {
				mCallBack.onAuthException(new LoginException(805,"login failed"));
			}
			else{
				 
				 // A non-null response is cast to JSONObject; an empty object is treated as a
				 // failed login with code 805.
				 JSONObject jsonObj = (JSONObject) obj;
				 if (jsonObj!=null && jsonObj.length()==0) {
					 mCallBack.onAuthException(new LoginException(805,"login failed"));
				 }else{
					 FSUserInfoTencentEntity entity = JSON.parseObject(jsonObj.toString(), FSUserInfoTencentEntity.class);
					 FSUserMsg.getInstance().put(entity);
					 
					 String token = entity.getAccess_token();
					 String expires = entity.getExpires_in();
					 String openId = entity.getOpenid();
					 // The token and openId are applied only when all three fields are non-empty;
					 // otherwise the login is reported as failed.
					 boolean complete = !TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId);
					 if (complete) {
						 mTencent.setAccessToken(token, expires);
						 mTencent.setOpenId(openId);
					 }
					 // Success also needs the SDK to report a valid session after the token and
					 // openid have been set.
					 if (complete && mTencent.isSessionValid()) {
						 mCallBack.onAuthSuccess(FSUser.Model.TENCENT,openId, token);
					 }else{
						 mCallBack.onAuthException(new LoginException(805,"login failed"));
					 }
					 
				 }
				 
				
			}
			
			
		}
	}

	@Override
	public void onError(UiError err) {
		if (mCallBack!=null) {
			// The SDK's error code and detail are joined into the message, which is still reported
			// under code 805.
			mCallBack.onAuthException(new LoginException(805,"code:"+err.errorCode+"\nmsg:"+err.errorDetail));
		}
		
	}

	@Override
	public void onCancel() {
		if (mCallBack!=null) {
			mCallBack.onAuthException(new LoginException(803));
		}
	}

}
