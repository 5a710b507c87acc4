/*
 * Brings up the app's modules once per process, in this order: the SDK core through FSInit, image
 * loading, network watching, the user, the p2p transfer layer, update handling, channel and
 * personal dimensions, channel templates, log forwarding and ad reporting. Order matters because
 * later steps read state that earlier ones set, such as the directories and preferences FSInit
 * prepares and the transfer layer consumes. LogTransmiter routes logger output into the transfer
 * layer's reporting. destroy tears down only a subset of these modules.
 */
package com.obrilor.video.pad;

import android.content.Context;

import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.fudid.FSAppCanonialType;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.init.FSAppInfo;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.pad.fragment.ChannelTemplateFactory;
import com.obrilor.video.pad.update.UpdateProcessor;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.PersonalDimens;
import com.obrilor.video.pad.widget.FSImageLoader;
import com.obrilor.video.report.FSAdReport;
import com.obrilor.video.user.FSUser;
import com.obrilor.video.util.FSDevice;

public class FSApadInit {
    private static final String TAG = "FSApadInit";
    /**
     * Set only after every step in init finishes, so an exception midway leaves it false and a
     * later call runs all steps again from the start.
     */
    private static boolean isInit = false;

    public static void init(Context context) {
        if (!isInit) {
            long startTM = System.currentTimeMillis();
            FSLogcat.d(TAG, "initialize modules start.");
            // 初始化SDK
            FSInit.init(context, new FSAppInfo(FSAppType.APAD, FSAppCanonialType.APAD, getVersionName(context)));
            // 初始化图片加载库
            FSImageLoader.init(context);
            // 监听网络切换
            FSNetMonitor.getInstance().init(context);
            FSUser.getInstance().init();

            // 初始化p2p, 必须在FSDirMgmt后初始化
            Transfer.TransferInitParam transferParam = new Transfer.TransferInitParam();
            // Address, MAC and version identify this device to the p2p layer.
            transferParam.ip = FSDevice.Wifi.getIPAddress(context);
            transferParam.mac = FSDevice.Wifi.getMacAddress(context);
            transferParam.version = getVersionName(context);
            transferParam.appType = 200;
            // The paths come from FSDirMgmt and the simultaneous-download limit from FSPreference,
            // both set up inside FSInit.init above.
            Transfer.getInstance().init(
                    FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.ROOT),
                    FSDirMgmt.getInstance().getPath(FSDirMgmt.MediaDir.MEDIA),
                    FSPreference.getInstance().getInt(FSPreference.PrefID.PREF_NUM_OF_DOWNLOAD_MEANWHILE),
                    context,
                    transferParam);

            UpdateProcessor.getInstance().init(context);
            FSChannelDimens.getInstance().init(context);
            PersonalDimens.getInstance().init(context);
            registerChannelTemplates();
            // From here on, messages the logger transmits go through LogTransmiter to the p2p
            // report.
            FSLogger.getInstance().addLogTransmit(LogTransmiter.getInstance());
            FSAdReport.getInstance().init(context);
            isInit = true;
            long endTM = System.currentTimeMillis();
            FSLogcat.d(TAG, "initialize modules end. time used: " + (endTM - startTM) + "ms");
        }
    }

    /**
     * Releases the image loader, network monitor and SDK core; the other modules started by init
     * are not released here.
     */
    public static void destroy() {
        FSImageLoader.onDestroy();
        FSNetMonitor.getInstance().destory();
        FSInit.destory();
    }

    private static String getVersionName(Context ctx) {
        // Returned when the package lookup throws, for example when the package name is not found.
        String versionName = "0.0.0.0";
        try {
            android.content.pm.PackageManager manager = ctx.getPackageManager();
            android.content.pm.PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
        }

        return versionName;
    }

    public static void registerChannelTemplates() {
        ChannelTemplateFactory.getInstance().registerChannelTemplates();
    }

    public static class LogTransmiter implements FSLogger.LogTransmit {
        /**
         * Created eagerly when the class loads, so every getInstance call returns the same object.
         */
        private static LogTransmiter instance = new LogTransmiter();

        public static LogTransmiter getInstance() {
            return instance;
        }

        @Override
        public void transmit(String msg) {
            // Exceptions from the transfer layer are swallowed, so forwarding a log message never
            // fails the caller.
            try {
                Transfer.getInstance().p2pReport(msg);
            } catch (Exception e) {
            }
        }
    }
}
