/*
 * Receives reward results from the reward presenter, logs them, and republishes each outcome as a
 * message on the SDK dispatcher. A successful local-only result becomes event 1028 carrying an
 * InstallStat; a successful non-local result and every failure become event 1029 carrying a
 * ReportParams whose first argument is the success flag. sendMessage queues these messages, so
 * receivers run later on the dispatcher's thread, not inside this callback.
 */
package com.tencent.assistant.oem.superapp.task;

import android.os.Message;

import com.tencent.assistant.oem.superapp.log.LogManager2;
import com.tencent.assistant.oem.superapp.openitem.InstallStat;
import com.tencent.assistant.oem.superapp.openitem.ReportParams;
import com.tencent.assistant.reward.callback.RewardListener;
import com.tencent.assistant.SdkContext;

/**
 * 数据上报回调
 */
 class RewardCallback implements RewardListener
{
    final RewardManager owner;

    RewardCallback(RewardManager owner)
    {
        this.owner = owner;

    }

           @Override
        public void onReward(int cmd, int reserved1, boolean isSucc, boolean localOnly, long appId, long taskId,
                                int reserved2, int reserved3, int reserved4, int reserved5, long reserved6,
                                long reserved7, String reserved8, String reserved9)
        {
            // Arguments are logged under their own labels, e.g. reserved1 as errorCode, reserved4
            // as reward and reserved9 as signature; reserved2, reserved3 and reserved8 are passed
            // on but not logged.
            String str = " onGetReward :";
            str += " succ = "+isSucc;
            str += " errorCode = "+reserved1;
            str += " localType = "+localOnly;
            str += " appId = "+appId;
            str += " taskId = "+taskId;
            str += " reward = "+reserved4;
            str += " totalReward = "+reserved5; 
            str += " issueNum = "+reserved6; 
            str += " issueTime = "+reserved7; 
            str += " signature = "+reserved9; 
            LogManager2.getInstance().log(str);    

            if (isSucc)
            {
                if (localOnly)
                {
                    // InstallStat takes all twelve values, with taskId before appId, the reverse
                    // of the ReportParams order below.
                    Message msg = SdkContext.getInstance().getDispatcher().obtainMessage(1028,
                            new InstallStat(localOnly, reserved1, taskId, appId, reserved2, reserved3, reserved4,
                                    reserved5, reserved6, reserved7, reserved8, reserved9));                                                                                                                                                      
                    SdkContext.getInstance().getDispatcher().sendMessage(msg);
                }
                else
                {
                    // ReportParams keeps only reserved1, appId, taskId, reserved2, reserved4 and
                    // reserved8; reserved3, reserved5, reserved6, reserved7 and reserved9 are not
                    // passed.
                    Message msg = SdkContext.getInstance().getDispatcher().obtainMessage(1029,
                            new ReportParams(true, reserved1, appId, taskId, reserved2, reserved4, reserved8));                                                                                                                                                    
                    SdkContext.getInstance().getDispatcher().sendMessage(msg);
                }
            }
            else
            {
                // Failures always go to 1029 with false, whatever localOnly is.
                Message msg = SdkContext.getInstance().getDispatcher().obtainMessage(1029, 
                        new ReportParams(false, reserved1, appId, taskId, reserved2, reserved4, reserved8));                                                                                                                                                    
                SdkContext.getInstance().getDispatcher().sendMessage(msg);
                
            }
        }

}
