/*
 * Drives PersonalFragment inside PersonalHostActivity under Robolectric, switching sections
 * through open. open clicks a side-bar row and waits with BrowseTestEnv.await until the fragment
 * in personal_corresponding_content is resumed with a view. setUp initialises BrowseTestEnv,
 * empties local view history and favourites, and resets the static PersonalFragment.mCurrentPos;
 * tearDown ends the process through BrowseTestEnv. Most tests build the host with host(), which
 * stores it in the field the helpers read. PersonalSettingFragmentTest reuses section, open and
 * the position constants.
 */
package com.obrilor.video.pad.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.db.FSDbType;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.pad.AppHost;
import com.obrilor.video.pad.AppStart;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.BrowseTestEnv;
import com.obrilor.video.pad.activity.MainActivity;
import com.obrilor.video.pad.activity.MediaInfoActivity;
import com.obrilor.video.pad.activity.StartActivity;
import com.obrilor.video.pad.update.UpdateState;
import com.obrilor.video.user.FSUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.backend.BackendServer;
import standin.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The personal centre: its sections, the play history continued, favourites listed and removed,
 * feedback sent or refused, the about page.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {
    /** Side bar positions (with the download page: not in checking). */
    static final int HISTORY = 2, FAVOURITES = 3, SETTINGS = 4, FEEDBACK = 5, ABOUT = 6;

    /**
     * Set by host() or, in the favourites-hint test, from its own controller; the helper open
     * takes it as an argument rather than reading the field.
     */
    private PersonalHostActivity host;

    @After
    public void tearDown() throws Exception {
        BrowseTestEnv.endProcess();
    }

    @Before
    public void setUp() throws Exception {
        // Initialised before each test so local storage exists before the history and favourites
        // are cleared.
        BrowseTestEnv.init();
        // History and favourites persist through FSLocal, so clearing them keeps counts such as 3
        // history entries or 2 favourites independent of earlier tests.
        FSLocal.getInstance().clearViewHistory();
        FSLocal.getInstance().clearFavorites();
        // mCurrentPos is static and is written when a section opens. Without this reset, a value
        // left by an earlier test (ABOUT, for instance, after theSideBarOpensEachSection) would
        // carry into this one.
        PersonalFragment.mCurrentPos = 0;
    }

    static Fragment section(PersonalHostActivity host) {
        // The shown section is whatever fragment currently sits in that container, or null before
        // any was added.
        return host.getSupportFragmentManager().findFragmentById(R.id.personal_corresponding_content);
    }

    static Fragment open(final PersonalHostActivity host, int position) throws Exception {
        ListView sidebar = (ListView) host.findViewById(R.id.sidebar_list);
        // The row view comes from the adapter itself, and the position is passed both as position
        // and as id.
        sidebar.performItemClick(sidebar.getAdapter().getView(position, null, sidebar), position, position);
        BrowseTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Presence alone is not enough: callers read views from the returned fragment at
                // once, so the wait also needs its view built and the fragment resumed.
                return section(host) != null && section(host).getView() != null && section(host).isResumed();
            }
        });
        return section(host);
    }

    private PersonalHostActivity host() {
        // setup() takes the activity through create, start and resume, so PersonalFragment is
        // attached and showing when the test continues.
        host = Robolectric.buildActivity(PersonalHostActivity.class).setup().get();
        return host;
    }

    @Test
    public void theSideBarOpensEachSection() throws Exception {
        // Started before the host is built; this test ends by opening position 1, the download
        // page.
        BrowseTestEnv.downloadService();
        host();
        ListView sidebar = (ListView) host.findViewById(R.id.sidebar_list);
        // Seven rows, positions 0 to 6, where 1 is the download page and 2 to 6 are the constants
        // above.
        assertEquals(7, sidebar.getAdapter().getCount());
        // With mCurrentPos reset to 0, the first section shown before any click is
        // GuessYouLikeFragment.
        assertTrue(section(host) instanceof GuessYouLikeFragment);
        assertTrue(open(host, HISTORY) instanceof PersonalPlayHistoryFragment);
        assertTrue(open(host, FAVOURITES) instanceof PersonalCollectionFragment);
        assertTrue(open(host, SETTINGS) instanceof PersonalSettingFragment);
        assertTrue(open(host, FEEDBACK) instanceof PersonalFeedbackFragment);
        assertTrue(open(host, ABOUT) instanceof PersonalAboutFragment);
        // The last section opened is recorded in the static position.
        assertEquals(ABOUT, PersonalFragment.mCurrentPos);
        assertTrue(open(host, 1) instanceof com.obrilor.video.pad.download.PersonalDownloadFragment);
    }

    @Test
    public void thePlayHistoryContinuesWhereItWasLeft() throws Exception {
        // Seeds play history through BrowseTestEnv before the host exists, so the history grid is
        // built with three entries.
        BrowseTestEnv.played();
        host();
        Fragment history = open(host, HISTORY);
        GridView grid = (GridView) history.getView().findViewById(R.id.personal_play_history_gv);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(View.GONE, history.getView().findViewById(R.id.personal_play_history_no_content).getVisibility());

        // The third entry is tapped. The assertions expect it to open the media page for media 104
        // at episode 3 with a play time of 600.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        Intent media = shadowOf(host).getNextStartedActivity();
        assertEquals(MediaInfoActivity.class.getName(), media.getComponent().getClassName());
        FSEnterMediaEntity entered = (FSEnterMediaEntity) media.getSerializableExtra("enterEntity");
        assertEquals("104", entered.getId());
        assertEquals("3", entered.geteNum());
        assertEquals(600, entered.getPlayTime());
    }

    @Test
    public void anAggregateHistoryTappedBeforeTheDownloadServiceBindsOpensNothing() throws Exception {
        // An aggregate-type history entry is added directly. This test never calls
        // BrowseTestEnv.downloadService, and tapping the entry must start no activity.
        FSDbHistoryEntity aggregate = new FSDbHistoryEntity();
        aggregate.setType(FSDbType.MediaType.AGGREGATE.getName());
        aggregate.setMediaID("a1");
        aggregate.setMediaName("山城往事");
        aggregate.setEpisodeNum("3");
        FSLocal.getInstance().addAggregateHistory(aggregate);
        host();
        Fragment history = open(host, HISTORY);
        GridView grid = (GridView) history.getView().findViewById(R.id.personal_play_history_gv);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void theEmptyFavouritesHintGoesOnceAFavouriteIsAdded() throws Exception {
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<PersonalHostActivity> controller = Robolectric.buildActivity(PersonalHostActivity.class).setup();
        host = controller.get();
        Fragment favourites = open(host, FAVOURITES);
        View hint = favourites.getView().findViewById(R.id.personal_collection_no_content);
        // With favourites cleared in setUp, the empty hint shows when the section first opens.
        assertEquals(View.VISIBLE, hint.getVisibility());

        // Added while the page is already showing; pause then resume is what the assertions rely
        // on to bring the new favourite into the grid and hide the hint.
        FSLocal.getInstance().addMediaFavorite("104", "山城往事");
        controller.pause().resume();
        assertEquals(1, ((GridView) favourites.getView().findViewById(R.id.personal_collection_gridview)).getAdapter().getCount());
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    @Config(application = FSApadApp.class)
    public void favouritesAreListedAndRemoved() throws Exception {
        FSLocal.getInstance().addMediaFavorite("104", "山城往事");
        // The two favourites are added 5 ms apart, so they do not share the same moment of
        // addition.
        Thread.sleep(5);
        FSLocal.getInstance().addMediaFavorite("103", "青山之约");
        host();
        Fragment favourites = open(host, FAVOURITES);
        final GridView grid = (GridView) favourites.getView().findViewById(R.id.personal_collection_gridview);
        assertEquals(2, grid.getAdapter().getCount());

        // a favourite opens its media page
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent media = shadowOf(host).getNextStartedActivity();
        assertEquals(MediaInfoActivity.class.getName(), media.getComponent().getClassName());

        // a long press chooses it; the delete button asks, and removes it
        AdapterView.OnItemLongClickListener longClick = grid.getOnItemLongClickListener();
        // The listener is called directly with a null view to choose item 0. The menu click then
        // goes through PersonalHostActivity.onOptionsItemSelected to DeleteViewItem, which shows
        // the confirmation dialog.
        longClick.onItemLongClick(grid, null, 0, 0);
        shadowOf(host).clickMenuItem(R.id.action_deleted);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.delete_item_dialog_ok).performClick();
        // Confirming must remove the favourite both from FSLocal and from the grid's adapter.
        assertEquals(1, FSLocal.getInstance().getFavorites().size());
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    @Config(application = FSApadApp.class, qualifiers = AppStart.TABLET)
    public void theMePageShowsTheUserOfAnAutoLogin() throws Exception {
        // signed in on the last run; at this start the splash checks the kept login
        FSUser.getInstance().login("alice", "alice123", null);
        AppHost.await(() -> FSUser.getInstance().isLogin() && AppHost.quiet(), 10000);
        FSUser.getInstance().init();
        AppHost.network(true);
        // Launched with the launcher intent like a real start. AppHost.nextStarted waits up to 20
        // s for the intent StartActivity issues, and MainActivity is built from it.
        Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, AppHost.nextStarted(20000)).setup().get();
        assertTrue(AppHost.await(AppHost::quiet, 20000));

        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(3);
        BrowseTestEnv.await(() -> main.findViewById(R.id.personal_sidebar_login_name) != null);
        assertEquals(FSUser.getInstance().getUserInfo().getNickName(),
                ((TextView) main.findViewById(R.id.personal_sidebar_login_name)).getText().toString());
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
        host();
        final Fragment feedback = open(host, FEEDBACK);
        final EditText question = (EditText) feedback.getView().findViewById(R.id.personal_feedback_question_description_content);
        EditText contact = (EditText) feedback.getView().findViewById(R.id.personal_feedback_contact_info_content);
        // Store may already hold feedback from earlier tests, so the count is compared against
        // this starting size.
        int before = Store.get().feedback().size();

        // Whitespace-only text counts as empty: the refusal toast shows, and nothing is expected
        // to be sent.
        question.setText("   ");
        feedback.getView().findViewById(R.id.personal_feedback_submit).performClick();
        assertEquals(host.getString(R.string.personal_feedback_no_write), ShadowToast.getTextOfLatestToast());

        question.setText("播放到一半没有声音");
        contact.setText("alice@example.com");
        feedback.getView().findViewById(R.id.personal_feedback_submit).performClick();
        // The question field being emptied marks the end of a successful send; only then are the
        // toast and the stored request checked.
        BrowseTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return question.getText().length() == 0;
            }
        });
        assertEquals(host.getString(R.string.personal_feedback_success), ShadowToast.getTextOfLatestToast());
        List<com.alibaba.fastjson.JSONObject> sent = Store.get().feedback();
        assertEquals(before + 1, sent.size());
        // The newest stored entry must carry the question and contact fields as typed.
        assertEquals("播放到一半没有声音", sent.get(sent.size() - 1).getString("question"));
        assertEquals("alice@example.com", sent.get(sent.size() - 1).getString("contact"));
    }

    @Test
    public void aFeedbackRefusedAfterThePageIsLeftIsNoCrash() throws Exception {
        final CountDownLatch left = new CountDownLatch(1);
        // A one-element array, so the lambda and the finally block share a mutable flag.
        final boolean[] refuse = {true};
        // the server refuses the feedback, once the user is on another page
        BackendServer.get().route("pu.videoapp.example", "/v5/user/feedback", r -> {
            if (!refuse[0]) {
                return null;
            }
            left.await(10, TimeUnit.SECONDS);
            return BackendServer.Response.json("{\"retcode\":\"500\",\"retmsg\":\"busy\"}");
        });
        try {
            host();
            Fragment feedback = open(host, FEEDBACK);
            ((EditText) feedback.getView().findViewById(R.id.personal_feedback_question_description_content)).setText("没有声音");
            feedback.getView().findViewById(R.id.personal_feedback_submit).performClick();
            open(host, ABOUT);
            // After switching to ABOUT, the feedback fragment is detached. Releasing the latch
            // then lets the refusal arrive, and awaiting quiet lets its handling run; the test
            // passes if no exception escapes.
            assertNull(feedback.getActivity());
            left.countDown();
            BrowseTestEnv.await(AppHost::quiet);
        } finally {
            // Cleared in finally so later requests to this route no longer get the delayed
            // refusal.
            refuse[0] = false;
            // Also released in finally, so a failed assertion does not leave the server handler
            // blocked for its full 10 s.
            left.countDown();
        }
    }

    @Test
    public void theAboutPageShowsTheVersion() throws Exception {
        host();
        Fragment about = open(host, ABOUT);
        TextView version = (TextView) about.getView().findViewById(R.id.personal_about_version);
        // The expected text is the version label exactly as the page renders it.
        assertEquals("版本 2.5.0", version.getText().toString());
        TextView button = (TextView) about.getView().findViewById(R.id.personal_about_update_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(host.getString(R.string.personal_about_update_introduce_check), button.getText().toString());
    }

    @Test
    public void theUpdateButtonTakesTapsAgainAfterTheLatestVersionState() throws Exception {
        host();
        Fragment about = open(host, ABOUT);
        TextView button = (TextView) about.getView().findViewById(R.id.personal_about_update_btn);
        // Setting NOUPDATE makes the button stop taking taps. Moving to CHECKED must restore both
        // the check text and clickability.
        UpdateState.getInstance().setCurStateAndNotify(UpdateState.UpdateStateType.NOUPDATE);
        assertFalse(button.isClickable());
        UpdateState.getInstance().setCurStateAndNotify(UpdateState.UpdateStateType.CHECKED);
        assertEquals(host.getString(R.string.personal_about_update_introduce_check), button.getText().toString());
        assertTrue(button.isClickable());
    }
}
