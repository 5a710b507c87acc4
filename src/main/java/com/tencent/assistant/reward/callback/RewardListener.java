package com.tencent.assistant.reward.callback;

/**
 * Result of a reward request: the request's typeid, the result code (0 ok, 1 refused, 2 error or
 * no money unit, else the protocol error), whether the server answered, whether a reward was
 * granted, the task's app id, task id and group, and what the server granted.
 */
public interface RewardListener extends ProtocolListener {
    void onReward(int typeId, int resultCode, boolean answered, boolean granted, long appId, long taskId,
            int taskGroup, int taskIndex, int reward, int totalReward, long issueNum, long issueTime,
            String moneyUnit, String signature);
}
