/*
 * Listens for download-related UI events and turns each one into a report record that is sent at
 * once through ReportManager. Each event id maps to one record class filled from the DownloadInfo
 * carried in the message. Events that have no mapping produce null and are dropped. The single
 * instance registers itself on construction, so init must be called once for any events to be
 * received.
 */
package com.tencent.assistant.oem.superapp.stat;

import android.os.Message;

import com.tencent.assistant.SdkContext;
import com.tencent.assistant.oem.superapp.download.DownloadInfo;
import com.tencent.assistant.oem.superapp.event.listener.UiEventListener;
import com.tencent.assistant.oem.superapp.report.record.BaseRecord;
import com.tencent.assistant.oem.superapp.report.record.ExtendedTaskRecord;
import com.tencent.assistant.oem.superapp.report.record.ExtraReportRecord;
import com.tencent.assistant.oem.superapp.report.record.ReportRecord;
import com.tencent.assistant.oem.superapp.report.record.TaskRecord;
import com.tencent.assistant.oem.superapp.report.record.TaskStateRecord;
import com.tencent.assistant.oem.superapp.utils.ParseUtils;
import com.tencent.assistant.util.TimeCalibrator;

public class InstallReportListener implements UiEventListener
{
	private static InstallReportListener instance = null;
	/**
	 * Idempotent: only the first call creates the instance, and that registers the listeners;
	 * later calls do nothing.
	 */
	public synchronized static void init()
	{
		if(instance==null)
		{
			instance = new InstallReportListener();
		}
	}
	
	private InstallReportListener()
	{
		registerListeners();
	}
	
	// UI event ids handled by buildRecord
	private void registerListeners()
	{
		// These six event ids are exactly the ones that buildRecord handles; a new id needs both a
		// registration here and a case there.
		SdkContext.getInstance().getSuperApp().addListener(1002, this);
    	SdkContext.getInstance().getSuperApp().addListener(1005, this);
    	SdkContext.getInstance().getSuperApp().addListener(1007, this);
    	
    	SdkContext.getInstance().getSuperApp().addListener(1010, this);
    	SdkContext.getInstance().getSuperApp().addListener(1009, this);
    	SdkContext.getInstance().getSuperApp().addListener(1011, this);
	}
	
	@Override
	public void handleUIEvent(Message msg)
	{
        // Builds and sends synchronously on the thread that delivers the event.
        dispatchRecord(buildRecord(msg)); 
	}
	
	private void dispatchRecord(BaseRecord record)
	{
		// Null comes from an event id with no case in buildRecord.
		if(record != null)
		{
			ReportManager.getInstance().reportLocalRecord(record);
		}
    }
	
