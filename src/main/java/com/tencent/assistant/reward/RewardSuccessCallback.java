/*
 * Delivers a reward response whose ret was 0 to one listener, with code 0 and both flags true. It
 * combines the request's ids, group, money unit and totalReward with the response's taskIndex,
 * reward, issueNum, issueTime and signature, and it is the only reward callback that passes a
 * server signature.
 */
package com.tencent.assistant.reward;

import com.tencent.assistant.reward.callback.CallbackQueue;
import com.tencent.assistant.reward.callback.RewardListener;
import com.tencent.assistant.protocol.jce.SuperAppSDK.GetRewardReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.GetRewardRsp;

class RewardSuccessCallback implements CallbackQueue.QueueCallback<RewardListener> {

    final RewardPresenter owner;
    final int typeId; 
    final GetRewardReq request;
    final GetRewardRsp response;

    RewardSuccessCallback(RewardPresenter owner, int typeid, GetRewardReq request, GetRewardRsp response) {
        this.owner = owner;
        this.typeId = typeid;
        this.request = request;
        this.response = response;
    }

    @Override
    public void apply(RewardListener listener) {
        // 返回给开发者。
        listener.onReward(typeId, 0, true, true, request.appId, request.taskId, request.taskGroup,
                response.taskIndex, response.reward, request.totalReward, response.issueNum,
                response.issueTime, request.moneyUnit, response.signature);
        
    }
}
