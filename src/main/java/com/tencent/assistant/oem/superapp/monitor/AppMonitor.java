/*
 * Tracks how long each task app stays in the foreground and completes a task once enough time
 * builds up. start registers for UI event 1029 and launches a MonitorThread that calls checkTopApp
 * once a second. startTask adds a task to tasks and activeTasks and wakes the thread, and
 * checkTopApp credits a second while the same task app stays on top. accumulateTime saves that
 * progress and hands finished tasks to RewardManager. The thread pauses itself when a non-task app
 * comes forward, and event 1029 deletes a reported task's row from the table.
 */
package com.tencent.assistant.oem.superapp.monitor;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.assistant.SdkContext;
import com.tencent.assistant.database2.TaskInfoTable;
import com.tencent.assistant.oem.superapp.log.LogManager2;
import com.tencent.assistant.oem.superapp.event.listener.UiEventListener;
import com.tencent.assistant.oem.superapp.localres.LocalAppInfo;
import com.tencent.assistant.oem.superapp.localres.LocalResManager;
import com.tencent.assistant.oem.superapp.openitem.RecordData;
import com.tencent.assistant.oem.superapp.openitem.ReportParams;
import com.tencent.assistant.oem.superapp.task.RewardManager;
import com.tencent.assistant.util.Logger;
import com.tencent.assistant.util.MainThreadHandler;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppMonitor implements UiEventListener {
	protected static AppMonitor instance = null;

	/**
	 * Package seen on top at the previous tick; a second is credited only when the same task app
	 * is on top at two ticks in a row.
	 */
	private String foregroundPkg = null;
	private String selfPackage = null;

	private AppMonitor() {
	}

	public synchronized static AppMonitor getInstance() {
		if (instance == null) {
			instance = new AppMonitor();
		}
		return instance;
	}

	private TaskThread monitorThread;
	private RecordData currentTask;

	/**
	 * A thread that is still alive is reused, so one monitor thread runs per instance; addListener
	 * is still called on every start.
	 */
	public void start(Context context) {
		selfPackage = context.getPackageName();
		SdkContext.getInstance().getSuperApp().addListener(1029, this);
		if (monitorThread != null && monitorThread.isAlive()) {
			Logger.log("AppMonitor", "thread is running, id = " + monitorThread.getId());
		} else {
			monitorThread = new MonitorThread(this, context);
			Logger.log("AppMonitor", "thread before start, id = " + monitorThread.getId());
			monitorThread.start();
		}
	}

	/**
	 * Latest task per app name, checked first by findTask. tasks is copy-on-write so the monitor
	 * thread can iterate it while startTask adds.
	 */
	private ConcurrentHashMap<String, RecordData> activeTasks = new ConcurrentHashMap<String, RecordData>();
	private List<RecordData> tasks = new CopyOnWriteArrayList<RecordData>();

	public void checkTopApp(Context context) {

		String topApp = getTopAppPackage(context);
		// With no readable top app, the current task's app is assumed still on top so counting
		// continues. With no current task the tick ends and foregroundPkg is left unchanged.
		if (topApp == null) {
			Logger.log("AppMonitor", "topApp is null and return");
			if (this.currentTask != null) {
				topApp = this.currentTask.appName;
			} else {
				return;
			}
		}
		if (!isTaskRunning(topApp)) { // 如果不运行
			if (foregroundPkg != null && isTaskRunning(foregroundPkg)) { // 任务应用切到后台，显示倒计时toast
				showToast(context, getRemainTimeText(foregroundPkg), foregroundPkg);
			}
			if (selfPackage == null) {
				selfPackage = context.getPackageName();
			}

			// Only two cases pause the thread: no previous package, or leaving a task app for this
			// app itself. Leaving a task app for any other app does not pause it.
			if (!monitorThread.isPaused()) {
				if (foregroundPkg == null) { // 打开非任务App挂起线程
					monitorThread.setPaused(true);
				} else if (isTaskRunning(foregroundPkg) && topApp.equals(selfPackage)) { // 打开superapp，挂起线程
					monitorThread.setPaused(true);
				}
			}

		} else {
			// Example: when the user switches to a task app, the first tick only records it in
			// foregroundPkg; each later tick with it still on top adds 1000 ms.
			if (foregroundPkg != null) {
				if (topApp.equals(foregroundPkg)) { // 在允许列表中，并且连续运行
					// 此程序正在运行，时间累加1s
					accumulateTime(topApp);
				}
			}
		}
		foregroundPkg = topApp;
	}

	/**
	 * 获取前台应用包名
	 */
	public String getTopAppPackage(Context context) {
		String pkg = null;
		if (context != null) {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (null != activityManager) {
				// Up to API 20 the top task's activity gives the package, falling back to the
				// first process with foreground importance.
				if (Build.VERSION.SDK_INT <= 20) {
					List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
					if (taskInfo == null || taskInfo.isEmpty()) {
						return pkg;
					} else {
						ComponentName componentName = taskInfo.get(0).topActivity;
						if (componentName != null && !TextUtils.isEmpty(componentName.getPackageName())) {
							return componentName.getPackageName();
						} else {
							List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager
									.getRunningAppProcesses();
							if (null == appProcessInfoList) {
								return pkg;
							}
							for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfoList) {
								if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
									return appProcessInfo.processName;
								}
							}
						}
					}
				} else if (Build.VERSION.SDK_INT > 20) {//5.0
					// From API 21 the non-public processState field is read by reflection, and any
					// reflection failure returns null. The name of the matching foreground process
					// is returned as the package.
					Field processStateField = null;
					try {
						processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
					} catch (Exception e) {
						return pkg;
					}
					List<ActivityManager.RunningAppProcessInfo> varList = activityManager.getRunningAppProcesses();
					if (varList == null || varList.isEmpty()) {
						return pkg;
					} else
						for (ActivityManager.RunningAppProcessInfo info : varList) {
							if (info != null && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
								
								try {
									Integer state = processStateField.getInt(info);
									if (state != null && state == 2) { // processState 为 2 时视为顶层进程
										return info.processName;
									}
								} catch (Exception e) {
									return pkg;
								}
							}
						}
				}
			}
		}

		return pkg;
	}

	/**
	 * Time left is taskId minus createTime in milliseconds, placed before fixed text. Example:
	 * 150000 gives 2 minutes and 30 seconds; 120000 gives sec 0 and the minutes-only form; 45000
	 * gives the seconds-only form with 45. Zero or less left returns an empty string.
	 */
	public String getRemainTimeText(String packageName) {
		String time = "";
		RecordData task = findTask(packageName);
		Logger.log("AppMonitor", "getRemainTimeText task.realPlayTime:" + task.createTime + ", setPlaytime:" + task.taskId);
		if (task != null) {
			long left = task.taskId - task.createTime;
			if (left > 0) {
				int min = (int) (left / 60000L);
				int sec = (int) (left / 1000L);
				if (left / 60000L >= 1) {
					sec = (int) ((left - min * 60 * 1000) / 1000L);
					time = sec > 0
							? min + "\u5206" + sec + "\u79d2\u5c31\u80fd\u83b7\u5f97\u79ef\u5206\u5956\u52b1\u54e6\uff0c\u8bf7\u56de\u53bb\u7ee7\u7eed\u4f7f\u7528\u5427"
							: min + "\u5206\u949f\u5c31\u80fd\u83b7\u5f97\u79ef\u5206\u5956\u52b1\u54e6\uff0c\u8bf7\u56de\u53bb\u7ee7\u7eed\u4f7f\u7528\u5427";
				} else {
					time = sec + "\u79d2\u5c31\u80fd\u83b7\u5f97\u79ef\u5206\u5956\u52b1\u54e6\uff0c\u8bf7\u56de\u53bb\u7ee7\u7eed\u4f7f\u7528\u5427";
				}
			}
		} else {
			time = time + "" + "" + "\u5c31\u80fd\u83b7\u5f97\u79ef\u5206\u5956\u52b1\u54e6\uff0c\u8bf7\u56de\u53bb\u7ee7\u7eed\u4f7f\u7528\u5427";
		}
		return time;
	}

	/**
	 * Credits one second to each task matching this app, saves it, and finishes any that reach
	 * taskId. Only the last finished task's index is kept, so at most one task leaves tasks per
	 * call.
	 */
	public void accumulateTime(String appName) {
		if (tasks == null || tasks.size() <= 0) {
			return;
		}
		int index = -1;

		// A task matches when finishTime is nonzero, or when it is zero and appType equals the
		// appId cached for this package; isTaskRunning uses the same test.
		for (RecordData task : tasks) {

			// 后台计时或者前台计时
			if (task.appName.equals(appName)
					&& (task.finishTime != 0 || task.finishTime == 0 && task.appType == getAppId(appName))) {

				task.createTime += 1000L;

				saveTask(task);

				// 满足任务时间 删除tasks中的当前任务
				if (task.createTime >= task.taskId) {
					index = tasks.indexOf(task);
					finishTask(task);
				}
			}
		}
		if (index >= 0) {
			RecordData dtask = tasks.remove(index);
			if (dtask != null) {
				if (activeTasks.containsKey(dtask.appName)) {
					activeTasks.remove(dtask.appName);
				}
			}
		}

	}

	/**
	 * Returns -1 when LocalResManager has no entry for the package, so a task with finishTime 0
	 * then matches only if its appType is -1.
	 */
	public int getAppId(String appName) {
		LocalAppInfo appInfo = null;
		if (SdkContext.getInstance() != null) {
			appInfo = LocalResManager.getInstance().getApp(appName);
		}
		if (appInfo != null) {
			return appInfo.appId;
		}
		return -1;
	}

	public boolean isTaskRunning(String appName) {

		if (tasks == null || tasks.size() <= 0) {
			return false;
		}
		for (RecordData task : tasks) {
			if (task.appName.equals(appName)
					&& (task.finishTime != 0 || task.finishTime == 0 && task.appType == getAppId(appName))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * activeTasks wins; otherwise the first task in the list with this app name is returned,
	 * whatever its other fields.
	 */
	public RecordData findTask(String appName) {
		RecordData task = null;
		if (activeTasks.containsKey(appName)) {
			task = activeTasks.get(appName);
		}
		if (task != null) {
			return task;
		}
		if (tasks == null || tasks.size() <= 0) {
			return null;
		}
		for (RecordData stask : tasks) {
			if (stask.appName.equals(appName)) {
				return stask;
			}
		}
		return null;
	}

	/**
	 * new Handler() binds to the looper of the thread that first calls getInstance, which must
	 * have one; toasts are posted through it.
	 */
	private Handler handler = new Handler();
	private TaskInfoTable taskStore = new TaskInfoTable();

	/**
	 * True only when the table reports at least one deleted row; only success is written to
	 * LogManager2.
	 */
	public boolean removeTaskInfo(long taskId, long beginTime) {

		Logger.log("AppMonitor", "removeTaskInfo and taskId,appId:" + taskId + "," + beginTime);
		int num = taskStore.deleteTask(taskId, beginTime);
		Logger.log("AppMonitor", "delete taskData raws = " + num);
		if (num > 0) {
			LogManager2.getInstance().log("removeTaskInfo and taskId,appId:" + taskId + "," + beginTime);
			return true;
		}
		return false;
	}

	public void saveTask(RecordData task) {

		taskStore.insertTask(task);
	}

	/**
	 * A stored task counts as finished only when createTime equals taskId exactly.
	 */
	public boolean isTaskFinished(long taskId, long beginTime) {

		Logger.log("AppMonitor", "getTaskState and taskId,appId:" + taskId + "," + beginTime);
		RecordData task = taskStore.findTask(taskId, beginTime);
		if (task == null) {
			return false;
		}
		if (task.taskId == task.createTime) {
			return true;
		}
		return false;
	}

	/**
	 * taskId is multiplied in place on the caller's object, so it must arrive in minutes and be
	 * passed once. Lookup goes to memory first, then the table; a table hit or a new task is
	 * copied into a fresh RecordData added to tasks.
	 */
	public void startTask(RecordData task) {
		task.taskId = task.taskId * 60000L; // 分钟转化为毫秒
		Logger.log("AppMonitor", "setOpenApp and task.packageName:" + task.appName + ", task.setPlayTime:" + task.taskId);
		// 任务打开时间为0，直接完成任务
		if (task.taskId == 0) {
			task.createTime = 0;
			// A zero-length task never enters tasks; FinishTask saves and finishes it on the main
			// thread 10000 ms later.
			MainThreadHandler.getInstance().postDelayed(new FinishTask(this, task), 10000);
		} else {

			// 先查询内存
			RecordData retaskMem = null;
			if (tasks != null && tasks.size() > 0) {
				for (RecordData retask : tasks) {
					// An in-memory task with the same app name, beginTime and finishTime keeps its
					// accumulated time. It is only marked active again, currentTask is left as it
					// was, and the thread is woken.
					if (retask.appName.equals(task.appName) && retask.beginTime == task.beginTime
							&& retask.finishTime == task.finishTime) {
						retaskMem = retask;

						break;
					}

				}
			}
			if (retaskMem != null) {

				if (monitorThread.isPaused()) {
					monitorThread.setPaused(false);
				}
				activeTasks.put(retaskMem.appName, retaskMem);

				return;
			}

			// 根据应用，任务Id, 从持久化中查找

			RecordData dbTask = taskStore.findTask(task.finishTime, task.beginTime);
			if (dbTask != null) {
				Logger.log("AppMonitor", "dbTask.realPlayTime:" + dbTask.createTime + ", setPlaytime:"
						+ task.taskId);
				// A stored task already at its target is finished without being added to tasks or
				// activeTasks, so the thread's pause state is left as it is.
				if (dbTask.createTime >= dbTask.taskId) { // 如果完成了，完成打开
					finishTask(dbTask);
				} else {
					// 构造新nowTask，避免修改dbTask中的值
					RecordData nowTask = new RecordData();
					nowTask.appName = dbTask.appName;
					nowTask.appType = dbTask.appType;
					nowTask.createTime = dbTask.createTime;
					nowTask.taskId = dbTask.taskId;
					nowTask.finishTime = dbTask.finishTime;
					nowTask.beginTime = dbTask.beginTime;
					nowTask.progress = dbTask.progress;
					nowTask.source = dbTask.source;
					nowTask.result = dbTask.result;
					nowTask.extra = dbTask.extra;

					tasks.add(nowTask);

					currentTask = nowTask;
					activeTasks.put(dbTask.appName, nowTask);

					if (monitorThread.isPaused()) {
						monitorThread.setPaused(false);
					}
				}

			} else { // 数据库中不存在的新任务
				// Nothing is saved yet; the first row is written when accumulateTime credits its
				// first second.
				RecordData nowTask = new RecordData();
				nowTask.appName = task.appName;
				nowTask.appType = task.appType;
				nowTask.createTime = 0; // 已运行的时间
				nowTask.taskId = task.taskId;
				nowTask.finishTime = task.finishTime;
				nowTask.beginTime = task.beginTime;
				nowTask.progress = task.progress;
				nowTask.source = task.source;
				nowTask.result = task.result;
				nowTask.extra = task.extra;

				tasks.add(nowTask);
				Logger.log("AppMonitor", "db not exist task.realPlayTime:" + nowTask.createTime + ", setPlaytime:"
						+ nowTask.taskId);

				currentTask = nowTask;
				activeTasks.put(nowTask.appName, nowTask);
				if (monitorThread.isPaused()) { // 任务线程暂停，唤醒任务线程
					monitorThread.setPaused(false);
				}
			}

		}
	}

	/**
	 * Only logs and notifies RewardManager; dropping the task from tasks and activeTasks is left
	 * to accumulateTime.
	 */
	public void finishTask(RecordData task) {
		Logger.log("AppMonitor", "taskId:" + task.finishTime + ", appId:" + task.beginTime
				+ ", task.packageName:" + task.appName + " is MonitorOver");
		LogManager2.getInstance().log("appId:" + task.beginTime + "," + "task.packageName:" + task.appName + " is MonitorOver");
		RewardManager.getInstance().onRewardTaskComplete(task);
	}

	private class ToastTask implements Runnable {
		String message;
		String appLabel;
		Context context;

		public ToastTask(Context context, String message, String appLabel) {
			this.message = message;
			this.context = context;
			this.appLabel = appLabel;
		}

		@Override
		public void run() {
			final String text = appLabel + message;
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();

		}
	};

	private void showToast(final Context context, String message, String packageName) {
		final String appLabel = getAppLabel(context, packageName);  // APP名
		handler.post(new ToastTask(context, message, appLabel));
	}

	public String getAppLabel(Context context, String packageName) {
		String appLabel = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
			appLabel = packageManager.getApplicationLabel(applicationInfo).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appLabel;
	}

	@Override
	public void handleUIEvent(Message msg) {
		switch (msg.what) {
		case 1029:
			if (msg.obj instanceof ReportParams) {
				long taskId = ((ReportParams) msg.obj).timestamp;
				long appId = ((ReportParams) msg.obj).startTime;
				boolean isTaskOver = ((ReportParams) msg.obj).reported;
				// 任务完成时删除数据库中的任务
				if (isTaskOver && taskId != 0) {
					Logger.log("AppMonitor", "removeTaskInfo taskId:" + taskId + ", isTaskOver="
							+ isTaskOver);
					removeTaskInfo(taskId, appId);
				}
			}

			break;
		default:
			break;
		}
	};

	/**
	 * Loop that runs doTick, then sleeps 1000 ms. When paused it waits on lock once, so a
	 * setPaused(false) notify or an interrupt lets the next tick run without rechecking the flag.
	 */
	public abstract class TaskThread extends Thread {

		private boolean paused = false;
		private String lock = "";

		public void setPaused(boolean paused) {
			if (!paused) {
				synchronized (lock) {
					lock.notifyAll();
					Logger.d("AppMonitor", "Thread notifyAll threadId = " + getId());
				}
			}
			this.paused = paused;
		}

		public boolean isPaused() {
			return paused;
		}

		@Override
		public void run() {
			while (true) {
				synchronized (lock) {
					if (paused) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				doTick();

				SystemClock.sleep(1000L);
			}
		}

		protected abstract void doTick();
	}
}
