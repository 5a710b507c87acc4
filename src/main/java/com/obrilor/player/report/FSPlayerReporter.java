/*
 * Reports a failed playback: reportPlayFailed logs the url, position, error code and player type,
 * puts each one as a string into FSHttpParams and hands them to the shared FSReporter under the
 * FSPLAY type. The PLAYER_TYPE constants give the values meant for ptype.
 */
package com.obrilor.player.report;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.report.FSReporter;

/**
 * 播放类型: 0-系统播放器，1-sw软解，2-直播
 */
public class FSPlayerReporter {

	private static final String TAG = "FSPlayerReporter";
	/**
	 * Fetched once when the class loads and shared by every call.
	 */
	private static FSReporter reporter = FSReporter.getInstance();
	

	public static final int PLAYER_TYPE_SYS = 0;
	public static final int PLAYER_TYPE_SOFT = 1;
	public static final int PLAYER_TYPE_LIVE = 2;
	public static final int PLAYER_TYPE_PRE_AD = 3;
	public static final int PLAYER_TYPE_AGGREGATION = 6;
	public static final int PLAYER_TYPE_HEVC = 7;
	
	
	/**
	 * 播放失败
	 */
	public static void reportPlayFailed(String url, int pos, int err, int ptype) {
		FSLogcat.i(TAG, "reportPlayFailed:url=" + url + ",pos=" + pos + ",err=" + err + ",ptype=" + ptype);
		FSHttpParams param = new FSHttpParams();
		param.put("url", url).put("pos", String.valueOf(pos)).put("err", String.valueOf(err)).put("ptype", String.valueOf(ptype));
		reporter.report(FSReporter.Type.FSPLAY, param);
	}

}
