/*
 * Payment failure that carries an integer code, built the same ways as LoginException: with the
 * code alone, or with a message, a cause or both, all passed to UserException.
 */
package com.obrilor.video.user.pay;

import com.obrilor.video.user.UserException;

/**
 * 支付异常
 */
public class PayException extends UserException {
	
	
	private static final long serialVersionUID = -7800042438589440906L;

	public PayException(int exceptionCode){
		super(exceptionCode);
	}
	
	public PayException(int exceptionCode,String message){
		super(exceptionCode,message);
	}
	
	public PayException(int exceptionCode,Throwable throwable){
		super(exceptionCode,throwable);
	}
	
	public PayException(int exceptionCode,String message,Throwable throwable){
		super(exceptionCode,message,throwable);
	}
	
	
}
