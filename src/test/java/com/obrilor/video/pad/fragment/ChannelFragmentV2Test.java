/*
 * Drives the tablet channel browser end to end against a BackendServer that is started once for
 * the class. openChannels builds MainActivity, waits for its pager adapter, selects action-bar tab
 * 1, takes ChannelFragmentV2 from the pager and waits for the channel list and a page in
 * main_content. Helpers read that fragment's child manager, tap channels, and decide a page is
 * filled from its list count or visible texts. Tests that reroute a backend path gate the route
 * with a flag that is cleared in finally. Before an action they clear the request log, then use
 * requested() or a poll to wait for the request it should cause.
 */
package com.obrilor.video.pad.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.pad.AppHost;
import com.obrilor.video.pad.AppStart;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.MainActivity;
import com.obrilor.video.pad.adapter.ChannelTypesListAdapter;
import com.obrilor.video.pad.widget.FSFilterView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * The channel browser: the channel list, each channel template's tabs and each page they open,
 * filled from the backend stand-in, with paging.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FSApadApp.class, qualifiers = AppStart.TABLET)
public class ChannelFragmentV2Test {
    /**
     * Set by openChannels; every test calls it first, and the helpers read mChannels without a
     * null check.
     */
    private MainActivity mMain;
    private ChannelFragmentV2 mChannels;

    @BeforeClass
    public static void startBackend() throws IOException {
        // Started once for the whole class, so routes added by tests stay registered; each route
        // is switched off through its flag instead.
        BackendServer.start();
    }

    @After
    public void endProcess() throws Exception {
        // Ends the app process after each test so the next one builds MainActivity from a fresh
        // start.
        AppHost.endProcess();
    }

