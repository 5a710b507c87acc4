package com.obrilor.video.download;

import android.content.Context;

import java.util.List;

/**
 * Tasks are identified by the string from DownloadTask.getId(), which addTask returns. getTask,
 * deleteTask, startTask and stopTask take that same id.
 */
public interface FSDownload {
	/**
	 * 初始化下载管理器
	 * @param context 上下文Context
	 */
	public void init(Context context);
	
	/**
	 * 设置是否允许在3G下下载.
	 */
	public void setAllow3GDownload(boolean allow);
	
	
	/**
	 * 
	 * 注册不同类型Dao
	 * @param daoClass
	 * @param dao
	 */
	public void registerDao(Class<?> daoClass, DownloadDao dao);

	/**
	 * 
	 * 反注册不同类型Dao
	 * 
	 * @param daoClass
	 */
	public void unRegisterDao(Class<?> daoClass);
	
	/**
	 * 注册下载状态变化监听
	 * @param observer
	 */
	public void registerObserver(DownloadObserver.DObserver observer);
	
	/**
	 * 反注册下载状态变化监听
	 * @param observer
	 */
	public void unRegisterObserver(DownloadObserver.DObserver observer);
	
	/**
	 * 过滤项, 比如只需要某类型下载内容.
	 * @param filter
	 * @return the task list
	 */
	public List<DownloadTask> filter(DownloadTaskFilter filter);
	
	/**
	 * look up a task by id
	 * @param id {@link DownloadTask#getId()}
	 * @return {@link DownloadTask}
	 */
	public DownloadTask getTask(String id);
	
	/**
	 * 添加下载任务
	 * @param task
	 * @return id
	 */
	public String addTask(DownloadTask task);
	
	/**
	 * 根据id 删除下载任务
	 * @param id
	 */
	public void deleteTask(String id);
	
	/**
	 * 根据id 启动下载任务
	 * 
	 * @param id
	 */
	public void startTask(String id);
	
	/**
	 * 根据id 停止下载任务
	 * 
	 * @param id
	 */
	public void stopTask(String id);

	/**
	 * 销毁管理器
	 */
	public void destroy();

}
