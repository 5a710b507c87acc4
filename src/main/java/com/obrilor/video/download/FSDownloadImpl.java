/*
 * Keeps the in-memory list of download tasks, decides which of them run, and tells registered
 * observers about each change. Tasks are loaded from the DAOs at init in creation order, then
 * added and removed through the public calls. They move between waiting, downloading, user-paused,
 * system-paused and complete states. A Handler tick every two seconds refreshes each task and
 * compares it with the snapshot from the previous tick to find changes and completions. The tick
 * then checks free space and calls schedule, which keeps at most MAX_RUNNING_TASK_COUNT tasks
 * downloading, while network events and the mobile-data setting system-pause or resume tasks in
 * bulk.
 */
package com.obrilor.video.download;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.Message;

import com.obrilor.video.download.utils.DownloadHelper;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.mobile.manage.TransferConstants;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.util.FSDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

// Task states: 0 waiting, 1 paused, 2 finished, 3 running, -1 paused on error (error code 1 network, 2 no space).
// Observer events: 1 init/add, 2 delete, 3 finished, 4 update.
public class FSDownloadImpl extends Binder implements FSDownload
{
    /**
     * Set once by init and passed to task start and to the completion notification.
     */
    private Context mContext;
    private DownloadObserver mObservers = new DownloadObserver();
    /**
     * init reads saved tasks through this manager, and the service registers its DAOs before
     * calling init.
     */
    private DownloadDaoManager mDaoManager = new DownloadDaoManager();

    /**
     * Every known task: sorted by create time at init, with new tasks appended after that.
     * startNewTask walks this list front to back, so older waiting tasks get slots first.
     */
    private ArrayList<DownloadTask> mTasks = new ArrayList<DownloadTask>();
    /**
     * Tasks this class started. schedule drops entries whose state is no longer downloading before
     * it counts free slots.
     */
    private ArrayList<DownloadTask> mRunningTasks = new ArrayList<DownloadTask>();

    /**
     * Built with the no-argument Handler constructor, so its messages run on the Looper of the
     * thread that creates this object.
     */
    private ScheduleHandler mScheduleHandler = new ScheduleHandler();
    private final int SCHEDULE_MSG = 0;
    /**
     * Tick period in milliseconds.
     */
    private final int SCHEDULE_DURATION = 2000;

    /**
     * Guards init so that a second call does nothing. setAllow3GDownload only rechecks the network
     * while this is true.
     */
    private boolean mInit = false;
    /**
     * When false, a mobile connection system-pauses tasks instead of resuming them.
     */
    private boolean mAllow3GDownload = false;
    private FSDownloadNotification mNotification;

    /**
     * Loads saved tasks, restores their states, starts watching the network and queues the first
     * tick, but only on the first call. Complete tasks get progress 100 and their full size, and
     * user-paused tasks keep their pause. Any other saved state, such as downloading or
     * system-paused, becomes waiting so that schedule can restart the task.
     */
    @Override
    public synchronized void init(Context context)
    {
        if (!mInit)
        {
            mInit = true;
            mContext = context;
            mNotification = new FSDownloadNotification(context);
            // Starts with mobile as the net type; the net observer replaces it when a network
            // event arrives.
            Transfer.getInstance().setNetInfo(FSDevice.Network.getIPAddress(), TransferConstants.NetType.MOBILE);

            List<DownloadTask> tasks = mDaoManager.query();
            // Oldest first by create time, so the earliest saved waiting tasks start first.
            Collections.sort(tasks, new Comparator<DownloadTask>()
            {
                @Override
                public int compare(DownloadTask lhs, DownloadTask rhs)
                {
                    return lhs.getCreateTime() < rhs.getCreateTime() ? -1 : (lhs.getCreateTime() == rhs.getCreateTime() ? 0 : 1);
                }
            });

            if (tasks != null && tasks.size() > 0)
            {
                for (DownloadTask item : tasks)
                {
                    mTasks.add(item);
                    if (item.getState() == DownloadConstants.STATE_COMPLETE)
                    {
                        item.setProgress(100);
                        item.setDownloadSize(item.getTotalSize());
                    }
                    else if (item.getState() != DownloadConstants.STATE_PAUSE)
                    {
                        item.setState(DownloadConstants.STATE_WAITING);
                    }
                    // The snapshot gives the first tick a baseline; the tick passes over any task
                    // whose snapshot is null.
                    item.setLastStateOfTask(item.cloneTask());
                    item.onLoadedFromDb();
                }
            }

            Transfer.getInstance().notifyAddComplete();
            FSNetMonitor.getInstance().addObserver(fsNetObserver);
            startUpdateTask();
        }
    }

