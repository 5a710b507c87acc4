/*
 * Initializes the SDK core modules in a fixed order, because many of them take values produced by
 * earlier ones: config feeds the device id, the device id and config feed the app identity, and
 * the directory manager supplies the APK path. After all modules are created, a second pass
 * triggers config and preference updates, log and dump uploads and directory cleanup. It then
 * brings up the reporting, aggregate config and Lua parser modules. destory releases four modules
 * and flushes the logger.
 */
package com.obrilor.video.pad;

import android.content.Context;

import com.obrilor.fslua.FSLuaParser;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.apk.FSApk;
import com.obrilor.video.cache.FSCache;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.config.FSSettings;
import com.obrilor.video.cookie.FSCookie;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.exception.FSDump;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.init.FSAppInfo;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.aggregate.FSAggregateGlobalConfig;
import com.obrilor.video.report.FSDataReporter;
import com.obrilor.video.report.FSOperationReport;
import com.obrilor.video.report.FSReporter;
import com.obrilor.video.task.FSExecutor;
import com.obrilor.video.task.FSTimer;
import com.obrilor.video.upgrade.FSUpgrade;
import com.obrilor.video.util.FSDevice;

public class FSInit {

	public static void init(Context context, FSAppInfo appInfo) {

		// Must come first, because FSUdid below reads CHANNEL_ID from it.
		FSConfig.getInstance().init(context);
			// The device id arguments combine app type, channel id (0 when unset), MAC, device ID
			// and Android ID.
			FSUdid.getInstance().init(context, new FSUdid.Args(
                    appInfo.getAppType(),
                    FSConfig.getInstance().getInt(FSConfig.ConfigID.CHANNEL_ID, 0),
                    FSDevice.Wifi.getMacAddress(context),
                    FSDevice.Dev.getDeviceID(context),
                    FSDevice.OS.getAndroidID(context)));
		FSExecutor.getInstance().init();
		FSTimer.getInstance().init();
		FSPreference.getInstance().init(context);
		FSSettings.getInstance().init(context);
		// Needs FSUdid initialized above so that FSUdid.get() has a value.
		FSApp.getInstance().init(context, appInfo.getAppType().getName(), appInfo.getVersion(),
				FSUdid.getInstance().get(),
				FSConfig.getInstance().getString(FSConfig.ConfigID.CHANNEL_ID));
		FSApp.getInstance().setCanonialType(appInfo.getAppCanonialType().getName());

		FSDirMgmt.getInstance().init(context, appInfo.getAppType());
		FSLogger.getInstance().init();
		FSDump.getInstance().init(context);
		FSCache.getInstance().init(context);
		FSDas.getInstance().init(context, appInfo.getAppType().getName());
		FSLocal.getInstance().init(context);
		FSCookie.getInstance().init(null);
		// Depends on FSDirMgmt being initialized earlier, since it supplies the ad APK path.
		FSApk.getInstance().init(context, FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.AD_APK));
		FSAd.getInstance().init(context, appInfo);
        FSUpgrade.upgrade();
		FSReporter.getInstance().init();
		// These update, upload and cleanup calls come only after every module above has been
		// initialized.
		FSConfig.getInstance().update();
		FSPreference.getInstance().update();
		FSLogger.getInstance().upload();
		FSDump.getInstance().upload();
		FSDirMgmt.getInstance().clean();
		FSOperationReport.init();
		FSDataReporter.getInstance().init(context);
		FSAggregateGlobalConfig.getInstance().init(context);

		FSLuaParser.getInstance().init(context);
	}

	public static void destory() {
		FSApk.getInstance().destroy();
		FSLocal.getInstance().destroy();
		FSAd.getInstance().destroy();
		FSLogger.getInstance().flush();
	}
}
