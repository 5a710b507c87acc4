/*
 * Shows the live recommendation tab: a list of live items under a horizontal header of focus
 * items, both filled from one PL_LIVE_LIST request. initView builds the list, pull-to-refresh on
 * Honeycomb and later or a plain list before, along with the header. initData then reads the tab
 * name, attaches adapters, hides the content and starts the request. Each success shows the
 * content, then parses only the response whose URL matches the latest request, replacing both
 * lists and refreshing their adapters. Failures show an error view only on a first request with no
 * cached data, and pull-to-refresh restarts from page one.
 */
package com.obrilor.video.pad.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSLiveListEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.ChannelLiveFocusAdapter;
import com.obrilor.video.pad.adapter.ChannelLiveRecommendAdapter;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSOpen;
import com.obrilor.video.pad.widget.FSHorizontalListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ChannelLiveRecommendFragment extends ChannelTemplateBaseFragment
{
	private final String TAG = "ChannelLiveRecommendFragment";
	private List<FSBaseEntity.Content> mContents = new ArrayList<FSBaseEntity.Content>();
	private List<FSLiveListEntity.Recommend> mRecommends = new ArrayList<FSLiveListEntity.Recommend>();
	/**
	 * URL of the latest request. Responses for any other URL are ignored, so an older reply cannot
	 * overwrite newer data.
	 */
	private String url = "";
	private PullToRefreshListView mPtoRListView;
	private FSHorizontalListView mTopView;
	private FrameLayout mContentLayout;

	private ChannelLiveFocusAdapter mFocusAdapter;
	private ChannelLiveRecommendAdapter mAdapter;
	/**
	 * Set once a cached response has been parsed. After that, failures keep the cached content on
	 * screen instead of showing an error view.
	 */
	private boolean mIsHaseCacheData = false;
	/**
	 * True when the plain list is used, which has no pull-to-refresh view to complete, show or
	 * hide.
	 */
	private boolean isLowVersion;
	private int mNum = 2;//两列

	public static void register()
	{
		// Registered under the same template key that ChannelLiveFragment gives its first tab.
		ChannelTemplateFactory.getInstance().registerTemplate("live_recommend", ChannelLiveRecommendFragment.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_channel_live_recommend, container, false);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		initView(getView());
		initData();
		setViewListener(PRESTRAIN_THRESHOLD_SURPLUS_2);
	}

	@Override
	protected void initView(View rootView)
	{
		super.initView(rootView);

		mContentLayout = (FrameLayout) rootView.findViewById(R.id.channel_recommend_rootview);

		createListView();

		View listTopView = LayoutInflater.from(getActivity()).inflate(R.layout.live_recommend_top_view, null);

		//焦点图view
		mTopView = (FSHorizontalListView) listTopView.findViewById(R.id.topView);
		mTopView.setmPager(mMainActivity.mViewPager);

		((ListView) mAbsListView).addHeaderView(listTopView);

		setViewDimens(getView());
	}

	/**
	 * create ListView depends Build version
	 */
	protected void createListView()
	{
		// Honeycomb is API 11. Older devices get a plain list, and isLowVersion records which view
		// mAbsListView belongs to.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			mPtoRListView = (PullToRefreshListView) LayoutInflater.from(getActivity()).inflate(R.layout.pulltorefresh_listview, null);
			mAbsListView = mPtoRListView.getRefreshableView();
			mContentLayout.addView(mPtoRListView);
			isLowVersion = false;
		}
		else
		{
			mAbsListView = (AbsListView) LayoutInflater.from(getActivity()).inflate(R.layout.widget_listview, null);
			mContentLayout.addView(mAbsListView);
			isLowVersion = true;
		}
	}

	private void setViewDimens(View rootView)
	{
		if (FSChannelDimens.IS_ADJUST)
		{
			mContentLayout.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0, FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0);
		}

		// The float spacing is truncated, then split across both sides: a spacing of 10.6 gives
		// 10, so 5 pixels left and right.
		int spaceDip = (int) FSChannelDimens.mSpacing;
		mTopView.setPadding(spaceDip / 2, 0, spaceDip / 2, 0);

	}

	@Override
	protected void initData()
	{
		super.initData();

		Bundle b = getArguments();
		// getArguments must not be null here. ChannelLiveFragment sets the bundle before attaching
		// this fragment.
		mChannelTabName = b.getString("tabName");

		mAdapter = new ChannelLiveRecommendAdapter(getActivity(), mRecommends,mNum);
		((ListView) mAbsListView).setAdapter(mAdapter);
		mFocusAdapter = new ChannelLiveFocusAdapter(getActivity(), mContents,3);
		mTopView.setAdapter(mFocusAdapter);

		// Marks the next request as the first, so a failure shows an error view, and keeps the
		// content hidden until a response arrives.
		isFirstRequset = true;
		setMediaDataViewVisible(false);
		firstPageRequset();
		getMediaData();
	}

	private void setMediaDataViewVisible(boolean isVisible)
	{
		if (isVisible)
		{
			if (!isLowVersion)
			{
				setViewShow(mPtoRListView);
			}
			else
			{
				setViewShow(mAbsListView);
			}
			setViewShow(mTopView);
		}
		else
		{
			if (!isLowVersion)
			{
				setViewHide(mPtoRListView);
			}
			else
			{
				setViewHide(mAbsListView);
			}
			setViewHide(mTopView);
		}
	}

	private void analyzeData(FSHandler.SResp resp)
	{
		FSLiveListEntity rlInfo = (FSLiveListEntity) resp.getEntity();
		
		// An empty entity leaves the current lists untouched. Only a request made after scrolling
		// reports no more data.
		if(rlInfo == null)
		{
			if(mIsScrolled)
			{
				sayNoData();
				mIsScrolled = false;
			}
			return;
		}

		FSLogcat.d(TAG, "==entity==>" + rlInfo.toString());

		List<FSBaseEntity.Content> contents = rlInfo.getFocus();
		List<FSLiveListEntity.Recommend> recommends = rlInfo.getLives();
		
		// Both lists are cleared before refilling, so each parsed response replaces the previous
		// data rather than adding to it. A null or empty part leaves its list empty.
		mContents.clear();
		mRecommends.clear();
		mAdapter.reSetData(0);

		if (resp.getType() == FSHandler.SResp.Type.CACHE)
		{
			mIsHaseCacheData = true;
		}

		if (contents != null && !contents.isEmpty())
		{
			mContents.addAll(contents);
		}
		
		if (recommends != null && !recommends.isEmpty())
		{
			mRecommends.addAll(recommends);
		}
		
		FSLogcat.d(TAG, "==mRecommends.size()==>" + mRecommends.size());
		
		setTopViewData();
		updateGridViewData();
	}

	private void updateGridViewData()
	{
		// Normally the adapter from initData exists and only needs notifying; a new one is built
		// if it is missing.
		if (mAdapter == null)
		{
			mAdapter = new ChannelLiveRecommendAdapter(getActivity(), mRecommends,mNum);
			((ListView) mAbsListView).setAdapter(mAdapter);
		}
		else
		{
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void getMediaData()
	{
		try
		{
			// The returned URL is kept for matching in onFSHandlerSuccess. A request that throws
			// leaves the previous URL in place.
			url = FSDas.getInstance().get(FSDasReq.PL_LIVE_LIST, getFSHttpParams(), mChannelDasHandler);
		}
		catch (FSDasException e)
		{
			FSLogcat.e(TAG, "ErrMsg==e==>" + e.getMessage());
			// An error view only replaces the content on a first request with nothing cached;
			// otherwise the shown data stays.
			if (isFirstRequset && !mIsHaseCacheData)
			{
				setMediaDataViewVisible(false);
				showErrorView(1);//try again
			}
		}
	}

	@Override
	protected void onFSHandlerSuccess(FSHandler.SResp resp)
	{
		try
		{
			if (!isLowVersion)
			{
				onRefreshComplete(mPtoRListView);
			}

			// Content is shown on a first request before the URL check, so even a reply to an
			// older request ends the hidden state.
			if (isFirstRequset)
			{
				removeNoDataView();
				setMediaDataViewVisible(true);
			}

			if (!TextUtils.isEmpty(url) && url.equals(resp.getUrl()))
			{
				analyzeData(resp);
			}
		}
		catch (Exception e)
		{
			FSLogcat.e(TAG, "onSuccess:ErrMsg==e==>" + e.getMessage());
		}
	}

	@Override
	protected void onFSHandlerFailed(FSHandler.EResp eResp)
	{
		try
		{
			if (!isLowVersion)
			{
				onRefreshComplete(mPtoRListView);
			}

			//请求失败后的显示
			if (isFirstRequset && !mIsHaseCacheData)
			{
				//隐藏ListView及其他视图
				setMediaDataViewVisible(false);

				if (eResp.getErrCode() == 100)
				{
					showErrorView(0);//无网络
				}
				else
				{
					showErrorView(1);//try again
				}
			}
			else
			{
				// For later requests, a failure other than code 100 after scrolling is reported as
				// no more data.
				if (eResp.getErrCode() != 100 && mIsScrolled)
				{
					sayNoData();
				}
			}

			// Cleared on every failure, so the next scroll is judged on its own.
			mIsScrolled = false;
		}
		catch (Exception e)
		{
			FSLogcat.e(TAG, "onFailed====>" + e.getMessage());
		}
	}

	@Override
	public void setViewListener(int preThreshold)
	{
		super.setViewListener(preThreshold);
		mTopView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position indexes mContents directly, since the focus adapter is built on the
				// same list.
				if (mContents != null && !mContents.isEmpty())
				{
					FSBaseEntity.Content con = mContents.get(position);

					if (con != null)
					{
						FSLogger.getInstance().logi(
								FSLogger.LT.ACTION,
								"频道页->" + mChannelName + "->" + mChannelTabName + "->" + "焦点图->"
										 + con.getName()+"|"+con.getId());

						FSOpen.OpenMediaInfo.getIntance().open(getActivity(), FSOpen.OpenMediaInfo.Template.getTemplate(con.getTemplate()),
								con.getId(), con.getUrl(), con.getLive_name(), mChannelId, null);
					}
				}
			}
		});

		mAbsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				try
				{
					// The adapter's cells pass their item index as both position and id. A tap on a
					// header or between cells comes from the list itself, with a position that counts
					// the header rows and differs from its id, and is ignored, as are positions past
					// the end of the list. Any other error is logged.
					if (position == id && position < mRecommends.size())
					{
						FSLiveListEntity.Recommend rec = mRecommends.get(position);

						FSLogger.getInstance().logi(FSLogger.LT.ACTION,"频道页->" + mChannelName + "->" + mChannelTabName + "->"+ rec.getName()+"|"+rec.getId());

						FSOpen.OpenMediaInfo.getIntance().open(getActivity(), FSOpen.OpenMediaInfo.Template.getTemplate(rec.getTemplate()),
								rec.getId(), rec.getUrl(), rec.getName(), mChannelId, null);
					}
				}
				catch (Exception e)
				{
					FSLogcat.e(TAG, "onItemClick：", e);
				}
			}
		});
		if (!isLowVersion && mPtoRListView != null)
		{
			mPtoRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
			{
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView)
				{
					FSLogger.getInstance().logi(FSLogger.LT.ACTION, "频道页->" + mChannelName + "->" + mChannelTabName + "->下拉刷新");
					// A refresh restarts at page 1 and counts as a first request, so a failure can
					// again show the error view when nothing is cached.
					isFirstRequset = true;
					mPagination = 1;
					mParams.put("pg", String.valueOf(mPagination));
					getMediaData();
				}
			});
		}
	}
	
	private void setTopViewData()
	{
		
		if(mContents.isEmpty())
		{
			FSLogcat.d(TAG, "setTopViewData==>isEmpty");

			// With no focus items the header collapses to zero height as well as hiding, so it
			// leaves no gap above the list.
			if(mTopView.getLayoutParams().height != 0)
			{
				mTopView.getLayoutParams().height = 0;
			}
			setViewHide(mTopView);
		}
		else
		{
			// Focus items get a third of the screen height: 800 pixels gives 266.
			mTopView.getLayoutParams().height = FSChannelDimens.SCREEN_HEIGHT / 3;
			setViewShow(mTopView);
			if (mFocusAdapter == null)
			{
				mFocusAdapter = new ChannelLiveFocusAdapter(getActivity(), mContents,3); 
				mTopView.setAdapter(mFocusAdapter);
			}
			else
			{
				mFocusAdapter.notifyDataSetChanged();
			}
		}
		
	}
	
	@Override
	public void onDestroy()
	{
		// Lists are cleared and nulled and both adapters are asked to release their data before
		// super.onDestroy.
		if (mContents != null)
		{
			mContents.clear();
			mContents = null;
		}
		if (mRecommends != null)
		{
			mRecommends.clear();
			mRecommends = null;
		}

		if (mFocusAdapter != null)
		{
			mFocusAdapter.releaseData();
		}

		if (mAdapter != null)
		{
			mAdapter.releaseData();
		}
		super.onDestroy();
	}

	@Override
	protected void getRetryData()
	{
		// Re-sends the list request with the current parameters, without resetting the page.
		FSLogger.getInstance().logi(FSLogger.LT.ACTION,"频道页->" + mChannelName + "->" + mChannelTabName + "->重试");
		getMediaData();
	}
	
}
