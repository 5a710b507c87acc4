/*
 * Moves through an episode list or a video list for a media screen, using the index mCurrent and
 * the list chosen by mCurrentPlayType. play builds a DataForPlayMedia or DataForPlayVideo, passes
 * it to the activity's mCallPlayerInterface, reports the play, and posts the final index to the
 * select fragment's handler with what 1 for episodes or 2 for videos. Full-screen and small-screen
 * requests go to the activity handler as messages 1 and 2. setmMediaSelectFragment must be called
 * before play, because play takes its message from that handler.
 */
package com.obrilor.video.pad.play;

import android.os.Looper;
import android.os.Message;

import com.obrilor.video.config.FSConfig;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.entity.FSMediaVideoEntity;
import com.obrilor.video.entity.FSPushEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.activity.MediaInfoActivity;
import com.obrilor.video.pad.fragment.MediaSelectFragment;
import com.obrilor.video.pad.utils.FSReportUtils;

public class MediaPlayerMsger implements FSPlayerMsger{
	private static final String TAG = "MediaPlayerMsger";
	
	/**
	 * Chooses which list size() counts and play reads.
	 */
	public enum TYPE{
		MEDIA,
		VIDEO
	}
	
	private MediaInfoActivity mActivity;
	private MediaSelectFragment mMediaSelectFragment;
	private TYPE mCurrentPlayType = TYPE.MEDIA;
	//剧集
	private FSMediaEpisodeEntity mFSMediaEpisodeEntity;
	//视频(花絮  预告之类)
	private FSMediaVideoEntity mVideoEntity;

	
	/**
	 * play acts only while this is within 0 to size()-1.
	 */
	private int mCurrent = 0;//当前播播放的节目
	private FSPushEntity mFsPushEntity = null;//从那个节目进来
	/**
	 * The start offset passed to episode playback; only getMediaHistory sets a nonzero value.
	 */
	private int mPlayedTime = 0;//该节目已播放的时间
	private MediaSelectFragment.SelectMsgHandler mHandler;
	private MediaInfoActivity.MediaMsgHandler mHandler2;
	
	public MediaPlayerMsger(MediaInfoActivity activity){
		mActivity = activity;
		// Created on the main looper, so its messages are handled on the UI thread.
		mHandler2 = mActivity.new MediaMsgHandler(Looper.getMainLooper());
	}
	
	public void setmMediaSelectFragment(MediaSelectFragment mMediaSelectFragment) {
		this.mMediaSelectFragment = mMediaSelectFragment;
		mHandler = mMediaSelectFragment.new SelectMsgHandler(Looper.getMainLooper());
	}

	public void setmFSMediaEpisodeEntity(
			FSMediaEpisodeEntity mFSMediaEpisodeEntity) {
		this.mFSMediaEpisodeEntity = mFSMediaEpisodeEntity;
	}

	public void setmVideoEntity(FSMediaVideoEntity mVideoEntity) {
		this.mVideoEntity = mVideoEntity;
	}

	public void setmFsPushEntity(FSPushEntity mFsPushEntity) {
		this.mFsPushEntity = mFsPushEntity;
	}

	public void setmCurrent(int mCurrent) {
		this.mCurrent = mCurrent;
	}
	
	public void setPlayType(TYPE type){
		this.mCurrentPlayType = type;
	}
	
	/**
	 * A null entity or a null list counts as 0 items.
	 */
	private int size(){
		int result = 0;
		if(mCurrentPlayType == TYPE.MEDIA){
			if(mFSMediaEpisodeEntity == null || mFSMediaEpisodeEntity.getEpisodes() == null){
				result = 0;
			}else{
				result = mFSMediaEpisodeEntity.getEpisodes().size();
			}
		}else{
			if(mVideoEntity == null || mVideoEntity.getVideos() == null){
				result = 0;
			}else {
				result = mVideoEntity.getVideos().size();
			}
		}
		return result;
	}
	
