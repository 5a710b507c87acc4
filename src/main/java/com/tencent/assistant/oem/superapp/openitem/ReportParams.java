/*
 * Holder for the settings of one report: whether it was sent, its type, timing, retry count, flags
 * and label.
 */
package com.tencent.assistant.oem.superapp.openitem;

public class ReportParams
{
	public boolean reported = false;
	public int type;
	public long timestamp;
	public int retryCount;
	public long startTime;
	public String label;
	public int flags;
	
	
	/**
	 * Parameter order differs from the field order: startTime comes before timestamp.
	 */
	public ReportParams(boolean reported,int type,long startTime,long timestamp,int retryCount,int flags,String label)
	{
		this.reported = reported;
		this.type = type;
		this.timestamp = timestamp;
		this.retryCount = retryCount;
		this.startTime = startTime;
		this.flags = flags;
		this.label = label;
	}
	
}
