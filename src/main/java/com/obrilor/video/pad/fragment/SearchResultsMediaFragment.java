/*
 * Shows media search results in a grid and fetches them page by page from FSDas with request
 * PS_SEARCH_MEDIA. The parameters are the inherited query and page number. onCreateView binds an
 * adapter to mItems, and onActivityCreated sends the first request. The base class drives paging
 * through SearchResultsScrollListener and the requestSearchResults and clearSearchResults hooks.
 * Each successful page is appended to mItems and the running total goes into the activity's first
 * tab, while a failure shows -1 there.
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
import com.obrilor.video.entity.FSSearchMediaEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.MediaInfoActivity;
import com.obrilor.video.pad.activity.SearchResultsActivity;
import com.obrilor.video.pad.adapter.SearchResultsMediaAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsMediaFragment extends SearchResultsBaseFragment {
    private static final String TAG = "SearchResultsMediaFragment";

    /**
     * Counts FSDasException throws while sending requests; it is only used in the log message.
     */
    private int errorCounter = 0;


    private SearchResultsMediaAdapter mResultsAdapter;


    private GridView mResultsListView;

    /**
     * Holds every page loaded so far; clearSearchResults empties it before the base class resets
     * its own search state.
     */
    ArrayList<FSBaseEntity.Media> mItems = new ArrayList<FSBaseEntity.Media>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_results_media, container, false);
        mResultsListView = (GridView) rootView.findViewById(R.id.search_results_listing);
        mResultsAdapter = new SearchResultsMediaAdapter(getActivity().getApplicationContext(), mItems, mQuery);
        mResultsListView.setAdapter(mResultsAdapter);
        AdapterView.OnItemClickListener openMediaDetailsClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The clicked position is used directly as an index into mItems.
                FSBaseEntity.Media media = mItems.get(position);
                openMediaDetails(media);
            }
        };
        mResultsListView.setOnItemClickListener(openMediaDetailsClickListener);

        mResultsListView.setOnScrollListener(new SearchResultsScrollListener());


        return rootView;
    }

    private void openMediaDetails(FSBaseEntity.Media media) {
        // Only the media id is passed on; the other fields of the entry entity are null or 0.
        FSEnterMediaEntity enterMediaEntity = new FSEnterMediaEntity(media.getId(),
                null,
                null,
                0,
                null,
                null,
                null);
        MediaInfoActivity.start(getActivity(), enterMediaEntity);
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestMediaSearchResults();
    }

    @Override
    protected void clearSearchResults() {
        mItems.clear();
        super.clearSearchResults();
    }

    @Override
    protected void requestSearchResults() {
        requestMediaSearchResults();
    }

    /**
     * Writes to tab 0, the media tab. Returns early because a response can arrive once the
     * fragment no longer has an activity.
     */
    protected void updateTabText(int searchResultsCount) {
        if (getActivity() == null) {
            return;
        }
        ((SearchResultsActivity) getActivity()).setTabText(0, searchResultsCount);
    }


    private FSHandler mediaHandler = new FSHandler() {

        @Override
        public void onSuccess(SResp sresp) {
            FSLogcat.d(TAG, "onSuccess: requestMediaSearchResults() " + sresp.toDebugString());
            FSSearchMediaEntity ent = (FSSearchMediaEntity) sresp.getEntity();
            List<FSBaseEntity.Media> results = ent.getMedias();
            int searchResultsCount = results.size();
            FSLogcat.v(TAG, "onSuccess: requestMediaSearchResults() " + searchResultsCount + " results");
            // The load-more flag is cleared on success and in onFailed.
            mIsLoadingMore = false;
            mItems.addAll(results);
            // Shows the cumulative count, not this page's size. For example, 20 results then 15
            // more set the tab to 20 and then 35. An empty page leaves the count unchanged.
            updateTabText(mItems.size());
            mResultsAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailed(EResp eresp) {
            FSLogcat.d(TAG, "onFailed: requestMediaSearchResults() " + eresp);
            // A failed load-more asks for the same page again on the next scroll.
            if (mIsLoadingMore) {
                mPage--;
                mIsLoadingMore = false;
            }
            // -1 is passed to setTabText for every failure, whether it was the first page or a
            // later one.
            updateTabText(-1);
        }

    };

    /**
     * mQuery and mPage are inherited. The page number is sent as the "pg" string, and mediaHandler
     * receives the parsed FSSearchMediaEntity.
     */
    private void requestMediaSearchResults() {
        FSLogcat.d(TAG, "requestMediaSearchResults(" + mQuery + ")");
        try {
            FSDas.getInstance().get(FSDasReq.PS_SEARCH_MEDIA,
                    FSHttpParams.newParams().put("q", mQuery)
                            .put("pg", String.valueOf(mPage)),
                    mediaHandler);
        } catch (FSDasException e) {
            // A throw here is only counted and logged; mIsLoadingMore and mPage are not touched on
            // this path.
            errorCounter++;
            FSLogcat.d(TAG, "FSDasException (" + errorCounter + ") for " + FSDasReq.PS_SEARCH_MEDIA, e);
        }
    }

}
