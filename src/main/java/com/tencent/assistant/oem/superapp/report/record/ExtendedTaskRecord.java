/*
 * Report record of type 9 whose line matches TaskRecord column for column, so only the type code
 * tells the two apart.
 */
package com.tencent.assistant.oem.superapp.report.record;

public class ExtendedTaskRecord extends BaseRecord {
    public String key = "";
    public String packageName = "";
    public String subtitle = "";
    public String source = "";
    /**
     * versionCode, startTime, appId and apkId have no initialisers, so unset values are written as
     * 0.
     */
    public int versionCode;
    public long startTime;
    public long appId;
    public long apkId;
    public String extra = "";
    public String detail = "";
    /**
     * Defaults to 1, while ExtraReportRecord and ReportRecord default it to 2; it is written in
     * column 12.
     */
    public int downloadType = 1;
    public String footer = "";

    @Override
    public int getType() {
        // Type 9 separates these lines from type 2 TaskRecord lines, which have identical columns.
        return 9;
    }

    @Override
    public String toRecordString() {
        // The column order is fixed. Twelve shared fields end with downloadType, then ten empty columns,
        // so footer is the 23rd column.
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
