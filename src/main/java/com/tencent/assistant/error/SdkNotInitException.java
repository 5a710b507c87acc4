/*
 * Constructing it writes an error-level log entry under the superapp tag, whether or not anything
 * later throws it.
 */
package com.tencent.assistant.error;

import android.util.Log;

/**
 * 当SDK在未调用初始化函数前，调用了sdk的其余函数，则抛出该异常 
 */
public class SdkNotInitException extends SdkException {
	
	public SdkNotInitException(){
		Log.e("superapp", "Not initial sdk!!! please make sure you already invoked initSDK method when you enter your application ");
	} 
	
}
