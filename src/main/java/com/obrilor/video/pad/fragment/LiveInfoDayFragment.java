/*
 * Shows one day's program schedule for a channel in a pull-to-refresh list. The arguments supply
 * the week entry, "mTv" and "mId". initData shows the loading placeholder and at once requests
 * PL_LIVE_EPG with the id and the week's date code; pull-to-refresh and retry send the same
 * request again. On success the placeholder scroll view is hidden, a new adapter is built and the
 * list jumps to the live program. A failed response, or an exception while issuing the request,
 * shows the error view in the placeholder.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSLiveEpgDateEntity;
import com.obrilor.video.entity.FSLiveEpgEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.LiveInfoDayAdapter;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 直播页签日菜单详情界面
 */
public class LiveInfoDayFragment extends LiveInfoBaseFragment {

	private final String TAG = LiveInfoDayFragment.class.getSimpleName();
	private LiveInfoDayAdapter mAdapter;
	/**
	 * Passed to each new LiveInfoDayAdapter.
	 */
	private String mTv;
	/**
	 * Read from the "week" argument; its code is sent as "datecode" and appears in the action
	 * logs.
	 */
	private FSLiveEpgDateEntity.Week mWeek;
	private PullToRefreshListView mPtRListView;
	private TextView mNoData;
	/**
	 * Container of the placeholder views: visible while loading and on error, hidden after any
	 * successful response.
	 */
	private ScrollView mSV;
	public LiveInfoDayFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_live_info_day, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// initView must come first because initData uses mSV and the list, and setViewListener
		// needs mAbsListView.
		initView(getView());
		initData();
		setViewData();
		setViewListener();
	}

	@Override
	protected void initView(View view) {

		super.initView(view);
		mPtRListView = (PullToRefreshListView) view.findViewById(R.id.live_day_listview);
		mNoData = (TextView)view.findViewById(R.id.live_no_data);
		mSV = (ScrollView) view.findViewById(R.id.no_data_scrollView);
		// Uses the inner ListView so the base scroll listener attaches to it.
		mAbsListView = mPtRListView.getRefreshableView();
		setViewDimens(view);
	}

	private void setViewDimens(View view) {

	  if (FSChannelDimens.IS_ADJUST) {
	     mNoData.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
      }
	}

	@Override
	protected void initData() {

		super.initData();
		Bundle b = getArguments();
		if (b != null) {
			// super.initData already read "mId"; here the week and tv are read from the same
			// arguments too.
			mWeek = (FSLiveEpgDateEntity.Week) b.get("week");
			mTv = b.getString("mTv");
			mId = b.getString("mId");
		}
		setDataViewVisible(false);
		mSV.setVisibility(View.VISIBLE);
		// 第一次进来请求数据
		firstPageRequset();
		getData();
	}

	@Override
	protected void setViewData() {

		super.setViewData();
	}

	@Override
	public void setViewListener() {

		super.setViewListener();
		mPtRListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						FSLogger.getInstance().logi(FSLogger.LT.ACTION,LIVE_TAG+"->节目单->"+mWeek.getCode()+"->下拉刷新");
						getData();
					}
				});
	}

	@Override
	protected void getRetryData() {

		FSLogger.getInstance().logi(FSLogger.LT.ACTION,LIVE_TAG+"->节目单->"+mWeek.getCode()+"->重试");
		getData();
	}
	
	@Override
	protected void getData() {

		try {
			// The params are built here rather than from mParams, so the "pg" set by
			// firstPageRequset is not sent with this request.
			FSDas.getInstance().get(FSDasReq.PL_LIVE_EPG,
					(new FSHttpParams()).put("id", mId).put("datecode",mWeek.getCode()),
					mLiveDasHandler);
		} catch (FSDasException e) {
			// A failure to issue the request is handled like a failed response, using error type
			// 1.
			FSLogcat.e(TAG, "getData",e);
			onRefreshComplete(mPtRListView);
			mNoData.setVisibility(View.GONE);
			setDataViewVisible(false);
			mSV.setVisibility(View.VISIBLE);
			showErrorView(1);
		}
	}

	@Override
	protected void onFSHandlerSuccess(FSHandler.SResp sResp) {

		try {
			onRefreshComplete(mPtRListView);
			mSV.setVisibility(View.GONE);
			removeNoDataView();
			onData(sResp);
		} catch (Exception e) {
			FSLogcat.e(TAG, "onFSHandlerSuccess",e);
		}
	}

	private void setDataViewVisible(boolean isShow) {

	  showView(mPtRListView,isShow);
	}

	/**
	 * A null or empty epg shows the no-data text and hides the list. Otherwise a new adapter
	 * replaces any earlier one and the list selects the live index plus one, so a live program at
	 * index 3 selects row 4.
	 */
	protected void onData(FSHandler.SResp sResp) {

		try {
			FSLiveEpgEntity epgList = (FSLiveEpgEntity) sResp.getEntity();
			if (epgList == null || epgList.getEpg() == null || epgList.getEpg().isEmpty()) {
				setDataViewVisible(false);
				mNoData.setVisibility(View.VISIBLE);
			} else {
				setDataViewVisible(true);
				mAdapter = new LiveInfoDayAdapter(getActivity(), epgList.getEpg(), mTv,epgList.getLive());
				mPtRListView.setAdapter(mAdapter);
				if (mAbsListView != null) {
					mAbsListView.setSelection(getLivePos(epgList.getEpg())+1);
				}
			}

		} catch (Exception e) {
			FSLogcat.e(TAG, "onData",e);
		}
	}

	/**
	 * Returns the index of the first entry whose status matches the adapter's live status. A null
	 * list, or no live entry, gives 0, which onData turns into row 1.
	 */
	private int getLivePos(List<FSLiveEpgEntity.Epg> epgs) {

		int position = 0;
		if (epgs != null) {
			int size = epgs.size();
			for (int i = 0; i < size; i++) {
				if (LiveInfoDayAdapter.Status.live.status.equals(epgs.get(i).getStatus())) {
					position = i;
					break;
				}
			}
		}
		return position;
	}

	@Override
    protected void onFSHandlerFailed(FSHandler.EResp eResp) {

        try {
            FSLogcat.e(TAG, "onFailed====>"+eResp.getErrMsg());
            onRefreshComplete(mPtRListView);
            mNoData.setVisibility(View.GONE);
            setDataViewVisible(false);
            mSV.setVisibility(View.VISIBLE);
            // Error code 100 maps to error type 0; every other code maps to 1.
            if(eResp.getErrCode() == 100) {
                showErrorView(0);
            } else {
                showErrorView(1);
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "onFailed====>"+e.getMessage());
        }
    }

    @Override
	public void onDestroy() {
		// The adapter releases its data before the base class clears its references.
		if(mAdapter != null){
			mAdapter.releaseData();
		}
		super.onDestroy();
	}
}
