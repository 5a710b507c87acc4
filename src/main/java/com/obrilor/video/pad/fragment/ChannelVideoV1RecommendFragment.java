/*
 * Shows the recommend channel page: a list whose header holds the first recommended block and
 * whose rows show the remaining blocks. After the view is built, initData fills the request
 * parameters, hides the list and fires the request, and setViewData then attaches the adapter to
 * the shared mBlocks list. Success callbacks split the returned blocks between the header and the
 * list. Failure callbacks show a full error view only while the first request has neither
 * succeeded nor produced cached data; later failures are softer.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSVideoRecommendEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.BlocksListViewAdapter;
import com.obrilor.video.pad.adapter.ChannelAlbumAdapter;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSOpen;
import com.obrilor.video.pad.widget.ChannelRecommendTopView;
import com.obrilor.video.pad.widget.SectionView;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道页V1(推荐)
 */
public class ChannelVideoV1RecommendFragment extends ChannelTemplateBaseFragment implements BlocksListViewAdapter.SectionViewListener {
	private final String TAG = "ChannelVideoV1RecommendFragment";

	private ChannelAlbumAdapter mAdapter;
	private ChannelRecommendTopView topView;
	private View mRecommendHeadLayout;
	/**
	 * Set once a cached response arrives; from then on failures no longer hide the list or show
	 * the full error view.
	 */
	private boolean mIsHaseCacheData = false;
	/**
	 * The same list object is handed to the adapter's constructor, so it is refilled in place
	 * rather than replaced.
	 */
	private ArrayList<FSBaseEntity.Block> mBlocks = new ArrayList<>();

	public static void register() {
		// Maps the recommend template name to this class in the factory so the page can be built
		// by template name.
		ChannelTemplateFactory.getInstance().registerTemplate(FSOpen.OpenVideo.Template.RECOMMEND.name, ChannelVideoV1RecommendFragment.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_channel_v1_recommend, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run before setViewData, because the header has to be added to the ListView
		// before the adapter is attached.
		initView(getView());
		initData();

		setViewData();
		setViewListener(PRESTRAIN_THRESHOLD_NORMAL);
	}

	@Override
	protected void initView(View view) {
		super.initView(view);

		mAbsListView = (ListView) view.findViewById(R.id.home_listview);
		mRecommendHeadLayout = LayoutInflater.from(getActivity()).inflate(R.layout.channel_recommend_top_layout, null);
		// The header row spans the full width with a fixed height taken from FSChannelDimens.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, FSChannelDimens.CHANNEL_TOP_VIEW_HEIGHT);
		mRecommendHeadLayout.findViewById(R.id.channel_recommend_top).setLayoutParams(layoutParams);
		topView = new ChannelRecommendTopView(getActivity());
		topView.initView(mRecommendHeadLayout);
		((ListView)mAbsListView).addHeaderView(mRecommendHeadLayout);

		setViewDimens(view);
	}

	//设置长视频间隔，平板自适应
	private void setViewDimens(View view) {
		// When adjusting is on, the computed spacing is used; otherwise the resource dimension is
		// read and truncated to whole pixels.
		if (FSChannelDimens.IS_ADJUST) {
			mRecommendHeadLayout.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0, FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0);
		} else {
			int spaceAdjust =  (int) getActivity().getResources().getDimension(R.dimen.channel_long_video_display_space);
			mRecommendHeadLayout.setPadding(spaceAdjust, 0, spaceAdjust, 0);
		}
	}

	@Override
	protected void setViewData() {
		mAdapter = new ChannelAlbumAdapter(mBlocks, getActivity());

		((ListView) mAbsListView).setAdapter(mAdapter);
	}

	@Override
	protected void initData() {
		super.initData();

		mChannelTabName = getArguments().getString("tabName");
		isFirstRequset = true;
		// The device id is sent as the fudid request parameter.
		mParams.put("fudid", FSUdid.getInstance().get());

		setMediaDataViewVisible(false);

		firstPageRequset();
		getMediaData();
	}

	private void setMediaDataViewVisible(boolean isVisible) {
		if (isVisible) {
			setViewShow(mAbsListView);
		}else {
			setViewHide(mAbsListView);
		}
	}

