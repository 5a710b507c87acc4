/*
 * Stand-in for the WeChat open SDK (not to be had here): a request sent to the WeChat app.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();

    /** Writes the request into the extras handed to the WeChat app. */
    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putString("_wxapi_basereq_transaction", transaction);
    }

    public boolean checkArgs() {
        return true;
    }
}
