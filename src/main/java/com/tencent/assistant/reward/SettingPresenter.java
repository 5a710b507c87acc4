/*
 * Fetches type 1 settings from the server and stores them through ConfigStore. A single lazily
 * created instance serves callers; requestSettings sends the request, and onSuccess, reached
 * through the base handler, saves each returned item.
 */
package com.tencent.assistant.reward;

import com.qq.taf.jce.JceStruct;
import com.tencent.assistant.ConfigStore;
import com.tencent.assistant.oem.superapp.utils.ListUtils;
import com.tencent.assistant.protocol.jce.SuperAppSDK.GetSettingReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.GetSettingRsp;
import com.tencent.assistant.protocol.jce.SuperAppSDK.SettingItem;

import java.util.ArrayList;

public class SettingPresenter extends BaseRequestHandler {

    private static SettingPresenter instance = null;

    private SettingPresenter() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SettingPresenter getInstance() {
        if (instance == null) {
            instance = new SettingPresenter();
        }
        return instance;
    }

    public void requestSettings() {
        // 同步终端配置
        GetSettingReq reqSetting = new GetSettingReq();

        reqSetting.typeList = new ArrayList<Integer>();
        // Type 1 is the only type requested and the only type onSuccess saves.
        reqSetting.typeList.add(1);

        sendRequest(reqSetting);
    }

    @Override
    protected void onSuccess(int typeid, JceStruct request, JceStruct response) {
        super.onSuccess(typeid, request, response);

        GetSettingRsp rsp = (GetSettingRsp) response;
        // A nonzero ret or an empty list leaves the stored config unchanged; type 1 items are
        // saved in list order, so when there are several, the last one is saved last.
        if (rsp.ret == 0 ){
            ArrayList<SettingItem> settingList = rsp.settingList;

            if (!ListUtils.isEmpty(settingList)) {
                for (SettingItem itemSetting : settingList) {
                    switch (itemSetting.type) {
                        case 1:
                            ConfigStore.getInstance().saveCenterConfig(itemSetting.configuration);
                            break;
                    }
                }
            }
        }
        
    }

    @Override
    protected void onError(int typeid, int errorCode, JceStruct request, JceStruct response) {
        super.onError(typeid, errorCode, request, response);
    }

}
