/*
 * Shows search results in a two-page pager, one page per action-bar tab, for the query carried by
 * ACTION_SEARCH intents. The query comes from the launch intent during setContentView and from
 * later intents in onNewIntent. Each query goes through setQuery, which keeps the title, search
 * field and pager adapter in step, and is then saved as a recent suggestion. Swiping the pager
 * selects the matching tab and selecting a tab moves the pager, so the two stay aligned. While
 * resumed, the activity listens to FSLiveObservable and shows a dialog for each non-null live
 * order entity it is given, until destroy removes the listener.
 */
package com.obrilor.video.pad.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.SearchResultsPagerAdapter;
import com.obrilor.video.pad.manager.FSLiveObservable;
import com.obrilor.video.pad.manager.FSLiveObserver;
import com.obrilor.video.pad.provider.SearchHistoryProvider;
import com.obrilor.video.pad.utils.DialogTools;

import java.util.ArrayList;

public class SearchResultsActivity extends BaseFragmentActivity implements ActionBar.TabListener {

    private static final String TAG = "SearchResultsActivity";
    /**
     * Sentinel meaning no query has arrived yet. setQuery and updateSearchViewText compare against
     * this exact object with ==, so a different String object with the same text counts as a real
     * query.
     */
    private static final String EMPTY = "empty";

    /**
     * Positions of the two tabs, in the order createTabsOnActionBar adds them; setTabText uses
     * them to pick a label.
     */
    public static final int MEDIA_TAB_INDEX = 0;
    public static final int VIDEO_TAB_INDEX = 1;

    private String mQuery = EMPTY;

    private SearchResultsPagerAdapter mSearchResultsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Holds the two tabs in position order so setTabText can find them by index; it stays null
     * until createTabsOnActionBar runs.
     */
    private ArrayList<ActionBar.Tab> mTabs;

    private AutoCompleteTextView mQueryTextView = null;

