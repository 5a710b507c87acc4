/*
 * Callback that SdkContext passes to NetworkChecker.init. It only logs the outcome: the mid value
 * on success, or the error code and message on failure.
 */
package com.tencent.assistant;

import android.util.Log;

import com.mid.service.core.api.NetworkCallback;

class MidCallback implements NetworkCallback {
	final SdkContext owner ;
	
	
	MidCallback(SdkContext owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(final Object result) {
		Log.d("MID", "get mid from midService:"+result);
	}

	@Override
	public void onFailure(int errorCode, String errorMessage) {
		Log.e("MID", "get mid failed, error code:"+errorCode+" ,msg:"+errorMessage);
	}

}
