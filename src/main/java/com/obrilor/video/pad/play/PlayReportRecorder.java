package com.obrilor.video.pad.play;

/**
 * Mutable state for one playback's reports. Every field is public and starts at zero or false,
 * except isDragRep, which starts true. Times are long; positions and durations are int.
 */
public class PlayReportRecorder
{
	
	public String infoHash; // info hash
	
	public long reqPlayTm = 0; // 请求play的时间，用来计算首buffering的时间
	
	public long buffStartTm = 0; // 卡的开始时间
	
	public int buffPosition = 0; // 卡的开始播放位置
	
	public int buffCounts = 0; // 卡的次数
	
	public int buffDuration = 0;// 卡的时长
	
	public boolean isDragRep = true; // 是否上报拖拽数据
	
	public int dragStartPos = 0; // 拖拽起始位置
	
	public long dragStartTm = 0; // 拖拽起始时间，用来计算拖拽后buffering的时间
	
	public long preAdFinishTm = 0; // 前贴广告的结束时间，用来计算首buffering的时间
	
	public boolean isManualDrag = false; // 是否是手动拖拽
	
	public boolean isReqPlay = false; // 是否已请求play，用于广告时退出又播放计算首卡的时间
	
	public boolean isReportFbuffer = false; // 是否上报首卡，广告退出播放时不上报首卡，等播放器准备好了再上报
	
	public boolean isTimed = false; // 是否在计时
	
	public long playStartTime = 0;//开播时间戳
	
	public int timeDuration = 0;//长播时长
}
