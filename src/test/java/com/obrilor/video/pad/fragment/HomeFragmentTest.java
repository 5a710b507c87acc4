/*
 * Checks under Robolectric, on a tablet configuration, that tapping home-page items starts the
 * activity their template string maps to. The backend server is started once for the whole class.
 * SCREENS holds the expected template-to-activity mapping. Each test builds the main screen
 * through MainActivityTest.mainWithHome and waits until AppHost reports quiet. It then clicks
 * views and reads what was started, through next. AppHost.endProcess runs after every test.
 */
package com.obrilor.video.pad.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.pad.AppHost;
import com.obrilor.video.pad.AppStart;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.activity.ChannelSpecialActivity;
import com.obrilor.video.pad.activity.LiveInfoActivity;
import com.obrilor.video.pad.activity.MainActivity;
import com.obrilor.video.pad.activity.MainActivityTest;
import com.obrilor.video.pad.activity.MediaInfoActivity;
import com.obrilor.video.pad.activity.TopicInfoActivity;
import com.obrilor.video.pad.activity.VideoInfoActivity;
import com.obrilor.video.pad.activity.WebViewActivity;
import com.obrilor.video.pad.adapter.BlocksListViewAdapter;
import com.obrilor.video.pad.aggregate.AggregateDetailActivity;
import com.obrilor.video.pad.utils.FSOpen;
import com.obrilor.video.pad.widget.FSLeftCycleView;
import com.obrilor.video.pad.widget.SectionView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import standin.backend.BackendServer;

/** Items of the home page open the screen of their template (FSOpen). */
@RunWith(RobolectricTestRunner.class)
@Config(application = FSApadApp.class, qualifiers = AppStart.TABLET)
public class HomeFragmentTest {
    /**
     * Expected activity per template string. For a template absent from the map, SCREENS.get
     * returns null and the getName call throws, so an unmapped focus template ends the test with a
     * NullPointerException rather than an assertion message.
     */
    private static final Map<String, Class<?>> SCREENS = new HashMap<String, Class<?>>();

    static {
        SCREENS.put("mplay", MediaInfoActivity.class);
        SCREENS.put("vplay", VideoInfoActivity.class);
        SCREENS.put("lplay", LiveInfoActivity.class);
        SCREENS.put("mtopic", ChannelSpecialActivity.class);
        SCREENS.put("vtopic", TopicInfoActivity.class);
        SCREENS.put("web", WebViewActivity.class);
        SCREENS.put("maggregate", AggregateDetailActivity.class);
    }

    @BeforeClass
    public static void startBackend() throws IOException {
        // Runs once, before any test builds a MainActivity, so the requests made while the home
        // page loads have a server to reach.
        BackendServer.start();
    }

    @After
    public void endProcess() throws Exception {
        // Runs after every test, whether it passed or failed.
        AppHost.endProcess();
    }

