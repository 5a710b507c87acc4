/*
 * Carries the data for a network request made before playback. The five-argument constructor fills
 * everything except channel and type, and isLegal checks only mediaName.
 */
package com.obrilor.video.pad.play;

import android.text.TextUtils;

/**
 *	播放前的网络请求数据实体
 *	*/

public class PlayNetReqData
{
	public String subjVideoId;
	public String mediaId;
	public String mediaName;
	public String channel;
	public String mediaType;
	public boolean isOnline;
	
	public FSMediaManager.FSMediaType type;

	public PlayNetReqData()
	{
	}

	/**
	 * 构造新类
	 * @param videoId
	 * @param mdId
	 * @param mdName
	 * @param mdType
	 */
	public PlayNetReqData(String videoId, String mdId, String mdName, String mdType,boolean online)
	{
		this.subjVideoId = videoId;
		this.mediaId = mdId;
		this.mediaName = mdName;
		this.mediaType = mdType;
		this.isOnline = online;
	}

	/**
	 * 类的内置合法性检验
	 * @return
	 */
	public boolean isLegal()
	{
		// Both null and "" fail this check; no other field is checked.
		if (TextUtils.isEmpty(this.mediaName))
		{
			return false;
		}

		return true;
	}
}
