/*
 * Lazy singleton that forwards log strings to its listener, dropping them when no listener is set.
 * Getting the instance is synchronized, but log itself is not.
 */
package com.tencent.assistant.oem.superapp.log;

public class LogManager2 {
	
	private LogListener listener;
	
	protected static LogManager2 getInstance = null;
	
	private LogManager2(){
		
	}
	
	public static synchronized LogManager2 getInstance(){
		
		if(getInstance == null){
			getInstance = new LogManager2();
		}
		
		return getInstance;
	}
	
	public void log(String log){
		
		if(listener != null){
			listener.onLog(log);
		}
	}

}
