/*
 * Shows a live channel's recommendations: a horizontal focus strip added as the list header, and a
 * list of recommended lives below it. The fragment hands itself to AutoScrollLoadingController as
 * its listener. getLoadingData issues the request with the handler it is given, and loadingSuccess
 * or loadingFailed receive the result. Auto loading is switched off, so loads start from
 * resetLoadingData in initData, pull-to-refresh and error retry. Each successful response replaces
 * both lists completely. mIsDestroy stops late responses from touching views and lists that
 * onDestroyView has released.
 */
package com.obrilor.video.pad.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSLiveListEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.MainActivity;
import com.obrilor.video.pad.adapter.ChannelLiveFocusAdapter;
import com.obrilor.video.pad.adapter.ChannelLiveRecommendAdapter;
import com.obrilor.video.pad.utils.AutoScrollLoadingController;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSOpen;
import com.obrilor.video.pad.widget.FSHorizontalListView;
import com.obrilor.video.pad.widget.FSNoDataView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ChannelLiveRecommendFragmentV2 extends Fragment implements AutoScrollLoadingController.ScrollLoadingListener, FSErrorView.OnRetryClick {

    private static final String TAG = "ChannelLiveRecommendFragmentV2";

    /** 频道页 */
    private static final String CHANNEL_TAG = "\u9891\u9053\u9875";
    private static final int TOP_FOUR_ROWS_VALUES = 3;
    
    private PullToRefreshListView mPtoRListView;
    private FSHorizontalListView mTopView;
    private FrameLayout mContentLayout;
    private ListView mListView;
    private FSNoDataView mErrorLoadingView;
    /**
     * Backing list for the focus strip; initData hands this same object to mFocusAdapter, and
     * analyzeData refills it in place before notifying. Set to null in onDestroyView, which the
     * focus click handler checks.
     */
    private List<FSBaseEntity.Content> mContents = new ArrayList<FSBaseEntity.Content>();
    private List<FSLiveListEntity.Recommend> mRecommends = new ArrayList<FSLiveListEntity.Recommend>();
    private ChannelLiveFocusAdapter mFocusAdapter;
    private ChannelLiveRecommendAdapter mAdapter;
    private AutoScrollLoadingController mScrollController;
    /**
     * Set in onAttach; the cast means the host activity must be a MainActivity, or attaching
     * throws ClassCastException.
     */
    private MainActivity mActivity;
    private String mChannelName;
    private String mChannelId;
    private String mChannelTabName;

    /**
     * Passed unchanged to each ChannelLiveRecommendAdapter this fragment creates.
     */
    private int mNum = 2;

    private boolean mIsDestroy;
    /**
     * True when createListView fell back to a plain ListView; mPtoRListView is then null, which is
     * why every use of it checks for null.
     */
    private boolean isLowVersion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_channel_live_recommend_v2,container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            mChannelTabName = getArguments().getString("navi_tab_key");
            mChannelName = getArguments().getString("channel name");
            mChannelId = getArguments().getString("channel id");
        }

        initView(getView());
        initData();
        setViewListener();
    }

    @Override
    public void onDestroyView() {
        // Set first so that a response arriving after this point skips analyzeData, which would
        // otherwise use the lists nulled just below.
        mIsDestroy = true;
        if (mContents != null) {
            mContents.clear();
            mContents = null;
        }
        if (mRecommends != null) {
            mRecommends.clear();
            mRecommends = null;
        }
        if (mFocusAdapter != null) {
            mFocusAdapter.releaseData();
        }
        if (mAdapter != null) {
            mAdapter.releaseData();
        }
        // No null check: initData creates the controller in onActivityCreated, which runs before
        // any view can be destroyed.
        mScrollController.destroy();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Must run before initView, which reads mViewPager from this activity; the fragment
        // lifecycle calls onAttach first.
        mActivity = (MainActivity) activity;
    }

    private void initView(View view) {
        mErrorLoadingView = (FSNoDataView) view.findViewById(R.id.common_no_data_view);
        mContentLayout = (FrameLayout) view.findViewById(R.id.channel_recommend_rootview);
        createListView();
        View topView = LayoutInflater.from(getActivity()).inflate(R.layout.live_recommend_top_view, null);
        mTopView = (FSHorizontalListView) topView.findViewById(R.id.topView);
        // Gives the focus strip the activity's pager.
        mTopView.setmPager(mActivity.mViewPager);

        // The focus strip becomes a header row, so ListView positions for recommendation cells are
        // shifted by the header count; the item click handler accounts for this.
        mListView.addHeaderView(topView);
        setViewDimens(getView());
    }

    private void createListView(){
        // API 11 and above wrap the list in a PullToRefreshListView and use its inner ListView;
        // older versions inflate a plain ListView with no pull-to-refresh.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mPtoRListView = (PullToRefreshListView) LayoutInflater.from(getActivity()).inflate(
                    R.layout.pulltorefresh_listview, null);
            mListView = mPtoRListView.getRefreshableView();
            mContentLayout.addView(mPtoRListView);
            isLowVersion = false;
        } else {
            mListView = (ListView) LayoutInflater.from(getActivity()).inflate(
                R.layout.widget_listview, null);
            mContentLayout.addView(mListView);
            isLowVersion = true;
        }
    }

    private void setViewDimens(View view) {
        if (FSChannelDimens.IS_ADJUST) {
            mContentLayout.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0,
                    FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0);
        }
        // The float spacing is truncated and split evenly between the strip's two sides: mSpacing
        // 21.0 gives 21, then 10 left and 10 right.
        int spacing = (int) FSChannelDimens.mSpacing;
        mTopView.setPadding(spacing / 2, 0, spacing / 2, 0);
    }

    private void initData() {
        // Auto loading is disabled, so scrolling to the end requests nothing more;
        // resetLoadingData below starts the first load while the progress view is showing.
        mScrollController = new AutoScrollLoadingController(mListView, this);
        mScrollController.setEnableAutoLoading(false);
        // Both adapters get the fragment's own list objects, which analyzeData later clears and
        // refills before calling notifyDataSetChanged.
        mAdapter = new ChannelLiveRecommendAdapter(getActivity(), mRecommends, mNum);
        mListView.setAdapter(mAdapter);

        mFocusAdapter = new ChannelLiveFocusAdapter(getActivity(), mContents, TOP_FOUR_ROWS_VALUES);
        mTopView.setAdapter(mFocusAdapter);

        mErrorLoadingView.showProgress();
        mScrollController.resetLoadingData();
    }

    private void setViewListener() {

        mErrorLoadingView.setOnErrorRetry(this);

        mTopView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against taps after onDestroyView has nulled the list and against an empty
                // strip; position is then used directly as the index into mContents.
                if (mContents == null || mContents.isEmpty()) return;
                FSBaseEntity.Content con = mContents.get(position);
                if (con != null) {
                    // The log path is tag, channel name, tab key, a fixed label for the focus
                    // strip, then item name and id.
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, CHANNEL_TAG + "->" + mChannelName + "->" + mChannelTabName + "->焦点图->"
                            + con.getName() + "|" + con.getId());
                    FSOpen.OpenMediaInfo.getIntance().open(getActivity(), FSOpen.OpenMediaInfo.Template.getTemplate(con.getTemplate()), con.getId(), con.getUrl(), con
                            .getLive_name(), mChannelId, null);
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The adapter's cells pass their item index as both position and id. A tap on
                    // a header or between cells comes from the list itself, with a position that
                    // counts the header rows and differs from its id, and is ignored.
                    if (position == id && position < mRecommends.size()) {
                        FSLiveListEntity.Recommend rec = mRecommends.get(position);
                        FSLogger.getInstance().logi(FSLogger.LT.ACTION, CHANNEL_TAG + "->" + mChannelName + "->" + mChannelTabName + "->" + rec
                                .getName() + "|" + rec.getId());
                        FSOpen.OpenMediaInfo.getIntance().open(getActivity(), FSOpen.OpenMediaInfo.Template.getTemplate(rec.getTemplate()), rec.getId(), rec.getUrl(),
                                rec.getName(), mChannelId, null);
                    }
                } catch (Exception e) {
                    FSLogcat.e(TAG, "onItemClick：", e);
                }

            }
        });

        if(!isLowVersion && mPtoRListView!=null){
          mPtoRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
              @Override
              public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                  // A pull logs the action and restarts loading through the controller;
                  // loadingSuccess or loadingFailed later end the refresh animation with
                  // onRefreshComplete.
                  FSLogger.getInstance().logi(FSLogger.LT.ACTION, CHANNEL_TAG + "->" + mChannelName + "->" + mChannelTabName + "->下拉刷新");
                  mScrollController.resetLoadingData();
              }
          });
        }
    }

    @Override
    public void getLoadingData(FSHandler netHandler) {
        try {
            // Sends the channel id and the controller's current page number. A FSDasException is
            // only logged here, and the error view is not switched.
            FSDas.getInstance().get(FSDasReq.PL_LIVE_LIST, new FSHttpParams().put("channel", mChannelId).put("pg", mScrollController.getPageNum()), netHandler);
        } catch (FSDasException e) {
            FSLogcat.e(TAG, "ErrMsg==e==>" + e.getMessage());
        }
    }

    @Override
    public boolean loadingSuccess(FSHandler.SResp sresp) {
        if (!mIsDestroy) {
            mErrorLoadingView.hide();
            // the pull-to-refresh view only exists on API 11 and above
            if (mPtoRListView != null) {
                mPtoRListView.onRefreshComplete();
            }
            // Returns false when the entity is missing, and also when the view is already
            // destroyed.
            return analyzeData(sresp);
        }
        return false;
    }

    @Override
    public void loadingFailed(FSHandler.EResp eresp) {
        if (!mIsDestroy) {
            if (mPtoRListView != null) {
                mPtoRListView.onRefreshComplete();
            }
            // Error code 100 selects variant 0 of the error view and every other code selects
            // variant 1; the retry button then calls retry, which reloads through the controller.
            if (eresp.getErrCode() == 100) {
                mErrorLoadingView.showError(0);
            } else {
                mErrorLoadingView.showError(1);
            }
        }
    }

    @Override
    public void retry(FSErrorView view) {
        mScrollController.resetLoadingData();
    }

    private boolean analyzeData(FSHandler.SResp sresp) {
        FSLiveListEntity entity = (FSLiveListEntity) sresp.getEntity();
        if (entity != null) {

            FSLogcat.d(TAG, "==entity==>" + entity.toString());
            List<FSBaseEntity.Content> cList = entity.getFocus();
            List<FSLiveListEntity.Recommend> rList = entity.getLives();
            // Both lists are cleared before refilling, so a response replaces rather than appends:
            // 0 focus items and 5 lives collapse the strip and leave exactly 5 rows.
            mContents.clear();
            mRecommends.clear();
            // The recommend adapter is reset to 0 before the new data is added.
            mAdapter.reSetData(0);
            if (cList != null && !cList.isEmpty()) {
                mContents.addAll(cList);
            }
            if (rList != null && !rList.isEmpty()) {
                mRecommends.addAll(rList);
            }
            FSLogcat.d(TAG, "==mRecommends.size()==>" + mRecommends.size());
            setTopViewData();
            updateGridViewData();
            return true;
        }
        return false;
    }

    private void setTopViewData() {
        if (mContents.isEmpty()) {
            FSLogcat.d(TAG, "setTopViewData==>isEmpty");
            // The height is set to 0 as well as GONE because the strip stays in the list as a
            // header row and must take no space.
            if (mTopView.getLayoutParams().height != 0) mTopView.getLayoutParams().height = 0;
            mTopView.setVisibility(View.GONE);
        } else {
            // The strip gets a third of the screen height: 800 gives 266.
            mTopView.getLayoutParams().height = FSChannelDimens.SCREEN_HEIGHT / 3;
            mTopView.setVisibility(View.VISIBLE);
            // Creates the adapter only when none exists; otherwise the shared list already holds
            // the new data and only a notify is needed.
            if (mFocusAdapter == null) {
                mFocusAdapter = new ChannelLiveFocusAdapter(getActivity(), mContents, TOP_FOUR_ROWS_VALUES);
                mTopView.setAdapter(mFocusAdapter);
            } else {
                mFocusAdapter.notifyDataSetChanged();
            }
        }
    }

    private void updateGridViewData() {
        if (mAdapter == null) {
            mAdapter = new ChannelLiveRecommendAdapter(getActivity(), mRecommends, mNum);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

}
