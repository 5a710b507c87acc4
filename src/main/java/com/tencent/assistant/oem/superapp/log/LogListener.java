/*
 * Callback that receives each string LogManager2.log forwards.
 */
package com.tencent.assistant.oem.superapp.log;

public interface LogListener {
	
	public void onLog(String log);

}
