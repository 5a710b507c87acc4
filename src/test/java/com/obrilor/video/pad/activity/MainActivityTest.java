/*
 * Tests the main screen under Robolectric against a local backend by comparing what it shows with
 * AppHost.answer, the JSON the server returned for a given URL. The static helpers chain: home()
 * finds the HomeFragment among the activity's fragments, blocksOf() unwraps the block adapter from
 * the home list, and mainWithHome() builds the activity and polls until that adapter holds blocks.
 * Every test first turns the network on with AppHost.network(true), and AppHost.endProcess runs
 * after each one. The disclaimer dialog can appear over the screen, so tests that need the back
 * dialog or a clean screen dismiss or check it first.
 */
package com.obrilor.video.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.pad.AppHost;
import com.obrilor.video.pad.AppStart;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.BlocksListViewAdapter;
import com.obrilor.video.pad.adapter.ChannelTypesListAdapter;
import com.obrilor.video.pad.fragment.ChannelFragmentV2;
import com.obrilor.video.pad.fragment.ChannelMediaRecommendFragmentV2;
import com.obrilor.video.pad.fragment.FixSubChannelFragmentV2;
import com.obrilor.video.pad.fragment.HomeFragment;
import com.obrilor.video.pad.widget.FSLeftCycleView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/** The main screen: the start into it, its home page, MORE of a block, its menu and leaving it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FSApadApp.class, qualifiers = AppStart.TABLET)
public class MainActivityTest {

    @BeforeClass
    public static void startBackend() throws IOException {
        BackendServer.start();
    }

    @After
    public void endProcess() throws Exception {
        // Runs after every test; there is no per-test setup, so each test turns the network on
        // itself.
        AppHost.endProcess();
    }

    static HomeFragment home(MainActivity main) {
        if (main.getSupportFragmentManager().getFragments() == null) {
            return null; // no page yet: the channels' answer, which brings the pages, is on its way
        }
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return (HomeFragment) f;
            }
        }
        return null;
    }

    public static BlocksListViewAdapter blocksOf(MainActivity main) {
        HomeFragment home = home(main);
        // A missing fragment or a fragment with no view yet both read as "not ready", which lets
        // await callers poll.
        if (home == null || home.getView() == null) {
            return null;
        }
        ListView list = ((PullToRefreshListView) home.getView().findViewById(R.id.home_listview)).getRefreshableView();
        // The home list's adapter is a HeaderViewListAdapter wrapper, so the block adapter is
        // reached through getWrappedAdapter.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        return adapter == null ? null : (BlocksListViewAdapter) adapter.getWrappedAdapter();
    }

    /** The names of the home page's focus items (its ads left out). */
    static List<String> focusNames(MainActivity main) {
        // Takes the first FSLeftCycleView inside the home page's view, so home must already have a
        // view, as it does after mainWithHome.
        FSLeftCycleView<?> focus = AppHost.find(home(main).getView(), FSLeftCycleView.class);
        List<String> names = new ArrayList<String>();
        // Items come from the slide view's adapter, up to the cycle view's own count, and only
        // items with no tag are kept.
        for (int i = 0; i < focus.getCount(); i++) {
            FSBaseEntity.Content c = (FSBaseEntity.Content) focus.mSlideDataHome.getAdapter().getItem(i);
            if (c.getTag() == null) {
                names.add(c.getName());
            }
        }
        return names;
    }

    /** The main screen once its home page shows the blocks. */
    public static MainActivity mainWithHome(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume before polling begins.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Polls for up to 20000 ms, because the blocks arrive from the backend.
        assertTrue("home filled", AppHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return blocksOf(main) != null && blocksOf(main).getCount() > 0;
            }
        }, 20000));
        return main;
    }

    @Test
    public void launcherStartShowsTheHomePageFromTheBackend() throws Exception {
        AppHost.network(true);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // StartActivity starts MainActivity itself; that intent is captured within 20 s and reused
        // to build the main screen the test inspects.
        Robolectric.buildActivity(StartActivity.class, launcher).setup();
        Intent next = AppHost.nextStarted(20000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = mainWithHome(next);

        // tabs: home, channels, the first aggregate channel, me
        ActionBar bar = main.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        List<String> tabs = new ArrayList<String>();
        for (int i = 0; i < bar.getTabCount(); i++) {
            tabs.add(bar.getTabAt(i).getText().toString());
        }
        String aggregate = null;
        // The third tab should carry the name of the first configured channel whose template is
        // "caggregate"; if there is none, aggregate stays null and the expected string reads
        // "null".
        for (Object o : AppHost.answer("http://po.videoapp.example/v7/config/channel").getJSONArray("channels")) {
            if (aggregate == null && "caggregate".equals(((JSONObject) o).getString("template"))) {
                aggregate = ((JSONObject) o).getString("name");
            }
        }
        // The expected list is spelt out as List.toString gives it, so the tab order home,
        // channel, aggregate, person is checked too.
        assertEquals("[" + main.getString(R.string.home) + ", " + main.getString(R.string.channel) + ", " + aggregate
                + ", " + main.getString(R.string.person) + "]", tabs.toString());
        // The pager has exactly one page for each of the four tabs.
        assertEquals(4, ((ViewPager) main.findViewById(R.id.main_viewpager)).getAdapter().getCount());

        // the home page's focus items and blocks as the server answers them
        JSONObject answer = AppHost.answer("http://po.videoapp.example/v7/config/homepage");
        BlocksListViewAdapter adapter = blocksOf(main);
        JSONArray expected = answer.getJSONArray("blocks");
        // The blocks are compared in the server's order: first their number, then each name at the
        // same index.
        assertEquals(expected.size(), adapter.getCount());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.getJSONObject(i).getString("name"), ((FSBaseEntity.Block) adapter.getItem(i)).getName());
        }
        List<String> focusNames = new ArrayList<String>();
        for (Object o : answer.getJSONArray("focus")) {
            focusNames.add(((JSONObject) o).getString("name"));
        }
        assertEquals(focusNames, focusNames(main));

        // the disclaimer: shown once, until it is accepted
        AppHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHost.shownDialog() != null;
            }
        }, 5000);
        Dialog disclaimer = AppHost.shownDialog();
        assertNotNull(disclaimer);
        disclaimer.findViewById(R.id.disclaimer_btn).performClick();
        assertFalse(disclaimer.isShowing());
        // A second main screen, built after the dialog was accepted, must show no dialog after
        // idling 2000 ms, so the acceptance outlasts the first activity.
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.idle(2000);
        assertNull(AppHost.shownDialog());
    }

    @Test
    public void moreOfABlockOpensItsChannel() throws Exception {
        AppHost.network(true);
        final MainActivity main = mainWithHome(null);
        final BlocksListViewAdapter adapter = blocksOf(main);
        // Index 1, the second block, is used along with its channel.
        final FSBaseEntity.Block block = (FSBaseEntity.Block) adapter.getItem(1);
        // The block's view is built directly from the adapter with a throwaway ListView, not taken
        // from the on-screen list.
        View section = adapter.getView(1, null, new ListView(main));
        section.findViewById(R.id.section_head_more).performClick();

        // MORE switches the main pager to page 1, the channels page.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
        // Fragment index 1 of the manager is taken to be the channels page.
        final ChannelFragmentV2 channels = (ChannelFragmentV2) main.getSupportFragmentManager().getFragments().get(1);
        assertTrue("the channel page shows the block's channel", AppHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment content = channels.getChildFragmentManager().findFragmentById(R.id.main_content);
                // The page shows the block's channel when its content fragment's "channel id"
                // argument equals that channel's id.
                return content != null && block.getChannel().getId().equals(content.getArguments().getString("channel id"));
            }
        }, 20000));
        ListView list = (ListView) channels.getView().findViewById(R.id.channel_navi_list);
        ChannelTypesListAdapter navi = (ChannelTypesListAdapter) list.getAdapter();
        // The left navigation list must also have that channel selected.
        assertEquals(block.getChannel().getName(), navi.getItem(navi.getSelection()).getName());
        // a film/series channel: its tabs on top, its recommend page below
        assertTrue(channels.getChildFragmentManager().findFragmentById(R.id.top_navi_bar) instanceof FixSubChannelFragmentV2);
        assertTrue(channels.getChildFragmentManager().findFragmentById(R.id.main_content)
                instanceof ChannelMediaRecommendFragmentV2);
    }

    @Test
    public void menuOpensDownloadsHistoryAndSearch() throws Exception {
        AppHost.network(true);
        // Menu items work without waiting for the home page to fill.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each getNextStartedActivity call consumes one started intent, so every check sees only
        // the intent from the click just before it.
        shadowOf(main).clickMenuItem(R.id.action_download);
        assertEquals(com.obrilor.video.pad.download.DownloadSideActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_history);
        assertEquals(PlayHistorySideActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertEquals(SearchFragmentActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        AppHost.network(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle(2000);
        // The disclaimer may or may not be showing, so it is accepted if present; that makes the
        // next dialog found the exit prompt.
        if (AppHost.shownDialog() != null) {
            AppHost.shownDialog().findViewById(R.id.disclaimer_btn).performClick();
        }
        // Returning true means back was consumed and the exit prompt opened instead of the
        // activity finishing.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Dialog ask = AppHost.shownDialog();
        assertEquals(main.getString(R.string.confirm_exit),
                ((TextView) ask.findViewById(R.id.yesorno_content)).getText().toString());
        // The negative button only closes the prompt; the activity keeps running.
        ask.findViewById(R.id.yesorno_negative).performClick();
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A second back and the positive button finish the activity.
        AppHost.shownDialog().findViewById(R.id.yesorno_positive).performClick();
        assertTrue(main.isFinishing());
    }
}
