/*
 * Shared constants for download tasks: state codes, notification command codes, error codes and an
 * id format. A string id is built as a number, a dot and a type, and getDbIntId parses the number
 * back out.
 */
package com.obrilor.video.download;

public class DownloadConstants {
	/**
	 * 下载任务的状态类型的定义
	 */
	// 暂停
	public static final int STATE_PAUSE = 1;
	// 下载完毕
	public static final int STATE_COMPLETE = 2;
	// 下载中
	public static final int STATE_DOWNLOADING = 3;
	// 系统之前的下载任务处于暂停中
	public static final int STATE_SYSTEM_PAUSE = -1;
	// 等待中
	public static final int STATE_WAITING = 0;

	/**
	 * Not final, so it can be changed at runtime.
	 */
	public static int MAX_RUNNING_TASK_COUNT = 3;

	public static final int NOTIFY_CMD_ADD = 1;
	public static final int NOTIFY_CMD_DELETE = 2;
	public static final int NOTIFY_CMD_COMPLETE = 3;
	public static final int NOTIFY_CMD_CHANGE = 4;
	public static final int ERROR_NO_ERROR = 0;
	public static final int ERROR_NET_ERROR = 1;
	public static final int ERROR_NO_SPACE = 2;
	public static final int ERROR_FILE_DELETED = 3;
	public static final int ERROR_UNKONW_ERROR = 4;
	public static final String ID_SEPARATOR = ".";
	public static boolean IF_SHOW_NOTIFICATION = true;

	/**
	 * 根据Id得到任务id在数据库中的存储id
	 * 
	 * @return -1表示失败
	 * 
	 */
	public static int getDbIntId(String id) {
		// A null id returns -1.
		if (id == null) {
			return -1;
		}
		// Worked examples: "12.movie" gives 12. ".movie" gives -1 because the dot sits at index 0.
		// "abc.x" gives -1 after printing the parse error. An id with no dot gives -1.
		int i = id.indexOf(ID_SEPARATOR);
		if (i > 0) {
			String ss = id.substring(0, i);
			try {
				return Integer.valueOf(ss);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	public static String getStringId(int id, String type) {
		// getStringId(12, "movie") returns "12.movie".
		return "" + id + ID_SEPARATOR + type;
	}

}
