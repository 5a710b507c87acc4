/*
 * Routes each download task to the DownloadDao registered for the task's concrete class, so each
 * DownloadTask subclass can be kept in its own store.
 */
package com.obrilor.video.download;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadDaoManager {
	private Map<String, DownloadDao> mDaos = new HashMap<String, DownloadDao>();

	public void registerDao(Class<?> daoClass, DownloadDao dao) {
		// Keys on the class name, so registering again for the same class replaces the earlier
		// dao.
		mDaos.put(daoClass.getName(), dao);
	}

	public void unRegisterDao(Class<?> daoClass) {
		mDaos.remove(daoClass.getName());
	}

	public String add(DownloadTask task) {
		// Lookup uses the task's runtime class. With no dao registered, add returns null, and
		// delete and update do nothing.
		DownloadDao dao = mDaos.get(task.getClass().getName());
		if (dao != null) {
			return dao.add(task);
		}
		return null;
	}

	public void delete(DownloadTask task) {
		DownloadDao dao = mDaos.get(task.getClass().getName());
		if (dao != null) {
			dao.delete(task.getId());
		}
	}

	public void update(DownloadTask task) {
		DownloadDao dao = mDaos.get(task.getClass().getName());
		if (dao != null) {
			dao.update(task.getId(), task);
		}
	}
	
	/**
	 * Merges the results of all daos. The order follows HashMap iteration, so it is not fixed.
	 */
	public List<DownloadTask> query() {
		List<DownloadTask> tasks = new ArrayList<DownloadTask>();
		for (DownloadDao dao : mDaos.values()) {
			List<DownloadTask> daoTask = dao.query();
			if (daoTask != null && daoTask.size() > 0) {
				tasks.addAll(daoTask);
			}
		}
		
		return tasks;
	}
}
