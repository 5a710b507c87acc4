/*
 * Handles a push message by first recording its id, then showing it either in the desktop tip
 * window or as a system notification. Desktop messages go through a static slot shared with
 * NotificationActivity under the class lock. If a window is registered, it gets the message at
 * once. Otherwise the message waits until a window registers through setDesktopWindow. Taking a
 * message empties the slot, so each message reaches at most one window, and a newer message
 * replaces one still waiting.
 */
package com.obrilor.player.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.obrilor.video.entity.FSPushEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;

/**
 * Shows a push message: sf "0" as the desktop tip window (NotificationActivity), any other as a
 * notification. Opening either starts the app with the message as extra "push_mediadata". Each
 * message is recorded, so it is not shown again.
 */
public class NotificationProvider {

    private static final String TAG = "NotificationProvider";
    private static final String CHANNEL_ID = "push";

    /* 待桌面提示窗显示的推送 */
    private static FSPushEntity mDesktopPush;
    /**
     * The open tip window, or null; set and cleared by NotificationActivity's onCreate and
     * onDestroy.
     */
    private static NotificationActivity mDesktopWindow;

    private Context mContext;

    public NotificationProvider(Context context) {
        mContext = context;
    }

    /**
     * A message with no attributes or no message id is dropped before it is recorded or shown;
     * appType is not used here.
     */
    public void dealPushEntityData(FSPushEntity pushEntity, int appType) {
        FSPushEntity.Attr attr = pushEntity.getAttr();
        if (attr == null || TextUtils.isEmpty(attr.getMsgid())) {
            return;
        }
        FSLocal.getInstance().addPushRecord(attr.getMsgid());
        FSLogcat.d(TAG, "dealPushEntityData " + attr.toDebugString());
        if ("0".equals(attr.getSf())) {
            showDesktop(pushEntity);
        } else {
            showNotification(pushEntity);
        }
    }

    /**
     * The intent that opens the app on the message.
     */
    static Intent getOpenIntent(Context context, FSPushEntity pushEntity) {
        // Keeps only the component of the app's launch intent, so the new intent carries none of
        // its action, category or flags; with no launch intent it falls back to a main action
        // limited to this package.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        } else {
            intent = new Intent().setComponent(intent.getComponent());
        }
        // Lets the intent start an activity from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("push_mediadata", pushEntity);
        return intent;
    }

    private void showNotification(FSPushEntity pushEntity) {
        FSPushEntity.Attr attr = pushEntity.getAttr();
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Android 8.0 and later post only through a channel; creating a channel again with the
        // same id keeps the existing one, so this can run for every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(mContext);
        }
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.notification_defaultlogo);
        views.setTextViewText(R.id.notification_defaultlogo_title_tv, pushEntity.getTitle());
        views.setTextViewText(R.id.notification_defaultlogo_content_tv, pushEntity.getContent());
        views.setTextViewText(R.id.notification_defaultlogo_time_iv,
                DateFormat.format("HH:mm", System.currentTimeMillis()));
        // The message id's hash is both the notification id and the pending intent's request code.
        // A repeated id replaces its earlier notification, and different ids keep separate pending
        // intents, so FLAG_UPDATE_CURRENT does not overwrite another message's extras.
        int notifyId = attr.getMsgid().hashCode();
        PendingIntent pi = PendingIntent.getActivity(mContext, notifyId, getOpenIntent(mContext, pushEntity),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.drawable.icon_notification_tip)
                .setContentTitle(pushEntity.getTitle())
                .setContentText(pushEntity.getContent())
                .setContent(views)
                .setContentIntent(pi)
                .setAutoCancel(true);
        nm.notify(notifyId, builder.build());
    }

    private void showDesktop(FSPushEntity pushEntity) {
        // Same lock as the static synchronized setDesktopWindow, so a message cannot slip between
        // the slot being filled and a window registering.
        synchronized (NotificationProvider.class) {
            mDesktopPush = pushEntity;
            if (mDesktopWindow != null) {
                mDesktopWindow.showPush(takeDesktopPush());
            }
        }
    }

    /**
     * The desktop tip window registers here while it is open, and gets the message waiting for it.
     */
    static synchronized FSPushEntity setDesktopWindow(NotificationActivity window) {
        mDesktopWindow = window;
        return window == null ? null : takeDesktopPush();
    }

    /**
     * Callers hold the class lock; emptying the slot keeps one message from being shown twice.
     */
    private static FSPushEntity takeDesktopPush() {
        FSPushEntity push = mDesktopPush;
        mDesktopPush = null;
        return push;
    }
}
