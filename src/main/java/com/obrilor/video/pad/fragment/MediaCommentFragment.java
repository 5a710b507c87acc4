/*
 * Shows a paged list of comments for the current entry and lets a logged-in user post a new one.
 * initView binds the views and scales their paddings and font sizes, and setListener wires the
 * comment bar, the retry view and pull-to-refresh. requestData asks for page pg with the "media"
 * or "video" request chosen by mType. mCommentsHandler merges each answer into the shared
 * mCommentEntity and advances pg after a non-empty page. The CommentDialog gets mHandler, whose
 * what 2 appends a posted comment and what 1 reopens the dialog.
 */
package com.obrilor.video.pad.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.fwidget.widget.FSListView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSMediaCommentEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.LoginActivity;
import com.obrilor.video.pad.adapter.MediaVideoCommentAdapter;
import com.obrilor.video.pad.play.IPlayCallback;
import com.obrilor.video.pad.utils.FSConstant;
import com.obrilor.video.pad.utils.FSListUtils;
import com.obrilor.video.pad.utils.FSMediaConstant;
import com.obrilor.video.pad.widget.CommentDialog;
import com.obrilor.video.user.FSUser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class MediaCommentFragment extends MediaVideoBaseFragment {
	private static final String TAG = "MediaCommentFragment";

	private FSListView mCommentListView;
	private MediaVideoCommentAdapter mCommentAdapter;
	/**
	 * Created once and handed to the adapter in initView's sibling initData, so it is cleared and
	 * refilled in place, never replaced; replacing it would detach the adapter from the list.
	 */
	private FSMediaCommentEntity mCommentEntity = new FSMediaCommentEntity();
	private CommentDialog mCommentDialog;
	private LinearLayout mCommentLayout;
	/**
	 * Next page to request, starting at 1; raised only after a non-empty page arrives and reset to
	 * 1 by pull-down, retry, refreshFragment and forceRequestData.
	 */
	private int pg = 1;

	/**
	 * Picks the request in requestData: "media" or "video"; any other value, or null, makes
	 * requestData send nothing.
	 */
	private String mType = "media";
	private PullToRefreshScrollView mPullToRefreshScrollView;

	private TextView mNoCommentText;

	private IPlayCallback mPlayCallback;

	public void setmPlayCallback(IPlayCallback mPlayCallback) {
		this.mPlayCallback = mPlayCallback;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mediaplayerinfo_comment_fragment,
				container, false);
	}

	@Override
	public void initView() {
		mCommentListView = (FSListView) getView().findViewById(R.id.mp_comment_listview);
		mCommentLayout = (LinearLayout) getView().findViewById(
				R.id.comment_layout);
		mPullToRefreshScrollView = (PullToRefreshScrollView) getView().findViewById(
				R.id.mp_comment_scrollview);
		mFSNoDataView = (FrameLayout) getView().findViewById(R.id.no_data_layout);
		mFSErrorView = (FSErrorView) getView().findViewById(
				R.id.no_data_errorview);
		mProgressBar = (ProgressBar) getView().findViewById(R.id.no_data_progressBar);
		mNoCommentText = (TextView) getView().findViewById(R.id.media_no_comment);
		setViewDimens();
		initNoDataView();
	}

	private void setViewDimens() {

		LinearLayout linearLayout = (LinearLayout) getView().findViewById(
				R.id.mp_comment_layout);
        // Side padding scales with the width ratio, e.g. a ratio of 1.5 gives 30 px on each side.
        linearLayout.setPadding((int)(FSMediaConstant.windowWidthRatio * 20), 0, (int)(FSMediaConstant.windowWidthRatio * 20), 0);

        int noCmtPadding = (int)(40 * FSMediaConstant.windowHeightRatio);
        mNoCommentText.setPadding(noCmtPadding, noCmtPadding, noCmtPadding, noCmtPadding);

        // setTextSize(float) takes sp, so the scaled pixel size is divided by the scaled density:
        // ratio 1.0 and density 2.0 give 10 sp, which renders as 20 px.
        float noCmtFontSize = FSMediaConstant.windowHeightRatio * 20f / FSMediaConstant.windowScaledDensity;
        mNoCommentText.setTextSize(noCmtFontSize);

        int layoutPadding = (int)(FSMediaConstant.windowHeightRatio * 20);
        mCommentLayout.setPadding(layoutPadding, layoutPadding, layoutPadding, layoutPadding);

        TextView textView = (TextView)getView().findViewById(R.id.comment_tt);
        float fontSize = 18f * FSMediaConstant.windowHeightRatio / FSMediaConstant.windowScaledDensity;
        textView.setTextSize(fontSize);

        // The cast requires the title's parent to be a LinearLayout; the margin is changed on the
        // existing params object.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)textView.getLayoutParams();
        layoutParams.setMargins((int)(6 * FSMediaConstant.windowWidthRatio), 0, 0, 0);
	}

	@Override
	public void setListener() {
		mCommentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Login is checked at each click, so a user who logs in later reaches the dialog
				// on the next tap.
				boolean isLogined = FSUser.getInstance().isLogin();

				if (isLogined) {

					showCommentDialog();

				} else {
					// asked by the fragment, so that its onActivityResult gets the login's answer
					startActivityForResult(new Intent(getActivity(), LoginActivity.class),
							LoginActivity.REQUESTCODE);
				}

			}
		});

		mFSErrorView.setOnRetryClick(onRetryClick);

		mPullToRefreshScrollView.setOnRefreshListener(onRefreshListener2);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result of the login request matters; the ad is stopped only when the user is
		// both logged in and VIP and a play callback was set.
		switch (requestCode) {
		case LoginActivity.REQUESTCODE:
			switch (resultCode) {
			case FSConstant.RESULTCODE_OK:

				if (FSUser.getInstance().isLogin()
						&& FSUser.getInstance().isVip()) {
					if (mPlayCallback != null) {
						mPlayCallback.getmPlayer().stopAD();
					}
				}

				break;

			default:
				break;
			}

			break;

		default:
			break;
		}
	}

	private void showCommentDialog() {

		// The dialog is built once with the entry id of that moment, so setMid on every show keeps
		// it pointed at the entry chosen later by forceRequestData.
		if (mCommentDialog == null) {
			FSDasReq req = FSDasReq.PU_COMMENT_MEDIA;

			mCommentDialog = new CommentDialog(mActivity, R.style.com_dialog,
					mEnterEntity.getId(), req, mHandler, mType);

		}

		mCommentDialog.setMid(mEnterEntity.getId());

		mCommentDialog.show();
	}

	@Override
	public void initData() {
		// No request starts here; loading begins from refreshFragment, a pull, a retry or
		// forceRequestData.
		mCommentAdapter = new MediaVideoCommentAdapter(mCommentEntity,
				mActivity.getApplicationContext());
		mCommentListView.setAdapter(mCommentAdapter);
		notifyDataSetChanged();
	}

	private void requestData() {
		try {
			// Without an entry or with an empty id nothing is sent and no list or page state
			// changes.
			if (mEnterEntity != null
					&& !TextUtils.isEmpty(mEnterEntity.getId())) {

				if (mType != null && mType.equals("media")) {

					// On page 1 the old comments are dropped before the request, so a reload
					// replaces the list instead of appending to it. During a pull gesture they stay
					// until the first page arrives.
					if (pg == 1 && (mPullToRefreshScrollView == null
							|| !mPullToRefreshScrollView.isRefreshing())) {
						mCommentEntity.getComments().clear();
						notifyDataSetChanged();
					}

					//媒资评论
					requestHttpData(FSDasReq.PU_MEDIA_COMMENT, FSHttpParams
							.newParams().put("id",
									mEnterEntity.getId()).put("pg", pg + ""),
                            mCommentsHandler);

				} else if (mType != null && mType.equals("video")) {

					if (pg == 1 && (mPullToRefreshScrollView == null
							|| !mPullToRefreshScrollView.isRefreshing())) {
						mCommentEntity.getComments().clear();
						notifyDataSetChanged();
					}

					//单片评论
					requestHttpData(FSDasReq.PU_VIDEO_COMMENT, FSHttpParams
							.newParams().put("id",
									mEnterEntity.getId()).put("pg", pg + ""),
                            mCommentsHandler);
				}
			}
		}catch (FSDasException e) {
			// A failure to send is only logged; no error view appears.
			FSLogcat.e(TAG, e.getMessage());
		}
	}




	private FSHandler mCommentsHandler = new FSHandler() {
		@Override
		public void onSuccess(SResp response) {
			try {

				FSMediaCommentEntity fsComments = (FSMediaCommentEntity) response
						.getEntity();

                // The pull animation is ended before any data is handled, on empty answers as
                // well.
                if (mPullToRefreshScrollView != null && mPullToRefreshScrollView.isRefreshing()) {
                    mPullToRefreshScrollView.onRefreshComplete();
                }

                // Page 1 always replaces the list, so a reload that comes back empty leaves no old
                // comments.
                if (pg == 1){
                    removeNoDataView();
                    mCommentEntity.getComments().clear();
                }

				if (fsComments.getComments() != null
						&& fsComments.getComments().size() > 0) {

					if (pg == 1) {
						mCommentEntity.getComments().clear();

						notifyDataSetChanged();
					}

					FSListUtils.addList(mCommentEntity.getComments(),
							fsComments.getComments());

					notifyDataSetChanged();

					// Example: page 1 with ten comments sets pg to 2, so the next pull-up asks for
					// page 2; an empty page leaves pg unchanged, so pulling up again asks for the
					// same page.
					pg++;
				} else {

					//当评论列表没有数据的时候，不要显示sayNoData，一直显示的是“暂无评论”。
					if (mCommentEntity != null
							&& mCommentEntity.getComments() != null
							&& mCommentEntity.getComments().size() > 0) {
						sayNoData();
					}

				}

				notifyDataSetChanged();

				// The no-comment text is visible exactly when the merged list is empty; INVISIBLE
				// keeps its space in the layout.
				if (mCommentEntity != null
						&& mCommentEntity.getComments() != null
						&& mCommentEntity.getComments().size() == 0) {
					mNoCommentText.setVisibility(View.VISIBLE);

				} else {
					mNoCommentText.setVisibility(View.INVISIBLE);
				}

			}catch (Exception e) {
				FSLogcat.e(TAG, e.getMessage());
			}
		}

		@Override
		public void onFailed(EResp errorResponse) {
			mNoCommentText.setVisibility(View.INVISIBLE);

			notifyDataSetChanged();
			try{
				if (mPullToRefreshScrollView != null
						&& mPullToRefreshScrollView.isRefreshing()) {
					mPullToRefreshScrollView.onRefreshComplete();
					// During a pull, error code 100 gives sayCheckNetWork and any other code
					// sayNoData; the list is kept.
					if (errorResponse.getErrCode() == 100) {
						sayCheckNetWork();
					} else {
						sayNoData();
					}

				} else {

					// 如果是第一次请求数据出现失败调用的是显示错误页面的接口
					if (pg == 1) {

						hideProgressView();

						if (errorResponse.getErrCode() == 100) {
							showErrorView(0);
						} else {
							showErrorView(1);
						}

					}

				}

			} catch (Exception e) {
				FSLogcat.e(TAG, e.getMessage());
			}
		}
	};

	PullToRefreshBase.OnRefreshListener2<ScrollView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			// The list stays on screen during the pull because requestData skips clearing while
			// refreshing; the first page then replaces it in onSuccess.
			pg = 1;
			requestData();

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			// pg already points at the next page, so no change is needed here.
			requestData();

		}
	};

	@Override
	public void refreshFragment() {
		// A forced refresh always reloads from page 1; otherwise a reload happens only while the
		// list is empty, so returning to the tab keeps loaded comments. The flag is cleared on
		// either path.
		if (mIsForceRequest) {
            initNoDataView();
			pg = 1;
			requestData();
		} else {
			if (mCommentEntity == null || mCommentEntity.getComments() == null
					|| mCommentEntity.getComments().size() == 0) {
                initNoDataView();
                pg = 1;
				requestData();
			}
		}
		mIsForceRequest = false;
	}

	/**
	 * Switches to another entry and reloads its first page; unlike refreshFragment it does not
	 * reset the no-data view.
	 */
	public void forceRequestData(FSEnterMediaEntity entity) {
		pg = 1;
		mEnterEntity = entity;

		requestData();
	}

    FSErrorView.OnRetryClick onRetryClick = new FSErrorView.OnRetryClick() {

        @Override
        public void retry(FSErrorView errorView) {
            // Taps are ignored while the progress bar is shown, so repeated retries do not stack
            // requests.
            if (mProgressBar == null || !mProgressBar.isShown()) {
                showProgressView();
                pg = 1;
                requestData();
            }
        }
    };

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg == null){
                return;
            }

			try {
				// Other what values are ignored; a posted comment goes into the same list the
				// adapter shows.
				if (msg.what == 2) {

					mNoCommentText.setVisibility(View.INVISIBLE);

					FSBaseEntity.Comment comment = (FSBaseEntity.Comment) msg.obj;

					FSListUtils.addOneDataToList(mCommentEntity.getComments(),
							comment);

					mCommentAdapter.notifyDataSetChanged();

				} else if (msg.what == 1) {

					showCommentDialog();

				}
			} catch (Exception e) {
				FSLogcat.e(TAG, e.getMessage());
			}

		}

	};

	/**
	 * The null check covers answers and messages arriving before initData has created the adapter.
	 */
	private void notifyDataSetChanged() {
		if (mCommentAdapter != null) {
			mCommentAdapter.notifyDataSetChanged();
		}
	}

}
