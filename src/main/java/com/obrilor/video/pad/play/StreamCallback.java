package com.obrilor.video.pad.play;

import java.util.List;

/**
 * 播放URL请求的回调接口
 */
public interface StreamCallback {
	/**
	 * Delivers the resolved play URL along with the server time string.
	 */
	void onRecievePlayURL(String realUrl, String serverTime);
	void onResolution(FSResolution currResolution, List<FSResolution> resolutions);
	void onFail(Exception e);
	void onNtwkSuc(); 
}
