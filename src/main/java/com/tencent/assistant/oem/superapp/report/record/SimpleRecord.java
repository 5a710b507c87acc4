package com.tencent.assistant.oem.superapp.report.record;

public class SimpleRecord extends BaseRecord {
    public String key;
    public long startTime;
    public long endTime;
    public int errorCode;

    @Override
    public int getType() {
        return 7;
    }

    @Override
    public String toRecordString() {
        // Written as key|startTime|endTime|errorCode| with no padding columns. A null key is written
        // as "null".
        return new RecordBuilder()
                .append(key)
                .append(startTime)
                .append(endTime)
                .append(errorCode)
                .build();
    }
}
