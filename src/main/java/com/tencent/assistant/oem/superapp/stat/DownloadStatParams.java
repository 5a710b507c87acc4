package com.tencent.assistant.oem.superapp.stat;

/**
 * Stat data of a download: where the page started it (scene, slot, channel, recommendation, the
 * page's own data) and the columns of its stat records.
 */
public class DownloadStatParams {
	public String scene = "";
	public String slot = "";
	public String sourceScene = "";
	public String channelId = "";
	public String recommendId = "";
	public String appendStatData = "";
	public String extra = "";
	public String key = "";
	public String subtitle = "";
	public String source = "";
	public String detail = "";
	public String footer = "";
}
