/*
 * Reports a failed reward request to a listener; RewardPresenter.onError builds it with the error
 * code and the type id. Only request fields are passed, and the response-derived arguments are
 * zeros and an empty string.
 */
package com.tencent.assistant.reward;

import com.tencent.assistant.reward.callback.CallbackQueue;
import com.tencent.assistant.reward.callback.RewardListener;
import com.tencent.assistant.protocol.jce.SuperAppSDK.GetRewardReq;

/* package */class ReportCallback implements CallbackQueue.QueueCallback<RewardListener> {

    final RewardPresenter owner;
    final int resultCode;
    final int seqNo;
    final GetRewardReq request;

    ReportCallback(RewardPresenter owner, int resultCode, int seqNo, GetRewardReq request) {
        this.owner = owner;
        this.resultCode = resultCode;
        this.seqNo = seqNo;
        this.request = request;
    }

    @Override
    public void apply(RewardListener listener) {

        // Only -2 sets the third argument true; a -840 from an empty result list, for example,
        // sets it false.
        if (resultCode == -2) {
            listener.onReward(seqNo, resultCode, true, false, request.appId, request.taskId, request.taskGroup, 0, 0, 0, 0, 0, request.moneyUnit, "");
        } else {
            listener.onReward(seqNo, resultCode, false, false, request.appId, request.taskId, request.taskGroup, 0, 0, 0, 0, 0, request.moneyUnit, "");
        }
    }
}
