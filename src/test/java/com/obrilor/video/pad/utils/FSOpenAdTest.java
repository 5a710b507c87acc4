/*
 * Checks how FSOpen.OpenAd.open dispatches an ad by its open type. player and webview start app
 * screens with the link as an extra, and browser starts a VIEW intent on the link. apk queues one
 * download through the system DownloadManager, and other runs the ad's own open command with the
 * given view. none returns true and does nothing, while a null ad returns false. The apk case
 * needs FSApk initialised with a download folder, and that shared instance is destroyed after the
 * test.
 */
package com.obrilor.video.pad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obrilor.ad.FSExposureActivity;
import com.obrilor.video.apk.FSApk;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.pad.activity.FullScrnAdPlay;
import com.obrilor.video.pad.activity.WebViewActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** An ad is opened by its open type, as the home page, the splash and the player hand it on. */
@RunWith(RobolectricTestRunner.class)
public class FSOpenAdTest {
    /**
     * Gives each run its own folder for the apk download, which is removed when the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // FSApk is a singleton initialised inside the test. Destroying it here keeps its state
        // from carrying into later tests.
        FSApk.getInstance().destroy();
    }

    /**
     * Sets only the title, open type and link. The open type is what open reads to choose the
     * target, and the link is the value each target is expected to receive.
     */
    private static FSAdEntity.AD ad(String openType, String link) {
        FSAdEntity.AD ad = new FSAdEntity.AD();
        ad.setTitle("冬日电影周");
        ad.setOpen_type(openType);
        ad.setLink(link);
        return ad;
    }

    @Test
    public void eachOpenTypeOpensWhatItNames() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        FSOpen.OpenAd open = FSOpen.OpenAd.getInstance();

        assertTrue(open.open(activity, ad("player", "http://pub.videoapp.example/material/fpf1.mp4"), null));
        Intent player = shadow.getNextStartedActivity();
        assertEquals(FullScrnAdPlay.class.getName(), player.getComponent().getClassName());
        assertEquals("http://pub.videoapp.example/material/fpf1.mp4", player.getStringExtra(FullScrnAdPlay.PATH_KEY));

        assertTrue(open.open(activity, ad("webview", "http://pub.videoapp.example/landing/lp1.html"), null));
        Intent web = shadow.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://pub.videoapp.example/landing/lp1.html", web.getStringExtra(FSExposureActivity.BUNDLE_URL));

        assertTrue(open.open(activity, ad("browser", "http://pub.videoapp.example/landing/icon1.html"), null));
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://pub.videoapp.example/landing/icon1.html", browser.getDataString());

        Application app = RuntimeEnvironment.getApplication();
        // The apk download folder comes from the temporary folder rule, so the download leaves
        // nothing behind after the run.
        FSApk.getInstance().init(app, tmp.newFolder("ad_apk").getPath());
        assertTrue(open.open(activity, ad("apk", "http://update.videoapp.example/apk/citycar.apk"), null));
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // One counted request shows that the apk link went to the system download service instead
        // of starting an activity.
        assertEquals(1, shadowOf(dm).getRequestCount());

        // "other" runs the ad's own open command; "none" is handled by doing nothing
        FSAdEntity.AD other = ad("other", "");
        final View[] opened = new View[1];
        // The command is registered under the name "open". The "other" type is expected to look it
        // up and run it with the view passed to open.
        other.addCommand("open", new FSAdEntity.FSAdCommand<FSAdEntity.AD>(other) {
            @Override
            public boolean execute(View v) {
                opened[0] = v;
                return true;
            }
        });
        View adView = new View(activity);
        assertTrue(open.open(activity, other, adView));
        assertEquals(adView, opened[0]);
        assertTrue(open.open(activity, ad("none", ""), null));
        assertFalse(open.open(activity, null, null));
        // Each earlier intent has already been taken off the queue, so a null here proves that the
        // other, none and null cases started no activity.
        assertNull(shadow.getNextStartedActivity());
    }
}
