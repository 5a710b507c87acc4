/*
 * Search landing screen with two grids: hot words fetched through FSDas, and a history list read
 * from the SearchHistoryProvider suggestion store. The base class's setContentView hook builds the
 * views, attaches adapters backed by two field lists, sets click listeners and sends the hot-word
 * request. Each onResume reloads history and registers the live-order observer, which destroy()
 * removes. Both lists are changed in place and then announced with notifyDataSetChanged, so the
 * adapters keep their original list references. A tap on a word in either grid opens
 * SearchResultsActivity with that word.
 */
package com.obrilor.video.pad.activity;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.provider.SearchRecentSuggestions;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.entity.FSSearchHintWordEntity;
import com.obrilor.video.entity.FSSearchHotWordEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.SearchHistoryAdapter;
import com.obrilor.video.pad.adapter.SearchHotWordAdapter;
import com.obrilor.video.pad.manager.FSLiveObservable;
import com.obrilor.video.pad.manager.FSLiveObserver;
import com.obrilor.video.pad.provider.SearchHistory;
import com.obrilor.video.pad.provider.SearchHistoryProvider;
import com.obrilor.video.pad.utils.DialogTools;
import com.obrilor.video.pad.utils.FSMediaConstant;

import java.util.LinkedList;
import java.util.List;

public class SearchActivity extends BaseFragmentActivity {
    private static final String TAG = "SearchActivity";

    /**
     * Backing list for mHistoryAdapter, filled both by readHistoryAndShow and by suggestion
     * results; final so the reference the adapter holds never changes.
     */
    private final LinkedList<String> mHistoryList = new LinkedList<String>();
    /**
     * Backing list for mHotWordsAdapter, refilled in place by searchHandler.
     */
    private final List<String> mHotWordsList = new LinkedList<String>();

    private SearchHotWordAdapter mHotWordsAdapter;
    private SearchHistoryAdapter mHistoryAdapter;

    private GridView mSearchHotWordsGridView;
    private GridView mSearchHistoryGridView;
    private TextView mClearHistoryWord;
    private TextView mHotwordTitle;
    private TextView mHistoryTitle;
    /**
     * Counts FSDasException throws from both requests; it is used only in log messages.
     */
    private int errorCounter = 0;


    @SuppressLint("NewApi")
    @Override
    protected void setContentView() {
        // initView must run before initData and setViewListener, which use the grids.
        // requestHotWords runs after the adapter exists because its success handler notifies
        // mHotWordsAdapter.
        this.setContentView(R.layout.search);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        initView();
        initData();
        setViewListener();
        requestHotWords();

        setViewDiems();
    }

    @Override
    protected void onResume() {
        // Paired with delObserver in destroy().
        FSLiveObservable.getInstance().addObserver(observer);
        // Reloaded on every resume so the grid shows the provider's current contents each time the
        // screen returns.
        readHistoryAndShow();
        super.onResume();
    }

    private void initView() {
        mClearHistoryWord = (TextView) findViewById(R.id.search_history_clear);
        mHotwordTitle = (TextView)findViewById(R.id.search_hot_text);
        mHistoryTitle = (TextView)findViewById(R.id.search_history_text);

        mSearchHotWordsGridView = (GridView) findViewById(R.id.search_hot_grid);
        mSearchHistoryGridView = (GridView) findViewById(R.id.search_history_list);
    }


    private void setViewDiems(){
        // The scaled size has a floor: if setTextSize(22) yields 15.4, the title uses 18.
        mHotwordTitle.setTextSize(Math.max(setTextSize(22), 18.0F));
        mHistoryTitle.setTextSize(Math.max(setTextSize(22), 18.0F));
        mClearHistoryWord.setTextSize(Math.max(setTextSize(20), 16.0F));
    }

    private float setTextSize(int size){
        // Scales by window height ratio, then divides out scaled density so setTextSize's sp units
        // don't rescale it; e.g. 22 × 1.5 / 2.0 = 16.5.
        return (size*FSMediaConstant.windowHeightRatio)/FSMediaConstant.windowScaledDensity;
    }

    private void initData() {
        mHotWordsAdapter = new SearchHotWordAdapter(getApplicationContext(), mHotWordsList);
        mSearchHotWordsGridView.setAdapter(mHotWordsAdapter);
        mHistoryAdapter = new SearchHistoryAdapter(getApplicationContext(), mHistoryList);
        mSearchHistoryGridView.setAdapter(mHistoryAdapter);

    }

    private void setViewListener() {
        mSearchHotWordsGridView.setOnItemClickListener(getHotWordItemClickListener());
        mSearchHistoryGridView.setOnItemClickListener(getHistoryItemClickListener());
    }

