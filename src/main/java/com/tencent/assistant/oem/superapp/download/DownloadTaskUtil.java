/*
 * Static helpers that build the default file name and task key for a DownloadInfo. buildApkName
 * names only type-2 tasks, as package name, app name and current millis with no separators plus
 * ".apk", e.g. "com.x", "Foo" and 123 give "com.xFoo123.apk". Other types and null input give
 * null. getApkIdString returns the apkId as text only when it is positive, and otherwise null.
 */
package com.tencent.assistant.oem.superapp.download;

public class DownloadTaskUtil {

    public static final String DEFAULT_NAME = null;

    public static String buildApkName(DownloadInfo taskInfo) {
        String fileName = null;

        if (taskInfo == null) {
            return fileName;
        }

        switch (taskInfo.type) {
            case 2:
                fileName = taskInfo.packageName + taskInfo.appName + System.currentTimeMillis() + ".apk";
                break;
            default:
                break;
        }

        return fileName;
    }

    public static String getApkIdString(DownloadInfo taskInfo) {
        String result = null;
        result = taskInfo != null && taskInfo.apkId > 0 ? String.valueOf(taskInfo.apkId) : result;
        return result;
    }
}
