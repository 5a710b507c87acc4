/*
 * Checks that FSOpen's "web" template starts WebViewActivity. The page built from that same intent
 * must load the given address in its adweb_webView. A plain Activity launches the page, and the
 * captured next-started intent is the only link between the two halves.
 */
package com.obrilor.video.pad.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSOpen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A web page opened by FSOpen (the "web" template of a home or channel item) in the app. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void aWebItemOpensItsPageInTheApp() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the template and the page address matter to the assertions below.
        FSOpen.OpenMediaInfo.getIntance().open(from, "web", "9", "http://www.videoapp.example/event.html", "活动", null, null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

        // The page is built from the captured intent, so the address must travel inside it.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.adweb_webView);
        assertEquals("http://www.videoapp.example/event.html", shadowOf(web).getLastLoadedUrl());
    }
}