    private AdapterView.OnItemClickListener getHotWordItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hot-word cells are layouts, so the text comes from their inner TextView; history
                // cells are TextViews themselves.
                TextView s = (TextView) view.findViewById(R.id.search_hotword_text);
                String text = s.getText().toString();
                openSearchResultsFor(text);
                FSLogger.getInstance()
                        .logi(FSLogger.LT.ACTION, "搜索页->热门搜索->" + position + "->" + text);
            }
        };
    }

    private AdapterView.OnItemClickListener getHistoryItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String text = ((TextView) view).getText().toString();
                openSearchResultsFor(text);
                FSLogger.getInstance()
                        .logi(FSLogger.LT.ACTION, "搜索页->搜索历史->" + position + "->" + text);
            }
        };
    }

    /**
     * Packs the term as a standard search Intent: ACTION_SEARCH with the text under
     * SearchManager.QUERY.
     */
    protected void openSearchResultsFor(String searchText) {
        Intent intent = new Intent(this, SearchResultsActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, searchText);
        this.startActivity(intent);
    }

    /**
     * 热门搜索
     */
    void requestHotWords() {
        try {
            // The result arrives later in searchHandler; only an FSDasException thrown by this
            // call is counted here.
            FSDas.getInstance().get(FSDasReq.PS_SEARCH_HOTWORD, FSHttpParams.newParams(),
                    searchHandler);
        } catch (FSDasException e) {
            errorCounter++;
            FSLogcat.d(TAG, "FSDasException (" + errorCounter + ") for "
                    + FSDasReq.PS_SEARCH_HOTWORD, e);
        }
    }

    private FSHandler searchHandler = new FSHandler() {

        public void onSuccess(SResp resp) {
            FSLogcat.d(TAG, "onSuccess: requestHotWords() " + resp.toDebugString());
            FSSearchHotWordEntity ent = (FSSearchHotWordEntity) resp.getEntity();
            // Replaces rather than appends, so repeated taps on onClickHotWords never duplicate
            // words.
            mHotWordsList.clear();
            mHotWordsList.addAll(ent.getKeys());
            mHotWordsAdapter.notifyDataSetChanged();
        }

        public void onFailed(EResp resp) {
            FSLogcat.d(TAG, "onFailed: requestHotWords() " + resp);
        }
    };

    /**
     * 联想搜索
     */
    void requestSuggestions(String input) {
        try {
            // Sends the input as parameter q; results go to suggestionsHandler.
            FSDas.getInstance().get(FSDasReq.PS_SEARCH_HINTWORD,
                    FSHttpParams.newParams().put("q", input), suggestionsHandler);
        } catch (FSDasException e) {
            errorCounter++;
            FSLogcat.d(TAG, "FSDasException (" + errorCounter + ") for "
                    + FSDasReq.PS_SEARCH_HINTWORD, e);
        }
    }

    private FSHandler suggestionsHandler = new FSHandler() {
        public void onSuccess(SResp resp) {
            FSLogcat.d(TAG, "onSuccess: " + resp.toDebugString());
            FSSearchHintWordEntity ent = (FSSearchHintWordEntity) resp.getEntity();
            // Hint words overwrite mHistoryList, so they show in the history grid in place of
            // stored history until readHistoryAndShow runs again.
            mHistoryList.clear();
            mHistoryList.addAll(ent.getKeys());
            mHistoryAdapter.notifyDataSetChanged();

        }

        public void onFailed(EResp resp) {
            FSLogcat.d(TAG, "onFailed: " + resp);
        }
    };

    /**
     * 读取搜索历史记录
     */
    private void readHistoryAndShow() {
        FSLogcat.d(TAG, "readHistoryAndShow()");
        // Uses the same authority and mode (1) as the SearchRecentSuggestions cleared in
        // onClickHistoryClear, so both act on one store.
        SearchHistory searchHistory = new SearchHistory(this,
                SearchHistoryProvider.AUTHORITY, 1);
        List<String> list = searchHistory.readHistoryAsList();
        // A null result leaves the current grid contents untouched.
        if (list != null) {
            mHistoryList.clear();
            mHistoryList.addAll(list);
            mHistoryAdapter.notifyDataSetChanged();
        }
    }

    public void onClickHotWords(View v) {
        FSLogcat.d(TAG, "onClickHotWords");
        requestHotWords();
    }

    public void onClickHistory(View v) {
        FSLogcat.d(TAG, "onClickHistory");
        readHistoryAndShow();
    }

    public void onClickHistoryClear(View v) {
        FSLogcat.d(TAG, "onClickHistoryClear");
        FSLogger.getInstance().logi(FSLogger.LT.ACTION, "搜索页->清空");
        // Clears the in-memory list for immediate display and the provider store, so the next
        // readHistoryAndShow also comes back empty.
        mHistoryList.clear();
        mHistoryAdapter.notifyDataSetChanged();
        SearchRecentSuggestions s = new SearchRecentSuggestions(this,
                SearchHistoryProvider.AUTHORITY, 1);
        s.clearHistory();
    }

    /**
     * 创建搜索菜单
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SearchManager searchManager = (SearchManager) this
                .getSystemService(Context.SEARCH_SERVICE);

        this.getMenuInflater().inflate(R.menu.search_activity_actions_v7, menu);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu
                .findItem(R.id.action_search_v7));
        if (searchView != null) {
            // Searchable config is looked up for this activity's own component; the view starts
            // expanded and shows a submit button.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(false);
            searchView.setSubmitButtonEnabled(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles every menu item, not just home: the keyboard is hidden using the focused view's
        // window token, skipped when nothing has focus, then the activity closes.
        hideSoftKeyBoard(getCurrentFocus());
        FSLogger.getInstance().logi(FSLogger.LT.ACTION, "搜索页->返回");
        this.finish();
        return true;
    }

    private void hideSoftKeyBoard(View view) {
        if (null != view) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void destroy() {
        // Base-class teardown hook; removes the observer added in onResume.
        FSLiveObservable.getInstance().delObserver(observer);

    }

    FSLiveObserver observer = new FSLiveObserver() {
        @Override
        public void notify(FSDbLiveOrderEntity entity) {
            // Null notifications are ignored; otherwise a dialog for the order entry is shown over
            // this screen.
            if (null != entity) {
                DialogTools.notifyDialog(SearchActivity.this, entity);
            }
        }
    };

}
