/*
 * Drives playback on a media detail screen by treating a show's episode list and its list of
 * related videos as one ordered playlist, with episodes first and videos after. A current play
 * type and position select the entry. The play overloads turn that entry into a VideoParam, hand
 * it to the IPlayer, send a play report and post a message to an optional handler. hasNext,
 * playNext and getNextTitleStr share one rule for crossing from the last episode to the first
 * video. The entities, player and handler are injected through setters before play is called, and
 * clear resets the selection and entry data but keeps the episode and video lists.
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
import com.obrilor.video.entity.FSBaseEntity.Video;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSMediaEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity.Definition;
import com.obrilor.video.entity.FSMediaEpisodeEntity.Episode;
import com.obrilor.video.entity.FSMediaVideoEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.activity.MediaInfoActivity;
import com.obrilor.video.pad.play.FSPlayerView;
import com.obrilor.video.pad.play.IPlayCallback;
import com.obrilor.video.pad.play.IPlayer;
import com.obrilor.video.pad.play.VideoParam;
import com.obrilor.video.pad.playerinner.PlayerInnerEpisode;
import com.obrilor.video.pad.playerinner.PlayerInnerInterralate;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayCallback implements IPlayCallback {

	private static final String TAG = "MediaPlayCallback";
	private FSEnterMediaEntity mEnterEntity;
	private FSMediaEpisodeEntity mFSMediaEpisodeEntity;
	private FSMediaVideoEntity mVideoEntity;
	private FSMediaEntity mMediaEntity;
	private PlayType mCurPlayType = PlayType.MEDIA;
	/**
	 * -1 means nothing is selected, and play(boolean) does nothing until a valid position is set.
	 */
	private int mCurPosition = -1;
	private MediaInfoActivity mActivity;
	private IPlayer mPlayer;
	private Handler mPlayedHandler;

	private PlayerInnerEpisode mInnerEpisode;
	private PlayerInnerInterralate mInnerInterralate;
	private MediaDownloadWindowModule mDownloadWindowModule;
	/* 下载窗口选中的清晰度位置 */
	private int mDefinitionPosition = 0;

	public MediaPlayCallback(MediaInfoActivity mActivity) {
		this.mActivity = mActivity;
		mInnerEpisode = new PlayerInnerEpisode(this.mActivity, this);
		mInnerInterralate = new PlayerInnerInterralate(this.mActivity, this);
	}

	@Override
	public void setParentView(final ViewGroup parent, ParentType type) {
		if (type == ParentType.TYPE_EPISODE) {
			mInnerEpisode.addViewToParend(parent);
		} else if (type == ParentType.TYPE_RELATION) {
			mInnerInterralate.addViewToParend(parent);
		} else if (type == ParentType.TYPE_DOWNLOAD) {
			// The download panel needs the episode entity for its template, so without it nothing
			// is shown and the parent is left untouched.
			if (mFSMediaEpisodeEntity == null) {
				return;
			}
			// The panel is a third of the player's width and its full height, and getmPlayer must
			// be an FSPlayerView or these casts throw.
			int width = ((FSPlayerView) getmPlayer()).getWidth() / 3;
			int height = ((FSPlayerView) getmPlayer()).getHeight();
			if (mActivity.getmDownloader() != null) {
				// Any earlier panel is destroyed before a new one replaces it, so at most one
				// panel stays alive.
				if (mDownloadWindowModule != null) {
					mDownloadWindowModule.onDestroy();
				}
				mDownloadWindowModule = new MediaDownloadWindowModule(mActivity, width, height, this, mActivity.getmDownloader());
				mDownloadWindowModule.setmIsInner(true);
				mDownloadWindowModule.show((FSPlayerView) getmPlayer(), Gravity.RIGHT | Gravity.BOTTOM, 0, 0);
				mDownloadWindowModule.hideRootLayout();
				mDownloadWindowModule.setBackgroundColor(0xD9000000);
				mDownloadWindowModule.setmTemplate(mFSMediaEpisodeEntity.getTemplate());
				// The parent is emptied only after the panel has been shown over the player, and
				// when the activity has no downloader neither step runs.
				if (parent != null) {
					parent.removeAllViews();
				}
			}
		}
	}

	@Override
	public boolean hasNext() {
		// This parses as (position inside the current list and not its last entry) OR (on the last
		// episode in MEDIA mode while videos exist). Example: with 3 episodes and 2 videos at
		// MEDIA position 2, 2 < 2 fails but the second part holds, so the result is true. With no
		// episodes and position -1, mediaSize() - 1 is also -1, so this is true whenever videos
		// exist.
		return (mCurPosition >= 0) && (mCurPosition < size() - 1) || (mCurPosition == mediaSize() - 1) && (mCurPlayType == PlayType.MEDIA) && (vedioSize() > 0);
	}

	@Override
	public void playNext(boolean auto) {
		if (hasNext()) {
			// This is the same crossing as in hasNext: from the last episode it jumps to video 0,
			// and otherwise it steps forward within the current list.
			if ((mCurPlayType == PlayType.MEDIA) && (mCurPosition == mediaSize() - 1) && (vedioSize() > 0)) {
				mCurPlayType = PlayType.VIDEO;
				mCurPosition = 0;
			} else {
				mCurPosition++;
			}
			// An automatic advance is passed as not a click, so it is reported as "lian" rather
			// than "click".
			play(auto ? false : true);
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
		if (mMediaEntity != null)
			PlayUtil.share(mActivity, mMediaEntity.getName(), mMediaEntity.getShare());
	}

	@Override
	public void addCollection() {
		if (mFSMediaEpisodeEntity != null) {
			// Toggles the favourite keyed by the episode entity's media id, while hasCollected
			// checks the enter entity's id instead.
			if (FSLocal.getInstance().hasMediaFavorite(mFSMediaEpisodeEntity.getMedia())) {
				FSLocal.getInstance().delMediaFavorite(mFSMediaEpisodeEntity.getMedia());
			} else {
				FSLocal.getInstance().addMediaFavorite(mFSMediaEpisodeEntity.getMedia(), mFSMediaEpisodeEntity.getName());
			}
		}
	}

	@Override
	public void praise() {
		try {
			// The request is sent only when there is an enter id, uid and token are added only for
			// a logged-in user, both callbacks ignore the response, and only FSDasException is
			// caught.
			if (mEnterEntity != null && !TextUtils.isEmpty(mEnterEntity.getId())) {
				FSHttpParams params = FSHttpParams.newParams();
				params.put("id", mEnterEntity.getId());
				params.put("fudid", FSUdid.getInstance().get());

				boolean isLogined = FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_USER_IS_LOGINED);

				if (isLogined) {
					params.put("uid", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_ID));
					params.put("token", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_TOKEN));
				}

				FSDas.getInstance().get(FSDasReq.PU_LIKE_MEDIA, params, new FSHandler() {

					@Override
					public void onSuccess(SResp resp) {
					}

					@Override
					public void onFailed(EResp error) {
					}
				});
			}

		} catch (FSDasException e) {
			FSLogcat.e(TAG, e.getMessage());
		}
	}

	@Override
	public void lockScreen(boolean lock) {
	}

	@Override
	public void finishActivity() {
		mActivity.closeActivity();
	}

	@Override
	public boolean hasCollected() {
		return mEnterEntity == null || TextUtils.isEmpty(mEnterEntity.getId()) ? false : FSLocal.getInstance().hasMediaFavorite(mEnterEntity.getId());
	}

	@Override
	public List<Definition> getDefinitions() {
		if (mFSMediaEpisodeEntity == null) {
			// Returns null rather than an empty list when no episode data is set.
			return null;
		}
		List<Definition> result = new ArrayList<FSMediaEpisodeEntity.Definition>();
		for (Definition definition : mFSMediaEpisodeEntity.getDefinition()) {
			// The copy drops any definition named 超清 and leaves the source list unchanged, so its
			// positions can differ from getDefinitionByPosition, which indexes the full list.
			if (!definition.getName().equals("超清")) {
				result.add(definition);
			}
		}
		return result;
	}

	@Override
	public String getNextTitleStr() {
		String ret = "";
		try {
			if (hasNext()) {
				int position;
				PlayType type;
				// Picks the next entry exactly as playNext would, but leaves mCurPlayType and
				// mCurPosition untouched.
				if ((mCurPlayType == PlayType.MEDIA) && (mCurPosition == mediaSize() - 1) && (vedioSize() > 0)) {
					type = PlayType.VIDEO;
					position = 0;
				} else {
					type = mCurPlayType;
					position = mCurPosition + 1;
				}
				if (type == PlayType.MEDIA) {
					Episode episode = mFSMediaEpisodeEntity.getEpisodes().get(position);
					if (!episode.isPreview()) {
						// Full episodes are shown as the media name, a space and the episode name,
						// while previews show only their own name.
						ret = mFSMediaEpisodeEntity.getName() + " " + episode.getName();
					} else {
						ret = episode.getName();
					}
				} else {
					Video video = mVideoEntity.getVideos().get(position);
					ret = video.getName();
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing entity, leaves the result as the empty string.
			FSLogcat.e(TAG, "getNextTitleStr", e);
		}
		return ret;
	}

	/**
	 * Length of the list chosen by mCurPlayType, or 0 when the entity or its list is null, whereas
	 * mediaSize and vedioSize ignore the type.
	 */
	private int size() {
		int size = 0;
		if (mCurPlayType == PlayType.MEDIA) {
			size = mFSMediaEpisodeEntity == null || mFSMediaEpisodeEntity.getEpisodes() == null ? 0 : mFSMediaEpisodeEntity.getEpisodes().size();
		} else {
			size = mVideoEntity == null || mVideoEntity.getVideos() == null ? 0 : mVideoEntity.getVideos().size();
		}
		return size;
	}

	private int mediaSize() {
		return mFSMediaEpisodeEntity == null || mFSMediaEpisodeEntity.getEpisodes() == null ? 0 : mFSMediaEpisodeEntity.getEpisodes().size();
	}

	private int vedioSize() {
		return mVideoEntity == null || mVideoEntity.getVideos() == null ? 0 : mVideoEntity.getVideos().size();
	}

	public void play(boolean isClick) {
		// Out-of-range positions, including the -1 left by clear, return silently.
		if (mCurPosition < 0 || mCurPosition >= size()) {
			return;
		}
		try {
			if (mCurPlayType == PlayType.MEDIA) {
				Episode episode = mFSMediaEpisodeEntity.getEpisodes().get(mCurPosition);
				VideoParam param = null;
				if (!episode.isPreview()) {
					// Always starts at 0, and mEnterEntity must be set, or the resulting
					// NullPointerException is caught below and nothing plays.
					param = PlayUtil.episodeToVideoParam(episode, mFSMediaEpisodeEntity.getName(), mFSMediaEpisodeEntity.getMedia(), 0, mEnterEntity.getcCode());
					play(isClick, param);
				} else {
					// previews are played as standalone videos
					Video vedio = new Video();
					// Only id, name and number are carried over from the episode.
					vedio.setId(episode.getId());
					vedio.setName(episode.getName());
					vedio.setNum(episode.getNum());
					param = PlayUtil.videoToVideoParam(vedio, 0, mEnterEntity.getcCode());
					play(isClick, param);
				}
			} else {
				Video video = mVideoEntity.getVideos().get(mCurPosition);
				VideoParam param = PlayUtil.videoToVideoParam(video, 0, mEnterEntity.getcCode());
				play(isClick, param);
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, e.getMessage());
		}
	}

	public void play(boolean isClick, PlayType type, int position) {
		// Sets the selection first, so play(boolean) resolves the entry from the lists.
		mCurPlayType = type;
		mCurPosition = position;
		play(isClick);
	}

	public void play(boolean isClick, PlayType curPlayType, int curPosition, VideoParam param) {
		// The param is not checked against the given position, and the handler message reports
		// these values rather than anything read from the param.
		mCurPlayType = curPlayType;
		mCurPosition = curPosition;
		play(isClick, param);
	}

	public void play(boolean isClick, VideoParam param) {
		// A null param is ignored entirely, with no playback, report or message.
		if (param != null) {
			try {
				if (param.isMedia) {
					mPlayer.playMedia(param);
				} else {
					mPlayer.playVideo(param);
				}
			} catch (Exception e) {
				FSLogcat.e(TAG, e.getMessage());
			}
			// Reporting runs even if the player threw, because the catch covers only the player
			// call.
			if (param.isMedia) {
				PlayUtil.reportMedia(param, isClick);
			} else {
				PlayUtil.reportVideo(param, isClick);
			}
			if (mPlayedHandler != null) {
				Message msg;
				// Message what is 1 for an episode and 2 for a video, and arg1 carries the current
				// position.
				if (mCurPlayType == PlayType.MEDIA) {
					msg = mPlayedHandler.obtainMessage(1);
				} else {
					msg = mPlayedHandler.obtainMessage(2);
				}
				msg.arg1 = mCurPosition;
				mPlayedHandler.sendMessage(msg);
			}
		}
	}

	public PlayType getmCurPlayType() {
		return mCurPlayType;
	}

	public void setmCurPlayType(PlayType mCurPlayType) {
		this.mCurPlayType = mCurPlayType;
	}

	public int getmCurPosition() {
		return mCurPosition;
	}

	public void setmCurPosition(int mCurPosition) {
		this.mCurPosition = mCurPosition;
	}

	public void setmPlayEntity(FSEnterMediaEntity mPlayEntity) {
		this.mEnterEntity = mPlayEntity;
	}

	public FSMediaEpisodeEntity getmFSMediaEpisodeEntity() {
		return mFSMediaEpisodeEntity;
	}

	public void setmFSMediaEpisodeEntity(FSMediaEpisodeEntity mFSMediaEpisodeEntity) {
		this.mFSMediaEpisodeEntity = mFSMediaEpisodeEntity;
	}

	public FSMediaVideoEntity getmVideoEntity() {
		return mVideoEntity;
	}

	public void setmVideoEntity(FSMediaVideoEntity mVideoEntity) {
		this.mVideoEntity = mVideoEntity;
	}

	@Override
	public IPlayer getmPlayer() {
		return mPlayer;
	}

	public void setmPlayer(IPlayer mPlayer) {
		this.mPlayer = mPlayer;
	}

	public void setmMediaEntity(FSMediaEntity mMediaEntity) {
		this.mMediaEntity = mMediaEntity;
	}

	public void setmPlayedHandler(Handler mPlayedHandler) {
		this.mPlayedHandler = mPlayedHandler;
	}

	public PlayerInnerEpisode getmInnerEpisode() {
		return mInnerEpisode;
	}

	public PlayerInnerInterralate getmInnerInterralate() {
		return mInnerInterralate;
	}

	public boolean isEpisodesNull() {
		// True when the entity, its list, or the list contents are missing.
		return mFSMediaEpisodeEntity == null || mFSMediaEpisodeEntity.getEpisodes() == null || mFSMediaEpisodeEntity.getEpisodes().size() <= 0;
	}

	public boolean isVideosNull() {
		return mVideoEntity == null || mVideoEntity.getVideos() == null || mVideoEntity.getVideos().size() <= 0;
	}

	public Episode getEipsodeByPosition(int position) {
		if (isEpisodesNull()) {
			return null;
		} else {
			// Returns null for an out-of-range position instead of throwing.
			if (position >= 0 && position < mFSMediaEpisodeEntity.getEpisodes().size()) {
				return mFSMediaEpisodeEntity.getEpisodes().get(position);
			}
		}
		return null;
	}

	public int getmDefinitionPosition() {
		return mDefinitionPosition;
	}

	public void setmDefinitionPosition(int definitionPosition) {
		this.mDefinitionPosition = definitionPosition;
	}

	public Definition getDefinitionByPosition(int position) {
		if (mFSMediaEpisodeEntity == null || mFSMediaEpisodeEntity.getDefinition() == null) {
			return null;
		} else {
			if (position >= 0 && position < mFSMediaEpisodeEntity.getDefinition().size()) {
				return mFSMediaEpisodeEntity.getDefinition().get(position);
			}
		}
		return null;
	}

	public void clear() {
		// Resets the selection and drops the enter and media entities, and the download panel is
		// destroyed and cleared so the next setParentView builds a fresh one.
		mCurPlayType = PlayType.MEDIA;
		mCurPosition = -1;
		mEnterEntity = null;
		mMediaEntity = null;
		if (mDownloadWindowModule != null) {
			mDownloadWindowModule.onDestroy();
			mDownloadWindowModule = null;
		}
	}

	/**
	 * MEDIA selects the episode list and VIDEO selects the related video list.
	 */
	public enum PlayType {
		MEDIA, VIDEO
	}

}
