/*
 * Holds the shared state of a paged search fragment: the query string, the current page and a flag
 * for a load in progress. Subclasses supply requestSearchResults. The nested scroll listener
 * pauses image loading while the list moves and, once it stops near the end, advances the page and
 * requests it.
 */
package com.obrilor.video.pad.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;

import com.obrilor.video.logger.FSLogcat;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class SearchResultsBaseFragment extends Fragment {
    private static final String TAG = "SearchResultsBaseFragment";

    protected String mQuery = "北";
    protected int mPage = 1;
    protected boolean mIsLoadingMore = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Requires fragment arguments with a "query" entry. A missing value is logged, and that
        // error text itself becomes mQuery.
        String query = getArguments().getString("query");
        if (query == null) {
            query = "error: query string is not passed!";
            FSLogcat.e(TAG, query);
        }
        mQuery = query;
    }

    /**
     * Resets paging to page 1 before asking the subclass for results for the new query.
     */
    public void setQuery(String query) {
        mQuery = query;
        clearSearchResults();
        requestSearchResults();
    }

    protected void clearSearchResults() {
        mPage = 1;
        mIsLoadingMore = false;
    }

    protected abstract void requestSearchResults();

    protected class SearchResultsScrollListener implements AbsListView.OnScrollListener {
        private boolean mLastItemVisible;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            FSLogcat.v(TAG, "onScroll");
            // True when the visible range reaches within one item of the end. For example, first
            // 10 plus 9 visible gives 19, which is >= 20 - 1.
            mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    // 手指离开屏幕后，视图还在滑动
                    ImageLoader.getInstance().pause();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    //视图已停止滑动
                    if (mLastItemVisible) {
                        loadMoreSearchResults();
                    }
                    // Loading resumes only once the list is idle. Fling and touch scrolling pause
                    // it.
                    ImageLoader.getInstance().resume();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    // 手指正在滑动屏幕
                    ImageLoader.getInstance().pause();
                    break;
            }
        }

        private void loadMoreSearchResults() {
            try {
                // Prevents a second page request while one is pending. In this class only
                // clearSearchResults sets the flag back to false.
                if (!mIsLoadingMore) {
                    mPage++;
                    mIsLoadingMore = true;
                    requestSearchResults();
                }
            } catch (Exception e) {
                FSLogcat.e(TAG, "Error:", e);
            }
        }
    }
}
