package com.tencent.assistant.reward;

import android.os.Message;

import com.qq.taf.jce.JceStruct;
import com.tencent.assistant.SdkContext;
import com.tencent.assistant.SuperAppInfo;
import com.tencent.assistant.oem.superapp.event.UiEventHandler;
import com.tencent.assistant.oem.superapp.log.LogManager2;
import com.tencent.assistant.oem.superapp.utils.HexDigestUtils;
import com.tencent.assistant.protocol.jce.SuperAppSDK.AuthFileItem;
import com.tencent.assistant.protocol.jce.SuperAppSDK.InitializeReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.InitializeRsp;
import com.tencent.assistant.util.MainThreadHandler;

import java.util.ArrayList;
import java.util.Random;

/**
 * Registers the host with the SDK server (Initialize): its key, a signature made with its secret,
 * and the scenes it shows. On success the server's scene pages become the SDK's messages (the
 * pages showSDKView opens, also the hosts the page bridge trusts) and event 1026 is sent;
 * otherwise 1027 carries the error code.
 */
public class RewardInitializer extends BaseRequestHandler {

    public void start() {
        InitializeReq req = new InitializeReq();
        req.certData = new byte[0];
        req.randNum = new Random().nextInt(Integer.MAX_VALUE);
        req.keyFileList = new ArrayList<AuthFileItem>();
        req.sceneIds = new ArrayList<Integer>(SuperAppInfo.getIds());
        req.signature = sign(SuperAppInfo.getAppKey(), req.randNum);
        req.ST = new byte[0];
        if (sendRequest(req) == -1) {
            post(1027, -1);
        }
    }

    /** Starts again after delayMs (at once for 0). */
    public void reset(int delayMs) {
        MainThreadHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                start();
            }
        }, Math.max(0, delayMs));
    }

    /** SHA1 hex of "appKey&random=<n>&appSecret=<secret>". */
    static String sign(String appKey, int random) {
        return HexDigestUtils.digestHex("SHA1", appKey + "&random=" + random + "&appSecret="
                + SuperAppInfo.getAppSecret());
    }

    @Override
    protected void onSuccess(int typeid, JceStruct request, JceStruct response) {
        InitializeRsp rsp = (InitializeRsp) response;
        if (rsp.ret == 0) {
            SdkContext.getInstance().setMessages(rsp.mpUrls);
            post(1026, null);
        } else {
            LogManager2.getInstance().log("Initialize ret = " + rsp.ret);
            post(1027, rsp.ret);
        }
    }

    @Override
    protected void onError(int typeid, int errorCode, JceStruct request, JceStruct response) {
        post(1027, errorCode);
    }

    private void post(int event, Object obj) {
        UiEventHandler dispatcher = SdkContext.getInstance().getDispatcher();
        Message msg = dispatcher.obtainMessage(event, obj);
        dispatcher.sendMessage(msg);
    }
}
