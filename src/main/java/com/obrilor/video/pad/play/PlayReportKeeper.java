package com.obrilor.video.pad.play;

import android.text.TextUtils;

/**
 * Keeps the state of one playback for its reports and sends them through PlayReporter: first
 * buffering, stalls, drags, failures and the played time. ptype is the player type string of
 * FSAppPlayer ("1" soft player, "0" otherwise).
 */
public class PlayReportKeeper {

	private PlayReportRecorder mRecorder = new PlayReportRecorder();
	/* 是否上报本次播放(在线或未下载完成) */
	private boolean mIsReported = false;
	private String mMediaId;
	private String mEpisodeId;
	private String mVideoId;
	private boolean mIsMedia = false;
	/* 开播位置 */
	private int mStartPos = 0;
	/* 拖拽目标位置 */
	private int mDragTarget = 0;

	/**
	 * Closes the report of the previous playback, which stopped at currPos, and starts a new one.
	 */
	public void initForEveryPlay(boolean isReported, boolean isAutoPlay, int currPos, String ptype) {
		playedTimeRep(currPos, ptype);
		mRecorder = new PlayReportRecorder();
		mIsReported = isReported;
		mMediaId = null;
		mEpisodeId = null;
		mVideoId = null;
		mStartPos = 0;
		mRecorder.reqPlayTm = System.currentTimeMillis();
		mRecorder.isReqPlay = true;
	}

	/**
	 * The play address is back: a media episode reports mid and eid, a single video its vid.
	 */
	public void videoUrlBack(String ih, String mid, String eid, String vid, boolean isMedia) {
		mRecorder.infoHash = ih;
		mMediaId = mid;
		mEpisodeId = eid;
		mVideoId = vid;
		mIsMedia = isMedia;
	}

	public void adFinish() {
		if (0 == mRecorder.preAdFinishTm) {
			mRecorder.preAdFinishTm = System.currentTimeMillis();
		}
	}

	/**
	 * Playback starts at pos: the first start reports the first buffering, and the played time is
	 * counted from here.
	 */
	public void setPrepareState(int pos, String ptype) {
		long now = System.currentTimeMillis();
		if (mIsReported && !mRecorder.isReportFbuffer) {
			mRecorder.isReportFbuffer = true;
			mStartPos = pos;
			long btm = now - (mRecorder.preAdFinishTm > 0 ? mRecorder.preAdFinishTm : mRecorder.reqPlayTm);
			if (mIsMedia) {
				PlayReporter.firstBufferRep(mRecorder.infoHash, 0, pos, btm, toInt(ptype), mMediaId, mEpisodeId, null,
						now - mRecorder.reqPlayTm, 1);
			} else {
				PlayReporter.firstBufferRep(mRecorder.infoHash, 0, pos, btm, toInt(ptype), null, null, mVideoId,
						now - mRecorder.reqPlayTm, 2);
			}
		}
		onResume();
	}

	public void onResume() {
		if (mRecorder.isReportFbuffer && !mRecorder.isTimed) {
			mRecorder.isTimed = true;
			mRecorder.playStartTime = System.currentTimeMillis();
		}
	}

	public void onPause() {
		if (mRecorder.isTimed) {
			mRecorder.isTimed = false;
			mRecorder.timeDuration += System.currentTimeMillis() - mRecorder.playStartTime;
		}
	}

	public void startStuck(int pos) {
		if (0 == mRecorder.buffStartTm) {
			mRecorder.buffStartTm = System.currentTimeMillis();
			mRecorder.buffPosition = pos;
			mRecorder.buffCounts++;
		}
	}

	public void endStuck(int pos, String ptype) {
		if (0 != mRecorder.buffStartTm) {
			long stktm = System.currentTimeMillis() - mRecorder.buffStartTm;
			mRecorder.buffStartTm = 0;
			mRecorder.buffDuration += stktm;
			if (mIsReported) {
				PlayReporter.playStuckRep(mRecorder.infoHash, 0, mRecorder.buffPosition, stktm, toInt(ptype));
			}
		}
	}

	public void startDrag(int pos) {
		mRecorder.isManualDrag = true;
		mRecorder.dragStartPos = pos;
		mRecorder.dragStartTm = System.currentTimeMillis();
	}

	public void setDragTarget(int pos) {
		mDragTarget = pos;
	}

	public void endDrag(int pos, String ptype) {
		if (mRecorder.isManualDrag) {
			mRecorder.isManualDrag = false;
			long btm = System.currentTimeMillis() - mRecorder.dragStartTm;
			if (mIsReported) {
				PlayReporter.dragBufferRep(mRecorder.infoHash, 0, mDragTarget, mRecorder.dragStartPos, mDragTarget, btm,
						toInt(ptype));
			}
		}
	}

	/**
	 * The definition changes at pos: the time played so far is reported and counting starts again.
	 */
	public void switchDefinition(int pos, String ptype) {
		playedTimeRep(pos, ptype);
		mStartPos = pos;
		mRecorder.isReportFbuffer = false;
		mRecorder.preAdFinishTm = 0;
		mRecorder.reqPlayTm = System.currentTimeMillis();
	}

	/**
	 * Playback failed at currPos after starting at startPos: stage -1 before the play address came
	 * back, -5 after.
	 */
	public void errorSendReport(int currPos, int startPos, String ptype) {
		if (!mIsReported) {
			return;
		}
		int pos = (currPos == 0) ? startPos : currPos;
		int stage = TextUtils.isEmpty(mRecorder.infoHash) ? -1 : -5;
		PlayReporter.playFailedRep(mRecorder.infoHash, pos, stage, toInt(ptype));
		playedTimeRep(pos, ptype);
	}

	public void exit(int pos, String ptype) {
		playedTimeRep(pos, ptype);
	}

	private void playedTimeRep(int endPos, String ptype) {
		onPause();
		if (mIsReported && mRecorder.timeDuration > 0) {
			if (mIsMedia) {
				PlayReporter.playedTimeRep(mRecorder.infoHash, mStartPos, endPos, mRecorder.timeDuration,
						mRecorder.buffCounts, mRecorder.buffDuration, toInt(ptype), 1, mMediaId, mEpisodeId);
			} else {
				PlayReporter.playedTimeRep(mRecorder.infoHash, mStartPos, endPos, mRecorder.timeDuration,
						mRecorder.buffCounts, mRecorder.buffDuration, toInt(ptype), 2, mVideoId, null);
			}
		}
		mRecorder.timeDuration = 0;
		mRecorder.buffCounts = 0;
		mRecorder.buffDuration = 0;
	}

	private static int toInt(String ptype) {
		return "1".equals(ptype) ? 1 : 0;
	}
}
