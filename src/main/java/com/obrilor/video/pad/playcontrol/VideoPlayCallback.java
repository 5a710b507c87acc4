/*
 * Holds the playback state of a video page and answers the player's callbacks. The page supplies
 * the main video entity, related videos, definitions, channel code, player and a Handler;
 * mCurPosition then selects what plays, with -1 meaning the main entity and 0 upward an index into
 * the related list. The play overloads turn a related video into a VideoParam, hand it to the
 * player, report it, and post message 2 with the position to the Handler. setParentView with
 * TYPE_DOWNLOAD builds a VideoDownloadWindowModule, which reads the entity and related list back
 * through this object's getters.
 */
package com.obrilor.video.pad.playcontrol;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.entity.FSVideoEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.activity.MediaBaseFragmentActivity;
import com.obrilor.video.pad.play.FSPlayerView;
import com.obrilor.video.pad.play.IPlayCallback;
import com.obrilor.video.pad.play.IPlayer;
import com.obrilor.video.pad.play.VideoParam;
import com.obrilor.video.pad.playerinner.PlayerInnerVideoralate;

import java.util.List;

/**
 * @Description: 集资源播放回调对象
 */
public class VideoPlayCallback implements IPlayCallback {
	private static final String TAG = "VideoPlayCallback";
	/** 播放器对象 */
	private IPlayer mPlayer;
	private String mChannelCode; // 栏目code
	/** 点播剧对象 */
	private FSVideoEntity mVideoEntity;
	/** 相关视频列表 */
	private List<FSBaseEntity.Video> mRelatedVideos;
	/** 清晰度列表 */
	private List<FSMediaEpisodeEntity.Definition> mDefinitions;
	/** 当前播放视频在列表中的位置 */
	private int mCurPosition = -1;
	/** 播放回调Handler */
	private Handler mPlayedHandler;
	/** 上Activity对象 */
	private MediaBaseFragmentActivity mActivity;
	/** 相关视频 */
	private PlayerInnerVideoralate mInnerInterralate;
	/** 是否专题缓存*/
	private boolean mIsTopicDownload = false;
	/** 下载Module*/
	private VideoDownloadWindowModule mDownloadWindowModule;
	/**
	 *
	 * @param activity
	 *            播放器Activity对象
	 */
	public VideoPlayCallback(MediaBaseFragmentActivity activity) {
		mActivity = activity;
		mInnerInterralate = new PlayerInnerVideoralate(mActivity, this);
	}

	@Override
	public void setParentView(ViewGroup parent, ParentType type) {
		if (type == ParentType.TYPE_RELATION) {
			mInnerInterralate.addViewToParend(parent);
		} else if (type == ParentType.TYPE_DOWNLOAD) {
			// The download window takes a third of the player's width and its full height, e.g. a
			// 1200 by 700 player gives a 400 by 700 window.
			int width = ((FSPlayerView) getmPlayer()).getWidth() / 3;
			int height = ((FSPlayerView) getmPlayer()).getHeight();
			// Any earlier module is destroyed first, so each download request shows a freshly
			// built window.
			if (mDownloadWindowModule != null) {
				mDownloadWindowModule.onDestroy();
			}
			mDownloadWindowModule = new VideoDownloadWindowModule(mActivity, width, height, this, mActivity.getmDownloader());
			mDownloadWindowModule.setmIsInner(true);
			// The topic flag must reach the module before show, since show fills the list.
			mDownloadWindowModule.setmIsTopicInfoDownload(mIsTopicDownload);
			mDownloadWindowModule.show(((FSPlayerView) getmPlayer()), Gravity.RIGHT | Gravity.BOTTOM, 0, 0);
			// hideRootLayout and setBackgroundColor act on the window that show creates, so they
			// have to come after it; 0xD9000000 is black with alpha 0xD9 out of 0xFF.
			mDownloadWindowModule.hideRootLayout();
			mDownloadWindowModule.setBackgroundColor(0xD9000000);
			if (parent != null) {
				parent.removeAllViews();

			}
		}

	}

