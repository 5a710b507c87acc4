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
	 * Builds the single instance. Later calls do nothing, so the listeners are registered only
	 * once.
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
		// Each id registered here needs a matching case in buildRecord. An id without one yields
		// null and is dropped.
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
        dispatchRecord(buildRecord(msg)); 
	}
	
	private void dispatchRecord(BaseRecord record)
	{
		if(record != null)
		{
			ReportManager.getInstance().reportLocalRecord(record);
		}
    }
	
	/**
	 * msg.obj is cast to DownloadInfo for every id, including unhandled ones, so any other object
	 * type throws here. In the handled cases, a null obj or a null extraParams also throws.
	 */
	private BaseRecord buildRecord(Message msg)
	{
		BaseRecord record = null;
		DownloadInfo downloadInfo = (DownloadInfo)msg.obj;
		switch(msg.what)
		{
		case 1002:
			TaskRecord tr = new TaskRecord();
			// In every case, duration carries apkId and endTime carries appId.
			tr.duration= downloadInfo.apkId;
			tr.endTime= downloadInfo.appId;
			tr.extra= downloadInfo.extraParams.extra;
			tr.title= downloadInfo.packageName;
			tr.key= downloadInfo.extraParams.key;
			tr.subtitle= downloadInfo.extraParams.subtitle;
			tr.source= downloadInfo.extraParams.source;
			// Uses the task's own startTime, while 1005 and 1011 stamp the calibrated current
			// time.
			tr.startTime= downloadInfo.startTime;
			tr.status= downloadInfo.versionCode;
			tr.enabled= false;
			tr.level= downloadInfo.type;
			tr.detail= downloadInfo.extraParams.detail;
			tr.footer= downloadInfo.extraParams.footer;
			record = tr;
			break;
			
		case 1005:
			ExtendedTaskRecord tr1 = new ExtendedTaskRecord();
			tr1.duration= downloadInfo.apkId;
			tr1.endTime= downloadInfo.appId;
			tr1.extra= downloadInfo.extraParams.extra;
			tr1.title= downloadInfo.packageName;
			tr1.key= downloadInfo.extraParams.key;
			tr1.subtitle= downloadInfo.extraParams.subtitle;
			tr1.source= downloadInfo.extraParams.source;
			tr1.startTime= TimeCalibrator.calibrate(System.currentTimeMillis());
			tr1.status= downloadInfo.versionCode;
			tr1.enabled= false;
			tr1.level= downloadInfo.type;
			tr1.detail= downloadInfo.extraParams.detail;
			tr1.footer= downloadInfo.extraParams.footer;
			record = tr1;
			break;
			
		case 1010:
			ExtraReportRecord rr6 = new ExtraReportRecord();
			rr6.duration= downloadInfo.apkId;
			rr6.endTime= downloadInfo.appId;
			rr6.note= ParseUtils.toText(downloadInfo.apkUrlList);
			rr6.extra= downloadInfo.extraParams.extra;
			// Elapsed time since the task started. For example, a start of 10000 with now at 13500
			// gives 3500.
			rr6.offset= TimeCalibrator.calibrate(System.currentTimeMillis()) - downloadInfo.startTime;
			rr6.level= downloadInfo.type;
			rr6.limit= downloadInfo.progressInfo.totalSize;
			rr6.title= downloadInfo.packageName;
			rr6.key= downloadInfo.extraParams.key;
			rr6.subtitle= downloadInfo.extraParams.subtitle;
			rr6.source= downloadInfo.extraParams.source;
			rr6.startTime= downloadInfo.startTime;
			rr6.status= downloadInfo.versionCode;
			rr6.enabled= false;
			rr6.detail= downloadInfo.extraParams.detail;
			// Here footer goes into tag. In 1007 and 1009, tag holds the error message and quota the
			// error code.
			rr6.tag= downloadInfo.extraParams.footer;
			record = rr6;
			break;
			
		// Both ids build the same record and msg.what is not stored, so the two events look alike
		// in the record.
		case 1007:
		case 1009:
			ReportRecord rr1 = new ReportRecord();
			rr1.duration= downloadInfo.apkId;
			rr1.note= ParseUtils.toText(downloadInfo.apkUrlList);
			rr1.endTime= downloadInfo.appId;
			rr1.extra= downloadInfo.extraParams.extra;
			rr1.offset= TimeCalibrator.calibrate(System.currentTimeMillis()) - downloadInfo.startTime;
			rr1.level= downloadInfo.type;
			rr1.tag= downloadInfo.errorInfo.message;
			rr1.quota= downloadInfo.errorInfo.code;
			rr1.limit= downloadInfo.progressInfo.totalSize;
			rr1.startTime= TimeCalibrator.calibrate(System.currentTimeMillis());
			rr1.title= downloadInfo.packageName;
			rr1.key= downloadInfo.extraParams.key;
			rr1.subtitle= downloadInfo.extraParams.subtitle;
			rr1.source= downloadInfo.extraParams.source;
			rr1.status= downloadInfo.versionCode;
			rr1.enabled= false;
			rr1.detail= downloadInfo.extraParams.detail;
			rr1.footer= downloadInfo.extraParams.footer;
			record = rr1;
			break;
			
		case 1011:
			TaskStateRecord tsr = new TaskStateRecord();
			tsr.duration= downloadInfo.apkId;
			tsr.endTime= downloadInfo.appId;
			tsr.extra= downloadInfo.extraParams.extra;
			tsr.title= downloadInfo.packageName;
			tsr.key= downloadInfo.extraParams.key;
			tsr.subtitle= downloadInfo.extraParams.subtitle;
			tsr.source= downloadInfo.extraParams.source;
			tsr.startTime= TimeCalibrator.calibrate(System.currentTimeMillis());
			tsr.status= downloadInfo.versionCode;
			tsr.enabled= false;
			tsr.level= downloadInfo.type;
			tsr.detail= downloadInfo.extraParams.detail;
			tsr.footer= downloadInfo.extraParams.footer;
			record = tsr;
			break;
			
		// Unhandled ids return null, which dispatchRecord skips.
		default:
			break;
		
		}
		
		return record;
	}
	
	
}
