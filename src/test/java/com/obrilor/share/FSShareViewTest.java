/*
 * Exercises the share grid built by FSShareView from the FSShare singleton's settings and
 * ShareParam. click performs an item click, idles the main looper and returns the newest started
 * Intent. With no platform app installed, a click only shows a toast. After packages are
 * registered in the shadow PackageManager, each entry is checked for target package and extras.
 * Weibo goes through WeiBoShareAcitivity, whose two started Intents are read newest first and
 * whose answer is fed back through newIntent.
 */
package com.obrilor.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.obrilor.share.ui.FSShareView;
import com.obrilor.share.ui.WeiBoShareAcitivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing a media from the share grid: each platform entry hands the media to its platform app
 * (the SDK stand-ins pass it on as an Intent to that app), and a missing app is told.
 */
@RunWith(RobolectricTestRunner.class)
public class FSShareViewTest {

    /**
     * Grid positions of the five entries the adapter is asserted to hold.
     */
    private static final int WEIBO = 0, WEIXIN_CIRCLE = 1, WEIXIN = 2, QQ = 3, QZONE = 4;

    /**
     * Registers a bare PackageInfo with the shadow PackageManager, so a lookup of that package
     * name finds it as installed.
     */
    private static void install(Activity activity, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private static Intent click(FSShareView view, ShadowApplication app, int position) {
        // AdapterView.performItemClick with a null view and position used as id, which runs the
        // grid's item click listener.
        view.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's getNextStartedActivity consumes the most recently started Intent, or
        // returns null when nothing was started.
        return app.getNextStartedActivity();
    }

    @Test
    public void eachPlatformEntryHandsTheMediaToItsApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowApplication app = shadowOf(activity.getApplication());
        FSShare share = FSShare.getInstance();
        share.init(activity, ShareConstants.ShareAppType.APHONE);
        share.setShareViewPlace(FSShareView.ShareViewPlaceType.MEDIA_INNER);
        // Title and subtitle are joined as is. The leading space of " Episode 3" is why the
        // asserted title reads "Mountain River Episode 3".
        share.initShareData(new ShareParam("Mountain River", " Episode 3", "A family over forty years",
                "http://m.video.example/media/1024", "http://img.videoapp.example/1024.png"));
        FSShareView view = new FSShareView(activity);
        assertEquals(5, view.getAdapter().getCount());

        // no platform app installed: nothing is sent, the user is told
        assertNull(click(view, app, WEIXIN));
        assertEquals(activity.getString(R.string.share_not_install_app), ShadowToast.getTextOfLatestToast());
        assertNull(click(view, app, QQ));

        install(activity, "com.tencent.mm");
        install(activity, "com.tencent.mobileqq");
        install(activity, "com.sina.weibo");

        share.updateBitmap(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        Intent weixin = click(view, app, WEIXIN);
        assertEquals("com.tencent.mm", weixin.getPackage());
        assertEquals("Mountain River Episode 3", weixin.getStringExtra("_wxobject_title"));
        assertEquals("http://m.video.example/media/1024", weixin.getStringExtra("_wxvideoobject_videoUrl"));
        // The request scene separates the two WeChat entries: 0 for the chat entry here, 1 for the
        // circle entry below.
        assertEquals(0, weixin.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        share.updateBitmap(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        Intent circle = click(view, app, WEIXIN_CIRCLE);
        assertEquals(1, circle.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        Intent qq = click(view, app, QQ);
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        assertEquals("qq", qq.getStringExtra("share_target"));
        assertEquals("Mountain River Episode 3", qq.getStringExtra("title"));
        assertEquals("http://m.video.example/media/1024", qq.getStringExtra("targetUrl"));
        Intent qzone = click(view, app, QZONE);
        assertEquals("qzone", qzone.getStringExtra("share_target"));
        // QZone receives the ShareParam image URL as the first element of a string list extra.
        assertEquals("http://img.videoapp.example/1024.png", qzone.getStringArrayListExtra("imageUrl").get(0));

        // Weibo: its own screen sends the post to the Weibo app and shows the app's answer
        Intent weiboScreen = click(view, app, WEIBO);
        // The Weibo entry opens the module's own WeiBoShareAcitivity rather than the Weibo app
        // directly.
        assertEquals(WeiBoShareAcitivity.class.getName(), weiboScreen.getComponent().getClassName());
        ActivityController<WeiBoShareAcitivity> controller =
                Robolectric.buildActivity(WeiBoShareAcitivity.class, weiboScreen).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // the most recent first: the Weibo app's answer, then the post handed to it
        Intent answer = app.getNextStartedActivity();
        Intent post = app.getNextStartedActivity();
        assertEquals("com.sina.weibo", post.getPackage());
        assertTrue(post.getStringExtra("_weibo_message_text").contains("Mountain River"));
        assertEquals("http://m.video.example/media/1024", post.getStringExtra("_weibo_message_video_url"));
        // Delivering the answer through newIntent acts as the Weibo app's reply, after which the
        // screen shows the success toast and finishes.
        controller.newIntent(answer);
        assertEquals(activity.getString(R.string.weibosdk_toast_share_success), ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }
}
