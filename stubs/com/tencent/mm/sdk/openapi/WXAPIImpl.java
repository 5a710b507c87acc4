/*
 * Stand-in for the WeChat open SDK (not to be had here). The WeChat app is not rebuilt: a request
 * is handed to the installed WeChat app as an Intent carrying the request; a sign-in request is
 * answered at once, as WeChat does, by starting the asking app's <package>.wxapi.WXEntryActivity
 * with a one-time code and an openid made from the app id and the package (the same account each
 * time). handleIntent reads such an answer.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

class WXAPIImpl implements IWXAPI {
    static final String WEIXIN_PACKAGE = "com.tencent.mm";
    static final String ACTION_REQUEST = "com.tencent.mm.sdk.action.REQUEST";
    /** The API level the WeChat app answers when it is installed (Moments from 0x21020001 on). */
    static final int SUPPORT_API = 0x22000001;

    private final Context mContext;
    private final String mAppId;

    WXAPIImpl(Context context, String appId) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mAppId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        return isWXAppInstalled();
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            return mContext.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int getWXAppSupportAPI() {
        return isWXAppInstalled() ? SUPPORT_API : 0;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !req.checkArgs() || !isWXAppInstalled()) {
            return false;
        }
        Bundle extras = new Bundle();
        req.toBundle(extras);
        extras.putString("_wxapi_appid", mAppId);
        extras.putString("_wxapi_package", mContext.getPackageName());
        try {
            mContext.startActivity(new Intent(ACTION_REQUEST).setPackage(WEIXIN_PACKAGE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(extras));
        } catch (ActivityNotFoundException e) {
            return false;
        }
        if (req instanceof SendAuth.Req) {
            answerAuth((SendAuth.Req) req);
        }
        return true;
    }

    private void answerAuth(SendAuth.Req req) {
        String pkg = mContext.getPackageName();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.transaction = req.transaction;
        resp.state = req.state;
        resp.code = UUID.randomUUID().toString().replace("-", "");
        resp.openId = "o" + UUID.nameUUIDFromBytes((mAppId + "/" + pkg).getBytes()).toString().replace("-", "");
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        final Intent answer = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(bundle);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    mContext.startActivity(answer);
                } catch (ActivityNotFoundException e) {
                    // an app without the entry activity gets no answer, as with WeChat
                }
            }
        });
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra("_wxapi_baseresp_errcode")) {
            return false;
        }
        Bundle bundle = intent.getExtras();
        if (bundle.getInt("_wxapi_command_type") == SendAuth.TYPE) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.fromBundle(bundle);
            handler.onResp(resp);
            return true;
        }
        return false;
    }
}
