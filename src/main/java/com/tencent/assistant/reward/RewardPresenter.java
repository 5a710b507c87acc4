/*
 * Sends reward claims built from a RecordData and turns their outcomes into callbacks for queued
 * RewardListener objects. A response goes to a success, fail or error callback according to its
 * ret field, and a failed request goes to a ReportCallback. A record that cannot be sent gets a
 * NullUnitCallback after a delay. Batch results are ignored.
 */
package com.tencent.assistant.reward;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.assistant.reward.callback.RewardListener;
import com.tencent.assistant.oem.superapp.openitem.RecordData;
import com.tencent.assistant.protocol.jce.SuperAppSDK.GetRewardReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.GetRewardRsp;
import com.tencent.assistant.protocol.request.ResponseItem;

import java.util.List;

/**
 * 奖励相关的请求处理
 */
public class RewardPresenter extends BaseTaskPresenter<RewardListener> {

    @Override
    protected void onListResponse(int typeid, List<ResponseItem> outputs) {

    }

    @Override
    protected void onListError(int typeid, int errorCode, List<ResponseItem> outputs) {

    }

    @Override
    protected void onSuccess(int typeid, JceStruct request, JceStruct response) {

        GetRewardRsp rsp = (GetRewardRsp) response;
        GetRewardReq req = (GetRewardReq) request;

        // A null request or response produces no callback, and ret values other than 0, 1 and 2
        // are dropped as well.
        if (rsp == null || req == null) {
            return;
        }

        if (rsp.ret == 0) {

            enqueue(new RewardSuccessCallback(this, typeid, req, rsp));

        } else if (rsp.ret == 1) {
            enqueue(new RewardFailCallback(this, typeid, req, rsp));
        } else if (rsp.ret == 2) {
                enqueue(new RewardErrorCallback(this, typeid, req, rsp));
        }

    }

    @Override
    protected void onError(int typeid, int errorCode, JceStruct request, JceStruct response) {
        GetRewardReq req = (GetRewardReq) request;
        if (req == null) {
            return;
        }
        // The typeid fills the seqNo slot of ReportCallback.
        enqueue(new ReportCallback(this, errorCode, typeid, req));

    }

    /**
     * 发送领取金币请求
     * @param record 任务数据
     * @return 请求的typeid，失败返回-1
     */
    public int requestReward(RecordData record) {

        if (record == null) {
            return -1;
        }

        // A claim is sent only when result is nonzero and extra is non-empty; for example, a
        // result of 0 with any extra schedules the null-unit report 500 ms later and returns -1.
        if (record.result != 0 && !TextUtils.isEmpty(record.extra)) {

            GetRewardReq req = new GetRewardReq();
            req.taskId = record.finishTime;
            req.appId = record.beginTime;
            req.taskGroup = record.progress;
            req.moneyUnit = record.extra;
            req.totalReward = record.result;

            return sendRequest(req);
        } else {
            retryLater(record);
        }

        return -1;
    }

    private void retryLater(RecordData record) {
        enqueueDelayed(new NullUnitCallback(this, record), 500);
    }

}