    @Override
    protected void setContentView() {
        setContentView(R.layout.search_results);
        // Runs before the adapter exists, so setQuery takes its first-query branch, which skips
        // mSearchResultsPagerAdapter while it is null. The adapter is then built with the query
        // already set.
        handleIntent(getIntent());
        mViewPager = (ViewPager)findViewById(R.id.search_results_viewpager);
        // The adapter starts with the query resolved by handleIntent above, or with EMPTY when the
        // launch intent was not a search.
        mSearchResultsPagerAdapter = new SearchResultsPagerAdapter(getSupportFragmentManager(), mQuery);
        
        mViewPager.setAdapter(mSearchResultsPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab in step with swipes; selecting the tab calls onTabSelected, which
                // asks the pager for the page it is already showing.
                getSupportActionBar().setSelectedNavigationItem(position);
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "搜索结果页->" + getSupportActionBar().getSelectedTab().getText().toString());
            }
        });
        // Runs only after mViewPager is assigned, because adding the first tab to the bar selects
        // it, which calls onTabSelected and so uses mViewPager.
        createTabsOnActionBar();
    }
    
    /**
     * Shows a notification dialog over this activity for each entity it receives; null
     * notifications are ignored.
     */
    FSLiveObserver observer = new FSLiveObserver() {
        
        @Override
        public void notify(FSDbLiveOrderEntity entity) {
            if(entity != null) {
                DialogTools.notifyDialog(SearchResultsActivity.this, entity);
            }
        }
    };
    
    @Override
    protected void onResume() {
        // Added on every resume; destroy is where it is removed.
        FSLiveObservable.getInstance().addObserver(observer);
        super.onResume();
    }
    
    

    private void createTabsOnActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayShowTitleEnabled(true);

        ActionBar.Tab mediaTab = actionBar.newTab().setText(R.string.search_results_media).setTabListener(this);
        actionBar.addTab(mediaTab);

        ActionBar.Tab videoTab = actionBar.newTab().setText(R.string.search_results_video).setTabListener(this);
        actionBar.addTab(videoTab);

        mTabs = new ArrayList<ActionBar.Tab>(2);
        mTabs.add(mediaTab);
        mTabs.add(videoTab);

    }

    /**
     * Relabels a tab with a result count. A positive count is appended in parentheses, a negative
     * one as (?) and zero as (-); for example tabNumber 1 with 12 gives the video label followed
     * by (12). Any tabNumber other than MEDIA_TAB_INDEX gets the video label, but mTabs only has
     * indices 0 and 1 and exists only after createTabsOnActionBar.
     */
    public ActionBar.Tab setTabText(int tabNumber, int searchResultNumber) {
        final ActionBar.Tab tab = mTabs.get(tabNumber);
        int id;
        String text;
        if (tabNumber == MEDIA_TAB_INDEX) {
            id = R.string.search_results_media;
        } else {
            id = R.string.search_results_video;
        }
        text = getString(id);
        if (searchResultNumber > 0) {
            text = text + "(" + searchResultNumber + ")";
        } else if (searchResultNumber < 0) {
            text = text + "(?)";
        } else {
            text = text + "(-)";
        }
        tab.setText(text);
        return tab;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.search_activity_actions_v7, menu);
    	// The search view is the menu item's action view; when it is missing the menu is still
    	// shown, only without the search setup.
    	final SearchView sv = (SearchView)MenuItemCompat.getActionView(menu.findItem(R.id.action_search_v7));
        if (sv == null) {
            FSLogcat.e(TAG, "searchView is null!");
        } else {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            // Uses the searchable configuration declared for this activity to decide where
            // submitted queries are sent.
            sv.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            sv.setIconifiedByDefault(false);
            sv.setSubmitButtonEnabled(true);
            findSearchViewTextView(sv);
            // Prefills the field with mQuery, or leaves it blank if no search intent has arrived.
            updateSearchViewText();
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void findSearchViewTextView(View root) {
        mQueryTextView = (AutoCompleteTextView) root.findViewById(R.id.search_src_text);
    }

    private void updateSearchViewText() {
        if(mQueryTextView == null) {
            FSLogcat.e(TAG, "mQueryTextView is null!");
        } else {
            mQueryTextView.setText(mQuery == EMPTY ? "" : mQuery);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Logs a back action for any menu item, not only the up button, before the base class
        // handles the item.
        FSLogger.getInstance().logi(FSLogger.LT.ACTION, "搜索结果页->返回");
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        FSLogcat.v(TAG, "onNewIntent " + intent);
        // setIntent makes later getIntent calls return this newest search rather than the launch
        // intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Only search intents change the query; any other intent leaves mQuery and the stored
        // suggestions unchanged.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if(null == query) {
                // Falls back to the intent's data URI string when there is no query extra.
                query = intent.getDataString();
            }
            setQuery(query);
            // Saves the query to the recent-suggestions store behind SearchHistoryProvider; the
            // mode passed here has to agree with the mode that provider is set up with.
            SearchRecentSuggestions suggestions =
                    new SearchRecentSuggestions(this,
                            SearchHistoryProvider.AUTHORITY, 1);
            suggestions.saveRecentQuery(query, null);
        }
    }

    public String getQuery() {
        return mQuery;
    }

    /**
     * Reference comparison: passing the same String object does nothing. The first real query only
     * sets the title, unless the pager adapter already exists. Later queries also refresh the
     * search field and push the query to the pager adapter.
     */
    private void setQuery(String query) {
        if (mQuery != query) {
            if (mQuery == EMPTY) {
                mQuery = query;
                getSupportActionBar().setTitle(getString(R.string.search_results) + ": " + mQuery);
                if (mSearchResultsPagerAdapter != null) {
                    updateSearchViewText();
                    mSearchResultsPagerAdapter.setQuery(mQuery);
                }
            } else {
                FSLogcat.v(TAG, "updating query to " + query);
                mQuery = query;
                getSupportActionBar().setTitle(getString(R.string.search_results) + ": " + mQuery);
                updateSearchViewText();
                mSearchResultsPagerAdapter.setQuery(mQuery);
            }
        }
    }

    @Override
    public void destroy() {
        // Removes the observer added in onResume, so this activity raises no more live order
        // dialogs.
        FSLiveObservable.getInstance().delObserver(observer);
    }

}
