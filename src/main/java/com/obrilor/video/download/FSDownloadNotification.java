/*
 * Shows and removes the system notification for a finished download. displayNotifcation builds a
 * completion layout, attaches a tap action that opens the finished task, and posts it under an id
 * derived from the task. removeNotification derives the same id to cancel it. Both public paths
 * catch exceptions and print them rather than passing them to the caller.
 */
package com.obrilor.video.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.obrilor.video.config.FSApp;
import com.obrilor.video.download.tasks.AggregateDownloadTask;
import com.obrilor.video.download.tasks.P2pDownloadTask;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.pad.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FSDownloadNotification
{
    /**
     * Holds the notification being built. The tap-action helpers set its contentIntent, so they
     * must run after it is created.
     */
    private Notification mNotification;
    private NotificationManager mNotificationManager = null;

    public FSDownloadNotification(Context context)
    {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Hides the progress, speed and size views of the layout and shows the completion text, the
     * current time as HH:mm and the task name. FLAG_AUTO_CANCEL removes the notification when it
     * is tapped. Aggregate tasks get an aggregate tap action; all others get a play action keyed
     * by task id.
     */
    @SuppressWarnings("deprecation")
    protected void displayNotifcation(DownloadTask downloadTask, Context context)
    {
        try
        {
            mNotification = new Notification(R.drawable.app, downloadTask.getDisPalyName(), System.currentTimeMillis());
            mNotification.tickerText = downloadTask.getDisPalyName() + context.getString(R.string.download_complete);
            mNotification.contentView = new RemoteViews(context.getPackageName(), R.layout.item_download_notify);
            mNotification.contentView.setImageViewResource(R.id.iv_notify_start, R.drawable.dld_notify_complete);

            mNotification.contentView.setViewVisibility(R.id.tv_already_download, View.GONE);
            mNotification.contentView.setViewVisibility(R.id.tv_complete_download, View.VISIBLE);
            mNotification.contentView.setViewVisibility(R.id.linearLayProcess, View.GONE);
            mNotification.contentView.setViewVisibility(R.id.tv_download_speed, View.GONE);
            mNotification.contentView.setViewVisibility(R.id.tv_total_download, View.GONE);

            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            String dateString = formatter.format(Calendar.getInstance().getTime());
            mNotification.contentView.setTextViewText(R.id.tv_downCount, dateString);
            mNotification.contentView.setTextViewText(R.id.lblVideoName, downloadTask.getDisPalyName());

            mNotification.flags = Notification.FLAG_AUTO_CANCEL;

            int notifyId = generateNotifyId(downloadTask);

            if (downloadTask instanceof AggregateDownloadTask)
            {
                playAggregateFromNotify(context, (AggregateDownloadTask) downloadTask, notifyId);
            }
            else
            {
                playFromNotify(context, downloadTask.getId(), notifyId);
            }

            mNotificationManager.notify(notifyId, mNotification);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Starts from the task's own notify id, and P2P tasks add the episode number times 100: base 7
     * with episode 3 gives 307. A result of zero or less falls back to the total size, reduced
     * modulo Integer.MAX_VALUE when larger, so 3,000,000,000 becomes 852,516,353. Any exception,
     * such as a non-numeric episode, yields 0.
     */
    private int generateNotifyId(DownloadTask downloadTask)
    {
        int notifyId = 0;
        try
        {
            notifyId = downloadTask.getNotifyId();
            if (P2pDownloadTask.class.isInstance(downloadTask))
            {
                P2pDownloadTask p2pTask = (P2pDownloadTask) downloadTask;
                P2pDownloadTask.P2pAttachObject p2pObject = (P2pDownloadTask.P2pAttachObject) p2pTask.getAttachObject();
                notifyId = notifyId + Integer.valueOf(p2pObject.getEpisodeNum()) * 100;
            }
            if (notifyId <= 0)
            {
                long longId = downloadTask.getTotalSize();
                if (longId > Integer.MAX_VALUE)
                {
                    notifyId = (int) (longId % Integer.MAX_VALUE);
                }
                else
                {
                    notifyId = (int) longId;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            notifyId = 0;
        }
        return notifyId;

    }

    /**
     * Recomputes the id from the same task fields, so it cancels the notification posted for this
     * task as long as those fields are unchanged.
     */
    public void removeNotification(DownloadTask downloadTask)
    {
        try
        {
            if (downloadTask == null || mNotificationManager == null)
            {
                return;
            }
            int notifyId = generateNotifyId(downloadTask);
            mNotificationManager.cancel(notifyId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The action depends on whether the app type is the phone app. The task id and a boolean
     * start_mode travel as extras.
     */
    private void playFromNotify(Context context, String taskId, int notifyId)
    {
        String actionStr;
        if (FSApp.getInstance().getType().equals(FSAppType.APHONE.getName()))
        {
            actionStr = "com.obrilor.video.download.play";
        }
        else
        {
            actionStr = "com.obrilor.video.pad.download.play";
        }
        Intent episodeIntent = new Intent(actionStr);
        episodeIntent.putExtra("start_mode", true);
        episodeIntent.putExtra("task_id", taskId);

        // Using the notify id as the request code keeps each task's PendingIntent separate.
        // Intents that differ only in extras count as the same, so a shared request code would let
        // the update flag overwrite another notification's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, episodeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE // 如果已经存在一个匹配的PendingIntent，那么就将其所Intent的Extras数据替换成最新的
                );

        mNotification.contentIntent = contentIntent;
    }

    /**
     * Sends the task's attach object as aggregate_attach, and sets start_mode to the string
     * "notification" rather than a boolean.
     */
    private void playAggregateFromNotify(Context context, AggregateDownloadTask agTask, int notifyId)
    {
        Intent episodeIntent = new Intent("com.obrilor.video.download.aggregate");
        AggregateDownloadTask.AggregateAttachObject agObj = (AggregateDownloadTask.AggregateAttachObject) agTask.getAttachObject();
        episodeIntent.putExtra("aggregate_attach", agObj);
        episodeIntent.putExtra("start_mode", "notification");

        PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, episodeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE // 如果已经存在一个匹配的PendingIntent，那么就将其所Intent的Extras数据替换成最新的
                );

        mNotification.contentIntent = contentIntent;
    }
}
