/*
 * Reports a reward claim that was never sent; requestReward builds it when the record has a zero
 * result or an empty extra.
 */
package com.tencent.assistant.reward;

import com.tencent.assistant.reward.callback.CallbackQueue;
import com.tencent.assistant.reward.callback.RewardListener;
import com.tencent.assistant.oem.superapp.log.LogManager2;
import com.tencent.assistant.oem.superapp.openitem.RecordData;

class NullUnitCallback implements CallbackQueue.QueueCallback<RewardListener> {

    final RewardPresenter owner;
    final RecordData taskRecord; 

    NullUnitCallback(RewardPresenter owner, RecordData taskRecord) {
        this.owner = owner;
        this.taskRecord = taskRecord;
    }

    @Override
    public void apply(RewardListener listener) {
        LogManager2.getInstance().log("on MoneyUnit null");
        // Uses -1 as id because no request exists, and code 2; beginTime and finishTime fill the
        // slots where the other callbacks pass appId and taskId.
        listener.onReward(-1, 2, true, false, taskRecord.beginTime,
                taskRecord.finishTime, taskRecord.progress, taskRecord.source, 0, 0, 0, 0,
                taskRecord.extra, "");
    }
}
