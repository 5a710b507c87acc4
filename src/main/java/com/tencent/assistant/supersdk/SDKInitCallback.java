/*
 * Callback the SDK host implements to receive the initialization result and each user task
 * completion.
 */
package com.tencent.assistant.supersdk;

/**
 *
 *       初始化结果返回的callback需要SDK调用者自己实现初始化结果的响应
 */
public interface SDKInitCallback {
    void onInitFinished(boolean success); // 初始化结束

    void onUserTaskCompleted(PrizeInfo prize); // 用户完成任务
}
