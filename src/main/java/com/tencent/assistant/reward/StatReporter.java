package com.tencent.assistant.reward;

import com.qq.taf.jce.JceStruct;
import com.tencent.assistant.protocol.jce.SuperAppSDK.StatItem;
import com.tencent.assistant.protocol.jce.SuperAppSDK.StatReportReq;
import com.tencent.assistant.reward.callback.CallbackQueue;
import com.tencent.assistant.reward.callback.ReportCallback;

import java.util.ArrayList;

/**
 * Sends stat records (StatReport) and tells the callback, on the main thread, how each report
 * ended.
 */
public class StatReporter extends BaseTaskPresenter<ReportCallback> {

    public void setCallback(ReportCallback callback) {
        enqueueListener(callback);
    }

    /**
     * Returns the report's id; -1 when it could not be sent, which the callback also hears of
     * (with error -1).
     */
    public int report(ArrayList<StatItem> items) {
        StatReportReq req = new StatReportReq();
        req.data = items;
        int id = sendRequest(req);
        if (id == -1) {
            enqueue(new FinishCallback(-1, -1));
        }
        return id;
    }

    @Override
    protected void onSuccess(int typeid, JceStruct request, JceStruct response) {
        enqueue(new FinishCallback(typeid, 0));
    }

    @Override
    protected void onError(int typeid, int errorCode, JceStruct request, JceStruct response) {
        enqueue(new FinishCallback(typeid, errorCode));
    }

    private static class FinishCallback implements CallbackQueue.QueueCallback<ReportCallback> {
        final int reportId;
        final int errorCode;

        FinishCallback(int reportId, int errorCode) {
            this.reportId = reportId;
            this.errorCode = errorCode;
        }

        @Override
        public void apply(ReportCallback listener) {
            listener.onFinish(reportId, errorCode);
        }
    }
}
