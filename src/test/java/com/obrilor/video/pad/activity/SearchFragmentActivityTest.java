/*
 * Robolectric checks of the search screen, whose fragments and lists fill in asynchronously. Each
 * test empties the saved search history, builds SearchFragmentActivity, and then polls with
 * BrowseTestEnv.await on conditions about the fragment currently in fragment_container. shown()
 * reads that fragment. showing() and filled() wrap conditions on its type, its view and a list's
 * adapter. search() types a word, presses search and waits for the result fragment. The tests then
 * read adapters directly, click rows, and check the started Intents or the history preference.
 */
package com.obrilor.video.pad.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilor.fwidget.widget.FSSectionView;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.fragment.SearchDefaultFragment;
import com.obrilor.video.pad.fragment.SearchNoResultFragment;
import com.obrilor.video.pad.fragment.SearchPromptFragment;
import com.obrilor.video.pad.fragment.SearchResultFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Searching from the search screen against the backend stand-in's catalogue: suggestions while
 * typing, media and video results and opening them, a word without results, and the search history.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentActivityTest {
    /**
     * Built anew in setUp for each test.
     */
    private SearchFragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        BrowseTestEnv.init();
        // An empty string starts each test with no saved words, so
        // searchesAreKeptNewestFirstAndCleared sees only its own.
        FSPreference.getInstance().putString(FSPreference.PrefID.PREF_SEARCH_HISTORY, "");
        activity = Robolectric.buildActivity(SearchFragmentActivity.class).setup().get();
    }

    /** The hot words still on their way reach no later test (they go to a static list). */
    @After
    public void tearDown() throws Exception {
        BrowseTestEnv.endProcess();
    }

    /**
     * May be null before the first fragment is added.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * True only when the fragment has the given type and its view already exists, so callers never
     * look up views before the fragment has created them.
     */
    private Callable<Boolean> showing(final Class<?> type) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(shown()) && shown().getView() != null;
            }
        };
    }

    /**
     * Keeps adapter order. A null adapter gives an empty list instead of failing, so this can run
     * before a list is set up.
     */
    private static List<String> items(ListAdapter adapter) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            list.add(String.valueOf(adapter.getItem(i)));
        }
        return list;
    }

    /**
     * True when the current fragment's view holds listId with at least one item. A null at any
     * step yields false, so the condition can be polled while fragments are switching.
     */
    private Callable<Boolean> filled(final int listId) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View v = shown() == null || shown().getView() == null ? null : shown().getView().findViewById(listId);
                return v != null && ((android.widget.AdapterView<?>) v).getAdapter() != null
                        && ((android.widget.AdapterView<?>) v).getAdapter().getCount() > 0;
            }
        };
    }

    /**
     * Waits only for the result fragment to appear, not for its results, so callers wait for
     * content themselves.
     */
    private void search(String word) throws Exception {
        ((EditText) activity.findViewById(R.id.search_subscription_edittext)).setText(word);
        activity.findViewById(R.id.go_search_imageview).performClick();
        BrowseTestEnv.await(showing(SearchResultFragment.class));
    }

    @Test
    public void typingSuggestsTitlesAndSearchingListsMediaAndVideos() throws Exception {
        // The default page and its hot-word grid load first.
        BrowseTestEnv.await(showing(SearchDefaultFragment.class));
        BrowseTestEnv.await(filled(R.id.search_hot_grid));

        ((EditText) activity.findViewById(R.id.search_subscription_edittext)).setText("山");
        BrowseTestEnv.await(showing(SearchPromptFragment.class));
        BrowseTestEnv.await(filled(R.id.search_prompt_listview));
        ListView prompts = (ListView) shown().getView().findViewById(R.id.search_prompt_listview);
        assertTrue(items(prompts.getAdapter()).toString(), items(prompts.getAdapter()).contains("山城往事"));

        // a suggestion taken searches it
        int row = items(prompts.getAdapter()).indexOf("山城往事");
        // Taking a suggestion puts it in the box and searches it, and the title changes to the
        // results text.
        prompts.performItemClick(prompts.getAdapter().getView(row, null, prompts), row, row);
        BrowseTestEnv.await(showing(SearchResultFragment.class));
        assertEquals("山城往事", ((EditText) activity.findViewById(R.id.search_subscription_edittext)).getText().toString());
        assertEquals(activity.getString(R.string.search_results), ((TextView) activity.findViewById(R.id.search_view_title)).getText());

        search("山");
        final View results = shown().getView();
        // Results have arrived once the long-video section is visible and the loading view is
        // gone.
        BrowseTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.findViewById(R.id.search_result_long_video).getVisibility() == View.VISIBLE
                        && results.findViewById(R.id.search_loading).getVisibility() == View.GONE;
            }
        });
        ListView media = (ListView) results.findViewById(R.id.search_result_long_listview);
        // the three media of the word; fewer than a page: no "more" footer
        assertEquals(3, media.getAdapter().getCount());
        assertEquals(0, media.getFooterViewsCount());
        TextView title = (TextView) media.getAdapter().getView(0, null, media).findViewById(R.id.long_video_film_name);
        assertTrue(title.getText().toString(), title.getText().toString().contains("山"));

        // opening a media found
        media.getAdapter().getView(0, null, media).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaInfoActivity.class.getName(), opened.getComponent().getClassName());
        FSEnterMediaEntity entered = (FSEnterMediaEntity) opened.getSerializableExtra("enterEntity");
        assertTrue(entered.getId(), entered.getId().equals("103") || entered.getId().equals("104"));

        // short videos: two found for a music word, shown in the grid and opened
        search("音乐");
        final View videos = shown().getView();
        BrowseTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return videos.findViewById(R.id.search_result_short_video).getVisibility() == View.VISIBLE;
            }
        });
        // FSSectionView wraps the grid; getGridView() gives the inner GridView, whose adapter
        // holds the videos.
        FSSectionView<?> grid = (FSSectionView<?>) videos.findViewById(R.id.search_result_short_gridview);
        GridView cells = grid.getGridView();
        assertEquals(2, cells.getAdapter().getCount());
        // Opening the second cell starts VideoInfoActivity.
        cells.performItemClick(cells.getAdapter().getView(1, null, cells), 1, 1);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoInfoActivity.class.getName(), video.getComponent().getClassName());
    }

    @Test
    public void aSingleShortVideoFoundIsShownAndOpened() throws Exception {
        search("猫咪");
        final View videos = shown().getView();
        BrowseTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return videos.findViewById(R.id.search_result_short_video).getVisibility() == View.VISIBLE;
            }
        });
        GridView cells = ((FSSectionView<?>) videos.findViewById(R.id.search_result_short_gridview)).getGridView();
        // One short video matches this word, and opening it passes id 201.
        assertEquals(1, cells.getAdapter().getCount());
        cells.performItemClick(cells.getAdapter().getView(0, null, cells), 0, 0);
        FSEnterMediaEntity entered = (FSEnterMediaEntity) shadowOf(activity).getNextStartedActivity().getSerializableExtra("enterEntity");
        assertEquals("201", entered.getId());
    }

    @Test
    public void aWordWithoutResultsShowsTheNoResultPage() throws Exception {
        search("zzz");
        // When nothing is found, the no-result fragment replaces the result fragment, and its hint
        // repeats the word.
        BrowseTestEnv.await(showing(SearchNoResultFragment.class));
        TextView hint = (TextView) shown().getView().findViewById(R.id.no_result_hint);
        assertTrue(hint.getText().toString(), hint.getText().toString().contains("zzz"));
    }

    @Test
    public void searchesAreKeptNewestFirstAndCleared() throws Exception {
        search("山");
        search("音乐");
        search("山");
        // The history is one string joined by "'='", newest first. Repeating a word moves it to
        // the front instead of adding it again. Three searches give "山", then "音乐'='山", then
        // "山'='音乐".
        assertEquals("山'='音乐", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_SEARCH_HISTORY));

        // back on the start page (the delete button) the history lists them
        activity.findViewById(R.id.search_delete_text).performClick();
        BrowseTestEnv.await(showing(SearchDefaultFragment.class));
        GridView history = (GridView) shown().getView().findViewById(R.id.search_history_list);
        assertEquals("[山, 音乐]", items(history.getAdapter()).toString());

        // a word of the history searches it again
        history.performItemClick(history.getAdapter().getView(1, null, history), 1, 1);
        BrowseTestEnv.await(showing(SearchResultFragment.class));
        assertEquals("音乐'='山", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_SEARCH_HISTORY));

        activity.findViewById(R.id.search_delete_text).performClick();
        BrowseTestEnv.await(showing(SearchDefaultFragment.class));
        // Clearing empties both the preference and the grid's adapter.
        shown().getView().findViewById(R.id.search_history_clear).performClick();
        assertEquals("", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_SEARCH_HISTORY));
        history = (GridView) shown().getView().findViewById(R.id.search_history_list);
        assertEquals(0, history.getAdapter().getCount());
    }

    @Test
    public void anEmptyBoxSearchesThePopularWordShownAsItsHint() throws Exception {
        // The hot words must be loaded first, since the box's hint is the first word of the static
        // hot list.
        BrowseTestEnv.await(filled(R.id.search_hot_grid));
        EditText box = (EditText) activity.findViewById(R.id.search_subscription_edittext);
        String hint = box.getHint().toString();
        assertEquals(SearchFragmentActivity.mHotWordList.get(0), hint);

        // With an empty box, the search uses the hint as the word: it fills the box and becomes
        // the result fragment's keyword, and no toast appears.
        activity.findViewById(R.id.go_search_imageview).performClick();
        BrowseTestEnv.await(showing(SearchResultFragment.class));
        assertEquals(hint, box.getText().toString());
        assertEquals(hint, ((SearchResultFragment) shown()).getKeyWord());
        assertEquals(null, ShadowToast.getLatestToast());
    }
}
