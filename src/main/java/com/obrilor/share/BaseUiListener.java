/*
 * Receives the Tencent SDK's callbacks for a QQ share and only logs each outcome at debug level: a
 * cancel, a completion with its result object, or an error.
 */
package com.obrilor.share;

import com.obrilor.video.logger.FSLogcat;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class BaseUiListener implements IUiListener
{
    private static final String TAG = "BaseUiListener";

    @Override
    public void onCancel()
    {
        FSLogcat.d(TAG, "onCancel 发送取消！");
    }

    @Override
    public void onComplete(Object object)
    {
        FSLogcat.d(TAG, "onComplete 发送成功！" + object.toString());

    }

    @Override
    public void onError(UiError e)
    {
        FSLogcat.d(TAG, "onError 发送失败！" + e.toString());
    }
}
