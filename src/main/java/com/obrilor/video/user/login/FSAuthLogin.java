/*
 * Contract for a third-party login provider: login keeps the callback and starts authorization,
 * and the result is reported through AuthCallback as the login model, uid and access token.
 */
package com.obrilor.video.user.login;

import android.app.Activity;

import com.obrilor.video.user.FSUser;

public interface FSAuthLogin<T> {
	
	
	public T login(Activity ctx,String appkey,AuthCallback callBack) throws LoginException;
	
	
	public boolean unRegister(AuthCallback callBack);
	
	
	public T createApiEntity(Activity ctx,String appkey) throws LoginException;
	
	public T getApiEntity();
	
	public interface AuthCallback{
		
		public void onAuthSuccess(FSUser.Model model, String uid, String accessToken);
		
		public void onAuthException(LoginException e);
	}
	
		
}