    /**
     * Stops network callbacks and the tick, but the task lists stay in memory. Clearing mInit
     * makes setAllow3GDownload only record its flag after this.
     */
    @Override
    public void destroy()
    {
        mInit = false;
        FSNetMonitor.getInstance().delObserver(fsNetObserver);
        stopUpdateTask();
    }

    /**
     * Removing any queued tick first keeps at most one pending.
     */
    private void startUpdateTask()
    {
        mScheduleHandler.removeMessages(SCHEDULE_MSG);
        mScheduleHandler.sendEmptyMessageDelayed(SCHEDULE_MSG, SCHEDULE_DURATION);
    }

    /**
     * Drops pending ticks and the handler reference itself.
     */
    private void stopUpdateTask()
    {
        mScheduleHandler.removeMessages(SCHEDULE_MSG);
        mScheduleHandler = null;
    }

    /**
     * Runs the periodic tick. For each task not yet known to be complete, it calls update,
     * compares the task with the previous snapshot, collects changed tasks and tasks that just
     * became complete, and then stores a fresh snapshot. Changes go out as one batched event.
     * Completions are saved, announced and shown as notifications. Last come the free-space check
     * and schedule.
     */
    class ScheduleHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case SCHEDULE_MSG:
                {
                    synchronized (FSDownloadImpl.this)
                    {
                        // With no tasks, the tick only queues itself again.
                        if (mTasks.size() > 0)
                        {
                            List<DownloadTask> changeTasks = new ArrayList<DownloadTask>();
                            List<DownloadTask> completeTasks = new ArrayList<DownloadTask>();
                            for (DownloadTask downloadTask : mTasks)
                            {
                                // A complete snapshot means the completion was already handled on
                                // an earlier tick, so each task is saved and announced as complete
                                // once.
                                if (downloadTask.getLastStateOfTask() == null || downloadTask.getLastStateOfTask().getState() == DownloadConstants.STATE_COMPLETE)
                                {
                                    continue;
                                }

                                downloadTask.update();
                                DownloadTask cloneTask = downloadTask.getLastStateOfTask();

                                // Any difference that DownloadTask.equals finds against the
                                // snapshot counts as a change.
                                if (cloneTask != null && !cloneTask.equals(downloadTask))
                                {
                                    changeTasks.add(downloadTask);
                                    // Only the move into complete is written to the DAO here; the
                                    // tick does not persist other changes.
                                    if (downloadTask.getState() == DownloadConstants.STATE_COMPLETE && cloneTask.getState() != DownloadConstants.STATE_COMPLETE)
                                    {
                                        mDaoManager.update(downloadTask);
                                        completeTasks.add(downloadTask);
                                    }
                                }
                                // Refreshed for every visited task, so the next tick compares
                                // against this tick's state.
                                downloadTask.setLastStateOfTask(downloadTask.cloneTask());

                            }

                            if (changeTasks.size() != 0)
                            {
                                mObservers.notifyObservers(DownloadConstants.NOTIFY_CMD_CHANGE, changeTasks);
                            }

                            if (completeTasks.size() != 0)
                            {
                                mObservers.notifyObservers(DownloadConstants.NOTIFY_CMD_COMPLETE, completeTasks);
                                for (DownloadTask downloadTask : completeTasks)
                                {
                                    sendCompleteNotification(downloadTask);
                                }
                            }

                            // Pause all downloads when the SD card is short of space
                            if (DownloadHelper.isSdCardNoSpace(40))
                            {
                                // Running and waiting tasks become system-paused with the space
                                // error. The break leaves the switch, so schedule and the later
                                // send are skipped and this line queues the next tick instead.
                                pauseAllDownload(DownloadConstants.ERROR_NO_SPACE);
                                sendEmptyMessageDelayed(SCHEDULE_MSG, SCHEDULE_DURATION);
                                break;
                            }

                            schedule();
                        }
                    }
                    // Schedule the next update
                    sendEmptyMessageDelayed(SCHEDULE_MSG, SCHEDULE_DURATION);
                    break;
                }
            }
        }
    }

    /**
     * Only a newly added observer is sent the current list, at once and as event 1, so it starts
     * from the full state. Nothing is sent when the list is empty.
     */
    @Override
    public synchronized void registerObserver(DownloadObserver.DObserver observer)
    {
        if (mObservers.addObserver(observer))
        {
            List<DownloadTask> tasks = new ArrayList<DownloadTask>();
            for (int i = 0; i < mTasks.size(); i++)
            {
                try
                {
                    tasks.add(mTasks.get(i));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            if (tasks.size() > 0)
            {
                observer.onChange(1, tasks);
            }
        }

    }

    @Override
    public void unRegisterObserver(DownloadObserver.DObserver observer)
    {
        mObservers.deleteObserver(observer);
    }

    @Override
    public void registerDao(Class<?> cls, DownloadDao dao)
    {
        mDaoManager.registerDao(cls, dao);
    }

    @Override
    public void unRegisterDao(Class<?> cls)
    {
        mDaoManager.unRegisterDao(cls);
    }

    /**
     * Completion notifications show only while the shared flag is on. The service sets that flag
     * from preferences and from broadcasts.
     */
    private void sendCompleteNotification(DownloadTask downloadTask)
    {
        if (DownloadConstants.IF_SHOW_NOTIFICATION)
        {
            mNotification.displayNotifcation(downloadTask, mContext);
        }
    }

    /**
     * Persists the task first. If the DAO returns a null id, the task is neither listed nor
     * announced and null is returned. On success the task gets its id and a baseline snapshot and
     * joins the end of mTasks. schedule may then start it at once if it is waiting and a slot is
     * free.
     */
    @Override
    public synchronized String addTask(DownloadTask task)
    {
        String taskId = null;
        String id = mDaoManager.add(task);
        if (id != null)
        {
            task.setId(id);
            task.setLastStateOfTask(task.cloneTask());
            mTasks.add(task);
            mObservers.notifyObservers(DownloadConstants.NOTIFY_CMD_ADD, task);
            taskId = id;
        }
        schedule();
        return taskId;
    }

    /**
     * Removes the task from storage, from the list and from observers' view before stopping it. It
     * then clears the task's notification and calls delete on it, and schedule refills free slots.
     */
    @Override
    public synchronized void deleteTask(String taskToken)
    {
        DownloadTask task = getTask(taskToken);
        if (task != null)
        {
            mDaoManager.delete(task);
            mTasks.remove(task);
            mObservers.notifyObservers(DownloadConstants.NOTIFY_CMD_DELETE, task);

            if (task.getState() == DownloadConstants.STATE_DOWNLOADING)
            {
                task.stop(DownloadConstants.STATE_PAUSE);
            }
            mNotification.removeNotification(task);
            task.delete();
        }
        schedule();
    }

    @Override
    public synchronized DownloadTask getTask(String taskToken)
    {
        return getTaskById(taskToken);
    }

    /**
     * Only user-paused or system-paused tasks move to waiting, with their rate reset. There is no
     * schedule call here, so the task starts on the next tick, up to two seconds later, or on any
     * earlier schedule call.
     */
    @Override
    public synchronized void startTask(String taskToken)
    {
        DownloadTask task = getTask(taskToken);
        if (task != null)
        {
            if (task.getState() == DownloadConstants.STATE_PAUSE || task.getState() == DownloadConstants.STATE_SYSTEM_PAUSE)
            {
                task.setRate(0);
                task.setState(DownloadConstants.STATE_WAITING);
                mObservers.notifyObservers(DownloadConstants.NOTIFY_CMD_CHANGE, task);
            }
        }
    }

    /**
     * Sets a user pause, which resumeAllDownloads leaves alone, unlike the system pause used for
     * network and space problems. schedule can then start a waiting task in place of a stopped
     * one.
     */
    @Override
    public synchronized void stopTask(String taskToken)
    {
        DownloadTask task = getTask(taskToken);
        if (task != null)
        {
            int oldState = task.getState();
            if (oldState == DownloadConstants.STATE_DOWNLOADING || oldState == DownloadConstants.STATE_WAITING)
            {
                task.stop(DownloadConstants.STATE_PAUSE);
                mObservers.notifyObservers(DownloadConstants.NOTIFY_CMD_CHANGE, task);
            }
            schedule();
        }
    }

    /**
     * Returns null for a null filter; otherwise returns a new list of the matches in mTasks order.
     */
    @Override
    public synchronized List<DownloadTask> filter(DownloadTaskFilter downloadTaskFilter)
    {
        List<DownloadTask> lists = null;
        if (downloadTaskFilter != null)
        {
            lists = new ArrayList<DownloadTask>();

            for (int i = 0; i < mTasks.size(); i++)
            {
                if (downloadTaskFilter.isEqual(mTasks.get(i)))
                {
                    lists.add(mTasks.get(i));
                }
            }
        }
        return lists;
    }

    /**
     * Prunes running tasks that no longer download, fills free slots from waiting tasks and then
     * trims any excess. Excess arises when MAX_RUNNING_TASK_COUNT is lowered at runtime: with 5
     * running and a limit of 3, indices 4 and 3 are stopped back to waiting. They stay listed
     * until a later prune finds they no longer report downloading.
     */
    private synchronized void schedule()
    {
        Iterator<DownloadTask> i = mRunningTasks.iterator();
        while (i.hasNext())
        {
            DownloadTask downloadTask = i.next();
            if (downloadTask.getState() != DownloadConstants.STATE_DOWNLOADING)
            {
                i.remove();
            }
        }

        if (mRunningTasks.size() < DownloadConstants.MAX_RUNNING_TASK_COUNT)
        {
            startNewTask();
        }

        if (mRunningTasks.size() > DownloadConstants.MAX_RUNNING_TASK_COUNT)
        {
            for (int index = mRunningTasks.size() - 1; index >= DownloadConstants.MAX_RUNNING_TASK_COUNT; index--)
            {
                mRunningTasks.get(index).stop(DownloadConstants.STATE_WAITING);
            }
        }
    }

    /**
     * Starts waiting tasks in list order until the running count reaches the limit. Example with a
     * limit of 3 and one task running: among A paused and B, C, D waiting, B and C start, the
     * count reaches 3, and D keeps waiting.
     */
    private synchronized void startNewTask()
    {
        for (int i = 0; i < mTasks.size(); i++)
        {
            DownloadTask task = mTasks.get(i);
            if (task.getState() == DownloadConstants.STATE_WAITING)
            {

                // The state is set to downloading before start so that the prune in schedule keeps
                // this entry.
                task.setState(DownloadConstants.STATE_DOWNLOADING);
                task.start(mContext);
                mRunningTasks.add(task);
                mObservers.notifyObservers(DownloadConstants.NOTIFY_CMD_CHANGE, task);

                if (mRunningTasks.size() >= DownloadConstants.MAX_RUNNING_TASK_COUNT)
                {
                    break;
                }
            }
        }
    }

    /**
     * Wi-Fi resumes system-paused tasks. Mobile data resumes them only when allowed and otherwise
     * pauses them, and no network pauses everything with the network error. The net type given to
     * Transfer follows the same three cases, and schedule runs afterwards to fill or free slots.
     */
    private FSNetObserver fsNetObserver = new FSNetObserver()
    {
        @Override
        public void notify(FSNetObserver.NetAction action)
        {
            String ip = FSDevice.Network.getIPAddress();
            if (action.isAvailable())
            {
                if (action.isWifi())
                {
                    resumeAllDownloads();
                    Transfer.getInstance().setNetInfo(ip, TransferConstants.NetType.WIFI);
                }
                else
                {
                    if (!mAllow3GDownload)
                    {
                        pauseAllDownload(DownloadConstants.ERROR_NET_ERROR);
                    }
                    else
                    {
                        resumeAllDownloads();
                    }
                    Transfer.getInstance().setNetInfo(ip, TransferConstants.NetType.MOBILE);
                }
            }
            else
            {
                pauseAllDownload(DownloadConstants.ERROR_NET_ERROR);
                Transfer.getInstance().setNetInfo(ip, TransferConstants.NetType.ERROR);
            }
            schedule();
        }
    };

    /**
     * Always stores the flag, but only rechecks the network after init. When mobile data is
     * allowed, any known network type resumes tasks, and when it is forbidden only Wi-Fi does. Any
     * other case, including a null or unknown type, system-pauses tasks with the network error.
     */
    @Override
    public void setAllow3GDownload(boolean allow)
    {
        mAllow3GDownload = allow;
        if (mInit)
        {
            FSDevice.Network.Type type = FSDevice.Network.getType(mContext);
            if (mAllow3GDownload && type != null && type != FSDevice.Network.Type.UNKNOWN)
            {
                resumeAllDownloads();
            }
            else if (!mAllow3GDownload && type != null && type == FSDevice.Network.Type.WIFI)
            {
                resumeAllDownloads();
            }
            else
            {
                pauseAllDownload(DownloadConstants.ERROR_NET_ERROR);
            }
            schedule();
        }
    }

    /**
     * Only system-paused tasks return to waiting, so user pauses survive network changes. The
     * callers run schedule afterwards to start them.
     */
    private synchronized void resumeAllDownloads()
    {
        List<DownloadTask> downloadTasksToBeNotified = new ArrayList<DownloadTask>();

        for (int i = 0; i < mTasks.size(); i++)
        {
            DownloadTask downloadTask = mTasks.get(i);
            if (downloadTask.getState() == DownloadConstants.STATE_SYSTEM_PAUSE)
            {
                downloadTask.setState(DownloadConstants.STATE_WAITING);
                downloadTasksToBeNotified.add(mTasks.get(i));
            }
        }

        if (downloadTasksToBeNotified.size() > 0)
        {
            mObservers.notifyObservers(DownloadConstants.NOTIFY_CMD_CHANGE, downloadTasksToBeNotified);
        }
    }

    /**
     * Downloading tasks are stopped into system pause with their rate zeroed, while waiting tasks
     * only change state. Both record the error code, and all affected tasks go out in one change
     * event.
     */
    private synchronized void pauseAllDownload(int errorCode)
    {
        List<DownloadTask> downloadTasksToBeNotified = new ArrayList<DownloadTask>();

        for (int i = 0; i < mTasks.size(); i++)
        {
            DownloadTask downloadTask = mTasks.get(i);
            if (downloadTask.getState() == DownloadConstants.STATE_DOWNLOADING)
            {
                downloadTask.setErrorCode(errorCode);
                downloadTask.stop(DownloadConstants.STATE_SYSTEM_PAUSE);
                downloadTask.setRate(0);
                downloadTasksToBeNotified.add(downloadTask);
            }
            else if (downloadTask.getState() == DownloadConstants.STATE_WAITING)
            {
                downloadTask.setState(DownloadConstants.STATE_SYSTEM_PAUSE);
                downloadTask.setErrorCode(errorCode);
                downloadTasksToBeNotified.add(downloadTask);
            }
        }

        if (downloadTasksToBeNotified.size() > 0)
        {
            mObservers.notifyObservers(DownloadConstants.NOTIFY_CMD_CHANGE, downloadTasksToBeNotified);
        }
    }

    /**
     * Linear search by id; returns null when no task matches.
     */
    private DownloadTask getTaskById(String id)
    {
        if (mTasks != null && mTasks.size() > 0)
        {
            for (DownloadTask downloadTask : mTasks)
            {
                if (downloadTask.getId().equals(id))
                {
                    return downloadTask;
                }
            }
        }
        return null;
    }
}
