/*
 * Central sender for statistics records, with three paths. Local records and items are sent at
 * once and kept in pendingItems until the result arrives. H5 records are buffered per type and
 * flushed by H5FlushHandler after a quiet period. Batch records are written to StatDatabase and
 * sent by BatchReportLoop. onFinish settles each report id: on failure, a pending item's records
 * are saved to the database; on success, the batch rows listed for that id are deleted.
 */
package com.tencent.assistant.oem.superapp.stat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.assistant.ConfigStore;
import com.tencent.assistant.db.table.StatDatabase;
import com.tencent.assistant.oem.superapp.report.record.BaseRecord;
import com.tencent.assistant.oem.superapp.utils.ListUtils;
import com.tencent.assistant.oem.superapp.utils.ParseUtils;
import com.tencent.assistant.protocol.jce.SuperAppSDK.StatItem;
import com.tencent.assistant.protocol.jce.SuperAppSDK.TimerConfig;
import com.tencent.assistant.reward.StatReporter;
import com.tencent.assistant.reward.callback.ReportCallback;
import com.tencent.assistant.util.Logger;
import com.tencent.assistant.util.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReportManager implements ReportCallback
{
	private static ReportManager instance = null;
	private TimerConfig timerConfig = null;
	
	/**
	 * Maps report id to the database row ids sent in that report; filled on the main thread by
	 * StoreBatchResult.
	 */
	Map<Integer, List<Long>> pendingIds = new ConcurrentHashMap<Integer, List<Long>>();
	/**
	 * Maps report id to the item sent directly, so that its records can be written to the database
	 * if the send fails.
	 */
	Map<Integer, StatItem> pendingItems = new ConcurrentHashMap<Integer, StatItem>();
	/**
	 * Per-type buffer of H5 record strings, waiting for the debounced flush.
	 */
	Map<Integer, ArrayList<String>> h5Records = new ConcurrentHashMap<Integer, ArrayList<String>>();
	
	/**
	 * Created and started as soon as the singleton is built, so calling getInstance starts the
	 * endless batch loop.
	 */
	private Runnable batchTask = new BatchReportLoop(this);

    /**
     * Bound to the main looper, so flushes run on the main thread regardless of which thread
     * cached the record.
     */
    private Handler handler = new H5FlushHandler(this, Looper.getMainLooper());
	StatReporter reporter = new StatReporter();
	StatDatabase dbStore;
	
	private ReportManager()
	{
		// The callback is set before any report is made, so every report's result comes back to
		// onFinish.
		reporter.setCallback(this);
		dbStore = StatDatabase.getInstance();
		TaskExecutor.getInstance().execute(batchTask);
	}
	
	public static synchronized ReportManager getInstance()
	{
		if(instance==null)
		{
			instance = new ReportManager();
		}
		return instance;
	}
	
	/**
	 * The timer config is fetched lazily and cached after the first non-null result; while it
	 * stays null, each call asks ConfigStore again and falls back to 200 ms.
	 */
	private long getIntimeDelay()
	{
		if(timerConfig == null)
		{
			timerConfig = ConfigStore.getInstance().getTimerConfig();
		}
		return timerConfig!=null?timerConfig.reportIntimeCacheDelay:200;
	}
	
	final long getBatchDelay()
	{
		if(timerConfig == null)
		{
			timerConfig = ConfigStore.getInstance().getTimerConfig();
		}
		return timerConfig!=null?timerConfig.reportBatchDelay:5000;
	}
	
	final long getBatchCycle()
	{
		if(timerConfig == null)
		{
			timerConfig = ConfigStore.getInstance().getTimerConfig();
		}
		return timerConfig!=null?timerConfig.reportBatchCycle:15000;
	}
	
	/**
	 * Wraps a single record as a one-record StatItem of the record's type and sends it at once,
	 * keeping the item pending under the returned id.
	 */
	public void reportLocalRecord(BaseRecord record)
	{
		if(record!=null)
		{
			record.enabled = false;
			ArrayList<StatItem> items = new ArrayList<StatItem>();
			StatItem item  = new StatItem();
			item.type = record.getType();
			item.records = new ArrayList<String>();
			item.records.add(record.toRecordString());
			items.add(item);
			int reportId = reporter.report(items);
			pendingItems.put(reportId, item);
			Logger.info("SuperAppLog","立即上报本地 type = "+record.getType() + " record = "+record.toRecordString());
		}
	}
	
	public void reportLocalItem(StatItem item)
	{
		if(item!=null)
		{
			ArrayList<StatItem> items = new ArrayList<StatItem>();
			items.add(item);
			int reportId = reporter.report(items);
			pendingItems.put(reportId, item);
			Logger.info("SuperAppLog","立即上报本地 item.type = "+item.getType());
		}
	}
	
	/**
	 * Negative types and empty strings are ignored. Each accepted record restarts the flush timer,
	 * so a flush happens one delay after the last record. For example, with a 200 ms delay,
	 * records at 0 ms and 150 ms are both sent in one flush at 350 ms.
	 */
	public void cacheH5Record(int type,String record)
	{
		if(type>=0 && !TextUtils.isEmpty(record))
		{
			ArrayList<String> records = h5Records.get(type);
			if(records == null)
			{
				records = new ArrayList<String>();
				h5Records.put(type, records);
			}
			records.add(record);
			if(handler.hasMessages(1))
			{
				handler.removeMessages(1);
			}
			handler.sendEmptyMessageDelayed(1, getIntimeDelay());
		}
	}
	
	/**
	 * Records saved here are not sent now; BatchReportLoop picks them up in its next round.
	 */
	public void saveBatchRecord(int type,String record)
	{
		if(type>=0 && !TextUtils.isEmpty(record))
		{
			dbStore.saveRecord(type, record);
			Logger.info("SuperAppLog","批量上报存入DB type = "+type + " record = "+record);
		}
	}

	
	/**
	 * Batch reports are never put in pendingItems, so a failed batch is not saved again here; its
	 * rows stay in the database because they are deleted only on success.
	 */
	@Override
	public void onFinish(int reportId,int errorCode)
	{
		if(errorCode!=0)
		{
			Logger.info("SuperAppLog","上报失败 onReportFinish errorCode = "+errorCode);
			StatItem item = pendingItems.remove(reportId);
			if(item!=null)
			{
				Logger.info("SuperAppLog","上报失败后存入数据库 type = "+item.type + " records = "+ParseUtils.toText(item.records));
				dbStore.saveRecords(item.type,item.records);
			}
		}
		else
		{
			Logger.info("SuperAppLog","上报成功 onReportFinish errorCode = "+errorCode);
			// Both maps are cleared for this id on success; a report that came from the H5 or
			// local path has no ids, so no rows are deleted.
			List<Long> ids = pendingIds.remove(reportId);
			pendingItems.remove(reportId);
			if(!ListUtils.isEmpty(ids))
			{
				dbStore.deleteByIds(ids);
			}
		}
	}

}
