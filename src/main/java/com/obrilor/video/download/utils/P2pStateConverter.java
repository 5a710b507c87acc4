/*
 * Converts a TransferConstants.TaskState from the transfer layer into the int state codes that
 * download tasks use.
 */
package com.obrilor.video.download.utils;

import com.obrilor.video.download.DownloadConstants;
import com.obrilor.video.mobile.manage.TransferConstants;

public class P2pStateConverter {
	// 暂停返回-1，下载完成返回2，其余返回-2
	public static int p2pState2Download(TransferConstants.TaskState state) {
		// Switching on a null enum throws NullPointerException, so state must be non-null.
		switch (state) {
		case PAUSEONSPEED:
		case NO_USER_PAUSE:
			return DownloadConstants.STATE_SYSTEM_PAUSE;
		case COMPLETE:
			return DownloadConstants.STATE_COMPLETE;
		default:
			return -2;
		}
	}
}
