/*
 * Fills MobileTracking's queue with exactly UTSDK_LOG_SYNC_QUEUE_MAX_NUMBER monitor URLs,
 * alternating exposes and clicks. It then expects every one of them to reach BackendServer without
 * any further call. It polls the server's recorded requests for at most 250 rounds of 20 ms. Sent
 * URLs are counted by their distinct n parameter.
 */
package com.welvimex.mobile.tracking;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobileTrackingTest {

    @Test
    public void aFullQueueOfMonitorUrlsIsSentAtOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        // Clears earlier requests, so only this test's monitor hits are counted.
        server.clearRequests();
        MobileTracking tracking = MobileTracking.getInstance(app);

        for (int i = 0; i < Constants.UTSDK_LOG_SYNC_QUEUE_MAX_NUMBER; i++) {
            if (i % 2 == 0) {
                // Even n values are sent as exposes and odd ones as clicks; every URL is distinct
                // through its n value.
                tracking.onExpose("http://pub.videoapp.example/monitor/view?ap=apd_lp_v1&ad=lp1&n=" + i);
            } else {
                tracking.onClick("http://pub.videoapp.example/monitor/click?ap=apd_lp_v1&ad=lp1&n=" + i);
            }
        }

        Set<String> sent = new HashSet<String>();
        // Stops as soon as every n has been seen, or after about 5 seconds.
        for (int i = 0; i < 250 && sent.size() < Constants.UTSDK_LOG_SYNC_QUEUE_MAX_NUMBER; i++) {
            Thread.sleep(20);
            for (BackendServer.Request r : server.requests()) {
                if (r.path.startsWith("/monitor/")) {
                    // Collecting n in a set counts each URL once, even if requests() repeats it in
                    // later rounds.
                    sent.add(r.param("n"));
                }
            }
        }
        assertEquals(Constants.UTSDK_LOG_SYNC_QUEUE_MAX_NUMBER, sent.size());
    }
}
