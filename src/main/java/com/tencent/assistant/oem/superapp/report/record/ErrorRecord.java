/*
 * Report record of type 6 for errors that flattens its fields into a fixed 25-column line:
 * fourteen data columns, ten empty padding columns, then footer.
 */
package com.tencent.assistant.oem.superapp.report.record;

public class ErrorRecord extends BaseRecord {
    public String key = "";
    public String title = "";
    public String subtitle = "";
    public String source = "";
    public int status;
    public long startTime;
    public long endTime;
    /**
     * Written exactly as set; it is not computed from startTime and endTime here.
     */
    public long duration;
    public String extra = "";
    public String detail = "";
    public int level;
    /**
     * Has no initialiser, so an unset message is written as "null", unlike the string fields that
     * default to empty.
     */
    public String message;
    public int code;
    public String footer = "";

    @Override
    public int getType() {
        return 6;
    }
    
    @Override
    public String toRecordString() {
        RecordBuilder record = new RecordBuilder();
        record.append(key);
        // Column order differs from declaration order: both times come right after key and before
        // title.
        record.append(startTime);
        record.append(endTime);
        record.append(title);
        record.append(subtitle);
        record.append(source);
        record.append(status);
        record.append(extra);
        record.append(detail);
        record.append(duration);
        // The inherited enabled flag fills column 11 and is written as true or false.
        record.append(enabled);
        record.append(level);
        record.append(message);
        record.append(code);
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
