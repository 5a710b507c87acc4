/*
 * Splits incoming broadcasts by action. The push-info action only logs the attributes of its
 * serialized payload. Every other action starts the resident player service through
 * ServiceManager, and a boot-completed action also re-schedules live reminders. Each reminder is
 * read from local storage and registered with AlarmManager so that FSAlarmReceiver fires GAP
 * milliseconds before the programme's timestamp. Any exception inside onReceive is caught and
 * logged by its message.
 */
package com.obrilor.video.pad.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obrilor.player.core.ServiceManager;
import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.entity.FSPushEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;

import java.io.Serializable;
import java.util.List;

public class ObrilorBroadcastReceiver extends BroadcastReceiver
{
	private static final String TAG="ObrilorBroadcastReceiver";
	/**
	 * 180000 ms is three minutes. It is the lead time before a programme starts, and it is also
	 * added to the current time to form the storage query cutoff.
	 */
	private static final long GAP=180000L;
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if(null == intent || null == context)
		{
			return;
		}
		try
		{
			String action=intent.getAction();
			if("com.obrilor.action.pad.PUSH_INFO".equals(action))
			{
				Bundle bundle=intent.getExtras();
				// If the intent has no extras, the bundle is null and this call throws; the catch
				// below logs it and nothing else happens.
				Serializable pushData=bundle.getSerializable("pushdata");
				if(null!=pushData)
				{
					FSPushEntity pushDataObj=(FSPushEntity)pushData;
					showPushInfo(pushDataObj);
				}
			}
			else
			{
				//启动播控台常驻服务
				ServiceManager.getInstance(context).startService(1);
				//添加直播提醒
				if("android.intent.action.BOOT_COMPLETED".equals(action))
				{
					addAlermLive(context);
				}
				
			}
		}
		catch (Exception e) 
		{
			FSLogcat.e(TAG, e.getMessage() );
		}
	}
		
	private void showPushInfo(FSPushEntity pushData)
	{
		if(null != pushData)
		{
			FSLogcat.d(TAG, pushData.getAttr().toDebugString());

		} 
	}
	
	private void addAlermLive(Context context){

		// The argument is in seconds, three minutes past now; for example, a current time of
		// 1000000000 ms gives 1000180. Entity timestamps are in seconds as well, as the times-1000
		// in setAlarm shows.
		List<FSDbLiveOrderEntity> list = FSLocal.getInstance().getAllLiveOrder(
				(System.currentTimeMillis() + GAP) / 1000);
		for (FSDbLiveOrderEntity entity : list) {
			setAlarm(entity, context);
		}
	}
	
	private void setAlarm(FSDbLiveOrderEntity entity,Context contenxt){
		Intent intent = new Intent(contenxt, FSAlarmReceiver.class);
		intent.putExtra(FSAlarmReceiver.ENTITY, entity);
		
		intent.setClass(contenxt, FSAlarmReceiver.class);
		//使用epg作为notifyid,确保不重复发送
		int notifyId = Integer.parseInt(entity.getEpgId());
		
		// Intent equality ignores extras, and this intent carries only a component, so every alarm
		// for the same epg maps to one PendingIntent. With flags 0, an existing PendingIntent is
		// returned unchanged, keeping its original entity extra, and set() replaces the earlier
		// alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(contenxt, notifyId, intent, 0);
		AlarmManager alarm = (AlarmManager)contenxt.getSystemService(Context.ALARM_SERVICE);
		
		// The trigger time is in milliseconds; for example, timestamp 1000 s gives 1000000 −
		// 180000 = 820000. RTC_WAKEUP wakes the device, and a trigger time already in the past
		// makes the alarm fire at once.
		alarm.set(AlarmManager.RTC_WAKEUP , entity.getTimestamp() * 1000L - GAP , pendingIntent);
	}

}
