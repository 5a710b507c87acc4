/*
 * Stand-in for the Alimama (Taobao) ad SDK (a third-party ad network, not to be had here): the view of a feed ad: a plain
 * empty view.
 */
package com.taobao.newxp.view.feed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class FeedViewFactory {

    public static Context context;

    public static View getFeedView(Activity activity, Feed feed) {
        return new View(activity);
    }
}
