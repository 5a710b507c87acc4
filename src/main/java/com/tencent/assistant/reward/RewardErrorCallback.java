/*
 * Delivers a reward response whose ret was 2, as built by RewardPresenter.onSuccess, to one
 * listener with result code 2. It passes the request's ids, group and money unit along with the
 * response's taskIndex; the remaining numeric arguments are zeros and the last is empty.
 */
package com.tencent.assistant.reward;

import com.tencent.assistant.reward.callback.CallbackQueue;
import com.tencent.assistant.reward.callback.RewardListener;
import com.tencent.assistant.protocol.jce.SuperAppSDK.GetRewardReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.GetRewardRsp;

class RewardErrorCallback implements CallbackQueue.QueueCallback<RewardListener> {

    final RewardPresenter owner;
    final int typeId; 
    final GetRewardReq request;
    final GetRewardRsp response;

    RewardErrorCallback(RewardPresenter owner, int typeid, GetRewardReq request, GetRewardRsp response) {
        this.owner = owner;
        this.typeId = typeid;
        this.request = request;
        this.response = response;
    }

    @Override
    public void apply(RewardListener listener) {
        listener.onReward(typeId, 2, true, false, request.appId, request.taskId, request.taskGroup, response.taskIndex, 0, 0, 0, 0, request.moneyUnit, "");
        
    }
}
