/*
 * Receives a scheduled broadcast carrying a serialized live-order entity and posts a system
 * notification that opens StartActivity on an fsp URI built from that entity. It then hands the
 * same entity to FSLiveObservable's observers. The notification id and the pending-intent request
 * code both come from the entity's epg id, so a second alarm for the same epg replaces the earlier
 * notification instead of adding another. An entity that is null or has no id produces no
 * notification, but it is still passed to the observers.
 */
package com.obrilor.video.pad.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.StartActivity;
import com.obrilor.video.pad.manager.FSLiveObservable;

public class FSAlarmReceiver extends BroadcastReceiver
{
	private final String TAG = "FSAlarmReceiver";
	/**
	 * Extra key that the alarm intent must use for the entity; ObrilorBroadcastReceiver writes
	 * under this same key.
	 */
	public static final String ENTITY = "entity";
	private String url = "fsp://m.video.example/live/m-";
	
	@Override 
	public void onReceive(Context context, Intent intent) 
	{	
		FSDbLiveOrderEntity entity = (FSDbLiveOrderEntity)intent.getSerializableExtra(ENTITY);
		notify(context, entity);
		
		//如果某个fragment设置了观察者角色
		FSLiveObservable.getInstance().notifyObservers(entity);
		
	}
	
	private Intent getPlayIntent(Context context, FSDbLiveOrderEntity entity) {
		Intent intent = new Intent(context, StartActivity.class);

		Uri uri = Uri.parse(this.url + entity.getId() + ".N-" + entity.getTv() + ".");
		intent.setData(uri);
	
		return intent;
	}
	
	private void notify(Context context, FSDbLiveOrderEntity entity) {
		// Returning here skips only the notification; onReceive still notifies observers with the
		// same null or id-less entity.
		if (null == entity || null == entity.getId()) {
			return;
		}

		// 使用epg作为notifyId,保证同一个epg只提示一次
		int notifyId = Integer.parseInt(entity.getEpgId());
		// The request code equals notifyId, so when a matching pending intent already exists,
		// FLAG_UPDATE_CURRENT keeps it and replaces its extras with this intent's.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, getPlayIntent(context, entity),
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		
		mBuilder.setContentTitle(entity.getName())
		   .setContentText("<" + entity.getTv() + ">直播即将开播了")
		   .setSmallIcon(R.drawable.obrilor_icon)
		   .setDefaults(Notification.DEFAULT_ALL)
		   .setContentIntent(pendingIntent)
		   .setAutoCancel(true);

		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		mNotificationManager.notify(notifyId, mBuilder.build());
	}
	
}
