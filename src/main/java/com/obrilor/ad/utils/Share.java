/*
 * Sends a web link to one of four share targets (WeChat chat or timeline, QQ, QQ Zone, Sina
 * Weibo), each through its own SDK entry point. Every public method works alone and needs only an
 * Activity, an app key and the text to share. Empty or null text is replaced by a default string
 * resource through verifyText before it reaches any SDK. WeChat and Weibo first check that the
 * client app is installed and show a Toast instead of sharing when it is not.
 */
package com.obrilor.ad.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrilor.ad.R;
import com.obrilor.share.FSShare;
import com.obrilor.share.ShareConstants;
import com.obrilor.share.ui.WeiBoShareAcitivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class Share {

    /**
     * 微信分享功能.
     * @param activity 所设置Window的母亲Activity.
     * @param appkey
     * @param webpageUrl 分享url.
     * @param title 标题.
     * @param description 描述信息.
     * @param isFriend 是否是好友圈.
     */
    public static void shareWeChat(Activity activity, String appkey, String webpageUrl,
            String title, String description, boolean isFriend) {
        // The API object is built from the application context so it does not hold the Activity,
        // and the install check must come before registerApp so nothing is registered when the
        // share is abandoned.
        IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appkey);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, R.string.error_uninstalled_wechat, Toast.LENGTH_SHORT).show();
            return;
        }
        
        api.registerApp(appkey);
        
        WXWebpageObject webpage = new WXWebpageObject();
        // A null or empty URL becomes the default share text rather than being sent empty.
        webpage.webpageUrl = verifyText(activity, webpageUrl);
        
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = verifyText(activity, title);
        msg.description = "";
        
        // The transaction tag is "webpage" followed by the current time in milliseconds, which
        // keeps tags from calls made in different milliseconds distinct.
        String transaction = "webpage" + System.currentTimeMillis();
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transaction;
        req.message = msg;
        // isFriend true posts to the timeline scene; false sends to a single chat session.
        req.scene = isFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
    
    /**
     * QQ分享.
     * @param activity 所设置Window的母亲Activity.
     * @param appkey
     * @param targetUrl 分享url.
     * @param title 标题.
     * @param summary 描述信息.
     */
    public static void shareQQ(Activity activity, String appkey, String targetUrl,
            String title, String summary) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", verifyText(activity, title));
        params.putString("summary", verifyText(activity, summary));
        params.putString("targetUrl", verifyText(activity, targetUrl));
        params.putString("imageUrl", "");
        params.putString("appName", "");
        // A new Tencent instance is created on every call, and the null listener means no share
        // result is reported back to this code.
        Tencent tencent = Tencent.createInstance(appkey, activity.getApplicationContext());
        tencent.shareToQQ(activity, params, null);
    }
    
    /**
     * QQ空间分享.
     * @param activity 所设置Window的母亲Activity.
     * @param appkey
     * @param targetUrl 分享url.
     * @param title 标题.
     * @param summary 描述信息.
     */
    public static void shareZone(Activity activity, String appkey, String targetUrl,
            String title, String summary) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", verifyText(activity, title));
        params.putString("summary", verifyText(activity, summary));
        params.putString("targetUrl", verifyText(activity, targetUrl));
        params.putString("imageUrl", "");
        params.putString("appName", "");
        // The only difference from shareQQ's bundle is this extra cflag entry; both go through the
        // same shareToQQ call.
        params.putInt("cflag", 1);
        Tencent tencent = Tencent.createInstance(appkey, activity.getApplicationContext());
        tencent.shareToQQ(activity, params, null);
    }
    
    /**
     * 新浪微博分享
     * @param activity 所设置Window的母亲Activity.
     * @param appkey
     * @param url 分享url.
     * @param title 标题.
     * @param content 描述信息.
     */
    public static void shareSina(Activity activity, String appkey, String url,
            String title, String content) {
        FSShare share = FSShare.getInstance();
        // init must run before getWeiBoAPI so the install check below uses an initialised
        // instance.
        share.init(activity, ShareConstants.ShareAppType.APHONE);
        if (!share.getWeiBoAPI().isWeiboAppInstalled()) {
            Toast.makeText(activity, R.string.error_uninstalled_sina, Toast.LENGTH_LONG).show();
            return;
        }
        
        // The post text is the title, then a newline and the content when content is not empty,
        // e.g. title "A" with content "B" gives "A\nB", and a null title with no content gives
        // just the default string.
        StringBuffer sb = new StringBuffer(verifyText(activity, title));
        if (!TextUtils.isEmpty(content)) {
            sb.append('\n');
            sb.append(content);
        }
        // content is passed a second time unchanged, so it may be null or empty here even though
        // the combined text is not.
        WeiBoShareAcitivity.startActivity(activity, url, sb.toString(), content);
    }
    
    /**
     * 文本为空时返回默认的分享文字.
     */
    private static String verifyText(Activity activity, String text) {
        // TextUtils.isEmpty is true for both null and "", so either one yields the default share
        // string.
        return TextUtils.isEmpty(text) ? activity.getString(R.string.share_from_obrilor) : text;
    }
}
