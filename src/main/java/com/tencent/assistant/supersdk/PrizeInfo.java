/*
 * Value holder that copies each constructor argument into the public field of the same name. It
 * has no logic and makes no checks, so null strings stay null.
 */
package com.tencent.assistant.supersdk;

/**
 * 用户完成任务后获得的奖励，通过 SDKInitCallback.onUserTaskCompleted 交给SDK调用者
 */
public class PrizeInfo {
    public String userId;
    public String mid;
    public long appId;
    public long taskId;
    public int taskGroup;
    public int taskIndex;
    public int reward;
    public int totalReward;
    public long issueNum;
    public long issueTime;
    public String moneyUnit;
    public String signature;

    /**
     * Argument order matters because several arguments share a type: appId, taskId, issueNum and
     * issueTime are longs, and taskGroup, taskIndex, reward and totalReward are ints. Swapped
     * arguments of the same type still compile.
     */
    public PrizeInfo(String userId, String mid, long appId, long taskId, int taskGroup, int taskIndex,
            int reward, int totalReward, long issueNum, long issueTime, String moneyUnit, String signature) {
        this.userId = userId;
        this.mid = mid;
        this.appId = appId;
        this.taskId = taskId;
        this.taskGroup = taskGroup;
        this.taskIndex = taskIndex;
        this.reward = reward;
        this.totalReward = totalReward;
        this.issueNum = issueNum;
        this.issueTime = issueTime;
        this.moneyUnit = moneyUnit;
        this.signature = signature;
    }
}