	@Override
	public void onComplete() {
		FSLogcat.i(TAG, "onComplete()");
		// Automatic continuation still passes isClick true, so history and push data are skipped
		// and the next item starts from 0.
		if(this.hasNext()){
			mCurrent++;
			play(true  , true);
		}
	}
	@Override
	public boolean hasPre() {
		FSLogcat.i(TAG, "hasPre()");
		// Example: with 5 items this is true for indices 1 to 4.
		return size() > 0 && mCurrent > 0 && mCurrent < size();
	}
	
	@Override
	public boolean hasNext() {
		FSLogcat.i(TAG, "hasNext()");
		// Example: with 5 items this is true for indices 0 to 3; a single item has no next or
		// previous.
		return size() > 0  && mCurrent >= 0 && mCurrent < size() -1;
	}
	
	@Override
	public void playPrevious() {
		FSLogcat.i(TAG, "playPrevious()");
		if(hasPre()){
			mCurrent--;
			play(true , false);
		}
	}
	@Override
	public void playNext() {
		FSLogcat.i(TAG, "playNext()");
		if(hasNext()){
			mCurrent++;
			play(true , false);
		}
	}
	@Override
	public void dispFlScrnModel() {
		mHandler2.sendEmptyMessage(1);
	}
	@Override
	public void dispSmlScrnModel(boolean isHiddenView) {
		// arg1 is 1 when the view should be hidden and 0 otherwise.
		Message msg = mHandler2.obtainMessage();
		msg.what = 2;
		msg.arg1 = isHiddenView ? 1 : 0;
		mHandler2.sendMessage(msg);
	}
	
	
	/**
	 * isClick 是否是点击行为
	 * isLian: 是否是连播行为
	 */
	public void play(boolean isClick , boolean isLian){
		FSLogcat.i(TAG, "play()");
		// An empty list or an out-of-range index returns without playing or posting anything.
		if(size() <= 0 || mCurrent < 0 || mCurrent >= size()){
			return;//注意判断下正确性
		}
		
		Message msg = mHandler.obtainMessage();
		
		try {
			if(mCurrentPlayType == TYPE.MEDIA){
				// A click keeps the index. For a non-click, flagPush picks it from the push
				// entity, or, when there is none, returns true so history picks it.
				if(flagPush(isClick)){//如果不是push进来的，那么就要按历史记录重新判断当前播放的位置
					mCurrent = getMediaHistory(mCurrent , isClick);
				}
				
				FSReportUtils.playReport("",  mFSMediaEpisodeEntity.getMedia(), ((FSMediaEpisodeEntity.Episode)mFSMediaEpisodeEntity.getEpisodes().get(mCurrent)).getId(), "" ,"1", isLian ? "lian":"click");
				
				DataForPlayMedia data = new DataForPlayMedia();
				data.channelCode = "";
				data.channelId = "";
				data.playedTime = mPlayedTime;
				data.isOnline = true;
				
				FSMediaEpisodeEntity.Episode episode = mFSMediaEpisodeEntity.getEpisodes().get(mCurrent);
				data.mediaId = mFSMediaEpisodeEntity.getMedia();
				data.episodeId = episode.getId();
				data.mediaName = mFSMediaEpisodeEntity.getName();
				data.episodeName = episode.getName();
				data.episodeNum = episode.getNum();
				
				mActivity.mCallPlayerInterface.playMedia(data);
				
				msg.what =  1;
			}else{
				FSReportUtils.playReport("",  "", "", ((FSBaseEntity.Video)mVideoEntity.getVideos().get(mCurrent)).getId() ,"2", isLian ? "lian":"click");
				// Video plays always start from 0.
				mPlayedTime = 0;
				DataForPlayVideo data = new DataForPlayVideo();
				data.channelCode = "";
				data.channelId = "";
				data.playedTime = mPlayedTime;
				data.isOnline = true;
				
				FSBaseEntity.Video video = mVideoEntity.getVideos().get(mCurrent);
				data.videoId = video.getId();
				data.videoName = video.getName();
				
				mActivity.mCallPlayerInterface.playVideo(data);
				
				msg.what =  2;
			}
			// arg1 carries mCurrent after any push or history change.
			msg.arg1 =  mCurrent;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			// An exception skips the message post, even if playback was already started above.
			FSLogcat.e(TAG, e.getMessage());
		}
	}
	
	
	/**
	 * 如果是推送的进来的则，推送进来的综艺默认是展示最新一期的
	 * @return
	 */
	public boolean flagPush(boolean isClick){
		mPlayedTime = 0;//点击过来的都需要全部从头播放或者从历史开始播放
		// Returns true, leaving the choice to history, for clicks or when there is no push entity.
		if(isClick || mFsPushEntity == null) return true;
		int len = size();
		// The first episode whose trimmed number equals the pushed number is chosen. Example:
		// numbers "1","2","3" and push "2" give index 1. No match, or no number, gives the last
		// episode.
		if(mFsPushEntity.getAttr().getNum() != null &&  !mFsPushEntity.getAttr().getNum().trim().equals("")){
			for(int i=0; i <len; i++){
				FSMediaEpisodeEntity.Episode episode = mFSMediaEpisodeEntity.getEpisodes().get(i);
				if(episode.getNum().trim().equals(mFsPushEntity.getAttr().getNum().trim())){
					mCurrent = i;
					return false;
				}
			}
			//没有找到指定的一期 默认显示最后面一期
			mCurrent = len-1;
		}else{//如果没有什么特殊的要求 默认是显示最新一期的 即最后面一期的
			mCurrent = len-1;
		}
		return false;
	}
	
