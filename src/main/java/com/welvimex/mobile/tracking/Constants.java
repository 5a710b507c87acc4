/*
 * Holds the settings shared by the tracking SDK: the debug-log switch and tag, the timing and size
 * limits that drive the timed upload of logged URLs, the network-check settings, and the SQLite
 * database name and version. All times are in milliseconds.
 */
package com.welvimex.mobile.tracking;

public class Constants {

	/**
	 * Not final, so it can be switched at runtime. Every error log in the services checks it
	 * before calling Log.e.
	 */
	public static boolean UTSDK_LOG_DEBUG = false;											// 日志开关
	public static final String UTSDK_LOG_TAG = "UTSDK[MobileTracking]";						// 测试日志Tag

	/**
	 * 60000 ms is the period of the regular upload timer, and it applies after the first delay
	 * below.
	 */
	public static final int UTSDK_LOG_SYNC_INTERVAL_TIME = 1 * 60 * 1000;					// 同步日志时间间隔
	public static final String UTSDK_LOG_PARAM_NULL_VALUE = "NULL";							// 记录参数值为空时，用"NULL"
	/**
	 * Caps the rows kept locally; selectMinId also clamps its argument to this value.
	 */
	public static final int UTSDK_LOG_LOCAL_MAX_NUMBER = 400;								// 本地数据库中最多保存的日志条数
	/**
	 * Counting from a send count of 0, the retry check is sendTimes < 3 + 1. A record therefore
	 * gets at most four failed sends, the first plus three retries, before its row is deleted.
	 */
	public static final int UTSDK_LOG_FAIL_SYNC_TIMES_MAX_NUMBER = 3;						// 同步日志失败后再次重新同步的次数
	/**
	 * Serves as the capacity of the fair upload queue and as the pending-stack size at which
	 * putUTUrl starts an immediate upload.
	 */
	public static final int UTSDK_LOG_SYNC_QUEUE_MAX_NUMBER = 20;							// 同步队列中最多保存多少条日志
	public static final int UTSDK_LOG_SYNC_FAIL_QUEUE_MAX_NUMBER = 50;						// 同步失败队列中最多保存多少条日志
	public static final int UTSDK_LOG_FAIL_SYNC_INTERVAL_TIME = 2 * 1 * 60 * 1000;			// 同步失败日志间隔时间
	public static final int UTSDK_LOG_SYNC_DELAY_TIME = 1 * 10 * 1000;						// 首次同步日志延迟时间（毫秒为单位）

	public static final String UTSDK_DATE_FORMAT_SECOND = "yyyy-MM-dd HH:mm:ss";			// 时间格式


	public static final int UTSDK_NETWROK_REQUEST_TIMEOUT = 3 * 1000;						// HTTPGet请求超时时间（毫秒为单位）
	public static final int UTSDK_NETWORK_CHECK_INTERVAL_TIME = 1 * 60 * 1000;				// 网络连接可用性时间间隔
	public static final String UTSDK_NETWORK_ENABLE_URL = "http://www.baidu.com";			// 用于判断网络是否可用的url

	public static final String UTSDK_CARRIER_CHINA_MOBILE = "中国移动";
	public static final String UTSDK_CARRIER_CHINA_UNICOM = "中国联通";
	public static final String UTSDK_CARRIER_CHINA_TELCOM = "中国电信";
	public static final String UTSDK_OS_ANDROID = "0";
	public static final String UTSDK_VERSION = "1.0.0";


	public static final String UTSDK_SQLITE_DATANAME = "utsdk";
	public static final int UTSDK_SQLITE_VERSION = 1;
}
