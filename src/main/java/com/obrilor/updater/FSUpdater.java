/*
 * Entry point of app updating. getInstance lazily creates one FSUpdaterImpl, and init gives it the
 * save folder and the two callbacks. check and download report their results through those
 * callbacks rather than through return values, and install reports whether the install request was
 * sent.
 */
package com.obrilor.updater;

import android.content.Context;

import com.obrilor.video.entity.FSUpdateObrilorAppEntity;

/**
 * 应用升级接口：检查新版本、下载、安装
 */
public abstract class FSUpdater {

	private static FSUpdater mInstance = null;

	public static FSUpdater getInstance() {
		// The outer check avoids locking once the instance exists. The inner one, under the class
		// lock, keeps two racing threads from creating two instances.
		if (mInstance == null) {
			synchronized (FSUpdater.class) {
				if (mInstance == null) {
					mInstance = new FSUpdaterImpl();
				}
			}
		}
		return mInstance;
	}

	/**
	 * @param savePath 安装包保存目录
	 */
	public abstract void init(Context context, String savePath, FSUpdaterCallback.CheckUpdateCallback checkCallback,
			FSUpdaterCallback.DownloadCallback downloadCallback);

	public abstract void destroy();

	/**
	 * 检查新版本，结果由CheckUpdateCallback返回
	 */
	public abstract void check(String version, String clientType, String deviceId, String osVer);

	/**
	 * 下载新版本，下载完成且MD5相符时由DownloadCallback返回
	 */
	public abstract void download(FSUpdateObrilorAppEntity entity, boolean allow3G);

	/**
	 * 校验MD5后安装
	 * 
	 * @return 是否已发出安装请求
	 */
	public abstract boolean install(String version, String path);
}