    private static Intent next(MainActivity main) {
        // Robolectric's getNextStartedActivity removes the intent it returns. Each call therefore
        // yields the following started intent, or null when none is pending. The final check that
        // an unknown template opens nothing relies on every earlier intent having been taken here.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void itemsOpenTheScreenOfTheirTemplate() throws Exception {
        // The network is switched on before the main screen is built, so the home data and the
        // focus ads are fetched from the server.
        AppHost.network(true);
        MainActivity main = MainActivityTest.mainWithHome(null);
        // the focus ads, still on their way, take their places before the items are walked
        assertTrue(AppHost.await(AppHost::quiet, 20000));

        // the focus items (films, a short video, a live channel, a topic, a web page)
        FSLeftCycleView<?> focus = AppHost.find(main.findViewById(android.R.id.content), FSLeftCycleView.class);
        int opened = 0;
        String page = null;
        for (int i = 0; i < focus.getCount(); i++) {
            FSBaseEntity.Content item = (FSBaseEntity.Content) focus.mSlideDataHome.getAdapter().getItem(i);
            // Items carrying a tag are ads; they are skipped and are not counted in opened.
            if (item.getTag() != null) {
                continue; // an ad
            }
            // Selecting the item and idling 50 ms first makes the tapped item the shown one; the
            // second test covers a tap on an item that is not yet shown.
            focus.mSlideDataHome.setSelection(i);
            AppHost.idle(50);
            focus.mSlideDataHome.performItemClick(null, i, i);
            Intent intent = next(main);
            // The template is the assertion message, so a mismatch names the template that opened
            // the wrong screen.
            assertEquals(item.getTemplate(), SCREENS.get(item.getTemplate()).getName(), intent.getComponent().getClassName());
            // Only a web item's URL extra is kept, for the page check after the loop; with several
            // web items the last one wins.
            if ("web".equals(item.getTemplate())) {
                page = intent.getStringExtra(WebViewActivity.BUNDLE_URL);
            }
            opened++;
        }
        // Passes with four or more non-ad items opened, so the check does not hang on the exact
        // number of focus items served.
        assertTrue(opened >= 4);
        // the web item opens its page
        assertEquals("http://www.videoapp.example/page/601.html", page);

        // an item of the first block
        BlocksListViewAdapter blocks = MainActivityTest.blocksOf(main);
        FSBaseEntity.Block block = (FSBaseEntity.Block) blocks.getItem(0);
        // getView builds the first block's row with a fresh ListView as parent, and AppHost.find
        // pulls its SectionView out of it. The click targets position 1, and the assertions read
        // contents index 1 to match.
        SectionView<?> section = AppHost.find(blocks.getView(0, null, new ListView(main)), SectionView.class);
        section.getGridView().performItemClick(null, 1, 1);
        Intent intent = next(main);
        assertEquals(SCREENS.get(block.getContents().get(1).getTemplate()).getName(), intent.getComponent().getClassName());
        // The content's mid must arrive as the id of the FSEnterMediaEntity carried in the
        // "enterEntity" extra.
        assertEquals(block.getContents().get(1).getMid(), ((FSEnterMediaEntity) intent.getSerializableExtra("enterEntity")).getId());

        // the templates the home page doesn't carry today
        FSOpen.OpenMediaInfo.getIntance().open(main, "vtopic", "401", null, "Topic", null, null);
        // These templates are opened by calling FSOpen directly, since no home item provides them.
        assertEquals(TopicInfoActivity.class.getName(), next(main).getComponent().getClassName());
        FSOpen.OpenMediaInfo.getIntance().open(main, "maggregate", "901", null, "Across sites", null, null);
        intent = next(main);
        assertEquals(AggregateDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The aggregate screen receives the id and name given to open under the extra keys "media
        // id" and "media name".
        assertEquals("901", intent.getStringExtra("media id"));
        assertEquals("Across sites", intent.getStringExtra("media name"));
        // a template the app doesn't know opens nothing
        FSOpen.OpenMediaInfo.getIntance().open(main, "hologram", "1", null, "?", null, null);
        // A null intent here means the unknown template started no activity at all.
        assertEquals(null, next(main));
    }

    @Test
    public void aFocusItemBesideTheShownOneOpensItself() throws Exception {
        AppHost.network(true);
        MainActivity main = MainActivityTest.mainWithHome(null);
        assertTrue(AppHost.await(AppHost::quiet, 20000));
        FSLeftCycleView<?> focus = AppHost.find(main.findViewById(android.R.id.content), FSLeftCycleView.class);
        // The gallery's current selection is the shown item; its mid is kept so the tapped film
        // can be told apart from it.
        int shown = focus.mSlideDataHome.getSelectedItemPosition();
        String shownMid = ((FSBaseEntity.Content) focus.mSlideDataHome.getAdapter().getItem(shown)).getMid();
        // a tap on a film next to the one shown, before the gallery moves to it
        for (int k = 1; k < focus.getCount(); k++) {
            // Reads positions shown+1 up to shown+count-1 without wrapping the index; the adapter
            // must answer at those positions.
            FSBaseEntity.Content item = (FSBaseEntity.Content) focus.mSlideDataHome.getAdapter().getItem(shown + k);
            // The candidate must be a non-ad "mplay" item whose mid differs from the shown one, so
            // a matching id proves the tapped item, not the shown one, was opened.
            if (item.getTag() == null && "mplay".equals(item.getTemplate()) && !item.getMid().equals(shownMid)) {
                focus.mSlideDataHome.performItemClick(null, shown + k, shown + k);
                assertEquals(item.getMid(), ((FSEnterMediaEntity) next(main).getSerializableExtra("enterEntity")).getId());
                return;
            }
        }
        // Reached only when none of the positions after the shown one holds such a film.
        throw new AssertionError("no other film among the focus items");
    }
}
