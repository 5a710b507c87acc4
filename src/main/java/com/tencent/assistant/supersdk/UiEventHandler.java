/*
 * Turns SDK event messages into TADownloadSdkManager state changes and calls to the host's
 * SDKInitCallback. On 1026 it starts the remaining SDK components, marks the state INITED and
 * reports success. On 1027 it logs the error code, resets the state to UNINIT so initialization
 * can be retried, and reports failure. On 1028 carrying an InstallStat it passes a PrizeInfo to
 * the callback and posts a 1029 report message to the SDK dispatcher.
 */
package com.tencent.assistant.supersdk;

import android.os.Message;

import com.tencent.assistant.SdkContext;
import com.tencent.assistant.SuperAppInfo;
import com.tencent.assistant.oem.superapp.log.LogManager2;
import com.tencent.assistant.oem.superapp.event.listener.UiEventListener;
import com.tencent.assistant.oem.superapp.openitem.InstallStat;
import com.tencent.assistant.oem.superapp.openitem.ReportParams;

class UiEventHandler implements UiEventListener {
    UiEventHandler(TADownloadSdkManager manager) {
        this.manager = manager;
    }
    final TADownloadSdkManager manager;

    @Override
    public void handleUIEvent(Message msg) {
        switch (msg.what) {
        case 1026: { // 初始化成功
            // initOthers runs before setState, so the components exist by the time isInit returns
            // true and the callback hears of success.
            manager.initOthers();
            LogManager2.getInstance().log("初始化成功");
            manager.setState(TADownloadSdkManager.InitState.INITED);
            notifyInitResult(true);
        }
            break;
        case 1027: { // 初始化失败
            // A payload that is not an Integer, including null, is logged as error code 0.
            Integer err = (msg.obj instanceof Integer) ? (Integer) msg.obj
                    : new Integer(0);
            LogManager2.getInstance().log(
                    "初始化失败, 错误码：" + err.toString());
            // Returning to UNINIT lets the next initSDK call take the full initialization path
            // again.
            manager.setState(TADownloadSdkManager.InitState.UNINIT);
            notifyInitResult(false);
            break;
        }
        case 1028: { // 用户完成任务
            // Without a callback, or when the payload is not an InstallStat, the event is dropped
            // and no 1029 report is sent.
            if (manager.mInitCallback != null) {
                if (msg.obj instanceof InstallStat) {
                    notifyUserTaskCompleted((InstallStat) msg.obj);
                    // 安装完成之后同时上报（1029）
                    SdkContext.getInstance()
                            .getDispatcher()
                            .sendMessage(
                                    SdkContext.getInstance()
                                            .getDispatcher()
                                            .obtainMessage(
                                                    1029,
                                                    new ReportParams(
                                                            true,
                                                            ((InstallStat) msg.obj).sourceType,
                                                            ((InstallStat) msg.obj).endTime,
                                                            ((InstallStat) msg.obj).startTime,
                                                            ((InstallStat) msg.obj).downloadState,
                                                            ((InstallStat) msg.obj).retCode,
                                                            ((InstallStat) msg.obj).packageName)));
                }
            }
            break;
        }
        default:
            // Any other message code is logged but changes no state and calls no callback.
            LogManager2.getInstance().log("初始化返回值异常");
            break;
        }
    }

    private void notifyInitResult(boolean success) {
        if (manager.mInitCallback != null) {
            manager.mInitCallback.onInitFinished(success);
        }
    }

    // 任务完成时通知SDK调用者
    private void notifyUserTaskCompleted(InstallStat stat) {
        if (manager.mInitCallback != null) {
            // PrizeInfo combines the stored user id and mid from SuperAppInfo with the timing,
            // state, install type, network, size, duration, package and version fields of the
            // InstallStat.
            manager.mInitCallback
                    .onUserTaskCompleted(new PrizeInfo(SuperAppInfo
                            .getUserId(), SuperAppInfo.getMid(), stat.endTime,
                            stat.startTime, stat.downloadState, stat.installType,
                            stat.retCode, stat.netType, stat.size, stat.duration,
                            stat.packageName, stat.version));
        }
    }
}
