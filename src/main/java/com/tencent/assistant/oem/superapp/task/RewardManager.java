/*
 * Owns a RewardPresenter, registers a RewardCallback with it on construction, and passes completed
 * task records to it as reward requests, with results reported through that callback. getInstance
 * lazily creates a shared instance, but the constructor is public, so each extra instance gets its
 * own presenter and callback.
 */
package com.tencent.assistant.oem.superapp.task;

import com.tencent.assistant.oem.superapp.log.LogManager2;
import com.tencent.assistant.oem.superapp.openitem.RecordData;
import com.tencent.assistant.reward.RewardPresenter;
import com.tencent.assistant.reward.callback.RewardListener;

public class RewardManager
{
    private static RewardManager        instance    = null;

    private RewardPresenter taskDispatcher = new RewardPresenter();
    private RewardListener callback = null;


    public RewardManager()
    {
        callback = new RewardCallback(this);
        taskDispatcher.enqueueListener(callback);
    }

    public synchronized static RewardManager getInstance()
    {
        if (instance == null)
        {
            instance = new RewardManager();
        }
        return instance;
    }
    
    /**
     * Null records are ignored; the log labels differ from the fields read, e.g. finishTime is
     * logged as taskId and result as totalReward.
     */
    public void onRewardTaskComplete(RecordData taskInfo)
    {   
        if (null != taskInfo)
        {
             String str = " onRewardTaskComplete :";
             str += " taskId = "+taskInfo.finishTime;
             str += " appId = "+taskInfo.beginTime;
             str += " realPlayTime = "+taskInfo.createTime;
             str += " totalReward = "+taskInfo.result; 
             LogManager2.getInstance().log(str);
             // The presenter reports to the RewardCallback registered in the constructor.
             taskDispatcher.requestReward( taskInfo);
        }
    }

}
