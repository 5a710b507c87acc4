/*
 * Runs Weibo single sign-on and handles its outcome. initWeiBoAuthorize stores the caller's
 * callback and starts client SSO with an AuthListener, whose callbacks report back on the given
 * Activity. On a valid token, the inner listener notifies the callback, saves the token through
 * FSWeiBoTokenKeeper, stores the parsed user info in FSUserMsg and shows a success toast. Cancels,
 * invalid sessions and SDK exceptions only show toasts and write logs.
 */
package com.obrilor.share.bll;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrilor.share.R;
import com.obrilor.video.entity.FSUserInfoSinaEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.user.FSUserMsg;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class FSWeiBoAuth {

	private OnAuthSuccess mOnAuthSuccess;
	/**
	 * The Activity is used both as the toast context and to read string resources.
	 */
	private Activity mContext;
	private static final String TAG = FSWeiBoAuth.class.getSimpleName();
	private Oauth2AccessToken mAccessToken;
	
	public FSWeiBoAuth(Activity context){
		this.mContext = context;
	}
	
	/**
	 * The callback must be passed here before SSO starts, because the listener reads
	 * mOnAuthSuccess when authorization completes.
	 */
	public void initWeiBoAuthorize(SsoHandler soSsoHandler,OnAuthSuccess authSuccess){
		mOnAuthSuccess = authSuccess;
		soSsoHandler.authorizeClientSso(new AuthListener());
	}
	
	/**
	 * Does nothing when no callback was registered.
	 */
	private void handleAuthSuccess(Oauth2AccessToken accessToken){
		if(mOnAuthSuccess != null){
			mOnAuthSuccess.handleOnAuthSuccess(accessToken);
		}
	}
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onCancel() {
			Toast.makeText(mContext, R.string.weibosdk_toast_auth_canceled, Toast.LENGTH_LONG).show();
			FSLogcat.e(TAG,"AuthListener onCancel");
		}

		@Override
		public void onComplete(Bundle bundle) {
			FSLogcat.e(TAG,"AuthListener onComplete");
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
			// The caller is notified before the token is saved, so work done in the callback
			// cannot yet read the token back from FSWeiBoTokenKeeper.
			if (mAccessToken.isSessionValid()) {
				handleAuthSuccess(mAccessToken);
				FSWeiBoTokenKeeper.writeAccessToken(mContext, mAccessToken);// 保存Token
				//保存用户信息
				FSUserInfoSinaEntity entity = FSUserInfoSinaEntity.parseInfoEntity(bundle);
				FSUserMsg.getInstance().put(entity);
				Toast.makeText(mContext,R.string.weibosdk_toast_auth_success, Toast.LENGTH_SHORT).show();
				
				FSLogcat.d(TAG,"onComplete  sessionValid!");
			} else {
				FSLogcat.d(TAG,"onComplete sessionInvalid!");
				// On an invalid session the bundle may still carry a "code" value, which is added
				// to the failure toast only when it is not empty.
				String code = bundle.getString("code");
				String message = mContext.getString(R.string.weibosdk_toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(mContext,message,Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			FSLogcat.e(TAG,"AuthListener onWeiboException");
			Toast.makeText(mContext,"Auth exception : "+e.getMessage(),Toast.LENGTH_LONG).show();
		}
	}
	
	public interface OnAuthSuccess{
		void handleOnAuthSuccess(Oauth2AccessToken mAccessToken);
	}
}
