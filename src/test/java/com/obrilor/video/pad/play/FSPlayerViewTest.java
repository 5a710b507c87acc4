/*
 * Runs FSPlayerView in a bare FragmentActivity on a landscape tablet configuration, with
 * ShadowMediaPlayer supplying media info. setUp sets Wi-Fi, records every source opened and every
 * shadow player created, gives ad URLs 3 s and all other sources 60 s, wires Page as the callback
 * and fires surfaceCreated. Tests call playMedia, playVideo or playLocal, then runUntil advances
 * the main looper until programme() finds a started 60 s player. tearDown destroys the view and
 * activity, resets shadow statics and clears FSApadInit.isInit.
 */
package com.obrilor.video.pad.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.mobile.manage.TransferConstants;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.FSApadInit;
import com.obrilor.video.pad.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * The player view of the media, video and local pages: online play through the media server and
 * the P2P transfer after the pre-roll, definition switch, the next episode at the end, the pause
 * ad, the mobile data prompt and local files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FSApadApp.class, qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class FSPlayerViewTest {
    /**
     * Gives the local-file test a real file path, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every shadow player in creation order; programme() searches it from the newest one back.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
    /**
     * Each data source URL in the order players were given it.
     */
    private final List<String> sources = new ArrayList<String>();
    private org.robolectric.android.controller.ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private FSPlayerView view;
    private Page page;

    /** The page's side of the player, as a detail page gives it. */
    static class Page implements IPlayCallback {
        /**
         * Read by the player when an episode ends.
         */
        boolean hasNext;
        /**
         * One entry per playNext call, holding its forcePlay2next argument.
         */
        final List<Boolean> nextAsked = new ArrayList<Boolean>();
        /**
         * Set to the view under test in setUp, so the screen mode calls go back to it.
         */
        IPlayer player;

        public void displaySmallScrnMode() {
            player.setScreenMode(false);
        }

        public void displayFullScrnMode() {
            player.setScreenMode(true);
        }

        public IPlayer getmPlayer() {
            return player;
        }

        public void playNext(boolean forcePlay2next) {
            nextAsked.add(forcePlay2next);
        }

        public boolean hasNext() {
            return hasNext;
        }

        public String getNextTitleStr() {
            return "第3集";
        }

        public void lockScreen(boolean isLocked) {
        }

        public void addCollection() {
        }

        public boolean hasCollected() {
            return false;
        }

        public void share() {
        }

        public void setParentView(ViewGroup currentView, ParentType currentType) {
        }

        public void finishActivity() {
        }

        public void praise() {
        }

        public List<FSMediaEpisodeEntity.Definition> getDefinitions() {
            // No definitions come from the page, so the definition list is filled from the play
            // answer.
            return null;
        }
    }

    @org.junit.BeforeClass
    public static void backend() throws Exception {
        // Before the application starts, so its modules reach the servers.
        BackendServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // Wi-Fi is active at start, so playback runs without the mobile data prompt;
        // mobileDataAsksFirst switches to mobile.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // The host's part: every source opened is a video; ad materials last 3 s, programmes 60 s.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // The URL is read from DataSource's private field by reflection.
                String url = ReflectionHelpers.getField(dataSource, "dataSource");
                sources.add(url);
                // Ad URLs get 3000 ms and everything else 60000 ms; programme() tells a programme
                // from an ad only by that 60000 duration.
                return new ShadowMediaPlayer.MediaInfo(url.contains("/ad/") || url.contains("pub.videoapp.example") ? 3000 : 60000, 200);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(android.media.MediaPlayer player, ShadowMediaPlayer shadow) {
                // Every player the view creates is kept, including ad players.
                players.add(shadow);
            }
        });

        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        view = new FSPlayerView(activity);
        activity.setContentView(view);
        page = new Page();
        page.player = view;
        // The activity and the Page callback are set before onResume, so the view has both when it
        // starts.
        view.setActivity(activity);
        view.setMessager(page);
        view.setSmallScrnSize(840, 472);
        view.onResume();
        // The device's part: the video surface exists.
        SurfaceView surface = (SurfaceView) view.findViewById(R.id.player_video_view);
        // The callbacks are copied before the loop, so one that adds or removes callbacks during
        // surfaceCreated does not disturb the iteration.
        for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(
                shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            cb.surfaceCreated(surface.getHolder());
        }
    }

    @After
    public void tearDown() throws Exception {
        // As the page does when it closes.
        view.onDestroy();
        // The activity goes through pause, stop and destroy after the view's own onDestroy.
        controller.pause().stop().destroy();
        // Clears the provider and listener set in setUp, so they do not stay registered into later
        // tests.
        ShadowMediaPlayer.resetStaticState();
        // The next test's application initialises the modules again, as a new process would.
        Field isInit = FSApadInit.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.setBoolean(null, false);
    }

    private static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected, available network of the given type as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper, 100 ms of its time per 20 ms of real time, until the condition holds. */
    private static boolean runUntil(long maxMs, Callable<Boolean> done) throws Exception {
        // Each round checks, sleeps 20 ms of real time, then advances the looper by 100 ms. maxMs
        // 30000 gives 300 rounds, about 6 s of sleep. After the last round, the result is that of
        // one more check.
        for (long t = 0; t < maxMs; t += 100) {
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return done.call();
    }

    /** The player playing a programme (not an ad), or null. */
    private ShadowMediaPlayer programme() {
        // Searches from the newest player, so after a definition switch the replacement is found
        // before the old one.
        for (int i = players.size() - 1; i >= 0; i--) {
            ShadowMediaPlayer p = players.get(i);
            // A player counts only while STARTED with the 60000 duration, so ads and paused
            // players are excluded.
            if (p.getState() == ShadowMediaPlayer.State.STARTED && p.getDurationRaw() == 60000) {
                return p;
            }
        }
        return null;
    }

    private String source(ShadowMediaPlayer p) {
        return ReflectionHelpers.getField(p.getDataSource(), "dataSource");
    }

    private static VideoParam episode(String num) {
        // The subject video id is "1040" followed by the episode number, for example "10402" for
        // "2".
        return new VideoParam().setMediaId("104").setMediaName("山城往事").setSubjectVideoId("1040" + num)
                .setSubjectVideoName("第" + num + "集").setEpisodeNum(num).setChannelCode("tv").setMediaFlag(true);
    }

    private int visibility(int id) {
        return view.findViewById(id).getVisibility();
    }

    @Test
    public void episodePlaysAfterThePreRollAndSwitchesDefinition() throws Exception {
        view.playMedia(episode("2"));

        assertTrue(runUntil(30000, () -> programme() != null));
        ShadowMediaPlayer first = programme();
        String firstSource = source(first);
        assertTrue(firstSource, firstSource.startsWith("http://127.0.0.1:"));
        assertEquals(View.GONE, visibility(R.id.player_loading_layout));

        // In full screen the definition list offers the three definitions of the answer.
        runUntil(10000, () -> first.getCurrentPositionRaw() >= 5000);
        view.setScreenMode(true);
        ListView list = (ListView) view.findViewById(R.id.player_fs_defin_list);
        assertEquals(3, list.getAdapter().getCount());
        int current = -1;
        for (int i = 0; i < 3; i++) {
            // The adapter's private mData list is read by reflection to find the index of the
            // definition named 标清.
            if ("标清".equals(((List<FSResolution>) ReflectionHelpers.getField(list.getAdapter(), "mData")).get(i).name)) {
                current = i;
            }
        }
        // Picks a definition other than the current one: index 1 when 标清 is at 2, otherwise index
        // 2. With 标清 at 0, index 2 is chosen and 高清 is expected on the button.
        int other = current == 2 ? 1 : 2;
        list.performItemClick(list, other, 0);

        // The new definition plays on from where the old one was.
        assertTrue(runUntil(30000, () -> programme() != null && programme() != first));
        assertNotEquals(firstSource, source(programme()));
        assertTrue(programme().getCurrentPositionRaw() >= 5000);
        assertEquals(other == 2 ? "高清" : "流畅",
                ((TextView) view.findViewById(R.id.player_fs_defin_btn)).getText().toString());
    }

    @Test
    public void pickingTheDefinitionPlayingGoesOnPlaying() throws Exception {
        view.playMedia(episode("2"));
        assertTrue(runUntil(30000, () -> programme() != null));
        ShadowMediaPlayer first = programme();
        view.setScreenMode(true);
        ListView list = (ListView) view.findViewById(R.id.player_fs_defin_list);
        List<FSResolution> data = ReflectionHelpers.getField(list.getAdapter(), "mData");
        int current = -1;
        for (int i = 0; i < data.size(); i++) {
            if ("标清".equals(data.get(i).name)) {
                current = i;
            }
        }

        // Tapping the definition already playing; runUntil with a condition that never holds just
        // advances 2 s of looper time.
        list.performItemClick(list, current, 0);
        runUntil(2000, () -> false);

        // The programme plays on, and so does its transfer.
        assertTrue(programme() == first);
        Transfer transfer = Transfer.getInstance();
        assertNotEquals(TransferConstants.TaskState.PAUSE, transfer.get(transfer.getPlayInfoHash()).getStatus());
    }

    @Test
    public void closingAPlayerEndsItsTimerThread() throws Exception {
        // Threads are snapshotted before the second view is built, so a thread named "timer" that
        // was not there before is the one this view started. If none is found, timer stays null.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        FSPlayerView other = new FSPlayerView(activity);
        Thread timer = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && "timer".equals(t.getName())) {
                timer = t;
            }
        }
        other.setActivity(activity);

        other.onDestroy();

        // Waits at most 5 s for the thread to end after onDestroy.
        timer.join(5000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void singleVideoPlays() throws Exception {
        view.playVideo(new VideoParam().setSubjectVideoId("203").setSubjectVideoName("吉他弹唱 远方")
                .setChannelCode("video").setMediaFlag(false));

        assertTrue(runUntil(30000, () -> programme() != null));
        String source = source(programme());
        assertTrue(source, source.startsWith("http://127.0.0.1:"));
        // The backend must have received a video play request carrying id 203.
        assertTrue(BackendServer.get().requests().stream()
                .anyMatch(r -> r.path.equals("/v5/video/play") && "203".equals(r.param("id"))));
    }

    @Test
    public void endOfEpisodeAsksThePageForTheNext() throws Exception {
        // With hasNext true, the view is expected to ask the page for the next episode when the
        // programme ends.
        page.hasNext = true;
        view.playMedia(episode("2"));
        assertTrue(runUntil(30000, () -> programme() != null));

        // 70000 ms of looper time covers the 60 s programme. The first playNext call must pass
        // true.
        assertTrue(runUntil(70000, () -> !page.nextAsked.isEmpty()));
        assertEquals(Boolean.TRUE, page.nextAsked.get(0));
    }

    @Test
    public void pauseInFullScreenShowsThePauseAd() throws Exception {
        view.playMedia(episode("2"));
        assertTrue(runUntil(30000, () -> programme() != null));
        view.setScreenMode(true);

        // In full screen, the play button pauses the programme, so programme() finds no started 60
        // s player.
        view.findViewById(R.id.player_fs_play_btn).performClick();

        ViewGroup adLayout = (ViewGroup) view.findViewById(R.id.player_fs_pause_ad_layout);
        assertTrue(runUntil(10000, () -> adLayout.getChildCount() > 0));
        assertFalse(programme() != null);
    }

    @Test
    public void mobileDataAsksFirst() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // Requests are cleared first, so the check below sees only requests made after playMedia.
        BackendServer.get().clearRequests();
        view.playMedia(episode("2"));
        runUntil(2000, () -> false);

        // On mobile data, the tip shows and no media play request is sent until the user agrees.
        assertEquals(View.VISIBLE, visibility(R.id.player_mobile_data_tip_layout));
        for (BackendServer.Request r : BackendServer.get().requests()) {
            assertFalse(r.path, r.path.endsWith("/media/play"));
        }

        // Agreeing to use mobile data lets the programme start.
        view.findViewById(R.id.player_use_mobile_data_btn).performClick();
        assertTrue(runUntil(30000, () -> programme() != null));
    }

    @Test
    public void localFilePlaysWithoutRequests() throws Exception {
        // An empty temporary file is enough, since the info provider gives it a 60 s duration.
        File file = tmp.newFile("holiday.mp4");

        view.playLocal(file.getPath());

        // The file itself plays, with no pre-roll before it.
        assertTrue(runUntil(10000, () -> programme() != null));
        // Exactly one source, the file itself, proves no pre-roll was opened before it.
        assertEquals("[" + file.getPath() + "]", sources.toString());
        // The small-screen title shows the file name.
        assertEquals("holiday.mp4", ((TextView) view.findViewById(R.id.player_ss_title)).getText().toString());
    }
}
