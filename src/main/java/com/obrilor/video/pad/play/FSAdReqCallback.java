package com.obrilor.video.pad.play;

/**
 * onFailed also signals that the ads have ended, so it does not always mean an error.
 */
public interface FSAdReqCallback {
	/**
	 * 成功返回广告路径
	 * @param adPath 广告路径
	 * @param playInfo 广告内容格式及其他信息
	 */
	void onSuccess(String adPath, FSAdPlayInfo playInfo);
	/**
	 * 失败
	 * @param msg 失败或ad已经结束的信息描述
	 */
	void onFailed(String msg);
}
