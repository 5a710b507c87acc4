package com.obrilor.video.pad.play;

import java.util.List;

/**
 * 播放URL请求的回调接口
 */
public interface StreamCallback {
	/**
	 * Delivers the infohash of the P2P task along with its play URL.
	 */
	void onRecievePlayURL(String infohash, String url);
	void onResolution(FSResolution currResolution, List<FSResolution> resolutions);
	void onFail(Exception e);
	void onNtwkSuc(); 
}
