/*
 * Remembers, per package name, how an app should be opened, and opens it when that package is
 * reported. Event 1024, which carries a DownloadInfo, stores a TaskOpenItem for silent installs
 * that carry install info and a CommonOpenItem otherwise. Event 1012, which carries a
 * LocalAppInfo, looks up the package and calls openApp, which launches the app and, for task
 * items, starts AppMonitor tracking once the launch succeeds. Entries stay in the map after
 * launch, so a later 1012 for the same package opens it again.
 */
package com.tencent.assistant.oem.superapp.task;

import android.os.Message;

import com.tencent.assistant.SdkContext;
import com.tencent.assistant.oem.superapp.download.DownloadInfo;
import com.tencent.assistant.oem.superapp.event.listener.UiEventListener;
import com.tencent.assistant.oem.superapp.utils.AppPackageUtils;
import com.tencent.assistant.oem.superapp.localres.LocalAppInfo;
import com.tencent.assistant.oem.superapp.monitor.AppMonitor;
import com.tencent.assistant.oem.superapp.openitem.CommonOpenItem;
import com.tencent.assistant.oem.superapp.openitem.OpenItem;
import com.tencent.assistant.oem.superapp.openitem.TaskOpenItem;
import com.tencent.assistant.util.Logger;

import java.util.concurrent.ConcurrentHashMap;

public class OpenManager implements UiEventListener
{

    private static final String TAG = OpenManager.class.getSimpleName();
    // 打开方式
    public enum OpenType
    {
        // 普通打开方式，无任务的
        OPEN_TYPE_COMMON,
        // 任务方式打开
        OPEN_TYPE_TASK;

        /**
         * Code 1 maps to OPEN_TYPE_TASK; every other code, e.g. 0 or 5, maps to OPEN_TYPE_COMMON.
         */
        public static OpenType fromCode(int nType)
        {
            switch (nType)
            {
                case 1:
                    return OPEN_TYPE_TASK;
                default:
                    return OPEN_TYPE_COMMON;
            }
        }

        public static OpenType[] copyValues()
        {
            // Returns an array the caller may modify without affecting later calls.
            return OpenType.values().clone();
        }
   }

    private static OpenManager        instance      = null;

    /**
     * Keyed by package name; the value decides which branch of openApp runs.
     */
    private ConcurrentHashMap<String, OpenItem> openTasks = null;

    private OpenManager()
    {
        // Subscribes this singleton to both events at construction, so creating it is enough to
        // start receiving them.
        SdkContext.getInstance().getSuperApp().addListener(1024, this);
        SdkContext.getInstance().getSuperApp().addListener(1012, this);
        openTasks = new ConcurrentHashMap<String, OpenItem>();
    }

    public synchronized static OpenManager getInstance()
    {
        if (instance == null)
        {
            instance = new OpenManager();
        }
        return instance;
    }
    
    public boolean openApp(OpenItem openItem)
    {
        boolean b = false;
        if(null == openItem)
            return b;
        // The casts below rely on getOpenType matching the concrete item class.
        switch (openItem.getOpenType())
        { 
            case OPEN_TYPE_COMMON:
                Logger.debug(TAG, ">>open OPEN_TYPE_COMMON");
                // For common items title holds the package name.
                b = AppPackageUtils.launchApp(((CommonOpenItem)openItem).title);
                break;
            case OPEN_TYPE_TASK:
                Logger.debug(TAG, ">>open OPEN_TYPE_TASK");
                TaskOpenItem item = (TaskOpenItem)openItem;
                // For task items the record's appName is the package launched; monitoring starts
                // only when launchApp reports success.
                b = AppPackageUtils.launchApp(item.record.appName);
                if(b)
                {
                    Logger.debug(TAG, ">>open 开始监控--taskId = " + item.record.finishTime);
                    AppMonitor.getInstance().startTask(item.record);
                }
                break;
            default:
                break;
         }
          return b;
    }

    @Override
    public void handleUIEvent(Message msg)
    {
        switch (msg.what)
        {
            case 1012:
              LocalAppInfo app = (LocalAppInfo)msg.obj;
                if(null != app)
                {
                    // Packages with no recorded entry are ignored.
                    OpenItem item = openTasks.get(app.packageName);
                    if(null != item)
                    openApp(item);
                }
                break;
            case 1024:
                DownloadInfo downloadInfo = (DownloadInfo)msg.obj;
                // Downloads without a source record nothing.
                if(null == downloadInfo || !downloadInfo.hasSource())
                    break;
                
                if(downloadInfo.isSilentInstall() && null != downloadInfo.installInfo)
                {
                    Logger.debug(TAG, ">>handleUIEvent 安装开始并且需要自动打开，记录打开后需要监控★");
                    TaskOpenItem openItem = new TaskOpenItem(downloadInfo.installInfo);
                    // A second 1024 for the same package replaces the earlier entry.
                    openTasks.put(downloadInfo.packageName, openItem);
                }
                else
                {
                    Logger.debug(TAG, ">>handleUIEvent 安装开始并且需要自动打开，记录打开后不需要监控");
                    CommonOpenItem openItem = new CommonOpenItem();
                    openItem.title = downloadInfo.packageName;
                    openTasks.put(openItem.title, openItem);
                }
                break;
            default:
                break;
        }
        
    }
}
