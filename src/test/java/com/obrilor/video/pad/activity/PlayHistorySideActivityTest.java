/*
 * Robolectric checks of the play-history side panel, driven through its ListView adapter and
 * listeners. Each test resets the environment with BrowseTestEnv and empties the local view
 * history before building the activity, so the panel lists only what the test itself adds, through
 * played() or a saved aggregate history. The tests then check one of two things: the Intent the
 * panel starts, and that it finishes, or the stored history and the list left after a delete.
 * names() and rowText() turn stored entities and adapter rows into plain strings for these
 * comparisons.
 */
package com.obrilor.video.pad.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.playview.tools.CommonUtils;
import com.obrilor.video.download.FSDownload;
import com.obrilor.video.entity.AggregateInfo;
import com.obrilor.video.entity.FSAggregateEpisodeEntity;
import com.obrilor.video.entity.FSAggregatePlayEntity;
import com.obrilor.video.entity.FSChannelDetailEntity;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.aggregate.AggregatePlayerActivity;
import com.obrilor.video.pad.aggregate.AggregateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The play history panel (MainActivity's history button): what was played, newest first;
 * continuing an entry where it was left; several entries deleted at once.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayHistorySideActivityTest {

    @After
    public void tearDown() throws Exception {
        BrowseTestEnv.endProcess();
    }

    @Before
    public void setUp() throws Exception {
        BrowseTestEnv.init();
        // Clearing after init() matters because anEmptyHistorySaysSo relies on no entries at all,
        // and the other tests count only the entries they add.
        FSLocal.getInstance().clearViewHistory();
    }

    /**
     * Keeps the stored order, so toString() gives the "[a, b]" form that the delete test compares
     * against.
     */
    private static List<String> names(List<FSDbHistoryEntity> list) {
        java.util.ArrayList<String> names = new java.util.ArrayList<String>();
        for (FSDbHistoryEntity e : list) {
            names.add(e.getMediaName());
        }
        return names;
    }

    /**
     * Asks the adapter for a fresh row with no recycled view, so the text can be read whether or
     * not the ListView has laid out that row.
     */
    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.side_play_history_name)).getText().toString();
    }

    @Test
    public void listsWhatWasPlayedAndContinuesIt() throws Exception {
        BrowseTestEnv.played();
        PlayHistorySideActivity activity = Robolectric.buildActivity(PlayHistorySideActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.side_play_history_lv);
        // Three entries are expected: row 0 is the newest and row 2, an episode of a series, is
        // the oldest.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("猫咪的早晨", rowText(list, 0));
        assertEquals("山城往事 第3集", rowText(list, 2));
        assertEquals(View.GONE, activity.findViewById(R.id.side_play_history_no_content).getVisibility());

        // Position and id are both 2, so the panel's item listener acts on the oldest entry.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent media = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaInfoActivity.class.getName(), media.getComponent().getClassName());
        // The entity carries the media id, the episode id and number, and the saved play time of
        // 600, so the media page can continue from there.
        FSEnterMediaEntity entered = (FSEnterMediaEntity) media.getSerializableExtra("enterEntity");
        assertEquals("104", entered.getId());
        assertEquals("10403", entered.geteId());
        assertEquals("3", entered.geteNum());
        assertEquals(600, entered.getPlayTime());
        // Continuing an entry also closes the panel.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyHistorySaysSo() throws Exception {
        PlayHistorySideActivity activity = Robolectric.buildActivity(PlayHistorySideActivity.class).setup().get();
        // Since setUp emptied the history, the no-content view is shown, and its default text is
        // the no-history string.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.side_play_history_no_content).getVisibility());
        TextView text = (TextView) activity.findViewById(R.id.side_play_history_no_content).findViewById(R.id.default_text);
        assertEquals(activity.getString(R.string.no_play_history), text.getText().toString());

        // the dimmed strip closes the panel
        activity.findViewById(R.id.side_play_history_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(application = FSApadApp.class)
    public void severalEntriesAreDeletedAtOnce() throws Exception {
        BrowseTestEnv.played();
        PlayHistorySideActivity activity = Robolectric.buildActivity(PlayHistorySideActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.side_play_history_lv);

        // a long press starts choosing with that entry; the toggle of another adds it
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        View row2 = list.getAdapter().getView(2, null, list);
        // Toggling row 2's delete button adds the oldest entry, so the count reads 2 through the
        // select_video_number format.
        row2.findViewById(R.id.side_play_history_delete_button).performClick();
        TextView count = (TextView) activity.findViewById(R.id.side_play_delete_count);
        assertEquals(String.format(activity.getString(R.string.select_video_number), 2), count.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.side_play_delete_layout).getVisibility());

        // The delete bar only opens a confirmation dialog; nothing is removed until its OK button
        // is pressed.
        activity.findViewById(R.id.side_play_history_delete_layout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.delete_item_dialog_ok).performClick();

        // Only the middle entry survives, both in storage and in the adapter, and the delete bar
        // is hidden again.
        assertEquals("[吉他弹唱 远方]", names(FSLocal.getInstance().getViewHistories()).toString());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("吉他弹唱 远方", rowText(list, 0));
        assertEquals(View.GONE, activity.findViewById(R.id.side_play_delete_layout).getVisibility());
    }

    @Test
    public void aDownloadedAggregateEpisodeContinuesInTheAggregatePlayer() throws Exception {
        // an episode of site 1 downloaded from the aggregate player, then played to 300 s of 1800 s
        AggregateInfo info = new AggregateInfo();
        info.setMediaId("601");
        info.setMediaName("远山的回声");
        FSChannelDetailEntity detail = new FSChannelDetailEntity();
        FSChannelDetailEntity.Media media = new FSChannelDetailEntity.Media();
        media.setName("远山的回声");
        media.setActor("杨帆,李雪");
        media.setIsend("1");
        detail.setDetail(media);
        info.setDetailEntity(detail);
        FSChannelDetailEntity.Site site = new FSChannelDetailEntity.Site();
        site.setId("1");
        site.setCode("sitea");
        site.setName("甲站");
        info.setSite(site);
        FSAggregateEpisodeEntity.Episode episode = new FSAggregateEpisodeEntity.Episode();
        episode.setId("601102");
        episode.setNum("2");
        episode.setName("第2集");
        info.setEpisode(episode);
        FSAggregatePlayEntity play = new FSAggregatePlayEntity();
        play.setUrl("http://sitea.videoapp.example/play/601102.html");
        info.setPlayEntity(play);
        // The binder returned by onBind(null) is used directly as FSDownload; the added task gives
        // the history entry a downloaded copy, and it is deleted at the end of the test.
        FSDownload downloads = (FSDownload) BrowseTestEnv.downloadService().onBind(null);
        String task = downloads.addTask(AggregateUtils.createDownloadTask(info, "normal"));
        // Total length 1800 and position 300, matching the comment above.
        CommonUtils.saveAggregateHistory(info, 1800, 300);

        final PlayHistorySideActivity activity = Robolectric.buildActivity(PlayHistorySideActivity.class).setup().get();
        // Runs the work queued on the main looper before the list is read.
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) activity.findViewById(R.id.side_play_history_lv);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(AggregatePlayerActivity.class.getName(), player.getComponent().getClassName());
        AggregateInfo played = (AggregateInfo) player.getSerializableExtra("aggregate_info");
        // The crack type "local_play" sends the player to the downloaded file, resuming at 300.
        // The other fields show the stored history kept the media, episode, site and detail data.
        assertEquals("local_play", played.getCrackType());
        assertEquals(300, played.getPlayPos());
        assertEquals("601", played.getMediaId());
        assertEquals("2", played.getEpisode().getNum());
        assertEquals("1", played.getSite().getId());
        assertEquals("杨帆,李雪", played.getDetailEntity().getDetail().getActor());
        assertEquals("1", played.getDetailEntity().getDetail().getIsend());
        assertTrue(activity.isFinishing());
        downloads.deleteTask(task);
    }
}