	@Override
	public boolean hasNext() {
		// True at -1 when any related video exists, since the next item is index 0; otherwise true
		// while a later index exists, e.g. with 3 videos, positions -1, 0 and 1 have a next and 2
		// does not.
		return (mCurPosition == -1 && size() > 0)
				|| (mCurPosition >= 0 && mCurPosition < size() - 1);
	}

	@Override
	public void playNext(boolean auto) {
		if (hasNext()) {
			mCurPosition++;
			// An automatic advance is reported as not clicked, and a user request as clicked.
			play(!auto);
		}
	}

	@Override
	public void displaySmallScrnMode() {
		mActivity.setPlayerSmallScreen();
	}

	@Override
	public void displayFullScrnMode() {
		mActivity.setPlayerFullScreen();
	}

	@Override
	public void share() {
		String title = "";
		String url = "";
		// A selected related video takes precedence over the main entity; nothing is shared unless
		// both a name and a share link are found.
		if (getmCurPosition() > -1) {
			FSBaseEntity.Video video = getVideoByPosition(getmCurPosition());
			if (video != null) {
				title = video.getName();
				url = video.getShare();
			}
		} else if (mVideoEntity != null) {
			title = mVideoEntity.getName();
			url = mVideoEntity.getShare();
		}

		if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url))
			PlayUtil.share(mActivity, title, url);
	}

	@Override
	public boolean hasCollected() {
		return false;
	}

	@Override
	public void addCollection() {
	}

	@Override
	public void praise() {
		String id = null;
		try {
			// The id comes from the main entity at -1, or else from the related video at the
			// current index if that index is in range; with no id, no request is sent.
			if (getmCurPosition() == -1 && mVideoEntity != null) {
				id = mVideoEntity.getId();
			} else if (mRelatedVideos != null && getmCurPosition() >= 0
					&& mRelatedVideos.size() > getmCurPosition()) {
				id = mRelatedVideos.get(getmCurPosition()).getId();
			}
			if (!TextUtils.isEmpty(id)) {
				FSHttpParams param = FSHttpParams.newParams();
				param.put("id", id);
				param.put("fudid", FSUdid.getInstance().get());

				// uid and token are added only when the preferences mark the user as logged in;
				// the reply is ignored either way.
				boolean isLogined = FSPreference.getInstance().getBoolean(
						FSPreference.PrefID.PREF_USER_IS_LOGINED);
				if (isLogined) {
					param.put(
							"uid",
							FSPreference.getInstance().getString(
									FSPreference.PrefID.PREF_USER_ID));
					param.put(
							"token",
							FSPreference.getInstance().getString(
									FSPreference.PrefID.PREF_USER_TOKEN));
				}
				FSDas.getInstance().get(FSDasReq.PU_LIKE_VIDEO, param,
						new FSHandler() {

							@Override
							public void onSuccess(SResp response) {

							}

							@Override
							public void onFailed(EResp response) {

							}
						});
			}
		} catch (FSDasException e) {
			FSLogcat.e(TAG, e.getMessage());
		}
	}

	@Override
	public void lockScreen(boolean isLock) {

	}

	@Override
	public void finishActivity() {
		mActivity.closeActivity();
	}

	@Override
	public String getNextTitleStr() {
		String title = "";
		try {
			// hasNext ensures pos is a valid index, and at -1 it picks the first related video;
			// with no next, the title stays empty.
			if (hasNext()) {
				int pos = mCurPosition + 1;
				FSBaseEntity.Video video = mRelatedVideos.get(pos);
				title = video.getName();
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "getNextTitleStr()", e);
		}
		return title;
	}

	private int size() {
		return mRelatedVideos != null ? mRelatedVideos.size() : 0;
	}

	public int getmCurPosition() {
		return mCurPosition;
	}

	public void setmCurPosition(int curPosition) {
		this.mCurPosition = curPosition;
	}

	public FSVideoEntity getmVideoEntity() {
		return mVideoEntity;
	}

	/**
	 * 播放视频
	 *
	 * @param isClick
	 *            是否点击
	 */
	public void play(boolean isClick) {
		// Out-of-range positions, including -1, play nothing; the main entity is never played from
		// here.
		if (mCurPosition >= 0 && mCurPosition < size()) {
			try {
				FSBaseEntity.Video video = mRelatedVideos.get(mCurPosition);
				VideoParam videoParm = PlayUtil.videoToVideoParam(video, 0,
						mChannelCode);
				play(isClick, videoParm);
			} catch (Exception e) {
				FSLogcat.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * 播放视频
	 *
	 * @param isClick
	 *            是否点击
	 * @param position
	 *            用于播放多集资源的某一集
	 */
	public void play(boolean isClick, int position) {
		// The position is set before playing so hasNext, share and the Handler message all follow
		// the new item.
		mCurPosition = position;
		play(isClick);
	}

	/**
	 * 播放视频
	 *
	 * @param isClick
	 *            是否点击
	 * @param position
	 *            用于播放多集资源的某一集
	 * @param videoParam
	 *            参数对象
	 */
	public void play(boolean isClick, int position, VideoParam videoParam) {
		mCurPosition = position;
		play(isClick, videoParam);
	}

	/**
	 * 播放视频
	 *
	 * @param isClick
	 *            是否点击
	 * @param videoParam
	 *            参数对象
	 */
	public void play(boolean isClick, VideoParam videoParam) {
		// Reporting still runs when playVideo throws, and the Handler is told only for related
		// videos (position 0 or above), with what 2 and arg1 set to the index.
		if (videoParam != null) {
			try {
				mPlayer.playVideo(videoParam);
			} catch (Exception e) {
				e.printStackTrace();
				FSLogcat.e(TAG, e.getMessage());
			}
			PlayUtil.reportVideo(videoParam, isClick);
			if (mPlayedHandler != null && mCurPosition >= 0) {
				Message msg = mPlayedHandler.obtainMessage(2);
				msg.arg1 = mCurPosition;
				mPlayedHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public IPlayer getmPlayer() {
		return mPlayer;
	}

	public void setmPlayer(IPlayer mPlayer) {
		this.mPlayer = mPlayer;
	}

	public void setmPlayedHandler(Handler playedHandler) {
		this.mPlayedHandler = playedHandler;
	}

	public void setmVideoEntity(FSVideoEntity videoEntity) {
		this.mVideoEntity = videoEntity;
	}

	public PlayerInnerVideoralate getmInnerInterralate() {
		return mInnerInterralate;
	}

	/**
	 * 判断相关视频列表是否为空
	 *
	 * @return true为空
	 */
	public boolean isVideosNull() {
		return mRelatedVideos == null || mRelatedVideos.size() <= 0 ? true
				: false;
	}

	/**
	 * 获取指定位置的视频
	 *
	 * @return 列表为空或位置越界时返回null
	 */
	public FSBaseEntity.Video getVideoByPosition(int pos) {
		// Returns null for an empty or missing list and for any index outside 0 to size - 1.
		return isVideosNull() ? null
				: (pos >= 0 && pos < mRelatedVideos.size() ? mRelatedVideos
						.get(pos) : null);
	}

	public void clear() {
		// Only the position and main entity are reset; related videos, definitions and the player
		// are kept.
		mCurPosition = -1;
		mVideoEntity = null;
	}

	public void setmDefinitions(List<FSMediaEpisodeEntity.Definition> definitions) {
		mDefinitions = definitions;
	}

	@Override
	public List<FSMediaEpisodeEntity.Definition> getDefinitions() {
		return mDefinitions == null ? null : mDefinitions;
	}

	public void setmRelatedVideos(List<FSBaseEntity.Video> relatedVideos) {
		this.mRelatedVideos = relatedVideos;
	}

	public List<FSBaseEntity.Video> getmRelatedVideos() {
		return mRelatedVideos;
	}

	public void setmChannelCode(String channelCode) {
		this.mChannelCode = channelCode;
	}

	public void setmIsTopicDownload(boolean mIsTopicDownload) {
		this.mIsTopicDownload = mIsTopicDownload;
	}
}
