/*
 * Plain holder for the measurements of one install attempt: source, timing, network, state, result
 * code, size, duration, package and version, all set once through the constructor and read
 * directly from the public fields.
 */
package com.tencent.assistant.oem.superapp.openitem;

public class InstallStat
{
	public int sourceType;
	public long startTime;
	public long endTime;
	public int netType;
	public int installType;
	public int downloadState;
	public int retCode;
	public boolean fromCache;
	public String packageName;
	public String version;
	public long size;
	public long duration;

	/**
	 * Arguments are positional and do not follow the field order (for example, downloadState comes
	 * before installType, and size comes before duration), so callers must match this parameter
	 * list exactly.
	 */
	public InstallStat(boolean fromCache,int sourceType,long startTime,long endTime,int downloadState,int installType,int retCode,int netType,long size,long duration,String packageName,String version)
	{
		this.fromCache = fromCache;
		this.startTime = startTime;
		this.endTime = endTime;
		this.sourceType = sourceType;
		this.downloadState = downloadState;
		this.installType = installType;
		this.retCode = retCode;
		this.netType = netType;
		this.packageName = packageName;
		this.size = size;
		this.duration = duration;
		this.version = version;
	}
	
}
