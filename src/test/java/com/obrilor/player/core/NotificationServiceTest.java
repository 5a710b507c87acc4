/*
 * Starts NotificationService from the intent ServiceManager sends, lets it pull from the local
 * push server, and checks the single notification and its content intent. A second pull, after 30
 * minutes of looper time, must not add another. pushRequests counts the backend requests made to
 * the push host and path. waitForPulls idles until that count is reached, idles a little longer so
 * the answer is handled, and then asserts the count exactly.
 */
package com.obrilor.player.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obrilor.video.entity.FSPushEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import standin.backend.BackendServer;

/**
 * The push service: started for the tablet, it pulls the latest push message from the push
 * server and shows it as a notification that opens the app on the programme, once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationServiceTest {

    /**
     * Counts only requests to host push.videoapp.example with path /push, so other backend traffic
     * made by the service is ignored.
     */
    private static int pushRequests(BackendServer server) {
        int count = 0;
        for (BackendServer.Request r : server.requests()) {
            if ("push.videoapp.example".equals(r.host) && "/push".equals(r.path)) {
                count++;
            }
        }
        return count;
    }

    /** Runs the main looper until the push server has answered count pulls and they are handled. */
    private static void waitForPulls(BackendServer server, int count) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Waits up to 20 s of real time, idling 50 ms of looper time and sleeping 20 ms of real
        // time per round, so the network side can answer.
        while (pushRequests(server) < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Once the count is reached, 20 more rounds (1 s of looper time, 0.4 s real) let the
        // answer be handled and a notification posted before anything is checked.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Checks equality rather than at-least, so a pull made earlier than expected fails the
        // test.
        assertEquals(count, pushRequests(server));
    }

    @Test
    public void fetchesThePushAndShowsItOnce() throws Exception {
        BackendServer server = BackendServer.start();
        server.clearRequests();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Robolectric records the start intent instead of running the service, so the test builds
        // the service itself from that intent, which must carry the app type 1 as
        // fs_push_app_type.
        ServiceManager.getInstance(app).startService(1);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("fs_push_app_type", 0));
        ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class, started);
        // Runs onCreate and then one start command with start id 1, as the system would for the
        // recorded start.
        controller.create().startCommand(0, 1);

        waitForPulls(server, 1);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("吉他弹唱 远方", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("今日推荐", n.extras.getString(Notification.EXTRA_TEXT));
        // The notification's pending intent holds the push entity serialized under push_mediadata,
        // whose attributes must be i 203 and t video.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        FSPushEntity push = (FSPushEntity) open.getSerializableExtra("push_mediadata");
        assertEquals("203", push.getAttr().getI());
        assertEquals("video", push.getAttr().getT());

        // The next pull half an hour later brings the same message, which is not shown again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        waitForPulls(server, 2);
        // After the second pull the count is still one, so a repeated message adds no
        // notification.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // Ends the service's lifecycle at the end of the test.
        controller.destroy();
    }
}
