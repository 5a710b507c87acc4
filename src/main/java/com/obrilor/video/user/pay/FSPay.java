/*
 * Contract for a payment provider: pay takes a parameter string and a callback, and the outcome is
 * reported through PayCallback.
 */
package com.obrilor.video.user.pay;

import android.app.Activity;

public interface FSPay<T> {
	
	
	public T pay(Activity ctx,String payParam,PayCallback callBack) throws PayException;
	
	
	public boolean unRegister(PayCallback callBack);
	
	
	
	public T createApiEntity(Activity ctx,String appkey) throws PayException;
	
	public T getApiEntity() throws PayException;
	
	public interface PayCallback{
		
		public void onPaySuccess();
		
		public void onPayException(PayException e);
	}
	
	
		
}
