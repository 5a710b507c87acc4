/*
 * Gathers parameters for usage reports and sends each one through the shared FSReporter under a
 * report type: startup, exit, play or push-notification click. The startup report adds screen
 * size, total memory and external-storage total and free space in MB. Helper methods convert byte
 * counts between units.
 */
package com.obrilor.video.pad.utils;

import android.content.Context;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.report.FSReporter;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSScreen;

public class FSReportUtils {
	
	public static final String TAG = "FSReportUtils";

	public static final String BTYPE_PASSIVE = "0";

	public static final String BTYPE_MANUAL = "1";

	public static final String BTYPE = "btype";

	/**
	 * The storage query is wrapped so a failure only gets logged; tdisk and fdisk then stay 0. Any
	 * exception while building or sending the report is swallowed, so startup never fails here.
	 */
	public static void startReport(Context ctx, String btype, long startTime,
			boolean isUi) {
		FSDevice.FileSystem.State state = null;

		try {
			state = FSDevice.FileSystem.getExternalStorage()
					.getState();
		} catch (Exception e) {
			FSLogcat.e(TAG, "startReport", e);
		}

		double tdisk = 0;
		double fdisk = 0;

		if (state != null) {
			tdisk = byte2Mb(state.getTotal());
			fdisk = byte2Mb(state.getLeft());
		}

		try {
			FSReporter
					.getInstance()
					.report(FSReporter.Type.BOOTSTRAP,
							FSHttpParams
									.newParams()
									.put(BTYPE, btype)
									.put("isui", getIsUi(isUi))
									.put("btime", String.valueOf(startTime))
									.put("ok", "1")
									.put("sr",
											FSScreen.getScreenWidth(ctx) + "*"
													+ FSScreen
															.getScreenHeight(ctx))
									.put("mem",
											String.valueOf(FSDevice.Dev
													.getMemInfo().total))
									.put("tdisk", String.valueOf(tdisk))
									.put("fdisk", String.valueOf(fdisk)));
		} catch (Exception e) {
		}
	}

	public static void exitReport(Context ctx) {
		// Sends an exit event with an empty parameter set; ctx is not read.
		FSReporter.getInstance().report(FSReporter.Type.EXIT, FSHttpParams.newParams());
	}

	private static String getIsUi(boolean isUi) {
		return isUi ? "yes" : "no";
	}

	/**
	 * 播放统计接口
	 */
	public static void playReport(FSHttpParams mParams) {
		FSReporter.getInstance().report(FSReporter.Type.PLAY, mParams);
	}

	public static void playReport(String ih, String mid, String eid,
			String vid, String vt, String action) {
		FSHttpParams mParams = FSHttpParams.newParams();
		mParams.put("mid", mid);
		mParams.put("eid", eid);
		mParams.put("vid", vid);
		mParams.put("vt", vt);
		mParams.put("action", action);
		playReport(mParams);
	}

	/**
	 * 消息通知点击统计接口
	 */
	public static void pushclickReport(FSHttpParams mParams) {
		FSReporter.getInstance().report(FSReporter.Type.PUSHCLICK, mParams);
	}

	/**
	 * Builds the same keys as pushclickVReport except the last one: this variant sends the id
	 * under "mid", the other under "vid".
	 */
	public static void pushclickMReport(String messagetype, String messageid,
			String videotype, String action, String mid) {
		FSHttpParams mParams = FSHttpParams.newParams();
		mParams.put("messagetype", messagetype);
		mParams.put("messageid", messageid);
		mParams.put("videotype", videotype);
		mParams.put("action", action);
		mParams.put("mid", mid);
		pushclickReport(mParams);
	}

	public static void pushclickVReport(String messagetype, String messageid,
			String videotype, String action, String vid) {
		FSHttpParams mParams = FSHttpParams.newParams();
		mParams.put("messagetype", messagetype);
		mParams.put("messageid", messageid);
		mParams.put("videotype", videotype);
		mParams.put("action", action);
		mParams.put("vid", vid);
		pushclickReport(mParams);
	}
	
	
	public static double byte2Kb(long byteSize) {
		return byteSize / 1024.0;
	}
	public static double kb2Mb(long kb) {
		return kb / 1024.0;
	}
	public static double byte2Mb(long byteSize) {
		 // Long integer division by 1,048,576 happens before the result widens to double, so
		 // fractions are dropped. For example, 1,572,864 bytes gives 1.0, not 1.5. byte2Kb and
		 // kb2Mb divide by 1024.0 and keep them.
		 return byteSize / (1024L * 1024L);
	}
	
	
	
}
