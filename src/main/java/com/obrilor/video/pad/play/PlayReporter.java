package com.obrilor.video.pad.play;

import android.text.TextUtils;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.report.FSReporter;

/**
 * Builds the playback report parameters and passes them to FSReporter. Every method drops the
 * report if ih is null or empty.
 */
public class PlayReporter
{
	private static final String TAG = "PlayReporter";
	
	/**
	 * 首卡数据上报
	 * @param ih infohash值
	 * @param ok 是否拖播 0-不是，1-是
	 * @param bpos 当前播放的位置
	 * @param btm 播放耗时，单位ms
	 * @param ptype 播放器类型，0：ijkplayer， 1：mediaPlayer，2：VLC
	 * @param mid 前贴广告id
	 * @param eid 暗号
	 * @param vid 视频id
	 * @param rtm 请求到播放总时长，单位ms
	 * @param vt 视频类型 0:正片 1:广告
	 */
	public static void firstBufferRep(String ih, int ok, int bpos, long btm, int ptype, String mid, String eid, String vid, long rtm, int vt)
	{
		// The info hash identifies the video in every report, so a report without it is logged and
		// discarded instead of being sent.
		if (TextUtils.isEmpty(ih))
		{
			FSLogcat.i(TAG, "firstBufferRep() infohash is null");
			return;
		}
		
		FSHttpParams fsParam = new FSHttpParams();
		// Numbers are sent as decimal strings, e.g. btm 1500 becomes "1500". These keys are always
		// present, even when their value is 0.
		fsParam.put("ih", ih)
				.put("ok", ok + "")
				.put("bpos", bpos + "")
				.put("btm", btm + "")
				.put("ptype", ptype + "")
				.put("rtm", rtm + "")
				.put("vt", vt + "");
		
		// The optional ids are left out entirely when null or empty, so the report never carries a
		// blank mid, eid or vid.
		if (!TextUtils.isEmpty(mid)) fsParam.put("mid", mid);
		if (!TextUtils.isEmpty(eid)) fsParam.put("eid", eid);
		if (!TextUtils.isEmpty(vid)) fsParam.put("vid", vid);
		
		FSReporter.getInstance().report(FSReporter.Type.FBUFFER, fsParam);

	}
	
	/**
	 * 拖播上报
	 * @param ih infohash值
	 * @param ok 是否拖播 0-不是，1-是
	 * @param dpos 拖播位置
	 * @param spos 开始上报数据开始位置
	 * @param bpos 当前播放的位置
	 * @param btm 播放耗时，单位ms
	 * @param ptype 播放器类型，0：ijkplayer， 1：mediaPlayer，2：VLC
	 */
	public static void dragBufferRep(String ih, int ok, int dpos, int spos, int bpos, long btm, int ptype)
	{
		if (TextUtils.isEmpty(ih))
		{
			FSLogcat.i(TAG, "dragBufferRep() infohash is null");
			return;
		}
		
		FSHttpParams fsParam = new FSHttpParams();
		// Drag reports carry only numeric fields besides ih, so nothing here is optional.
		fsParam.put("ih", ih)
				.put("ok", ok + "")
				.put("dpos", dpos + "")
				.put("spos", spos + "")
				.put("bpos", bpos + "")
				.put("btm", btm + "")
				.put("ptype", ptype + "");
		
		FSReporter.getInstance().report(FSReporter.Type.DBUFFER, fsParam);

	}
	
	/**
	 * 播放卡的数据上报
	 * @param ih infohash值
	 * @param ok 是否拖播 0-不是，1-是
	 * @param stkpos 每次发生卡顿之后的播放位置
	 * @param stktm 每次卡顿的时间
	 * @param ptype 播放器类型，0：ijkplayer， 1：mediaPlayer，2：VLC
	 */
	public static void playStuckRep(String ih, int ok, int stkpos, long stktm, int ptype)
	{
		if (TextUtils.isEmpty(ih))
		{
			FSLogcat.i(TAG, "playStuckRep() infohash is null");
			return;
		}
		
		FSHttpParams fsParam = new FSHttpParams();
		// One report per stall: stkpos and stktm describe a single stall, not a total.
		fsParam.put("ih", ih)
				.put("ok", ok + "")
				.put("stkpos", stkpos + "")
				.put("stktm", stktm + "")
				.put("ptype", ptype + "");
		
		FSReporter.getInstance().report(FSReporter.Type.STUCK, fsParam);
	}
	
	/**
	 *  播放时长数据上报
	 * @param ih infohash值
	 * @param spos 播放的起始位置
	 * @param epos 播放的结束位置
	 * @param vtm 有效时长
	 * @param pn 卡的次数
	 * @param tu 停留时间
	 * @param ptype 播放器类型，0：ijkplayer， 1：mediaPlayer，2：VLC
	 * @param vt 视频类型 0:正片 1:广告
	 */
	public static void playedTimeRep(String ih, int spos, int epos, int vtm, int pn, int tu, int ptype, int vt, String mid, String eid)
	{
		if (TextUtils.isEmpty(ih))
		{
			FSLogcat.i(TAG, "playedTimeRep() infohash is null");
			return;
		}
		
		FSHttpParams fsParam = new FSHttpParams();
		fsParam.put("ih", ih)
				.put("spos", spos + "")
				.put("epos", epos + "")
				.put("vtm", vtm + "")
				.put("pn", pn + "")
				.put("tu", tu + "")
				.put("ptype", ptype + "")
				.put("vt", vt + "");
		
		// mid and eid are optional as in firstBufferRep. vt is always sent, so an ad report can be
		// told apart even without mid.
		if (!TextUtils.isEmpty(mid)) fsParam.put("mid", mid);
		if (!TextUtils.isEmpty(eid)) fsParam.put("eid", "" + eid);
		
		FSReporter.getInstance().report(FSReporter.Type.PLAYTM, fsParam);
	}
	
	/**
	 * 播放失败数据上报
	 * @param ih info hash值
	 * @param pos 当前播放时间
	 * @param err 错误码
	 * @param ptype 播放器类型，0：ijkplayer， 1：mediaPlayer，2：VLC
	 */
	public static void playFailedRep(String ih, int pos, int err, int ptype)
	{
		if (TextUtils.isEmpty(ih))
		{
			FSLogcat.i(TAG, "playFailedRep() infohash is null");
			return;
		}
		
		FSHttpParams fsParam = new FSHttpParams();
		// pos and err are always sent, so an error code of 0 still reaches the report.
		fsParam.put("ih", ih)
				.put("pos", pos + "")
				.put("err", err + "")
				.put("ptype", ptype + "");
		
		FSReporter.getInstance().report(FSReporter.Type.PLAYFAILED, fsParam);
	}
	
}