	public int getMediaHistory(int index , boolean isClick){
		int aimEpisodeIndex = index;
		mPlayedTime = 0;//点击过来的都需要全部从头播放或者从历史开始播放
		// A click, or no stored history, keeps the given index.
		if(isClick) return aimEpisodeIndex;
		FSDbHistoryEntity dbHistoryEntity = FSLocal.getInstance().getMediaHistory(mMediaSelectFragment.mid, null);
		if(dbHistoryEntity==null)return aimEpisodeIndex;
		int len = size();
		
		String ep_id= dbHistoryEntity.getEpisodeID();
		// If the stored episode id matches no entry, the given index is kept.
		for(int i=0;i< len;i++){
			FSMediaEpisodeEntity.Episode episode = mFSMediaEpisodeEntity.getEpisodes().get(i);
			if(episode.getId().equals(ep_id)){
				aimEpisodeIndex = i;
				break;
			}
		}
		
		try {
			// Playback resumes at the stored position when the time left exceeds the configured
			// seconds × 1000, or when either value is 0; otherwise the next episode plays,
			// wrapping to 0 after the last. Example: with a setting of 10, position 50000 of
			// 100000 leaves 50000 > 10000, so it resumes at 50000.
			if((dbHistoryEntity.getMediaTime()>0&&dbHistoryEntity.getMediaTime() - dbHistoryEntity.getPlayPos() > Integer.parseInt(FSConfig.ConfigID.LOCALIZE_HISTORY_COMPLETE_TIME_RANGE_SECONDS.getDefaultValue()) * 1000)
					|| dbHistoryEntity.getMediaTime() == 0 || dbHistoryEntity.getPlayPos()== 0){
				//如果时长不存在或者播放位置为0 那就播放该位置 或者如果播放未完成 也播放本位置
				mPlayedTime = dbHistoryEntity.getPlayPos();
				return aimEpisodeIndex;
			}else if(aimEpisodeIndex+ 1<len){
				//视频播放完成，播放下集
				return aimEpisodeIndex+  1;
			}else{
				//aimEpisodeIndex + 1>= len 如果下集不存在  那么播放第一集 从头播放
				return 0;
			}
		}catch (Exception e) {
			// On a parse failure the matched index is returned, with mPlayedTime still 0.
			FSLogcat.e(TAG, e.getMessage());
		}
		return aimEpisodeIndex;
	}
	
	
	
}
