/*
 * Steps through a list of related videos by keeping an index into the entity's video list.
 * onComplete, playNext and playPrevious move that index only when hasNext or hasPre allow it.
 * play(boolean) then reports the choice, starts the video through the activity's player interface
 * and posts the new index to the fragment's handler. play(String, String) starts a video by id
 * without touching the index, and the two screen-mode methods only send messages to the activity's
 * handler. setmEntity and setmVideoRelateFragment must be called before play(boolean) can start a
 * video and post the index.
 */
package com.obrilor.video.pad.play;

import android.os.Looper;
import android.os.Message;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSVideoRelateEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.activity.VideoInfoActivity;
import com.obrilor.video.pad.fragment.VideoRelateFragment;
import com.obrilor.video.pad.utils.FSReportUtils;

public class VideoPlayerMsger implements FSPlayerMsger {
	
	private static final String TAG = "VideoPlayerMsger";
	private FSVideoRelateEntity mEntity;
	
	/**
	 * -1 means no video has been chosen yet; hasNext treats it as having a next, so the first
	 * playNext or onComplete moves to index 0.
	 */
	private int mCurrent = -1;

	private VideoRelateFragment mFragment;
	@SuppressWarnings("rawtypes")
	private VideoRelateFragment.RelateMsgHandler mHandler;
	private int mPlayedTime = 0;

	private VideoInfoActivity mActivity;
	private VideoInfoActivity.VideoMsgHandler mHandler2;
	public VideoPlayerMsger(VideoInfoActivity activity) {
		mActivity = activity;
		mHandler2 = mActivity.new VideoMsgHandler(Looper.getMainLooper()); 
	}

	public void setmVideoRelateFragment(VideoRelateFragment fragment) {

		mFragment = fragment;
		mHandler = mFragment.new RelateMsgHandler(Looper.getMainLooper());
	}
	
	public void setmEntity(FSVideoRelateEntity entity) {
		this.mEntity = entity;
	}
	
	public void setmCurrent(int current) {
		this.mCurrent = current;
	}
	
	/**
	 * Returns 0 when the entity or its list is null, so every index check below fails and
	 * play(boolean) does nothing.
	 */
	private int size() {
		int size = 0;
		if(mEntity != null && mEntity.getVideos() != null) {
			size = mEntity.getVideos().size();
		}
		
		return size;
	}

	@Override
	public void onComplete() {
		FSLogcat.i(TAG, "onComplete()");
		if(hasNext()) {
			++mCurrent;
			play(true);
		}
	}

	@Override
	public boolean hasPre() {
		FSLogcat.i(TAG, "hasPre()");
		return size() > 0 && mCurrent > 0 && mCurrent < size();
	}

	@Override
	public boolean hasNext() {
		FSLogcat.i(TAG, "hasNext()");
		// With 3 videos, index 1 gives true (1 < 2) and index 2 gives false. -1 gives true even
		// for an empty list, after which play(boolean) finds size 0 and does nothing.
		return mCurrent == -1 || size() > 0 && mCurrent >= 0 && mCurrent < (size() - 1);
	}

	@Override
	public void playPrevious() {
		FSLogcat.i(TAG, "playPrevious()");
		if(hasPre()) {
			--mCurrent;
			play(false);
		}
		
	}

	@Override
	public void playNext() {
		FSLogcat.i(TAG, "playNext()");
		if(hasNext()) {
			++mCurrent;
			play(false);
		}
	}
	
	public void play(boolean isLian)
	{
		FSLogcat.i(TAG, "play()");
		if(this.size() > 0) {
			if(mCurrent >= 0 && mCurrent <  this.size()) {
				try {
					FSBaseEntity.Video video = (FSBaseEntity.Video) mEntity.getVideos().get(mCurrent);
					// The last argument marks an automatic advance from onComplete as "lian" and a
					// previous/next request as "click".
					FSReportUtils.playReport("", "", "", video.getId(), "2", isLian ? "lian" : "click");
					mPlayedTime = 0;
					DataForPlayVideo dataForPlayVideo = new DataForPlayVideo();
					dataForPlayVideo.channelCode = "";
					dataForPlayVideo.channelId = "";
					dataForPlayVideo.playedTime = mPlayedTime;
					dataForPlayVideo.isOnline = true; // false是专辑子节目，true是正常点播
					video = (FSBaseEntity.Video) mEntity.getVideos().get(mCurrent);
					dataForPlayVideo.videoId = video.getId();
					dataForPlayVideo.videoName = video.getName();
					FSLogcat.i("playtrace", "play(boolean isLian)");
					mActivity.mCallPlayerInterface.playVideo(dataForPlayVideo);

					Message msg = mHandler.obtainMessage();
					msg.arg1 = mCurrent;
					mHandler.sendMessage(msg);

				}catch (Exception e) {
					FSLogcat.e(TAG, e.getMessage());
				}
				
			}
		}
	}

	public void play(String vId, String vName)
	{
		try {
			FSReportUtils.playReport("", "", "", vId, "2", "click");
			mPlayedTime = 0;
			DataForPlayVideo dataForPlayVideo = new DataForPlayVideo();
			dataForPlayVideo.channelCode = "";
			dataForPlayVideo.channelId = "";
			dataForPlayVideo.playedTime = mPlayedTime;
			dataForPlayVideo.isOnline = true; // false是专辑子节目，true是正常点播
			
			dataForPlayVideo.videoId = vId;
			dataForPlayVideo.videoName = vName;

			FSLogcat.i("playtrace", "play(String vId,String vName)");
			mActivity.mCallPlayerInterface.playVideo(dataForPlayVideo);

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dispFlScrnModel() {

		mHandler2.sendEmptyMessage(1);

	}

	@Override
	public void dispSmlScrnModel(boolean isEpisode) {

		Message m = mHandler2.obtainMessage();
		m.what = 2;
		m.arg1 = 1;
		mHandler2.sendMessage(m);
	}
}
