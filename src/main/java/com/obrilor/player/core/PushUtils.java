/*
 * Stateless helpers for the push code: reading the app's version name, starting the push service
 * through ServiceManager, telling whether a launcher is in front, and reporting a push click. The
 * version lookup, home screen check and click report catch their exceptions, log them and return
 * an empty or false result, or return silently, instead of throwing.
 */
package com.obrilor.player.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.entity.FSPushEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.report.FSReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the push service: versions, restarting, the home screen check and the click report.
 */
public class PushUtils {

    private static final String TAG = "PushUtils";

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            FSLogcat.e(TAG, "getVersionName", e);
            // An empty string stands for an unknown version.
            return "";
        }
    }

    public static void restartPushService(Context context, int appType) {
        ServiceManager.getInstance(context).startService(appType);
    }

    /**
     * The packages of the installed launchers.
     */
    public static List<String> getHomeAppPackName(Context context) {
        // One entry per resolved home activity, so a package with several home activities is
        // listed more than once.
        List<String> names = new ArrayList<String>();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : infos) {
            names.add(info.activityInfo.packageName);
        }
        return names;
    }

    /**
     * Whether the task on top belongs to one of the given launchers.
     */
    @SuppressWarnings("deprecation")
    public static boolean isHomeScreen(Context context, List<String> homePackNames) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the top task is read; an empty list, a task with no top activity, or any
            // exception gives false.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
                return homePackNames.contains(tasks.get(0).topActivity.getPackageName());
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "isHomeScreen", e);
        }
        return false;
    }

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * Reports that the user opened a push: its message id, how it was shown (1 notification, 2
     * desktop tip, 3 other) and what it opens (2 media, 1 video, 5 other).
     */
    public static void reportPushClick(Context context, FSPushEntity pushEntity) {
        try {
            FSPushEntity.Attr attr = pushEntity.getAttr();
            // Stays "0" when sf is none of "0", "1" or "2". Example: sf "0", the case
            // NotificationProvider shows in the desktop window, reports messagetype "2".
            String messagetype = "0";
            if ("0".equals(attr.getSf())) {
                messagetype = "2";
            } else if ("1".equals(attr.getSf())) {
                messagetype = "1";
            } else if ("2".equals(attr.getSf())) {
                messagetype = "3";
            }
            // Types "ugc" and "news" report 1 like "video"; any other type, null included, reports
            // 5.
            String videotype = "5";
            if ("media".equals(attr.getT())) {
                videotype = "2";
            } else if ("video".equals(attr.getT()) || "ugc".equals(attr.getT()) || "news".equals(attr.getT())) {
                videotype = "1";
            }
            // A null attr or any failure while building or sending the report is caught and only
            // logged.
            FSReporter.getInstance().report(FSReporter.Type.PUSHCLICK, FSHttpParams.newParams()
                    .put("messagetype", messagetype)
                    .put("messageid", attr.getMsgid())
                    .put("videotype", videotype));
        } catch (Exception e) {
            FSLogcat.e(TAG, "reportPushClick", e);
        }
    }
}
