package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Timing of stat reports, in ms: delay of a flush of page records, delay of the first batch, batch cycle. Fields travel under tags 0 to 2 in this order.
 */
public final class TimerConfig extends JceStruct implements Cloneable {
    public long reportIntimeCacheDelay = 0;
    public long reportBatchDelay = 0;
    public long reportBatchCycle = 0;

    public TimerConfig() {
    }

    public void writeTo(JceOutputStream os) {
        os.write(reportIntimeCacheDelay, 0);
        os.write(reportBatchDelay, 1);
        os.write(reportBatchCycle, 2);
    }

    public void readFrom(JceInputStream is) {
        reportIntimeCacheDelay = is.read(reportIntimeCacheDelay, 0, false);
        reportBatchDelay = is.read(reportBatchDelay, 1, false);
        reportBatchCycle = is.read(reportBatchCycle, 2, false);
    }

    public void display(StringBuilder sb, int level) {
        JceDisplayer ds = new JceDisplayer(sb, level);
        ds.display(reportIntimeCacheDelay, "reportIntimeCacheDelay");
        ds.display(reportBatchDelay, "reportBatchDelay");
        ds.display(reportBatchCycle, "reportBatchCycle");
    }
}
