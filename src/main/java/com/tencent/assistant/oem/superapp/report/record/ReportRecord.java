/*
 * Report record of type 5, the widest of these records: the twelve shared columns, then
 * elapsedTime, totalSize and apkUrls, then errorMessage and errorCode, for 28 columns.
 */
package com.tencent.assistant.oem.superapp.report.record;

public class ReportRecord extends BaseRecord {
    public String key = "";
    public String packageName = "";
    public String subtitle = "";
    public String source = "";
    public int versionCode;
    public long startTime;
    public long appId;
    public long apkId;
    public String extra = "";
    public String detail = "";
    /**
     * Defaults to 2, as in ExtraReportRecord, and is written in column 12.
     */
    public int downloadType = 2;
    public long elapsedTime;
    public long totalSize;
    public String apkUrls = "";
    /**
     * Defaults to empty, so an unset message leaves an empty column rather than "null"; errorCode
     * is written as 0 when unset.
     */
    public String errorMessage = "";
    public int errorCode;
    public String footer = "";

    @Override
    public int getType() {
        return 5;
    }
    
    @Override
    public String toRecordString() {
        // Shares the first twelve columns with the other records, then adds elapsedTime, totalSize, apkUrls,
        // errorMessage and errorCode. Ten empty columns follow, so footer is the 28th column.
        RecordBuilder record = new RecordBuilder();
        record.append(key);
        record.append(startTime);
        record.append(appId);
        record.append(packageName);
        record.append(subtitle);
        record.append(source);
        record.append(versionCode);
        record.append(extra);
        record.append(detail);
        record.append(apkId);
        // The inherited enabled flag fills column 11 and is written as true or false.
        record.append(enabled);
        record.append(downloadType);
        record.append(elapsedTime);
        record.append(totalSize);
        record.append(apkUrls);
        // The error columns come after apkUrls, so columns 1 to 15 line up with ExtraReportRecord
        // lines.
        record.append(errorMessage);
        record.append(errorCode);
        record.append("");
        record.append("");
        record.append("");
        record.append("");
        record.append("");
        record.append("");
        record.append("");
        record.append("");
        record.append("");
        record.append("");
        record.append(footer);
        return record.build();
    }

}
