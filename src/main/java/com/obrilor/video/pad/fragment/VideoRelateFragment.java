/*
 * Loads and lists videos related to the entered video, and reports which one should play. A single
 * FSVideoRelateEntity is created in the constructor, and its videos list is shared with the
 * adapter and with VideoPlayCallback through setmRelatedVideos. On success that list is cleared
 * and refilled in place, then the player's relation view is shown and the adapter is notified. A
 * list tap sends mCallHandler a what-2 message carrying the video id with arg1 2. An index
 * arriving on mPlayedHandler sends a what-2 message carrying the Video with arg1 1, and moves the
 * adapter's highlight.
 */
package com.obrilor.video.pad.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSVideoRelateEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.VideoRelatedAdapter;
import com.obrilor.video.pad.play.IPlayCallback;
import com.obrilor.video.pad.playcontrol.VideoPlayCallback;
import com.obrilor.video.pad.utils.FSListUtils;
import com.obrilor.video.pad.utils.FSMediaConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 相关视频
 */
public class VideoRelateFragment extends MediaVideoBaseFragment {

	/* 子视图 */
	private ListView mRelatedListView; // 相关视频
	/**
	 * Never replaced after construction, so the adapter and play callback keep pointing at the
	 * same videos list.
	 */
	private FSVideoRelateEntity mFsVideoRelateEntity;
	/* 自定义对象 */
	private VideoRelatedAdapter mRelatedAdapter;
	private VideoPlayCallback mPlayCallback;
	private static final String TAG = "MediaplayerInfoInterrelateFragment";
	
	public VideoRelateFragment() {
		mFsVideoRelateEntity = new FSVideoRelateEntity();
	}

	/**
	 * mPlayCallback is read without a null check in clicks, mPlayedHandler, relatedHandler and
	 * refreshFragment, so this must be called before any of those run.
	 */
	public void setmPlayCallback(VideoPlayCallback playCallback) {
		this.mPlayCallback = playCallback;
		mPlayCallback.setmRelatedVideos(mFsVideoRelateEntity.getVideos());
		mPlayCallback.setmPlayedHandler(mPlayedHandler);
	}