	private BaseRecord buildRecord(Message msg)
	{
		BaseRecord record = null;
		// For every handled id the message object must be a DownloadInfo; every case also
		// dereferences extraParams, and some read progressInfo and errorInfo, so these must be
		// non-null for those events.
		DownloadInfo downloadInfo = (DownloadInfo)msg.obj;
		switch(msg.what)
		{
		// For 1002, the record's startTime is the download's own start time, not the current time.
		case 1002:
			TaskRecord taskRecord = new TaskRecord();
			taskRecord.apkId= downloadInfo.apkId;
			taskRecord.appId= downloadInfo.appId;
			taskRecord.extra= downloadInfo.extraParams.extra;
			taskRecord.packageName= downloadInfo.packageName;
			taskRecord.key= downloadInfo.extraParams.key;
			taskRecord.subtitle= downloadInfo.extraParams.subtitle;
			taskRecord.source= downloadInfo.extraParams.source;
			taskRecord.startTime= downloadInfo.startTime;
			taskRecord.versionCode= downloadInfo.versionCode;
			taskRecord.enabled= false;
			taskRecord.downloadType= downloadInfo.type;
			taskRecord.detail= downloadInfo.extraParams.detail;
			taskRecord.footer= downloadInfo.extraParams.footer;
			record = taskRecord;
			break;
			
		// Same fields as 1002, except that startTime is the calibrated current time when the event
		// is handled.
		case 1005:
			ExtendedTaskRecord extendedTaskRecord = new ExtendedTaskRecord();
			extendedTaskRecord.apkId= downloadInfo.apkId;
			extendedTaskRecord.appId= downloadInfo.appId;
			extendedTaskRecord.extra= downloadInfo.extraParams.extra;
			extendedTaskRecord.packageName= downloadInfo.packageName;
			extendedTaskRecord.key= downloadInfo.extraParams.key;
			extendedTaskRecord.subtitle= downloadInfo.extraParams.subtitle;
			extendedTaskRecord.source= downloadInfo.extraParams.source;
			extendedTaskRecord.startTime= TimeCalibrator.calibrate(System.currentTimeMillis());
			extendedTaskRecord.versionCode= downloadInfo.versionCode;
			extendedTaskRecord.enabled= false;
			extendedTaskRecord.downloadType= downloadInfo.type;
			extendedTaskRecord.detail= downloadInfo.extraParams.detail;
			extendedTaskRecord.footer= downloadInfo.extraParams.footer;
			record = extendedTaskRecord;
			break;
			
		// For 1010, elapsedTime is the calibrated now minus the download start. For example, a
		// start of 10000 and a calibrated now of 25000 give 15000. The record also carries the URL
		// list as text and the total size.
		case 1010:
			ExtraReportRecord extraReportRecord = new ExtraReportRecord();
			extraReportRecord.apkId= downloadInfo.apkId;
			extraReportRecord.appId= downloadInfo.appId;
			extraReportRecord.apkUrls= ParseUtils.toText(downloadInfo.apkUrlList);
			extraReportRecord.extra= downloadInfo.extraParams.extra;
			extraReportRecord.elapsedTime= TimeCalibrator.calibrate(System.currentTimeMillis()) - downloadInfo.startTime;
			extraReportRecord.downloadType= downloadInfo.type;
			extraReportRecord.totalSize= downloadInfo.progressInfo.totalSize;
			extraReportRecord.packageName= downloadInfo.packageName;
			extraReportRecord.key= downloadInfo.extraParams.key;
			extraReportRecord.subtitle= downloadInfo.extraParams.subtitle;
			extraReportRecord.source= downloadInfo.extraParams.source;
			extraReportRecord.startTime= downloadInfo.startTime;
			extraReportRecord.versionCode= downloadInfo.versionCode;
			extraReportRecord.enabled= false;
			extraReportRecord.detail= downloadInfo.extraParams.detail;
			extraReportRecord.footer= downloadInfo.extraParams.footer;
			record = extraReportRecord;
			break;
			
		// For 1007 and 1009, the same record type also carries the error code and message.
		// startTime is set to the calibrated now, while elapsedTime is still measured from the
		// download's start.
		case 1007:
		case 1009:
			ReportRecord reportRecord = new ReportRecord();
			reportRecord.apkId= downloadInfo.apkId;
			reportRecord.apkUrls= ParseUtils.toText(downloadInfo.apkUrlList);
			reportRecord.appId= downloadInfo.appId;
			reportRecord.extra= downloadInfo.extraParams.extra;
			reportRecord.elapsedTime= TimeCalibrator.calibrate(System.currentTimeMillis()) - downloadInfo.startTime;
			reportRecord.downloadType= downloadInfo.type;
			reportRecord.errorMessage= downloadInfo.errorInfo.message;
			reportRecord.errorCode= downloadInfo.errorInfo.code;
			reportRecord.totalSize= downloadInfo.progressInfo.totalSize;
			reportRecord.startTime= TimeCalibrator.calibrate(System.currentTimeMillis());
			reportRecord.packageName= downloadInfo.packageName;
			reportRecord.key= downloadInfo.extraParams.key;
			reportRecord.subtitle= downloadInfo.extraParams.subtitle;
			reportRecord.source= downloadInfo.extraParams.source;
			reportRecord.versionCode= downloadInfo.versionCode;
			reportRecord.enabled= false;
			reportRecord.detail= downloadInfo.extraParams.detail;
			reportRecord.footer= downloadInfo.extraParams.footer;
			record = reportRecord;
			break;
			
		// For 1011, the fields are the same as for 1005, with startTime set to the calibrated
		// current time.
		case 1011:
			TaskStateRecord taskStateRecord = new TaskStateRecord();
			taskStateRecord.apkId= downloadInfo.apkId;
			taskStateRecord.appId= downloadInfo.appId;
			taskStateRecord.extra= downloadInfo.extraParams.extra;
			taskStateRecord.packageName= downloadInfo.packageName;
			taskStateRecord.key= downloadInfo.extraParams.key;
			taskStateRecord.subtitle= downloadInfo.extraParams.subtitle;
			taskStateRecord.source= downloadInfo.extraParams.source;
			taskStateRecord.startTime= TimeCalibrator.calibrate(System.currentTimeMillis());
			taskStateRecord.versionCode= downloadInfo.versionCode;
			taskStateRecord.enabled= false;
			taskStateRecord.downloadType= downloadInfo.type;
			taskStateRecord.detail= downloadInfo.extraParams.detail;
			taskStateRecord.footer= downloadInfo.extraParams.footer;
			record = taskStateRecord;
			break;
			
		// Unhandled ids leave the record null, so nothing is reported.
		default:
			break;
		
		}
		
		return record;
	}
	
	
}
