/*
 * Mutable record for one queued install; filePath is both the deduplication key and the APK
 * location.
 */
package com.tencent.assistant.oem.superapp.install2;

public class InstallRecord
{
    public long appId;
    public long taskId;
    public int status;
    public String appName;
    public String filePath;
}