    /**
     * Polls the condition for up to 20 seconds and fails with the given description if it never
     * holds.
     */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        assertTrue(what, AppHost.await(condition, 20000));
    }

    /**
     * The main screen on its channel tab, once the channel list is there and shows its first
     * channel's page (a tap on another channel comes after it, as a person's would).
     */
    private void openChannels() throws Exception {
        AppHost.network(true);
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        await("channels answered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The pager getting an adapter is taken as the channel answer having arrived;
                // selecting tab 1 and instantiateItem below both need that adapter.
                return ((ViewPager) mMain.findViewById(R.id.main_viewpager)).getAdapter() != null;
            }
        });
        mMain.getSupportActionBar().selectTab(mMain.getSupportActionBar().getTabAt(1));
        ViewPager pager = (ViewPager) mMain.findViewById(R.id.main_viewpager);
        // Asks the adapter for the fragment at position 1 and casts it; for a page that already
        // exists, a fragment pager adapter returns the existing fragment.
        mChannels = (ChannelFragmentV2) pager.getAdapter().instantiateItem(pager, 1);
        await("channel list, its first channel shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three must hold together: the fragment has a view, the channel list has
                // rows, and some fragment sits in main_content.
                return navi() != null && navi().getCount() > 0 && at(R.id.main_content) != null;
            }
        });
    }

    /**
     * Returns null before the fragment's view exists or when the list is missing, so await
     * conditions can poll it safely.
     */
    private ChannelTypesListAdapter navi() {
        if (mChannels.getView() == null) {
            return null;
        }
        ListView list = (ListView) mChannels.getView().findViewById(R.id.channel_navi_list);
        return list == null ? null : (ChannelTypesListAdapter) list.getAdapter();
    }

    /**
     * Looks up the child fragment manager of ChannelFragmentV2, not the activity's; the
     * personal-channel test checks that the activity's manager stays empty.
     */
    private Fragment at(int container) {
        return mChannels.getChildFragmentManager().findFragmentById(container);
    }

    /** Taps a channel in the list. */
    private void channel(String name) {
        ListView list = (ListView) mChannels.getView().findViewById(R.id.channel_navi_list);
        // Matches by the channel's name as it stands and clicks with position and id both equal to
        // the index. A name not in the list throws AssertionError.
        for (int i = 0; i < navi().getCount(); i++) {
            if (name.equals(navi().getItem(i).getName())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no channel " + name);
    }

    /** The number of items a page's list or grid shows. */
    private static int items(Fragment page) {
        // Gives 0 for a missing page or view. It takes the first AbsListView that AppHost.find
        // returns and unwraps a HeaderViewListAdapter so header and footer rows do not count. For
        // example, one header and no data rows gives 1 for the wrapper but 0 here.
        if (page == null || page.getView() == null) {
            return 0;
        }
        AbsListView list = AppHost.find(page.getView(), AbsListView.class);
        Adapter adapter = list == null ? null : list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * A page shows what the server answered: its loading/error view is gone and it shows items (a
     * list's rows or a header's).
     */
    private static boolean filled(Fragment page) {
        if (page == null || page.getView() == null) {
            return false;
        }
        // Any visibility but GONE (VISIBLE or INVISIBLE) means not filled; a page without this
        // view passes this check.
        View loading = page.getView().findViewById(R.id.common_no_data_view);
        if (loading != null && loading.getVisibility() != View.GONE) {
            return false;
        }
        // A page with an empty list still counts as filled when its header shows some text.
        return items(page) > 0 || texts(page.getView()) > 0;
    }

    /** The text views of a view tree that are shown with a text (on screen or not). */
    private static int texts(View v) {
        // A view that is not VISIBLE cuts off its whole subtree. A TextView, which includes
        // buttons, counts 1 when its text is non-empty. For example, a visible group holding texts
        // "a" and "" gives 1.
        if (v.getVisibility() != View.VISIBLE) {
            return 0;
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText().length() > 0 ? 1 : 0;
        }
        int n = 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                n += texts(((ViewGroup) v).getChildAt(i));
            }
        }
        return n;
    }

    /** Waits until main_content holds a filled page of the class. */
    private Fragment page(final Class<?> type) throws Exception {
        // Each poll re-reads main_content, so a page swapped out during the wait is judged afresh;
        // the fragment returned is read again after the wait.
        await(type.getSimpleName() + " filled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(at(R.id.main_content)) && filled(at(R.id.main_content));
            }
        });
        return at(R.id.main_content);
    }

    /** Checks the tab of the top bar's radio group with the given position. */
    private void tab(int group, int position) {
        ((RadioGroup) at(R.id.top_navi_bar).getView().findViewById(group)).check(position);
    }

    /** Scrolls a page's list to its end by hand (the events a finger gives it). */
    private static void scrollToEnd(Fragment page) throws Exception {
        // AbsListView offers no public getter for its scroll listener, so the private field is
        // read by reflection and called directly instead of scrolling the list.
        AbsListView list = AppHost.find(page.getView(), AbsListView.class);
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) f.get(list);
        int total = list.getAdapter().getCount();
        // Touch-scroll, then the scroll position, then idle: the listener sees a scroll start and
        // come to rest at the end.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // Reports the last two rows as visible, so first + visible equals total; for 20 rows this
        // is onScroll(18, 2, 20). Math.max keeps the first row at 0 when there are fewer than two
        // rows.
        listener.onScroll(list, Math.max(0, total - 2), 2, total);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Waits for a request of the app to the path with pg=page; returns its parameters. */
    private static JSONObject requested(final String path, final String page) throws Exception {
        // A one-element array lets the anonymous callable hand its match back out. Each poll scans
        // the whole log, so the last matching request wins.
        final JSONObject[] found = new JSONObject[1];
        await(path + " page " + page, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (BackendServer.Request r : BackendServer.get().requests()) {
                    if (r.path.equals(path) && page.equals(r.param("pg"))) {
                        // The parameters are copied into a HashMap before wrapping, so the
                        // returned JSONObject does not share the request's map.
                        found[0] = new JSONObject(new java.util.HashMap<String, Object>(r.params));
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    @Test
    public void filmChannelTabsAndPages() throws Exception {
        openChannels();
        // the channels the app knows, in the server's order, the first one chosen
        List<String> expected = new ArrayList<String>();
        // The expected list is the server's channels in its order, minus those with the caggregate
        // template, which the list does not show.
        for (Object o : AppHost.answer("http://po.videoapp.example/v7/config/channel").getJSONArray("channels")) {
            if (!"caggregate".equals(((JSONObject) o).getString("template"))) {
                expected.add(((JSONObject) o).getString("name"));
            }
        }
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < navi().getCount(); i++) {
            shown.add(navi().getItem(i).getName());
        }
        assertEquals(expected, shown);
        // The first channel is the one selected when the browser opens.
        assertEquals(0, navi().getSelection());

        // a film channel: all / recommend / topics / rank, recommend first
        assertTrue(at(R.id.top_navi_bar) instanceof FixSubChannelFragmentV2);
        // The film channel opens on its recommend page before any tab is touched.
        page(ChannelMediaRecommendFragmentV2.class);

        // all: the filters from the server, then the filtered list, page by page
        BackendServer.get().clearRequests();
        tab(R.id.channel_tabs_radiogroup, 0);
        final Fragment all = page(ChannelFilterFragmentV2.class);
        await("filters", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                FSFilterView header = AppHost.find(all.getView().findViewById(R.id.listview_filter), FSFilterView.class);
                return header != null && header.getChildCount() > 0;
            }
        });
        // The filtered list asks for page 1 first; scrolling to the end then has to produce the
        // page 2 request.
        requested("/v5/media/retrieval", "1");
        scrollToEnd(all);
        requested("/v5/media/retrieval", "2");

        // topics: the channel's albums
        tab(R.id.channel_tabs_radiogroup, 2);
        // The topics tab must fill main_content with the album page.
        page(ChannelMediaAlbumFragmentV2.class);

        // rank: daily first, then another period
        BackendServer.get().clearRequests();
        tab(R.id.channel_tabs_radiogroup, 3);
        page(ChannelMediaRankFragmentV2.class);
        // Rank tab 1 is expected to ask /v5/media/top with rank=weekly.
        tab(R.id.channel_rank_tabs_radiogroup, 1);
        await("weekly rank asked", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (BackendServer.Request r : BackendServer.get().requests()) {
                    if (r.path.equals("/v5/media/top") && "weekly".equals(r.param("rank"))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void filmRankWithoutItemsThenAnotherPeriod() throws Exception {
        // Read by the route below: while it is true, daily rank requests get a success answer with
        // no media list, and every other request gets null from the route.
        final boolean[] noDaily = {true};
        // the daily rank answers without a media list
        BackendServer.get().route("pm.videoapp.example", "/v5/media/top", r -> !noDaily[0] || !"daily".equals(r.param("rank"))
                ? null : BackendServer.Response.json("{\"retcode\":\"200\",\"retmsg\":\"ok\"}"));
        try {
            openChannels();
            page(ChannelMediaRecommendFragmentV2.class);
            tab(R.id.channel_tabs_radiogroup, 3);
            await("daily rank answered", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Fragment rank = at(R.id.main_content);
                    // The no-data view being GONE is the sign that the empty daily answer was
                    // handled without leaving the error view up.
                    return rank instanceof ChannelMediaRankFragmentV2 && rank.getView() != null
                            && rank.getView().findViewById(R.id.common_no_data_view).getVisibility() == View.GONE;
                }
            });
            // Switching period afterwards must still load and show items.
            tab(R.id.channel_rank_tabs_radiogroup, 1);
            await("weekly rank shown", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return items(at(R.id.main_content)) > 0;
                }
            });
        } finally {
            // Cleared in finally because the server, and this route on it, outlive the test.
            noDaily[0] = false;
        }
    }

    @Test
    public void filmRecommendKeepsItsItemsPastTheLastPage() throws Exception {
        openChannels();
        Fragment recommend = page(ChannelMediaRecommendFragmentV2.class);
        BackendServer.get().clearRequests();
        scrollToEnd(recommend);
        requested("/v5/media/recommend", "2");
        // Its result is ignored; waiting for the app to go quiet only gives the empty page time to
        // arrive before the assertion decides.
        AppHost.await(AppHost::quiet, 20000);
        // the empty page after the last one puts no error view over what is shown
        assertTrue(filled(recommend));
    }

    @Test
    public void oldAlbumPageRetriesTheSamePage() throws Exception {
        // While true, the route answers every album request with retcode 500.
        final boolean[] refuse = {true};
        // the albums' first answer is a failure
        BackendServer.get().route("pm.videoapp.example", "/v5/media/album", r -> !refuse[0] ? null
                : BackendServer.Response.json("{\"retcode\":\"500\",\"retmsg\":\"busy\"}"));
        try {
            openChannels();
            // The older album fragment is created on its own with id "0" and added over the
            // activity content, outside the channel browser.
            final Fragment album = new ChannelMediaAlbumFragment();
            Bundle args = new Bundle();
            args.putString("id", "0");
            album.setArguments(args);
            // commitNow makes the view exist for the lookup on the next line.
            mMain.getSupportFragmentManager().beginTransaction().add(android.R.id.content, album).commitNow();
            final View retry = album.getView().findViewById(R.id.error_retry);
            // isShown also needs every ancestor to be visible, so the retry view has to be truly
            // on screen.
            await("the failure shown", retry::isShown);
            // The route is switched off before the click so the retry gets the normal answer, and
            // the log is cleared so only the retry's request is matched.
            refuse[0] = false;
            BackendServer.get().clearRequests();
            retry.performClick();
            await("the albums shown", () -> AppHost.quiet() && items(album) > 0);
            // The retry has to ask for page 1 again, the page that failed.
            requested("/v5/media/album", "1");
        } finally {
            refuse[0] = false;
        }
    }

    /** Opens the short-video channel and waits for its sub-channel tabs. */
    private void openShortVideoTabs() throws Exception {
        openChannels();
        // Taps the channel by its name as it stands; its top bar is expected to be the dynamic
        // sub-channel bar.
        channel("短视频");
        await("sub-channel tabs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return at(R.id.top_navi_bar) instanceof DynamicSubChannelFragmentV2
                        && ((RadioGroup) at(R.id.top_navi_bar).getView()
                        .findViewById(R.id.channel_video_v1_subtitle_radiogroup)).getChildCount() > 0;
            }
        });
    }

    @Test
    public void shortVideoChannelTabsAndPages() throws Exception {
        openShortVideoTabs();
        RadioGroup tabs = (RadioGroup) at(R.id.top_navi_bar).getView().findViewById(R.id.channel_video_v1_subtitle_radiogroup);
        // recommend, rank, each sub channel, topics, album
        Class<?>[] pages = {ChannelVideoRecommendFragmentV2.class, ChannelVideoRankFragmentV2.class,
                ChannelVideoSubFragmentV2.class, ChannelVideoSubFragmentV2.class, ChannelVideoSubFragmentV2.class,
                ChannelVideoTopicFragmentV2.class, ChannelVideoAlbumFragmentV2.class};
        // The tab count must equal the expected page list, so the loop covers every tab.
        assertEquals(pages.length, tabs.getChildCount());
        for (int i = 0; i < pages.length; i++) {
            // Each tab is checked through its child's view id, and each expected page class must
            // appear and fill in turn.
            tabs.check(tabs.getChildAt(i).getId());
            page(pages[i]);
        }
        // the filter button: the filtered grid
        at(R.id.top_navi_bar).getView().findViewById(R.id.video_v1_filter_btn).performClick();
        page(ChannelVideoRetrievalFragmentV2.class);
    }

    @Test
    public void shortVideoFilterWithAnOrderAndNoFilterList() throws Exception {
        // While true, the filters answer has only a sort order and no filters array.
        final boolean[] onlyOrder = {true};
        // the short videos' filters: the sort order only, no filter list
        BackendServer.get().route("pv.videoapp.example", "/v5/video/filters", r -> !onlyOrder[0] ? null
                : BackendServer.Response.json("{\"retcode\":\"200\",\"retmsg\":\"ok\",\"orders\":{\"code\":\"order\","
                + "\"name\":\"排序\",\"selected\":\"hot\",\"options\":[{\"id\":\"hot\",\"name\":\"最热\"}]}}"));
        try {
            openShortVideoTabs();
            at(R.id.top_navi_bar).getView().findViewById(R.id.video_v1_filter_btn).performClick();
            // The filtered grid must still fill when no filter rows come back.
            page(ChannelVideoRetrievalFragmentV2.class);
        } finally {
            onlyOrder[0] = false;
        }
    }

    @Test
    public void filmFiltersAfterOneWithoutOptions() throws Exception {
        // While true, the filters answer holds a category with an empty options list, followed by
        // an area with two options.
        final boolean[] noCate = {true};
        // the category filter has no options; the area filter follows it
        BackendServer.get().route("pm.videoapp.example", "/v5/media/filters", r -> !noCate[0] ? null
                : BackendServer.Response.json("{\"retcode\":\"200\",\"retmsg\":\"ok\",\"filters\":["
                + "{\"code\":\"cate\",\"name\":\"类型\",\"selected\":\"all\",\"options\":[]},"
                + "{\"code\":\"area\",\"name\":\"地区\",\"selected\":\"all\",\"options\":[{\"id\":\"all\",\"name\":\"全部\"},"
                + "{\"id\":\"hk\",\"name\":\"香港\"}]}],\"orders\":{\"code\":\"order\",\"name\":\"排序\","
                + "\"selected\":\"hot\",\"options\":[{\"id\":\"hot\",\"name\":\"最热\"}]}}"));
        try {
            openChannels();
            page(ChannelMediaRecommendFragmentV2.class);
            tab(R.id.channel_tabs_radiogroup, 0);
            final Fragment all = page(ChannelFilterFragmentV2.class);
            requested("/v5/media/retrieval", "1");
            // Cleared after page 1 so the request matched below comes from the area tap.
            BackendServer.get().clearRequests();
            FSFilterView header = AppHost.find(all.getView().findViewById(R.id.listview_filter), FSFilterView.class);
            // the area row is there, and a tap on its option asks for the films of that area
            RadioButton hk = null;
            // Keeps the second button of a row with exactly two children; in the routed answer
            // only the area row has two options.
            for (int i = 0; i < header.getChildCount(); i++) {
                RadioGroup row = AppHost.find(header.getChildAt(i), RadioGroup.class);
                if (row != null && row.getChildCount() == 2) {
                    hk = (RadioButton) row.getChildAt(1);
                }
            }
            assertTrue("area row", hk != null);
            hk.performClick();
            // Choosing an area restarts paging, so the new request is page 1 again and carries
            // area=hk.
            assertEquals("hk", requested("/v5/media/retrieval", "1").getString("area"));
        } finally {
            noCate[0] = false;
        }
    }

    @Test
    public void liveChannelRecommendAndBookings() throws Exception {
        openChannels();
        // Opens the live channel by its name as it stands.
        channel("直播");
        page(ChannelLiveRecommendFragmentV2.class);
        assertTrue(at(R.id.top_navi_bar) instanceof ChannelLiveNaviFragmentV2);

        // bookings: none yet, then the one booked
        RadioGroup tabs = (RadioGroup) at(R.id.top_navi_bar).getView().findViewById(R.id.channel_tabs_radiogroup);
        // Checks id 1 of the group, the bookings tab, which must first show its no-content view.
        tabs.check(1);
        await("no bookings", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return at(R.id.main_content) instanceof ChannelLiveBookFragment && at(R.id.main_content).getView() != null
                        && at(R.id.main_content).getView().findViewById(R.id.channel_live_no_content).isShown();
            }
        });
        // A booking one hour ahead (the timestamp is in seconds) stored through FSLocal, not the
        // server.
        FSDbLiveOrderEntity order = new FSDbLiveOrderEntity();
        order.setId("501");
        order.setTv("Channel One");
        order.setEpgId("9001");
        order.setName("Evening News");
        order.setTimestamp(System.currentTimeMillis() / 1000 + 3600);
        FSLocal.getInstance().addLiveOrder(order);
        // Switching away and back makes the bookings page load again, so it picks up the new
        // entry.
        tabs.check(0);
        tabs.check(1);
        await("the booking listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly one row: the booking just added.
                return at(R.id.main_content) instanceof ChannelLiveBookFragment && items(at(R.id.main_content)) == 1;
            }
        });
    }

    @Test
    public void personalChannelFillsThePageAndGivesItBack() throws Exception {
        openChannels();
        channel("猜你喜欢");
        page(ChannelPersonalFragment.class);
        // The personal channel hides the top tab bar.
        assertEquals(View.GONE, mChannels.getView().findViewById(R.id.top_navi_bar).getVisibility());
        // another channel's page takes its place (one fragment manager fills the page)
        channel("电影");
        page(ChannelMediaRecommendFragmentV2.class);
        assertEquals(View.VISIBLE, mChannels.getView().findViewById(R.id.top_navi_bar).getVisibility());
        // Counts the child fragments placed in main_content; getFragments can hold null entries,
        // hence the null check.
        int pages = 0;
        for (Fragment f : mChannels.getChildFragmentManager().getFragments()) {
            if (f != null && f.getId() == R.id.main_content) {
                pages++;
            }
        }
        assertEquals(1, pages);
        // The activity's own manager must have nothing in main_content, so the pages live only in
        // the channel fragment.
        assertNull(mMain.getSupportFragmentManager().findFragmentById(R.id.main_content));
    }
}
