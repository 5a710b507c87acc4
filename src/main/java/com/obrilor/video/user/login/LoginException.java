/*
 * Login failure that carries an integer code through UserException; the providers here use 802 for
 * an empty appkey, 803 for cancellation and 805 for failed authorization.
 */
package com.obrilor.video.user.login;

import com.obrilor.video.user.UserException;

/**
 * 登录异常
 */
public class LoginException extends UserException {
	
	
	private static final long serialVersionUID = -7800042438589440906L;

	public LoginException(int exceptionCode){
		super(exceptionCode);
	}
	
	public LoginException(int exceptionCode,String message){
		super(exceptionCode,message);
	}
	
	public LoginException(int exceptionCode,Throwable throwable){
		super(exceptionCode,throwable);
	}
	
	public LoginException(int exceptionCode,String message,Throwable throwable){
		super(exceptionCode,message,throwable);
	}
	
	
}
