/*
 * Checks that the screen monitor singleton turns system screen-off and screen-on broadcasts into
 * onScreenClose and onScreenOpen calls on a registered observer, in the order sent. It also checks
 * that the observer gets no more calls once deleted. The monitor is initialised with the
 * application before the observer is added, and destroy runs in a finally block so the shared
 * singleton is torn down even if a step throws.
 */
package com.obrilor.video.screen;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSScreenStateMonitorTest {

    @Test
    public void screenChangesReachTheObserverUntilItIsDeleted() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> seen = new ArrayList<String>();
        FSScreenStateObserver observer = new FSScreenStateObserver() {
            @Override
            public void onScreenOpen() {
                seen.add("open");
            }

            @Override
            public void onScreenClose() {
                seen.add("close");
            }
        };
        FSScreenStateMonitor monitor = FSScreenStateMonitor.getInstance();
        monitor.init(app);
        try {
            monitor.addObserver(observer);
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            // Robolectric queues broadcast delivery on the main looper; idling it here makes the
            // first two broadcasts reach the observer before it is deleted.
            shadowOf(Looper.getMainLooper()).idle();

            monitor.deleteObserver(observer);
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            monitor.destroy();
        }

        // The second screen-off is sent after deleteObserver, so only the first two events are
        // recorded: close, then open.
        assertEquals("[close, open]", seen.toString());
    }
}
