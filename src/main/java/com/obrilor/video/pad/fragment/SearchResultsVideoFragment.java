/*
 * Shows video search results in a grid and fetches them page by page from FSDas with request
 * PS_SEARCH_VIDEO, using the inherited query and page number. onCreateView binds an adapter to
 * mItems, and onActivityCreated sends the first request. Later pages and resets come from the base
 * class through SearchResultsScrollListener, requestSearchResults and clearSearchResults. Each
 * successful response is appended to mItems and the running total goes into the activity's second
 * tab, while a failure shows -1 there. Tapping a cell opens the video details screen for that
 * entry's id.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSSearchVideoEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.SearchResultsActivity;
import com.obrilor.video.pad.activity.VideoInfoActivity;
import com.obrilor.video.pad.adapter.SearchResultsVideoAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsVideoFragment extends SearchResultsBaseFragment {
    private static final String TAG = "SearchResultsVideoFragment";

    /**
     * Counts FSDasException throws while sending requests; the count only appears in the log.
     */
    private int errorCounter = 0;


    private SearchResultsVideoAdapter mResultsAdapter;


    private GridView mResultsListView;

    /**
     * Accumulates all loaded pages; it is emptied in clearSearchResults before the base class
     * resets its own state.
     */
    private final ArrayList<FSBaseEntity.Video> mItems = new ArrayList<FSBaseEntity.Video>();



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_results_video, container, false);
        mResultsListView = (GridView) rootView.findViewById(R.id.search_results_listing);
        mResultsAdapter = new SearchResultsVideoAdapter(getActivity().getApplicationContext(), mItems, mQuery);
        mResultsListView.setAdapter(mResultsAdapter);
        AdapterView.OnItemClickListener openMediaDetailsClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The grid position indexes mItems directly.
                FSBaseEntity.Video video = mItems.get(position);
                openVideoDetails(video);
            }
        };
        mResultsListView.setOnItemClickListener(openMediaDetailsClickListener);

        mResultsListView.setOnScrollListener(new SearchResultsScrollListener());
        return rootView;
    }

    private void openVideoDetails(FSBaseEntity.Video video) {
        // Only the video id is filled in; the remaining fields are null or 0.
        FSEnterMediaEntity enterVideoEntity = new FSEnterMediaEntity(video.getId(),
                null,
                null,
                0,
                null,
                null,
                null);
        VideoInfoActivity.start(getActivity(), enterVideoEntity);
    }
    

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestVideoSearchResults();
    }

    @Override
    protected void clearSearchResults() {
        mItems.clear();
        super.clearSearchResults();
    }

    @Override
    protected void requestSearchResults() {
        requestVideoSearchResults();
    }

    /**
     * Writes to tab 1, the video tab. It skips the update when the fragment has no activity, since
     * a response can arrive after detaching.
     */
    protected void updateTabText(int searchResultsCount) {
        if (getActivity() == null) {
            return;
        }
        ((SearchResultsActivity) getActivity()).setTabText(1, searchResultsCount);
    }

    private FSHandler videoHandler = new FSHandler() {

        @Override
        public void onSuccess(SResp sresp) {
            FSLogcat.d(TAG, "onSuccess: requestVideoSearchResults() " + sresp.toDebugString());
            FSSearchVideoEntity ent = (FSSearchVideoEntity) sresp.getEntity();
            List<FSBaseEntity.Video> results = ent.getVideos();
            int searchResultsCount = results.size();
            FSLogcat.v(TAG, "onSuccess: requestVideoSearchResults() " + searchResultsCount + " results");
            // The load-more flag is cleared on success and in onFailed.
            mIsLoadingMore = false;
            mItems.addAll(results);
            // Passes the running total. A first page of 20 and a second of 15 show 20 and then 35.
            // An empty page leaves the total as it was.
            updateTabText(mItems.size());
            mResultsAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailed(EResp eresp) {
            FSLogcat.d(TAG, "onFailed: requestVideoSearchResults() " + eresp);
            // A failed load-more asks for the same page again on the next scroll.
            if (mIsLoadingMore) {
                mPage--;
                mIsLoadingMore = false;
            }
            // Every failure shows -1 in the tab, including a failed first request.
            updateTabText(-1);
        }
    };


    /**
     * The page number is sent as the "pg" string alongside the "q" query, and videoHandler casts
     * the response to FSSearchVideoEntity.
     */
    private void requestVideoSearchResults() {
        FSLogcat.d(TAG, "requestVideoSearchResults(" + mQuery + ")");
        try {
            FSDas.getInstance().get(FSDasReq.PS_SEARCH_VIDEO,
                    FSHttpParams.newParams().put("q", mQuery)
                            .put("pg", String.valueOf(mPage)),
                    videoHandler);
        } catch (FSDasException e) {
            // A throw here is only counted and logged, and mIsLoadingMore and mPage stay as they
            // were.
            errorCounter++;
            FSLogcat.d(TAG, "FSDasException (" + errorCounter + ") for " + FSDasReq.PS_SEARCH_VIDEO, e);
        }
    }


}
