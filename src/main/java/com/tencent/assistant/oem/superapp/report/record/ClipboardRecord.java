/*
 * Report record of type 8 that flattens its fields into a fixed 23-column line: twelve data
 * columns, ten empty padding columns, then footer.
 */
package com.tencent.assistant.oem.superapp.report.record;

public class ClipboardRecord extends BaseRecord {
    public String key = "";
    public long startTime = 0;
    public long appId = 0;
    public String packageName = "";
    public String subtitle = "";
    public String source = "";
    public int versionCode = 0;
    public String extra = "";
    public String detail = "";
    public long apkId = 0;
    // This record writes its own flag instead of the inherited one
    public boolean enabled2 = false;
    /**
     * Has no initialiser, so it is written as 0 unless set.
     */
    public int packageFlag;
    public String footer = "";
    @Override
    public int getType() {
        return 8;
    }
    @Override
    public String toRecordString() {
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
        // Column 11, so setting the inherited enabled field has no effect on this line.
        record.append(enabled2);
        record.append(packageFlag);
        // Each padding column is written as a bare '|', which keeps footer in column 23.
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
        // With every field unset, the line is "|0|0||||0|||0|false|0|" followed by eleven bare
        // '|', ten for padding and one for the empty footer.
        return record.build();
    }
    

}
