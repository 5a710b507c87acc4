/*
 * Mutable holder for one task record (app, timing, progress, source, result, extra text and task
 * id), built either empty or through the full constructor.
 */
package com.tencent.assistant.oem.superapp.openitem;

public class RecordData
{
	public String appName;
	public int appType;
	public long beginTime;
	public long finishTime;
	public int progress;
	public int source;
	public int result;
	public String extra;
	public long taskId;
	public long createTime;
	/**
	 * Note that finishTime is taken before beginTime, and createTime is never set here, so it
	 * stays 0 unless assigned afterwards.
	 */
	public RecordData(String appName,int appType,long finishTime,long beginTime,int progress,int source,int result,String extra,long  taskId)
	{
		this.appName = appName;
		this.appType = appType;
		this.beginTime = beginTime;
		this.finishTime = finishTime;
		this.progress = progress;
		this.source = source;
		this.result = result;
		this.extra = extra;
		this.taskId = taskId;
	}
	
	public RecordData() {};
}
