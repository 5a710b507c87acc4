/*
 * Shows one sub-channel's videos in a pull-to-refresh grid, loading them page by page and opening
 * a video's detail screen on tap. After the view is built, the sub-channel id and tab name are
 * read from the fragment arguments. A request carrying that id then goes to FSDas with the base
 * class's mChannelDasHandler, and its answer arrives in onFSHandlerSuccess or onFSHandlerFailed. A
 * success appends the returned videos to mSubChannelDatas, which the grid adapter shares, and
 * advances the page. A pull-down resets the page to 1 and marks the next answer as a first
 * request, so it replaces the list instead of extending it; retry and more-data requests from the
 * base class reuse the same request.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSVideoSubChannelEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.VideoInfoActivity;
import com.obrilor.video.pad.adapter.ChannelVideoAdapter;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSOpen;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class ChannelVideoV1SubFragment extends ChannelTemplateBaseFragment {
	private static final String TAG = "ChannelVideoV1SubFragment";
	private PullToRefreshGridView mSubChannelGridView;
	/**
	 * Set by any response served from cache and never cleared in this class; once true, a later
	 * failed request only reports no data instead of hiding the grid behind an error view.
	 */
	private boolean mHasCacheData;
	private ChannelVideoAdapter mSubChannelAdapter;
	/**
	 * Shared with the adapter, which is built once over this same list, so changes here show after
	 * notifyDataSetChanged; cleared and set to null in onDestroy.
	 */
	private List<FSBaseEntity.Video> mSubChannelDatas = new ArrayList<FSBaseEntity.Video>();
	private String mSubChannelId;

	/**
	 * Makes this class the fragment that the channel template factory creates for the sub-channel
	 * template name.
	 */
	public static void register() {
		ChannelTemplateFactory.getInstance().registerTemplate(
				FSOpen.OpenVideo.Template.SUB_CHANNEL.name, ChannelVideoV1SubFragment.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video_v1_sub_channel, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView(getView());
		initData();
		setViewListener(8);
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		mSubChannelGridView = (PullToRefreshGridView) view
				.findViewById(R.id.video_v1_sub_channel_gridview);
		mAbsListView = (GridView) view.findViewById(R.id.gridview);
		setViewDimens(view);
	}

	private void setViewDimens(View view) {
		if (FSChannelDimens.IS_ADJUST) {
			FrameLayout subChannelLayout = (FrameLayout) view
					.findViewById(R.id.video_v1_sub_channel_layout);
			subChannelLayout.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0,
					FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0);
		}
	}

	@Override
	protected void initData() {
		super.initData();
		// Must be set before the request goes out, so that the first answer clears the list before
		// adding to it.
		isFirstRequset = true;
		// The sub-channel id has to be read here, before requestSubChannelData puts it into the
		// request parameters.
		getArgumentsData();
		firstPageRequset();
		requestSubChannelData();
	}

	private void getArgumentsData() {
		mChannelTabName = getArguments().getString("tabName");
		mSubChannelId = getArguments().getString("subChannelId");
	}

	@Override
	public void setViewListener(int preThreshold) {
		super.setViewListener(preThreshold);
		mSubChannelGridView.setOnRefreshListener(getSubChannelRefreshListener());
		mSubChannelGridView.setOnItemClickListener(getOnItemClickListener());
	}

	private PullToRefreshBase.OnRefreshListener<GridView> getSubChannelRefreshListener() {
		return new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Restarts paging at page 1 and flags a first request, so the answer replaces the
				// grid's contents rather than appending to them.
				mPagination = 1;
				mParams.put("pg", String.valueOf(mPagination));
				isFirstRequset = true;
				requestSubChannelData();
				FSLogger.getInstance().logi(
						FSLogger.LT.ACTION,
						"频道页->" + mChannelName + "->" + mChannelTabName + "->"
								+ "下拉刷新");
			}
		};
	}

	private AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An empty or null list, or a position outside it, makes the click do nothing.
				if (mSubChannelDatas == null || mSubChannelDatas.size() == 0) {
					return;
				}
				if (position < 0 || position >= mSubChannelDatas.size()) {
					return;
				}
				FSBaseEntity.Video video = mSubChannelDatas.get(position);
				// Only the video id is passed; the entry entity's other fields are left null or
				// zero.
				FSEnterMediaEntity enterVideoEntity = new FSEnterMediaEntity(video.getId(), null, null, 0,
						null, null, null);
				VideoInfoActivity.start(getActivity(), enterVideoEntity);
				FSLogger.getInstance().logi(
						FSLogger.LT.ACTION,
						"频道页->" + mChannelName + "->" + mChannelTabName + "->"
								+ video.getName() + "|" + video.getId());

			}
		};
	}

	private void requestSubChannelData() {
		// The id is put again on every call, so it sits in mParams beside whatever page value a
		// refresh or the base class has set.
		mParams.put("id", mSubChannelId);
		try {
			FSDas.getInstance().get(FSDasReq.PV_VIDEO_SUB_CHANNEL, getFSHttpParams(), mChannelDasHandler);
		} catch (FSDasException e) {
			// A request that cannot be issued is only logged here.
			FSLogcat.e(TAG, "requestSubChannelData() error:" + e.getMessage());
		}
	}

	@Override
	protected void getRetryData() {
		requestSubChannelData();
	}

	@Override
	protected void getMediaData() {
		requestSubChannelData();
	}

	@Override
	protected void onFSHandlerSuccess(FSHandler.SResp sresp) {
		// Re-enabled on every success; updateSubChannelView turns it off again when the page comes
		// back empty.
		mIsCanLoadMore = true;
		if (sresp.getType() == FSHandler.SResp.Type.CACHE) {
			mHasCacheData = true;
		}
		onRefreshComplete(mSubChannelGridView);
		removeNoDataView();
		setSubChannelViewVisibility(true, mSubChannelGridView);
		updateSubChannelView((FSVideoSubChannelEntity) sresp.getEntity());
		automaticIncreasePage(sresp);
	}

	@Override
	protected void onFSHandlerFailed(FSHandler.EResp eresp) {
		mIsCanLoadMore = true;
		onRefreshComplete(mSubChannelGridView);
		// With cached videos already shown, the grid stays visible and only a no-data notice is
		// given; otherwise the grid is hidden, and error code 100 selects error view 0 while any
		// other code selects error view 1.
		if (mHasCacheData) {
			sayNoData();
		} else {
			setSubChannelViewVisibility(false, mSubChannelGridView);
			if (eresp.getErrCode() == 100) {
				showErrorView(0);
			} else {
				showErrorView(1);
			}
		}
	}

	private void updateSubChannelView(FSVideoSubChannelEntity entity) {
		if ((entity == null)
				|| (entity.getVideos() == null || entity.getVideos().size() == 0)) {
			sayNoData();
			mIsCanLoadMore = false;
		} else {
			// A first request (the initial load or a pull-down) replaces the list; later pages are
			// appended to it.
			if (isFirstRequset) {
				mSubChannelDatas.clear();
			}
			mSubChannelDatas.addAll(entity.getVideos());
			// The adapter is created on the first non-empty answer and then reused, because it
			// holds mSubChannelDatas itself.
			if (mSubChannelAdapter == null) {
				mSubChannelAdapter = new ChannelVideoAdapter(getActivity(), mSubChannelDatas, 4);
				mSubChannelGridView.setAdapter(mSubChannelAdapter);
			} else {
				mSubChannelAdapter.notifyDataSetChanged();
			}
		}
	}

	private void setSubChannelViewVisibility(boolean flag, View view) {
		// A null view, as after onDestroy, is skipped.
		if (view != null) {
			if (flag) {
				setViewShow(view);
			} else {
				setViewHide(view);
			}
		}
	}

	/**
	 * An expired cached response leaves paging as it is. Any other success advances the page:
	 * after a fresh page 1, mPagination becomes 2.
	 */
	private void automaticIncreasePage(FSHandler.SResp sresp) {
		if ((sresp.isExpired() == true) && (sresp.getType() == FSHandler.SResp.Type.CACHE)) {
			// the page stays: the network answer for it follows and advances it
		} else {
			mPagination++;
		}
	}

	@Override
	public void onDestroy() {
		// Releases the adapter's data and drops the grid and the list before the base class's
		// onDestroy runs.
		if (mSubChannelAdapter != null) {
			mSubChannelAdapter.releaseData();
			mSubChannelAdapter = null;
		}
		if (mSubChannelGridView != null) {
			mSubChannelGridView.removeAllViews();
			mSubChannelGridView = null;
		}
		if (mSubChannelDatas != null) {
			mSubChannelDatas.clear();
			mSubChannelDatas = null;
		}
		super.onDestroy();
	}
}