	@Override
	protected void getMediaData() {
		try {
			FSDas.getInstance().get(FSDasReq.PV_VIDEO_RECOMMEND, getFSHttpParams(), mChannelDasHandler);
		} catch (FSDasException e) {
			e.printStackTrace();
			// A failed dispatch shows the error view only if nothing has been shown yet.
			if (isFirstRequset && !mIsHaseCacheData) {
				setMediaDataViewVisible(false);
				showErrorView(1);
			}
		}
	}

	@Override
	protected void onFSHandlerSuccess(FSHandler.SResp resp) {
		try {
			removeNoDataView();
			setMediaDataViewVisible(true);

			if (resp.getType() == FSHandler.SResp.Type.CACHE) {
				// Only cached responses set this flag; network responses leave it as it was.
				mIsHaseCacheData = true;
			}

			FSVideoRecommendEntity mediaData = (FSVideoRecommendEntity) resp.getEntity();
			refreshData(mediaData);
		} catch (Exception e) {
			FSLogcat.e(TAG, "onSuccess:ErrMsg==e==>" + e.getMessage());
		}
	}

	@Override
	protected void onFSHandlerFailed(FSHandler.EResp resp) {
		try {
			FSLogcat.e(TAG, "onFailed:ErrMsg====>" + resp.getErrMsg());

			// With errCode 100 on a first load with no cache, showErrorView(0) is used; other
			// codes use showErrorView(1). Once data exists, code 100 is ignored and other codes
			// only call sayNoData.
			if (isFirstRequset && !mIsHaseCacheData) {
				setMediaDataViewVisible(false);
				
				if(resp.getErrCode() == 100) {
					showErrorView(0);
				} else {
					showErrorView(1);
				}
			} else {
				if (resp.getErrCode() != 100) {
					sayNoData();
				}
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "onFailed===>", e);
		}
	}

	@Override
	public void setViewListener(int preThreshold) {
		super.setViewListener(preThreshold);
	}

	private void refreshData(FSVideoRecommendEntity videoRecommendEntity) {
		try {
			final List<FSBaseEntity.Block> list = videoRecommendEntity.getBlocks();
			// An empty or null block list leaves both the header and the rows untouched.
			if (list==null || list.isEmpty()) {
				return;
			}
			final int size = list.size();

			// The first block feeds the header and the rest feed the rows. With 4 blocks, block 0
			// goes to the top view and subList(1, 4) passes blocks 1 to 3 to the adapter. With a
			// single block, the rows keep their old content.
			refreshFocus(list.get(0));
			if (size>1) {
				refreshBlocks(list.subList(1, size));
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "refreshData:error", e);
		}
	}

	private void refreshFocus(FSBaseEntity.Block block) {
		setViewShow(mRecommendHeadLayout);
		topView.setViewVideoData(block.getContents());
		topView.setChannelName(mChannelName);
	}

	private void refreshBlocks(List<FSBaseEntity.Block> list) {
		// Clearing before adding replaces the old rows instead of appending to them.
		mBlocks.clear();
		mBlocks.addAll(list);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void getRetryData() {
		getMediaData();
	}

	@Override
	public void setOnSectionViewListener(SectionView<FSBaseEntity.Content> sectionView, final FSBaseEntity.Block block) {
		SectionView.OnBlockItemClickListener<FSBaseEntity.Content> onClickListener = new SectionView.OnBlockItemClickListener<FSBaseEntity.Content>() {
			@Override
			public void onItemClick(FSBaseEntity.Content content) {
				try {
					// Logs the click path as tab, block name, content name and mid, then opens the
					// media page using the content's template, mid, url, name and the channel id.
					FSLogger.getInstance().logi(FSLogger.LT.ACTION, "频道页->" + mChannelTabName
							+ "->" + block.getName() + "->" + content.getName() + "|"
							+ content.getMid());
					
					FSOpen.OpenMediaInfo.getIntance().
						open(getActivity(), content.getTemplate(), 
								content.getMid(), content.getUrl(), 
								content.getName(), mChannelId, null);
				} catch (Exception e) {
					FSLogcat.e(TAG ,"onItemClick", e);
				}
			}
		};
		sectionView.setOnItemClickListener(onClickListener);
	}

	@Override
	public void onDestroy() {
		// The adapter's data is recycled and both fields are nulled before the superclass is
		// destroyed.
		if (mAdapter != null) {
			mAdapter.recycleData();
			mAdapter = null;
		}
		if (mBlocks != null) {
			mBlocks.clear();
			mBlocks = null;
		}
		super.onDestroy();
	}

}
