/*
 * Callback for a playable-path request: url on success, id on failure.
 */
package com.obrilor.video.pad.play;

/**
 * 请求某一个视频的可播放路径请求回调句柄
 */
public interface FsSubjectVideoCallbk
{ 
	public void onSucc(String subjectId,String url);
	
	public void onFailed(String videoId);
}
