package com.tencent.assistant.oem.superapp.report.record;

public class ExtendedTaskRecord extends BaseRecord {
    public String key = "";
    public String title = "";
    public String subtitle = "";
    public String source = "";
    public int status;
    public long startTime;
    public long endTime;
    public long duration;
    public String extra = "";
    public String detail = "";
    public int level = 1;
    public String footer = "";

    @Override
    public int getType() {
        return 9;
    }

    @Override
    public String toRecordString() {
        // The column order is fixed. Twelve shared fields end with level, then ten empty columns,
        // so footer is the 23rd column.
        RecordBuilder record = new RecordBuilder();
        record.append(key);
        record.append(startTime);
        record.append(endTime);
        record.append(title);
        record.append(subtitle);
        record.append(source);
        record.append(status);
        record.append(extra);
        record.append(detail);
        record.append(duration);
        record.append(enabled);
        record.append(level);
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
