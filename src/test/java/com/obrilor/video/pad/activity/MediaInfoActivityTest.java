/*
 * Tests the media page under Robolectric against a local backend whose data comes from Store, and
 * whose routes a test can replace, with DetailHost.init and end around every test. Several tests
 * open series 104 through openSeries and then act on the page's views, polling with
 * DetailHost.await for the player's address, for requests the backend recorded (DetailHost.asked),
 * or for FSLocal state. Two tests replace a route with a handler that blocks on a CountDownLatch
 * until the test releases it in a finally block, so they can act while an answer is pending.
 * Others skip the page: they build MediaEpisodeAdapter directly or resolve intents through
 * PackageManager; logIn signs in through FSUser and waits for the success callback.
 */
package com.obrilor.video.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obrilor.qrcodescan.QrcodeScanActivity;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.entity.FSUserInfoEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.pad.AppHost;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.MediaEpisodeAdapter;
import com.obrilor.video.pad.play.FSPlayerView;
import com.obrilor.video.user.FSUser;
import com.obrilor.video.user.UserException;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.backend.BackendServer;
import standin.backend.Store;

/**
 * The media page (MediaInfoActivity) with a series of the stand-in's catalogue: introduction,
 * episodes, comments and related media loaded, the first episode playing in the small player;
 * full screen and back; another episode; collecting, praising; comments posted; an unknown
 * media.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FSApadApp.class, qualifiers = DetailHost.TABLET)
public class MediaInfoActivityTest {
    /**
     * Host of the statistics requests; play reports are matched on it by episode id in the "eid"
     * parameter.
     */
    private static final String STATS = "stat.videostat.example";

    /**
     * Set by openSeries or DetailHost.open; filmAndVarietyPagesListTheirEpisodes reassigns it to
     * open a second media.
     */
    private MediaInfoActivity page;

    /** The backend is up before the app starts (its start asks it for its configuration). */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUp() throws Exception {
        DetailHost.init();
    }

    @After
    public void tearDown() throws Exception {
        DetailHost.end();
    }

    private void openSeries() throws Exception {
        page = DetailHost.open(MediaInfoActivity.class, "104", null);
        // Counting seven also confirms that the episode grid's adapter has been set.
        assertTrue(DetailHost.await(() -> episodes() == 7));
    }

    /** episodes in the grid (the series' six and its prevue) */
    private int episodes() {
        AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.mediaplayer_gv_episode);
        // No adapter before the episodes arrive counts as 0, so await can poll this safely.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
    }

    private static int count(AdapterView<?> view) {
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
    }

    @Test
    public void opensAMediaAndPlaysItsFirstEpisode() throws Exception {
        openSeries();
        final TextView name = (TextView) page.findViewById(R.id.mediaplayer_media_name);
        final TextView director = (TextView) page.findViewById(R.id.mediaplayer_introduction_director);
        // the profile comes in answers of its own, apart from the episodes
        assertTrue(DetailHost.await(() -> name.length() > 0 && director.length() > 0));
        assertEquals("山城往事", name.getText().toString());
        assertEquals("导演: 方舟", director.getText().toString());
        // Playback of the first episode shows up both as a play report with eid "10401" and as an
        // address containing "/movie/".
        assertTrue(DetailHost.await(() -> DetailHost.asked(STATS, "/ecom_mobile/play", "eid", "10401")
                && DetailHost.playing() != null && DetailHost.playing().contains("/movie/")));

        page.findViewById(R.id.mediaplayer_comment_btn).performClick();
        final AdapterView<?> comments = (AdapterView<?>) page.findViewById(R.id.mp_comment_listview);
        // Comments load only after their tab is chosen; at least two are expected before the text
        // is checked.
        assertTrue(DetailHost.await(() -> count(comments) >= 2));
        assertTrue(DetailHost.texts(comments).contains("面馆那场戏看哭了。"));

        page.findViewById(R.id.mediaplayer_interrelate_btn).performClick();
        final AdapterView<?> related = (AdapterView<?>) page.findViewById(R.id.mp_related_media);
        assertTrue(DetailHost.await(() -> count(related) > 0));

        // full screen, and back to the small player
        page.findViewById(R.id.permanent_expand_btn).performClick();
        // Full screen hides the header and the right pane; the first back restores both and must
        // not finish the page.
        assertEquals(View.GONE, page.findViewById(R.id.media_header).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.mediaplayer_right_layout).getVisibility());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, page.findViewById(R.id.media_header).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.mediaplayer_right_layout).getVisibility());
        assertFalse(page.isFinishing());
        // back in the small player closes the page
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void choosesAnotherEpisodeCollectsAndPraises() throws Exception {
        openSeries();
        assertTrue(DetailHost.await(() -> DetailHost.playing() != null && DetailHost.playing().contains("/movie/")));
        final String first = DetailHost.playing();

        AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.mediaplayer_gv_episode);
        // Position 2 is the third episode, which reports eid "10403", and the player must move to
        // an address other than the first.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertTrue(DetailHost.await(() -> DetailHost.asked(STATS, "/ecom_mobile/play", "eid", "10403")
                && DetailHost.playing() != null && !first.equals(DetailHost.playing())));

        View collect = page.findViewById(R.id.mediaplayer_collect);
        // Collect toggles: a first click stores media 104 as a favourite and a second click
        // removes it.
        collect.performClick();
        assertTrue(FSLocal.getInstance().hasMediaFavorite("104"));
        collect.performClick();
        assertFalse(FSLocal.getInstance().hasMediaFavorite("104"));

        // the download window opens with the episodes and definitions
        assertTrue(DetailHost.await(() -> page.getmDownloader() != null));
        page.findViewById(R.id.mediaplayer_download).performClick();
        // The shadow application records the latest popup window, which is how the download window
        // is found.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window != null && window.isShowing());
        window.dismiss();

        // The server's like count is read before praising, so the wait below can expect exactly
        // one more.
        final int likes = Store.get().likes("media", "104");
        page.findViewById(R.id.permanent_expand_btn).performClick();
        page.findViewById(R.id.player_fs_praise_btn).performClick();
        assertTrue(DetailHost.await(() -> Store.get().likes("media", "104") == likes + 1));
    }

    @Test
    public void aRelatedMediaIsNotCollectedUnderTheOldName() throws Exception {
        openSeries();
        final TextView name = (TextView) page.findViewById(R.id.mediaplayer_media_name);
        assertTrue(DetailHost.await(() -> "山城往事".equals(name.getText().toString())));
        page.findViewById(R.id.mediaplayer_interrelate_btn).performClick();
        final AdapterView<?> related = (AdapterView<?>) page.findViewById(R.id.mp_related_media);
        assertTrue(DetailHost.await(() -> count(related) > 0));
        // the related media's profile is held: collect is tapped before it arrives
        final CountDownLatch held = new CountDownLatch(1);
        final List<String> asked = new CopyOnWriteArrayList<String>();
        // Every profile request records its id and then blocks for up to 20 s, so the related
        // media's profile stays pending while collect is tapped.
        BackendServer.get().route("pm.videoapp.example", "/v5/media/profile", r -> {
            asked.add(r.param("id"));
            held.await(20, TimeUnit.SECONDS);
            return null;
        });
        try {
            related.performItemClick(related.getChildAt(1), 1, 1);
            assertTrue(DetailHost.await(() -> !asked.isEmpty()));
            page.findViewById(R.id.mediaplayer_collect).performClick();
            // The id being loaded must not have been stored as a favourite while its profile was
            // still pending.
            assertFalse(FSLocal.getInstance().hasMediaFavorite(asked.get(0)));
        } finally {
            // Releasing in finally stops the handler from holding its thread for the full 20 s
            // when an assertion fails.
            held.countDown();
        }
    }

    @Test
    public void theEpisodeListShowsAnEpisodeNumberedWithWords() {
        // The episode's num is a word rather than a number, and the row still has to show the
        // episode's name.
        FSMediaEpisodeEntity entity = JSON.parseObject("{\"media\":\"104\",\"template\":\"list\",\"episodes\":["
                + "{\"id\":\"10401\",\"num\":\"花絮\",\"name\":\"幕后花絮\"}]}", FSMediaEpisodeEntity.class);
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        View row = new MediaEpisodeAdapter(entity, RuntimeEnvironment.getApplication()).getView(0, null, list);
        assertEquals("幕后花絮", ((TextView) row.findViewById(R.id.mp_episode_text1)).getText().toString());
    }

    @Test
    public void unknownMediaShowsTheErrorWithRetry() throws Exception {
        page = DetailHost.open(MediaInfoActivity.class, "999", null);
        final View intro = page.findViewById(R.id.mediaplayer_introduction_layout);
        final View error = intro.findViewById(R.id.no_data_errorview);
        assertTrue(DetailHost.await(() -> error.getVisibility() == View.VISIBLE));

        // Recorded requests are cleared so that the check below can only be met by the retry's own
        // request.
        BackendServer.get().clearRequests();
        error.findViewById(R.id.error_retry).performClick();
        assertTrue(DetailHost.await(() -> DetailHost.asked("pm.videoapp.example", "/v5/media/profile", "id", "999")));
        // Media 999 is still unknown, so the error view shows again after the retry.
        assertTrue(DetailHost.await(() -> error.getVisibility() == View.VISIBLE));
    }

    @Test
    public void postsACommentWhenLoggedInAndAsksToLogInOtherwise() throws Exception {
        page = DetailHost.open(MediaInfoActivity.class, "107", null);
        page.findViewById(R.id.mediaplayer_comment_btn).performClick();
        final View bar = page.findViewById(R.id.comment_layout);
        assertTrue(DetailHost.await(() -> bar.isShown()));

        // not logged in: the login page
        FSUser.getInstance().logout();
        bar.performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        logIn();
        bar.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The nanoTime suffix makes each posted text unique, so the list and request checks match
        // only this post.
        String text = "小狐狸太可爱了 " + System.nanoTime();
        ((EditText) dialog.findViewById(R.id.com_contents)).setText(text);
        dialog.findViewById(R.id.com_send_btn).performClick();
        assertTrue(DetailHost.await(() -> !dialog.isShowing()));
        assertTrue(DetailHost.texts(page.findViewById(R.id.mp_comment_listview)).contains(text));
        assertEquals(page.getString(R.string.mp_comment_submitok), ShadowToast.getTextOfLatestToast());
        // The backend must have received the comment with exactly this content.
        assertTrue(DetailHost.asked("pinter.videoapp.example", "/comment", "content", text));
    }

    @Test
    public void theScannersActionsOpenTheMediaAndVideoPages() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Resolution goes through the manifest's intent filters, with the scanner's action and
        // category.
        ResolveInfo media = pm.resolveActivity(new Intent(QrcodeScanActivity.ACTION)
                .addCategory(QrcodeScanActivity.CATEGORY), PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(MediaInfoActivity.class.getName(), media.activityInfo.name);
        ResolveInfo video = pm.resolveActivity(new Intent(QrcodeScanActivity.ACTION_VIDEO)
                .addCategory(QrcodeScanActivity.CATEGORY), PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(VideoInfoActivity.class.getName(), video.activityInfo.name);
    }

    @Test
    public void aVipLoggingInFromTheCommentsEndsThePreroll() throws Exception {
        // A 60000 ms preroll keeps the ad playing long enough to end it by logging in.
        DetailHost.adMillis = 60000;
        // The store marks account 9001 as VIP; finally clears this again so other tests see a
        // normal account.
        Store.get().setVip("9001", true);
        try {
            FSUser.getInstance().logout();
            // the app's start has preloaded the ads' materials (a preroll skips one still loading)
            assertTrue(DetailHost.await(AppHost::quiet));
            page = DetailHost.open(MediaInfoActivity.class, "104", null);
            final FSPlayerView player = (FSPlayerView) page.findViewById(R.id.mediaplayer_play_layout);
            assertTrue(DetailHost.await(() -> DetailHost.playing() != null && DetailHost.playing().contains("/ad/")));
            page.findViewById(R.id.mediaplayer_comment_btn).performClick();
            DetailHost.idle(0);
            page.findViewById(R.id.comment_layout).performClick();
            ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
            assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
            logIn();
            assertTrue(DetailHost.await(() -> FSUser.getInstance().isVip()));
            // VIP status alone does not end the preroll; only delivering the login page's result
            // with vip_status true does.
            assertFalse(player.isAdFinished());
            shadowOf(page).receiveResult(login.intent, 1, new Intent().putExtra("result_status", true).putExtra("vip_status", true));
            DetailHost.idle(0);
            assertTrue(player.isAdFinished());
            assertTrue(DetailHost.await(() -> DetailHost.playing() != null && DetailHost.playing().contains("/movie/")));
        } finally {
            Store.get().setVip("9001", false);
        }
    }

    @Test
    public void filmAndVarietyPagesListTheirEpisodes() throws Exception {
        page = DetailHost.open(MediaInfoActivity.class, "101", null);
        final View film = page.findViewById(R.id.mediaplayer_lv_episode);
        // The film and the variety show list their episodes in the list view, not in the grid.
        assertTrue(DetailHost.await(() -> DetailHost.texts(film).contains("星河远航")));
        page = DetailHost.open(MediaInfoActivity.class, "106", null);
        final View variety = page.findViewById(R.id.mediaplayer_lv_episode);
        assertTrue(DetailHost.await(() -> DetailHost.texts(variety).contains("2026-12-05 雪山篇")));
    }

    @Test
    public void theDownloadWindowStoresTheChosenDefinition() throws Exception {
        openSeries();
        assertTrue(DetailHost.await(() -> page.getmDownloader() != null));
        page.findViewById(R.id.mediaplayer_download).performClick();
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup definitions = (ViewGroup) window.findViewById(R.id.definition_container);
        // Clicks the definition whose label reads "高清", the name later expected on the stored
        // download.
        for (int i = 0; i < definitions.getChildCount(); i++) {
            if ("高清".equals(((TextView) definitions.getChildAt(i).findViewById(R.id.tv_serials_number_download)).getText().toString())) {
                definitions.getChildAt(i).performClick();
            }
        }
        AdapterView<?> episodes = (AdapterView<?>) window.findViewById(R.id.download_gridview);
        // A fresh view for position 1 is passed with the click; one download should then be stored
        // under the chosen definition.
        episodes.performItemClick(episodes.getAdapter().getView(1, null, episodes), 1, 1);
        assertTrue(DetailHost.await(() -> FSLocal.getInstance().getMediaDownloads().size() == 1));
        assertEquals("高清", FSLocal.getInstance().getMediaDownloads().get(0).getDefinitionName());
    }

    @Test
    public void leavingBeforeThePlayAddressArrivesDropsIt() throws Exception {
        final CountDownLatch left = new CountDownLatch(1);
        // the play address is held until the page is left
        BackendServer.get().route("pm.videoapp.example", "/v5/media/play", r -> {
            left.await(20, TimeUnit.SECONDS);
            return null;
        });
        BackendServer.get().clearRequests();
        try {
            openSeries();
            // Null parameter and value match any request to the play path.
            assertTrue(DetailHost.await(() -> DetailHost.asked("pm.videoapp.example", "/v5/media/play", null, null)));
            DetailHost.leave(page);
        } finally {
            left.countDown();
        }
        // After the page is left and the answer released, AppHost must reach quiet.
        assertTrue(DetailHost.await(AppHost::quiet));
    }

    private void logIn() throws Exception {
        // A one-element array lets the anonymous callback set a flag the test can read.
        final boolean[] in = new boolean[1];
        FSUser.getInstance().login("alice", "alice123", new FSUser.LoginCallBack() {
            @Override
            public void onSuccess(FSUserInfoEntity userinfo) {
                in[0] = true;
            }

            @Override
            public void onException(UserException e) {
            }

            @Override
            public boolean isDestroy() {
                // Returning false keeps the callback live until the login answer arrives.
                return false;
            }
        });
        assertTrue(DetailHost.await(() -> in[0]));
    }
}
