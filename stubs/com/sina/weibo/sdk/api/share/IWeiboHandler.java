/*
 * Stand-in for the Weibo share SDK (not to be had here): receivers of the Weibo app's answers.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
