/*
 * Checks stat reporting from the wall page's bridge to the server's stat route. A record with
 * reportType 0 must reach the server after a short delay, while one with reportType 1 is first
 * stored in StatDatabase. The batch loop then sends it together with the SDK's own type 7 records
 * and empties the table. received matches the records that AppWallRoute captured, by type and by
 * message prefix.
 */
package com.tencent.assistant.oem.superapp.stat;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.assistant.AppWallTestEnv;
import com.tencent.assistant.db.table.StatDatabase;
import com.tencent.assistant.oem.superapp.activity.HomeActivity;
import com.tencent.assistant.supersdk.TADownloadSdkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.backend.AppWallRoute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stat records: the page's sent at once or batched, the SDK's own protocol calls batched. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class StatReportTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppWallTestEnv.reset();
    }

    @After
    public void tearDown() throws Exception {
        AppWallTestEnv.stopMonitor();
    }

    /**
     * Type must match exactly and the message only by prefix, which lets "2|" match any type 7
     * record of command 2.
     */
    private static boolean received(String type, String prefix) {
        for (String[] r : AppWallRoute.statRecords()) {
            if (r[0].equals(type) && r[1].startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void recordsAreBatchedAndSent() throws Exception {
        AppWallTestEnv.init(app, AppWallTestEnv.APP_KEY, AppWallTestEnv.APP_SECRET, "u-stat");
        TADownloadSdkManager.getInstance().showSDKView(0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).create().get();
        WebView view = AppWallTestEnv.findWebView(home.getWindow().getDecorView());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The page start is called by hand with the page URL before any bridge URL is sent.
        client.onPageStarted(view, intent.getStringExtra("extra_url"), null);
        // nanoTime suffixes make each message unique, so a match can only come from this run.
        String now = "h5-" + System.nanoTime();
        String later = "batch-" + System.nanoTime();

        // The page's records reach the bridge as jsb URLs; reportType 0 is sent soon, and
        // reportType 1 is kept for the batch.
        client.shouldOverrideUrlLoading(view, "jsb://report/1/cb?type=3&reportType=0&msg=" + now);
        client.shouldOverrideUrlLoading(view, "jsb://report/2/cb?type=5&reportType=1&msg=" + later);
        // the page's record goes out after the short delay; the batched one waits in the database
        assertTrue(AppWallTestEnv.await(() -> received("3", now), 5));
        assertTrue(StatDatabase.getInstance().getTypes().contains(5));

        // the batch loop sends the stored records: the page's and the SDK's own (type 7, one per
        // protocol call: Initialize is command 2), then drops them
        assertTrue(AppWallTestEnv.await(() -> received("5", later) && received("7", "2|"), 20));
        // The table must be empty once the batch has gone out.
        assertTrue(AppWallTestEnv.await(() -> StatDatabase.getInstance().getTypes().isEmpty(), 5));
        List<String[]> all = AppWallRoute.statRecords();
        int copies = 0;
        for (String[] r : all) {
            copies += r[1].equals(later) ? 1 : 0;
        }
        // The batched message is counted exactly once, so it was not sent a second time.
        assertEquals(1, copies);
    }
}
