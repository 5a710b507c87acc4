package com.obrilor.video.util;

/**
 * Integer codes for user-server error responses, grouped by range. 500 means the service owner
 * should be contacted, 1000 to 1009 cover unknown errors and invalid parameters, 1101 is over-long
 * content, 1301 and 1302 concern login, and 1401 to 1410 report collection, history, like, score,
 * subscribe and top states.
 */
public class FSUserServerErrCode {

	public final static int CONTACT_SERVICE_OWNER = 500;

	// 以下的是user_server的错误码
	public final static int UNKNOWN_EXCEPTION = 1000;
	public final static int INVALID_APP_CODE = 1001;
	public final static int INVALID_USER_ID = 1002;
	public final static int INVALID_TOKEN = 1003;
	public final static int INVALID_MTYPE = 1004;
	public final static int INVALID_MID = 1005;
	public final static int INVALID_EID = 1006;
	public final static int INVALID_SITE_ID = 1007;
	public final static int INVALID_SCORE = 1008;
	public final static int INVALID_CONTENT = 1009;
	public final static int CONTENT_TOO_LONG = 1101;
	/**
	 * Listed before 1301 although its value is higher. Each constant stands alone, so their order
	 * in the file has no effect.
	 */
	public final static int LOGIN_SERVICE_EXCEPTION = 1302;
	public final static int NOT_LOGGED_IN = 1301; // 未登录
	public final static int ALREADY_COLLECTION = 1401; // 已收藏
	public final static int NO_COLLECTION = 1402; // 未收藏
	public final static int NO_HISTORY = 1403; // 无历史记录
	public final static int ALREADY_LIKE = 1404; // 已喜欢
	public final static int ALREADY_SCORE = 1405; // 已评分
	public final static int NO_SCORE = 1406; // 未评分
	public final static int ALREADY_SUBSCRIBE = 1407; // 已订阅
	public final static int NO_SUBSCRIBE = 1408; // 未订阅
	public final static int ALREADY_TOP = 1409; // 已置顶
	public final static int NO_TOP = 1410; // 未置顶

}
