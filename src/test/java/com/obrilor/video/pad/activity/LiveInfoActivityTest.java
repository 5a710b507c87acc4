/*
 * Drives the live page under Robolectric against a local backend, with DetailHost.init and end
 * around every test. The first two tests open channel 501 through openNews and then act on the
 * guide by chaining helpers: pager() gives the day ViewPager, shownDay() finds the list of the
 * page on screen by matching its title to a day fragment's "week" argument, and status() scans
 * that list's laid-out rows for a status label by its text. Booking state is checked in two places
 * after each click: FSLocal's live orders and the shadow AlarmManager. The third test skips the
 * activity and drives LiveInfoDayAdapter directly against the order store.
 */
package com.obrilor.video.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.entity.FSLiveEpgDateEntity;
import com.obrilor.video.entity.FSLiveEpgEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.pad.AppHost;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.LiveInfoDayAdapter;
import com.obrilor.video.pad.fragment.LiveInfoDayFragment;
import com.obrilor.video.pad.fragment.LiveInfoWeekFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import standin.backend.BackendServer;

/**
 * The live page (LiveInfoActivity): the channel playing, the week's programme guide by day, the
 * channel list; booking a programme (an alarm three minutes before it, the reminder when it
 * fires), and cancelling the booking.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FSApadApp.class, qualifiers = DetailHost.TABLET)
public class LiveInfoActivityTest {
    /**
     * Set only by openNews; pager(), shownDay() and status() dereference it, so they need openNews
     * to have run first.
     */
    private LiveInfoActivity page;

    /** The backend is up before the app starts (its start asks it for its configuration). */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // Paired with DetailHost.end in tearDown, so every test runs between one init and one end.
        DetailHost.init();
    }

    @After
    public void tearDown() throws Exception {
        DetailHost.end();
    }

    private void openNews() throws Exception {
        // Opens the page with channel id "501" and its name; the later checks on the order's id
        // and the shown media name rely on these two values.
        page = DetailHost.open(LiveInfoActivity.class, "501", "新闻频道");
        // Polls until the player's address contains "/livestream/", so the channel is playing
        // before the guide is inspected.
        assertTrue(DetailHost.await(() -> DetailHost.playing() != null && DetailHost.playing().contains("/livestream/")));
        // Seven pages, one per day of the week's guide; setCurrentItem and shownDay need this
        // adapter in place.
        assertTrue(DetailHost.await(() -> pager().getAdapter() != null && pager().getAdapter().getCount() == 7));
    }

    private ViewPager pager() {
        return (ViewPager) page.findViewById(R.id.pager);
    }

    /** The programme list of the day the guide shows. */
    private ListView shownDay() {
        // ViewPager keeps neighbouring pages alive, so several day fragments can have views at
        // once; the page title is the key that picks the one on screen.
        int item = pager().getCurrentItem();
        CharSequence name = pager().getAdapter().getPageTitle(item);
        // the day pages are the week fragment's children
        for (Fragment week : page.getSupportFragmentManager().getFragments()) {
            if (!(week instanceof LiveInfoWeekFragment)) {
                continue;
            }
            for (Fragment f : week.getChildFragmentManager().getFragments()) {
                // A day fragment matches when the name of its "week" argument equals the title of
                // the current page, for example the title starting with "今天" on opening.
                if (f instanceof LiveInfoDayFragment && f.getView() != null
                        && ((FSLiveEpgDateEntity.Week) f.getArguments().get("week")).getName().equals(name.toString())) {
                    // PullToRefreshListView wraps a ListView, and the rows, with their status
                    // labels, are children of that inner view.
                    return ((PullToRefreshListView) f.getView().findViewById(R.id.live_day_listview)).getRefreshableView();
                }
            }
        }
        // Null means the page's list is not built yet; callers poll through DetailHost.await, so
        // null reads as "not yet" rather than as a failure.
        return null;
    }

    /** The status button of the first programme of the shown day whose status reads so. */
    private TextView status(String text) {
        ListView list = shownDay();
        if (list == null) {
            return null;
        }
        // Only rows currently laid out (getChildCount) are searched, so a programme scrolled out
        // of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView status = (TextView) list.getChildAt(i).findViewById(R.id.status);
            if (status != null && text.equals(status.getText().toString())) {
                return status;
            }
        }
        return null;
    }

    /** Chooses the channel in the channel list; returns once it plays. */
    private void chooseChannel(final String name) throws Exception {
        // The current address is remembered so that the final wait requires a new stream, not just
        // a changed title.
        final String before = DetailHost.playing();
        final ListView channels = ((PullToRefreshListView) page.findViewById(R.id.recommend_listview)).getRefreshableView();
        // The channel list fills asynchronously; nothing is clicked until some row shows the name.
        assertTrue(DetailHost.await(() -> DetailHost.texts(channels).contains(name)));
        for (int i = 0; i < channels.getChildCount(); i++) {
            if (DetailHost.texts(channels.getChildAt(i)).contains(name)) {
                // Every visible row showing the name is clicked, with its position also passed as
                // the item id.
                channels.performItemClick(channels.getChildAt(i), i, i);
            }
        }
        // Done only when the title shows the name, the address differs from before and AppHost
        // reports quiet.
        assertTrue(DetailHost.await(() -> name.equals(((TextView) page.findViewById(R.id.mediaplayer_media_name)).getText().toString())
                && DetailHost.playing() != null && !DetailHost.playing().equals(before) && AppHost.quiet()));
    }

    @Test
    public void playsTheChannelAndItsGuideByDay() throws Exception {
        openNews();
        assertEquals("新闻频道", ((TextView) page.findViewById(R.id.mediaplayer_media_name)).getText().toString());
        final String news = DetailHost.playing();
        int today = pager().getCurrentItem();
        assertTrue(pager().getAdapter().getPageTitle(today).toString().startsWith("今天"));
        // Today's programmes have already started or ended, so a row on today's page reads either
        // "正在直播" or "已结束".
        assertTrue(DetailHost.await(() -> status("正在直播") != null || status("已结束") != null));

        // tomorrow: every programme can be booked
        pager().setCurrentItem(today + 1);
        assertTrue(DetailHost.await(() -> status("预约") != null));

        // another channel from the list
        chooseChannel("体育频道");
        assertTrue(DetailHost.await(() -> DetailHost.playing() != null && !news.equals(DetailHost.playing())));
    }

    @Test
    public void booksAProgrammeRemindsAndCancels() throws Exception {
        openNews();
        final String news = DetailHost.playing();
        pager().setCurrentItem(pager().getCurrentItem() + 1);
        assertTrue(DetailHost.await(() -> status("预约") != null));
        // The label is held as a view so that the same TextView can be checked after the click,
        // instead of searching for it again.
        TextView book = status("预约");
        book.performClick();
        DetailHost.idle(0);
        assertEquals("已预约", book.getText().toString());
        List<FSDbLiveOrderEntity> orders = FSLocal.getInstance().getAllLiveOrder();
        // Exactly one order is stored, and its id is the channel id "501" rather than the
        // programme's own id.
        assertEquals(1, orders.size());
        FSDbLiveOrderEntity order = orders.get(0);
        assertEquals("501", order.getId());
        AlarmManager alarms = (AlarmManager) page.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm is due three minutes before the start: the timestamp is in seconds, so a start
        // of 1000 s gives 1,000,000 ms minus 180,000 ms, or 820,000 ms.
        assertEquals(order.getTimestamp() * 1000L - 180000, alarm.triggerAtTime);

        // on another channel when the alarm fires: a notification, and a prompt to switch back
        chooseChannel("体育频道");
        // The shadow AlarmManager never fires on its own, so sending the stored PendingIntent
        // stands in for the alarm going off.
        alarm.operation.send();
        DetailHost.idle(0);
        NotificationManager notifications = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The prompt text is the programme's name followed by a fixed suffix.
        assertTrue(DetailHost.texts(prompt.getWindow().getDecorView()).contains(order.getName() + "直播即将开播了"));
        // The positive button switches back; the wait requires both the news title and the exact
        // address recorded before the switch.
        prompt.findViewById(R.id.yesorno_positive).performClick();
        assertTrue(DetailHost.await(() -> "新闻频道".equals(((TextView) page.findViewById(R.id.mediaplayer_media_name)).getText().toString())
                && news.equals(DetailHost.playing())));

        // cancelled: no order, no alarm
        pager().setCurrentItem(pager().getCurrentItem() + 1);
        assertTrue(DetailHost.await(() -> status("已预约") != null));
        status("已预约").performClick();
        DetailHost.idle(0);
        assertTrue(FSLocal.getInstance().getAllLiveOrder().isEmpty());
        // A null next alarm means cancelling removed the scheduled alarm, not just the stored
        // order.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void aCancelledBookingReadsBookableWhenItsRowIsShownAgain() throws Exception {
        // A programme one hour ahead whose own status is still the bookable one; the booked label
        // below can therefore only come from the stored order.
        FSLiveEpgEntity.Epg epg = new FSLiveEpgEntity.Epg();
        epg.setId("9001");
        epg.setName("晚间新闻");
        epg.setTimeshow("20:00");
        epg.setStatus(LiveInfoDayAdapter.Status.book.status);
        epg.setTimestamp(System.currentTimeMillis() / 1000 + 3600);
        FSDbLiveOrderEntity order = new FSDbLiveOrderEntity(epg);
        order.setId("501");
        order.setTv("新闻频道");
        // The order is written straight to FSLocal under channel "501", with no page involved.
        FSLocal.getInstance().addLiveOrder(order);
        assertEquals(1, FSLocal.getInstance().getAllLiveOrder().size());
        // The adapter gets the same channel name and id as the order, so it can recognise the
        // programme as booked.
        LiveInfoDayAdapter guide = new LiveInfoDayAdapter(RuntimeEnvironment.getApplication(),
                Collections.singletonList(epg), "新闻频道", "501");
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        // A null convertView makes the adapter inflate a new row.
        View row = guide.getView(0, null, list);
        TextView status = (TextView) row.findViewById(R.id.status);
        assertEquals("已预约", status.getText().toString());
        status.performClick();
        DetailHost.idle(0);
        assertTrue(FSLocal.getInstance().getAllLiveOrder().isEmpty());
        // The same row is passed back as convertView, so the label has to be recomputed from the
        // now-empty store rather than kept from before the click.
        guide.getView(0, row, list);
        assertEquals("预约", status.getText().toString());
    }
}