	/**
	 * 无数据图标的点击事件
	 */
	FSErrorView.OnRetryClick onRetryClick = new FSErrorView.OnRetryClick() {
		public void retry(FSErrorView view) {
			// Skips the tap while a request is already pending, as shown by the progress bar being
			// visible.
			if (null == mProgressBar || !mProgressBar.isShown()) {
				showProgressView();
				try {
					if (null != mEnterEntity
							&& !TextUtils.isEmpty(mEnterEntity.getId())) {
						requestHttpData(FSDasReq.PV_VIDEO_RELATE, FSHttpParams.newParams().put("id",
								mEnterEntity.getId()), relatedHandler);
						return;
					}
				} catch (FSDasException e) {
					FSLogcat.e(TAG, e.getMessage());
				}
				// Only reached with no id or a thrown request; otherwise relatedHandler ends the
				// loading state.
				hideProgressView();
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mediaplayerinfo_interrelate_video_fragment, container, false);
	}

	@Override
	public void initView() {
		mRelatedListView = (ListView) getView().findViewById(
				R.id.mp_related_video);
		mFSNoDataView = (FrameLayout) getView().findViewById(R.id.no_data_layout);
		mFSErrorView = (FSErrorView) getView().findViewById(R.id.no_data_errorview);

		mProgressBar = (ProgressBar) getView().findViewById(R.id.no_data_progressBar);
		setViewDimens();
		initNoDataView();
	}

	/**
	 * 动态设置view的参数
	 */
	private void setViewDimens() {
		FrameLayout rl = (FrameLayout) getView().findViewById(R.id.mp_interrelate_video);
		// With windowWidthRatio 2.0, the list gets 30 px of left and right padding and none at top
		// or bottom.
		int size = (int) (15 * FSMediaConstant.windowWidthRatio);
		rl.setPadding(size, 0, size, 0);
	}

	@Override
	public void setListener() {
		mRelatedListView.setOnItemClickListener(mRelatedOnItemClickListener);
		mFSErrorView.setOnRetryClick(onRetryClick);

		mRelatedListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses during touch scrolling and flinging, and resumes once the
				// list comes to rest.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					ImageLoader.getInstance().resume();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					ImageLoader.getInstance().pause();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					ImageLoader.getInstance().pause();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void initData() {
		if (null != mRelatedListView) {
			mRelatedListView.setVisibility(View.VISIBLE);
		}
		// Without an activity, no adapter is built and no request is sent. Each call builds a new
		// adapter around the same shared entity.
		if(mActivity!=null){
			mRelatedAdapter = new VideoRelatedAdapter(mFsVideoRelateEntity, mActivity.getApplicationContext());
			mRelatedListView.setAdapter(mRelatedAdapter);
			try {
				if (null != mEnterEntity
						&& !TextUtils.isEmpty(mEnterEntity.getId())) {//发起请求
					// The relation view is hidden while loading; relatedHandler shows it again
					// only when the result has videos.
					if(mPlayCallback != null && mPlayCallback.getmPlayer() != null) {
						mPlayCallback.setmChannelCode(mEnterEntity.getcCode());
						mPlayCallback.getmPlayer().setParentViewVisible(IPlayCallback.ParentType.TYPE_RELATION, false);
					}
					requestHttpData(FSDasReq.PV_VIDEO_RELATE, FSHttpParams.newParams().put("id",
							mEnterEntity.getId()), relatedHandler);
				}
			} catch (FSDasException e) {
				FSLogcat.e(TAG, e.getMessage());
			}
		}
	}

	@Override
	public void onListItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		try {
			// Tapping the item already at the callback's current position does nothing.
			if (position != mPlayCallback.getmCurPosition()) {
				FSBaseEntity.Video video = mFsVideoRelateEntity.getVideos().get(position);
				FSLogger.getInstance().logi(FSLogger.LT.ACTION,"视频页->相关->" + video.getId() + "|" + video.getName());
				Message msg = mCallHandler.obtainMessage(2, video
						.getId());
				// arg1 2 marks a tap carrying only the id, while mPlayedHandler sends arg1 1 with
				// the whole Video.
				msg.arg1 = 2;
				mCallHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, e.getMessage());
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mPlayedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.arg1 is an index into the shared list; an arg1 of 3 sends the fourth video and
			// highlights that row.
			if (mPlayCallback.isVideosNull() == false) {

				if (mRelatedAdapter != null) {
					Message msg2 = mCallHandler.obtainMessage(2,
							mFsVideoRelateEntity.getVideos().get(msg.arg1));
					msg2.arg1 = 1;
					mCallHandler.sendMessage(msg2);

					mRelatedAdapter.setPosition(msg.arg1);
				}
			}
		}
	};
	private AdapterView.OnItemClickListener mRelatedOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			onListItemClick(parent, view, position, id);
		}
	};
	private FSHandler relatedHandler = new FSHandler() {
		@Override
		public void onSuccess(SResp rsp) {
			try {
				removeNoDataView();
				FSVideoRelateEntity videoProfileEntity = (FSVideoRelateEntity) rsp.getEntity();
				if (videoProfileEntity != null) {
					// A null or empty video list shows the empty state, while a null entity only
					// removes the no-data view.
					if (videoProfileEntity.getVideos() != null
							&& videoProfileEntity.getVideos().size() > 0) {
						// setRelateEntity appends, so clearing first stops results from piling up
						// across reloads. Clearing in place keeps the shared list reference valid.
						mFsVideoRelateEntity.getVideos().clear();
						setRelateEntity(videoProfileEntity);
						mPlayCallback.setmRelatedVideos(mFsVideoRelateEntity.getVideos());//更新列表
						
						// This inner try lets a failure while updating the player still reach
						// notifyDataSetChanged below.
						try{
							if (mPlayCallback.getmPlayer() != null ) {
								mPlayCallback.getmPlayer().setParentViewVisible(IPlayCallback.ParentType.TYPE_RELATION, true);
								mPlayCallback.getmInnerInterralate().notifyDataChanged(null, VideoRelateFragment.this);//通知数据改变
							}
						}catch(Exception exception){
							FSLogcat.e(TAG, "loaddata", exception);
						}
						mRelatedAdapter.notifyDataSetChanged();
					} else {
						sayNoData();
					}
				}
			} catch (Exception e) {
				FSLogcat.e(TAG, e.getMessage());
			}

		}

		@Override
		public void onFailed(EResp error) {
			try {
				hideProgressView();

				// Error code 100 selects error view variant 0; any other code selects variant 1.
				if (error.getErrCode() == 100) {
					showErrorView(0);
				} else {
					showErrorView(1);
				}
			} catch (Exception e) {
				FSLogcat.e(TAG, e.getMessage());
			}

		}
	};

	/**
	 * Copies the total and the video, then appends the new items to the existing videos list.
	 */
	private void setRelateEntity(FSVideoRelateEntity relateEntity){
		mFsVideoRelateEntity.setTotal(relateEntity.getTotal());
		mFsVideoRelateEntity.setVideo(relateEntity.getVideo());
		FSListUtils.addList(mFsVideoRelateEntity.getVideos(), relateEntity.getVideos());
	}
	/**
	 * 刷新
	 */
	@Override
	public void refreshFragment() {

		if (mIsForceRequest) {
			// A forced refresh resets the play callback's state before the list is reloaded.
			mPlayCallback.clear();
			initNoDataView();
			initData();
		}
		mIsForceRequest = false;
	}

}
