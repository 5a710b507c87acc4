/*
 * Singleton that registers a receiver for system time and time-zone changes when the SDK context
 * is available, and stores API-invoke records on the batch reporting path.
 */
package com.tencent.assistant.oem.superapp.stat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.assistant.SdkConstants;
import com.tencent.assistant.SdkContext;
import com.tencent.assistant.oem.superapp.report.record.SimpleRecord;

public class SystemTimeWatcher
{
	public static SystemTimeWatcher instance = null;
	
	/**
	 * The receiver is given this watcher and is registered only in the constructor.
	 */
	private BroadcastReceiver receiver = new TimeChangeReceiver(this);
	
	public synchronized static SystemTimeWatcher getInstance()
	{
		if(instance == null)
		{
			instance = new SystemTimeWatcher();
		}
		return instance;
	}
	
	private SystemTimeWatcher()
	{
		Context context = SdkContext.getInstance().getContext2();
		// Without a context the receiver is never registered, and because the instance is kept,
		// later getInstance calls do not try again.
		if(context!=null)
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			context.registerReceiver(receiver, filter);
		}
	}
	
	public void reportApiInvoke(SimpleRecord record)
	{
		// The stored type is the enum constant's ordinal, so reordering the EventType constants
		// changes the type number written to the database; the record must be non-null.
		ReportManager.getInstance().saveBatchRecord(SdkConstants.EventType.TYPE_APIINVOKE.ordinal(), record.toRecordString());
	}
}
