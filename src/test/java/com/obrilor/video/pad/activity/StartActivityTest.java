/*
 * Robolectric checks of where StartActivity leads, run under FSApadApp with tablet qualifiers. The
 * backend server starts once for the class, and AppHost ends the process after each test. opened()
 * builds the splash with a given Intent and waits up to 20000 ms for the activity it hands over
 * to; entered() checks that activity's class and returns its enterEntity. push() and link() build
 * the two kinds of launch Intent. Notifications posted by NotificationProvider and FSAlarmReceiver
 * are turned back into Intents through their content PendingIntents and sent down the same path.
 */
package com.obrilor.video.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import com.obrilor.player.core.NotificationProvider;
import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSPushEntity;
import com.obrilor.video.pad.AppHost;
import com.obrilor.video.pad.AppStart;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.broadcast.FSAlarmReceiver;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;

import standin.backend.BackendServer;

/** The splash's routing: a push, an fsp: link (a live reminder's too), the mobile-data prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FSApadApp.class, qualifiers = AppStart.TABLET)
public class StartActivityTest {

    /**
     * Static and run once, before all the tests of the class.
     */
    @BeforeClass
    public static void startBackend() throws IOException {
        BackendServer.start();
    }

    @After
    public void endProcess() throws Exception {
        AppHost.endProcess();
    }

    /** The splash with this Intent; what it opens once the launch ad is over. */
    private static Intent opened(Intent intent) throws Exception {
        // No reference to the splash is kept; what it starts is read back through AppHost.
        Robolectric.buildActivity(StartActivity.class, intent).setup();
        // A null result means nothing was started within the wait, which fails the assert below.
        Intent next = AppHost.nextStarted(20000);
        assertNotNull("the splash hands over", next);
        return next;
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private static FSEnterMediaEntity entered(Intent intent, Class<?> page) {
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return (FSEnterMediaEntity) intent.getSerializableExtra("enterEntity");
    }

    private static Intent push(String type, String id, String num) {
        FSPushEntity.Attr attr = new FSPushEntity.Attr();
        attr.setT(type);
        attr.setI(id);
        attr.setNum(num);
        FSPushEntity push = new FSPushEntity();
        push.setAttr(attr);
        // The entity travels as the "push_mediadata" extra, together with a "btype" extra of "3".
        return new Intent().putExtra("push_mediadata", push).putExtra("btype", "3");
    }

    @Test
    public void pushOpensTheMediaOrTheVideoPage() throws Exception {
        // Each routing test sets the network to true, while the prompt test passes false.
        AppHost.network(true);
        FSEnterMediaEntity media = entered(opened(push("media", "101", "3")), MediaInfoActivity.class);
        assertEquals("101", media.getId());
        assertEquals("3", media.geteNum());
        // A video push with no number opens VideoInfoActivity with the pushed id.
        assertEquals("203", entered(opened(push("video", "203", null)), VideoInfoActivity.class).getId());
        // a push without an id opens the main screen
        assertEquals(MainActivity.class.getName(), opened(push("media", "", null)).getComponent().getClassName());
    }

    @Test
    public void aPushNotificationOpensItsMediaThroughTheSplash() throws Exception {
        AppHost.network(true);
        Context app = RuntimeEnvironment.getApplication();
        // push() is used here only for its entity, to which a message id is added.
        FSPushEntity push = (FSPushEntity) push("media", "101", null).getSerializableExtra("push_mediadata");
        push.getAttr().setMsgid("7001");
        new NotificationProvider(app).dealPushEntityData(push, 1);
        // The first notification posted by dealPushEntityData is the one checked.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The PendingIntent's saved Intent targets StartActivity, so a tap goes through the splash
        // before reaching the media page.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("101", entered(opened(tap), MediaInfoActivity.class).getId());
    }

    @Test
    public void fspLinksOpenTheirPages() throws Exception {
        AppHost.network(true);
        // The m, i, c and n fields of the path become the media id, episode id, channel number and
        // episode number: 104, 7, 1 and 2.
        FSEnterMediaEntity media = entered(opened(link("fsp://m.video.example/mplay/m-104.i-7.c-1.n-2.")),
                MediaInfoActivity.class);
        assertEquals("104", media.getId());
        assertEquals("7", media.geteId());
        assertEquals("2", media.geteNum());
        assertEquals("1", media.getChannelNum());
        // A vplay path opens VideoInfoActivity with the m and c fields.
        FSEnterMediaEntity video = entered(opened(link("fsp://m.video.example/vplay/m-203.c-5.")), VideoInfoActivity.class);
        assertEquals("203", video.getId());
        assertEquals("5", video.getChannelNum());
        // neither a page nor a media id: the main screen
        assertEquals(MainActivity.class.getName(),
                opened(link("fsp://m.video.example/other/m-104.")).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(),
                opened(link("fsp://m.video.example/mplay/c-1.")).getComponent().getClassName());

        // a live reminder's notification opens the splash with the live link
        Context app = RuntimeEnvironment.getApplication();
        FSDbLiveOrderEntity order = new FSDbLiveOrderEntity();
        order.setId("501");
        order.setTv("Channel One");
        order.setEpgId("9001");
        order.setName("Evening News");
        // onReceive is called directly with the order. The notification is then looked up by 9001,
        // the same number as the order's EPG id.
        new FSAlarmReceiver().onReceive(app, new Intent(app, FSAlarmReceiver.class).putExtra(FSAlarmReceiver.ENTITY, order));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(9001);
        Intent reminder = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), reminder.getComponent().getClassName());
        // The reminder leads through the splash to LiveInfoActivity, carrying the order's id and
        // channel name.
        FSEnterMediaEntity live = entered(opened(reminder), LiveInfoActivity.class);
        assertEquals("501", live.getId());
        assertEquals("Channel One", live.getName());
    }

    @Test
    public void mobileDataPromptHoldsTheStartUntilConfirmed() throws Exception {
        AppHost.network(false);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartActivity splash = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        // Lets the splash run for 200 ms so the prompt has time to show.
        AppHost.idle(200);
        Dialog prompt = AppHost.shownDialog();
        assertNotNull(prompt);
        assertEquals(splash.getString(R.string.usetip),
                ((TextView) prompt.findViewById(R.id.yesorno_content)).getText().toString());
        // For 3000 ms nothing is started while the dialog is open.
        assertNull("no ad, no hand-over while asking", AppHost.nextStarted(3000));

        // "network settings" leaves for the system settings
        prompt.findViewById(R.id.yesorno_negative).performClick();
        // The negative button opens the system settings.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        // back on the splash, still on mobile data: asked again; "OK" goes on to the main screen
        Robolectric.buildActivity(StartActivity.class, launcher).setup();
        AppHost.idle(200);
        prompt = AppHost.shownDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.yesorno_positive).performClick();
        // Confirming continues to MainActivity within the same 20000 ms wait that opened() uses.
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted(20000).getComponent().getClassName());
    }
}
