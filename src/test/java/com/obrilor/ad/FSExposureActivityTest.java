/*
 * Robolectric tests for the ad landing screen. Each test calls FSExposureActivity.start from a
 * plain host activity, takes the intent that call produced from the host's shadow, and builds the
 * screen from that intent. The tests check that a WEBVIEW ad loads its page with a Referer header
 * and can open and close its share bar. They also check that a download no installed app can open
 * leaves the screen running. Finally, they check that an APK open type makes the screen finish
 * during onCreate.
 */
package com.obrilor.ad;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.obrilor.video.entity.FSAdEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSExposureActivityTest {

    @Test
    public void theLandingScreenLoadsTheAdPageWithItsShareBar() {
        String url = "http://pub.videoapp.example/landing/ops1.html";
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        FSExposureActivity.start(host, FSAdEntity.OpenType.WEBVIEW, "休息时的零食", url);
        // start is expected to launch through the host, so the intent is read from the host's
        // shadow rather than built here.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(FSExposureActivity.class.getName(), intent.getComponent().getClassName());

        FSExposureActivity activity = Robolectric.buildActivity(FSExposureActivity.class, intent).setup().get();

        WebView web = (WebView) activity.findViewById(R.id.adweb_webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The page request must carry a fixed Referer header set to the site root, not just the
        // URL.
        assertEquals("http://www.video-site.example/", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        activity.findViewById(R.id.adweb_share).performClick();
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.adweb_sharebar).getVisibility());
        activity.findViewById(R.id.adweb_sharebar_close).performClick();
        // Closing only has to hide the bar, so both GONE and INVISIBLE pass.
        assertTrue(activity.findViewById(R.id.adweb_sharebar).getVisibility() != android.view.View.VISIBLE);
    }

    @Test
    public void aDownloadThatNoAppOpensLeavesTheLandingScreenAsItIs() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        FSExposureActivity.start(host, FSAdEntity.OpenType.WEBVIEW, "全新城市小车", "http://pub.videoapp.example/landing/opr2.html");
        FSExposureActivity activity = Robolectric.buildActivity(FSExposureActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // no installed app handles the link
        shadowOf(activity.getApplication()).checkActivities(true);

        // The download listener comes from the shadow WebView, so this fails with a null listener
        // if the screen never registers one.
        WebView web = (WebView) activity.findViewById(R.id.adweb_webView);
        shadowOf(web).getDownloadListener().onDownloadStart("http://pub.videoapp.example/apk/citycar.apk", "",
                "", "application/vnd.android.package-archive", 1024);
        // With activity checks on, nothing resolves the APK link, and the screen must stay open
        // instead of finishing.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anOpenTypeWithNoExposureClosesTheScreen() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        FSExposureActivity.start(host, FSAdEntity.OpenType.APK, "全新城市小车", "http://pub.videoapp.example/apk/citycar.apk");
        org.robolectric.android.controller.ActivityController<FSExposureActivity> controller =
                Robolectric.buildActivity(FSExposureActivity.class, shadowOf(host).getNextStartedActivity()).create();

        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }
}
