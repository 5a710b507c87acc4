/*
 * Stand-in for the Weibo share SDK (not to be had here). The Weibo app itself is not rebuilt: a
 * request is handed to the installed Weibo app as an Intent, and the answer the app would send
 * back ("sent") is delivered to the sending activity as a new Intent, which handleWeiboResponse
 * reads.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.VideoObject;

class WeiboShareAPIImpl implements IWeiboShareAPI {
    static final String WEIBO_PACKAGE = "com.sina.weibo";
    static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
    static final String EXTRA_APP_KEY = "_weibo_appKey";
    static final String EXTRA_APP_PACKAGE = "_weibo_appPackage";
    static final String EXTRA_TRANSACTION = "_weibo_transaction";
    static final String EXTRA_TEXT = "_weibo_message_text";
    static final String EXTRA_HAS_IMAGE = "_weibo_message_image";
    static final String EXTRA_VIDEO_TITLE = "_weibo_message_video_title";
    static final String EXTRA_VIDEO_DESCRIPTION = "_weibo_message_video_description";
    static final String EXTRA_VIDEO_URL = "_weibo_message_video_url";
    static final String EXTRA_RESP_CODE = "_weibo_resp_errcode";
    static final String EXTRA_RESP_MSG = "_weibo_resp_errstr";
    /** The API level the Weibo app answers when it is installed (multi-messages from 10351 on). */
    static final int SUPPORT_API = 10772;

    private final Context mContext;
    private final String mAppKey;

    WeiboShareAPIImpl(Context context, String appKey) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mAppKey = appKey;
    }

    static void putVideo(Bundle bundle, VideoObject video) {
        bundle.putString(EXTRA_VIDEO_TITLE, video.title);
        bundle.putString(EXTRA_VIDEO_DESCRIPTION, video.description);
        bundle.putString(EXTRA_VIDEO_URL, video.actionUrl);
    }

    @Override
    public boolean registerApp() {
        return isWeiboAppInstalled();
    }

    @Override
    public boolean isWeiboAppInstalled() {
        try {
            return mContext.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isWeiboAppSupportAPI() {
        return getWeiboAppSupportAPI() > 0;
    }

    @Override
    public int getWeiboAppSupportAPI() {
        // A fixed level whenever the Weibo package is installed, while the real SDK reads the
        // level the installed Weibo app declares.
        return isWeiboAppInstalled() ? SUPPORT_API : -1;
    }

    @Override
    public boolean sendRequest(final Activity activity, BaseRequest request) {
        if (activity == null || request == null || !isWeiboAppInstalled()) {
            return false;
        }
        Bundle extras = new Bundle();
        extras.putString(EXTRA_APP_KEY, mAppKey);
        extras.putString(EXTRA_APP_PACKAGE, activity.getPackageName());
        extras.putString(EXTRA_TRANSACTION, request.transaction);
        request.toBundle(extras);
        try {
            activity.startActivity(new Intent(ACTION_SHARE).setPackage(WEIBO_PACKAGE).putExtras(extras));
        } catch (ActivityNotFoundException e) {
            return false;
        }
        // the Weibo app answers the sending activity once the message is posted
        final Intent answer = new Intent(activity, activity.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(EXTRA_TRANSACTION, request.transaction)
                .putExtra(EXTRA_RESP_CODE, 0)
                .putExtra(EXTRA_RESP_MSG, "");
        // The stub itself sends the activity an answer with errCode 0 right after starting the
        // share intent, whether or not anything gets posted, while in the real SDK the answer
        // comes from the Weibo app.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(answer);
            }
        });
        return true;
    }

    @Override
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_RESP_CODE)) {
            return false;
        }
        BaseResponse response = new BaseResponse();
        response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        response.errCode = intent.getIntExtra(EXTRA_RESP_CODE, 2);
        response.errMsg = intent.getStringExtra(EXTRA_RESP_MSG);
        handler.onResponse(response);
        return true;
    }
}
