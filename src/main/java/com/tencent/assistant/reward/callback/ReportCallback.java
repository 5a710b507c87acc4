package com.tencent.assistant.reward.callback;

/**
 * Result of a stat report: its id (as StatReporter.report returned it) and 0 or the error code.
 */
public interface ReportCallback extends ProtocolListener {
    void onFinish(int reportId, int errorCode);
}
