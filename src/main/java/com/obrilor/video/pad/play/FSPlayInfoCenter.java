package com.obrilor.video.pad.play;

import android.text.TextUtils;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.manage.Task;

import java.util.List;

/**
 * 播放器-控制中心<BR>
 * 播放器的中心控制，调用测只需调用本类的接口。
 */
public class FSPlayInfoCenter
{
	/**
	 * The tag text differs from the class name, so log filters must use "FSPlayCtrlCenter".
	 */
	private static final String TAG = "FSPlayCtrlCenter";
	private FSMediaManager mMediaManager;
	private static FSPlayInfoCenter mCenter;

	private FSPlayInfoCenter()
	{
		mMediaManager = new FSMediaManager();
	}

	/**
	 * 获取本类实例
	 * @return
	 */
	public static FSPlayInfoCenter getInstance()
	{
		// Created on first call; every later call returns this same instance and so shares one
		// FSMediaManager.
		if (null == mCenter)
		{
			mCenter = new FSPlayInfoCenter();
		}

		return mCenter;
	}

	/**
	 * 请求某一视频
	 * @param entity 请求数据实体
	 * @param callbk 请求回调句柄
	 * @throws Exception
	 */
	public void reqSubjectVideo(PlayNetReqData entity, FsSubjectVideoCallbk callbk) throws Exception
	{
		//check params
		if (null == entity)
		{
			throw new Exception("param entity must not be null");
		}

		if (null == callbk)
		{
			throw new Exception("param callbk must not be null");
		}

		//clear last task
		try
		{
			// A failure while clearing the previous task is only logged, so the new request still
			// goes out.
			clearLastTask();
		}
		catch (Exception e)
		{
			FSLogcat.e(TAG, "reqSubjectVideo() clear last play task");
		}

		//request subject path
		try
		{
			mMediaManager.requestSubjectPath(entity, callbk);
		}
		catch (Exception e)
		{
			FSLogcat.e(TAG, "reqSubjectVideo() subject video request error:" + e.toString());
			// Request exceptions are not rethrown; the caller learns of them only through
			// onFailed, with the requested subject video id.
			callbk.onFailed(entity.subjVideoId);
		}
	}

	/**
	 * 请求指定清晰度的媒体信息
	 * @param data 请那个请求该清晰度的那个请求的数据，用作下次再次网络请求
	 * @param infoHash infoHash
	 * @param fileSize fileSize
	 * @param clarityName clarityName
	 * @param callback callback
	 */
	public void reqSpecInfohashMedia(DataForPlayMedia data, String infoHash, long fileSize, String clarityName, FsSubjectVideoCallbk callback)
	{
		mMediaManager.reqSpecInfohashMedia(data, infoHash, fileSize, clarityName, callback);
	}

	/**
	 * 移动到指定播放位置
	 * @param posInMs
	 */
	public void seekTo(int posInMs)
	{
		mMediaManager.seekTo(posInMs);
	}

	/**
	 * 获取当前下载进度
	 * @return
	 */
	public int getCurrDnloadPrgrs()
	{
		int value = 0;

		//get earliest task
		Task job = mMediaManager.getCurrDownloaded();

		if (null == job)
		{
			// With no current task the progress reads as 0.
			return value;
		}

		value = job.getProgress();

		return value;
	}
	
	
	public Task getCurrPlayTask(){
		return mMediaManager.getCurrDownloaded();
	}
	
	public void pauseCurrTask(){
		mMediaManager.pauseCurrTask();
	}
	
	/**
	 * 移除本次任务下载的文件
	 */
	public void deleteCurrPlayTask(){
		mMediaManager.pauseCurrTask();
		mMediaManager.deleteCurrTaskFile();
	}
	
	/**Description 如果当前是对上次下载中断的任务进行的下载后续任务，那么到下载至此处时，需先暂停前面的任务，在打开此任务<BR>
	 * 重启当前的任务
	 */
	public void reStartCurrTask(){
		mMediaManager.reStartCurrTask();
	}
	
	/**
	 * 获取当前播放的播放信息
	 * @return
	 */
	public FSBaseEntity.Play getCurrPlayInfo(){
		return mMediaManager.getCurrPlayInfo();
	}
	
	/**Description 获得当前清晰度的索引<BR>
	 * 获得当前清晰度的索引
	 * @return
	 */
	public int getCurrDefinIndex(){
		return mMediaManager.getCurrDefinIndex();
	}
	
	
	/**
	 * 当前播放的清晰度列表
	 * @return
	 */
	public List<FSBaseEntity.Play> getCurrPlayAllInfo(){
		return mMediaManager.getCurrPlayAllInfo();
	}
	
	/**
	 * 切换清晰度
	 * @param code 切换到的清晰度代码
	 * @param callbk 信息获取成功后的回调句柄
	 * @throws Exception 错误异常
	 */
	public void switchDefin(String code, final FsSubjectVideoCallbk callbk) throws Exception
	{
		//check params
		if (TextUtils.isEmpty(code))
		{
			// Null or empty codes are rejected before anything is deleted, so a bad call leaves
			// the current task untouched.
			throw new Exception("param code must not be null");
		}

		//delete current play info
		deleteCurrPlayTask();

		// The current task is already paused and its file removed by now, so a failed switch
		// leaves no current file.
		mMediaManager.switchDefin(code, callbk);
	}

	/**
	 * 清除最后一次的播放任务
	 */
	public void clearLastTask()
	{
		mMediaManager.clearLastTask();
	}
}
