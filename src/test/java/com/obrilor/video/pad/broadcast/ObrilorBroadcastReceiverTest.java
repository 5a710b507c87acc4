/*
 * Sends the boot-completed broadcast while one live order is stored in FSLocal, then runs the main
 * looper so the broadcast is delivered. It then checks two results. NotificationService must be
 * started with a push app type of 1, and an AlarmManager alarm must be scheduled for the stored
 * order. The order has to be saved before the broadcast, because the alarm is read back from the
 * order's own time and epg id.
 */
package com.obrilor.video.pad.broadcast;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.obrilor.player.core.NotificationService;
import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.pad.activity.BrowseTestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The device booting: the resident push service starts and the live reminders are set again. */
@RunWith(RobolectricTestRunner.class)
public class ObrilorBroadcastReceiverTest {
    /**
     * Application from BrowseTestEnv.init, fresh for each test; the broadcast is sent through it,
     * and the started services and alarms are read from its shadow.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = BrowseTestEnv.init();
    }

    @Test
    public void bootStartsTheResidentServiceAndSetsTheRemindersAgain() {
        // The start time is in seconds and one hour ahead, so the reminder time is in the future.
        // For example, a clock of 1,000,000,000 ms gives 1,000,000 + 3600 = 1,003,600.
        long start = System.currentTimeMillis() / 1000 + 3600;
        FSDbLiveOrderEntity order = new FSDbLiveOrderEntity();
        order.setEpgId("7001");
        order.setId("1");
        order.setName("晚间新闻");
        order.setTv("新闻台");
        order.setTimestamp(start);
        // The order ends 1800 s (30 minutes) after it starts.
        order.setEndtimestamp(start + 1800);
        FSLocal.getInstance().addLiveOrder(order);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Delivery happens on the main looper, so nothing is started or scheduled until it is
        // idled.
        ShadowLooper.idleMainLooper();

        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
        // getIntExtra falls back to 0 here, so a start without the extra fails instead of passing.
        assertEquals(1, service.getIntExtra("fs_push_app_type", 0));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm must fire 180000 ms (3 minutes) before the start time in milliseconds. With
        // start 1,003,600 s that is 1,003,600,000 − 180,000 = 1,003,420,000.
        assertEquals(start * 1000L - 180000L, alarm.triggerAtTime);
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(FSAlarmReceiver.class.getName(), reminder.getComponent().getClassName());
        // The alarm's PendingIntent must target FSAlarmReceiver and carry the stored order under
        // FSAlarmReceiver.ENTITY, identified here by its epg id.
        assertEquals("7001", ((FSDbLiveOrderEntity) reminder.getSerializableExtra(FSAlarmReceiver.ENTITY)).getEpgId());
    }
}
