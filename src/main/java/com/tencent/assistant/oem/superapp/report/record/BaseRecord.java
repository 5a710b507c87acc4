/*
 * Base for report records: each subclass supplies a numeric type through getType and writes its
 * fields through RecordBuilder into one line in which every column ends with '|'.
 */
package com.tencent.assistant.oem.superapp.report.record;

public abstract class BaseRecord {
    public boolean enabled = false;

    public abstract int getType();

    public abstract String toRecordString();

    /**
     * Joins values into a single record line, each one followed by '|'.
     */
    public static class RecordBuilder {
        private StringBuilder buffer = new StringBuilder();

        public RecordBuilder append(Object o) {
            // A null value is written as "null"; for example, append("a").append(3) builds "a|3|".
            buffer.append(o).append("|");
            return this;
        }
        
        public String build() {
            return buffer.toString();
        }
    }

}
