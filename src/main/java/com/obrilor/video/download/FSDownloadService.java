/*
 * Android service that owns one FSDownloadImpl, configures it from stored preferences and hands it
 * to clients through onBind. onCreate registers the three task DAOs, then sets mobile-data
 * permission, the concurrency limit and notification visibility, and only then calls init, which
 * loads saved tasks through those DAOs. One receiver then listens for three setting broadcasts and
 * updates the same values while the service runs. onDestroy stops the download object and
 * unregisters the receiver.
 */
package com.obrilor.video.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.download.tasks.AggregateDownloadDao;
import com.obrilor.video.download.tasks.AggregateDownloadTask;
import com.obrilor.video.download.tasks.P2pDownloadDao;
import com.obrilor.video.download.tasks.P2pDownloadTask;
import com.obrilor.video.download.tasks.VideoDownloadDao;
import com.obrilor.video.download.tasks.VideoDownloadTask;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.logger.FSLogcat;

public class FSDownloadService extends Service
{
    /**
     * Broadcast actions and extra keys for live setting changes; senders must use these exact
     * strings.
     */
    public static final String PREF_NUM_OF_DOWNLOAD_MEANWHILE_ACTION = "com.obrilor.video.numOfDownoadMeanwhile";
    public static final String PREF_SHOW_NOTIFICATION_ACTION = "com.obrilor.video.showNotification";

    public static final String ONLY_DOWNLOAD_ON_WIFI_ACTION = "com.obrilor.video.DOWNLOADONLYWIFI";

    public static final String IS_DOWNLOAD_ONLY_WIFI = "isDownloadOnlyWifi";
    public static final String NUM_OF_DOWNLOAD_MEANWHILE = "numOfDownoadMeanwhile";
    public static final String IF_SHOW_NOTIFICATION = "ifShowNotification";

    public static final String DTAG = "FSDownload";

    /**
     * The FSDownloadImpl created in onCreate. It is null after onDestroy, and the receiver checks
     * for that.
     */
    FSDownload mBinder;

    @Override
    public void onCreate()
    {
        super.onCreate();
        FSLogcat.d(DTAG, "[FSDownloadService onCreate]");

        mBinder = new FSDownloadImpl();
        // The DAOs must exist before init, which reads saved tasks through them.
        regiseterDaos(mBinder);

        // The preference stores Wi-Fi-only, so it is inverted here. init has not run yet, so this
        // call only records the flag.
        mBinder.setAllow3GDownload(!FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_DOWNLOAD_ONLY_UNDER_WIFI));

        // Stays 3 when the app is neither type or the stored value does not parse. The phone app
        // stores the count as a string and the pad app as an int.
        String numOfDownloadMeanWhile = "3";

        if (FSApp.getInstance().getType().equals(FSAppType.APHONE.getName()))
        {
            numOfDownloadMeanWhile = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_NUM_OF_DOWNLOAD_MEANWHILE);
        }
        else if (FSApp.getInstance().getType().equals(FSAppType.APAD.getName()))
        {
            numOfDownloadMeanWhile = FSPreference.getInstance().getInt(FSPreference.PrefID.PREF_NUM_OF_DOWNLOAD_MEANWHILE) + "";
        }

        int temp = 3;
        try
        {
            temp = Integer.valueOf(numOfDownloadMeanWhile);
        }
        catch (Exception e)
        {
        }
        // Static limit that schedule reads on each call.
        DownloadConstants.MAX_RUNNING_TASK_COUNT = temp;

        if (FSApp.getInstance().getType().equals(FSAppType.APHONE.getName()))
        {
            DownloadConstants.IF_SHOW_NOTIFICATION = getSharedPreferences("fs_pref_push_aphone", 0).getBoolean("receive_push_message_aphone", true);
        }
        else if (FSApp.getInstance().getType().equals(FSAppType.APAD.getName()))
        {
            DownloadConstants.IF_SHOW_NOTIFICATION = getSharedPreferences("fs_pref_push_apad", 0).getBoolean("receive_push_message_apad", true);
        }

        mBinder.init(getApplicationContext());

        // One receiver object is registered once for each action, and the single
        // unregisterReceiver in onDestroy removes all three registrations.
        registerConfigReceiver(ONLY_DOWNLOAD_ON_WIFI_ACTION);
        registerConfigReceiver(PREF_NUM_OF_DOWNLOAD_MEANWHILE_ACTION);
        registerConfigReceiver(PREF_SHOW_NOTIFICATION_ACTION);

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        FSLogcat.d(DTAG, "[FSDownloadService onDestroy]");

        mBinder.destroy();
        mBinder = null;

        unregisterReceiver(mDownloadConfigBroadcastReceiver);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        FSLogcat.d(DTAG, "[FSDownloadService onBind]");
        // FSDownloadImpl extends Binder, so this cast hands clients the same in-process object.
        return (IBinder) mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        FSLogcat.d(DTAG, "[FSDownloadService onStartCommand]");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A new limit takes effect at the next schedule call, within one tick. An intent without
     * extras leaves every setting unchanged.
     */
    private BroadcastReceiver mDownloadConfigBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();

            if (action.equals(ONLY_DOWNLOAD_ON_WIFI_ACTION))
            {
                if (bundle != null && mBinder != null)
                {
                    mBinder.setAllow3GDownload(!bundle.getBoolean(IS_DOWNLOAD_ONLY_WIFI, false));
                }
            }
            else if (action.equals(PREF_NUM_OF_DOWNLOAD_MEANWHILE_ACTION))
            {
                if (bundle != null)
                {
                    // Defaults to 3 when the extra is absent.
                    int numOfDownloadMeanwhile = bundle.getInt(NUM_OF_DOWNLOAD_MEANWHILE, 3);

                    if (mBinder != null)
                    {
                        DownloadConstants.MAX_RUNNING_TASK_COUNT = numOfDownloadMeanwhile;
                    }
                }
            }
            else if (action.equals(PREF_SHOW_NOTIFICATION_ACTION))
            {
                if (bundle != null && mBinder != null)
                {
                    DownloadConstants.IF_SHOW_NOTIFICATION = bundle.getBoolean(IF_SHOW_NOTIFICATION, true);
                }
            }
        }
    };

    private void registerConfigReceiver(String action)
    {
        IntentFilter filter = new IntentFilter(action);
        // From Android 13 the receiver is registered as not exported, so broadcasts from other
        // apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(mDownloadConfigBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(mDownloadConfigBroadcastReceiver, filter);
        }
    }

    /**
     * Each task class gets its own DAO, and the manager looks DAOs up by class.
     */
    public void regiseterDaos(FSDownload binder)
    {
        FSLogcat.d(DTAG, "[FSDownloadService regiseterDaos]");
        binder.registerDao(P2pDownloadTask.class, new P2pDownloadDao());
        binder.registerDao(VideoDownloadTask.class, new VideoDownloadDao());
        binder.registerDao(AggregateDownloadTask.class, new AggregateDownloadDao());
    }

}
