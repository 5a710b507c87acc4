/*
 * Wraps one player made by FSPlayerFactory and plays either a single url or a list of segments as
 * one continuous timeline. Positions passed to play and seekTo are on the combined timeline;
 * getUrlByPlayPos turns them into a segment url and an offset within it, and getCurrentPosition
 * maps the player's offset back by adding getRealStartPosByUrl. mCurrentUrl and mHolder are shared
 * state: play sets both, and seekTo and onCompletion reuse them to restart on another segment. The
 * controller is the inner player's callback, so its events pass through here and are forwarded
 * with this in place of the inner player.
 */
package com.obrilor.player.videoview;

import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.obrilor.player.FSPlayerCallback;
import com.obrilor.player.FSPlayerFactory;
import com.obrilor.player.IFSPlayer;
import com.obrilor.video.entity.AggregateUrlListEntity.Address;
import com.obrilor.video.logger.FSLogcat;

import java.util.ArrayList;
import java.util.List;

public class FSPlayerController implements IFSPlayer, FSPlayerCallback {
	private static final String TAG = "FSPlayerController";

	private IFSPlayer mPlayer;
	private FSPlayerCallback mCallback;
	private SurfaceHolder mHolder;
	/**
	 * Segment list. More than one entry switches every method to segment mode, while a single
	 * entry plays as a plain url.
	 */
	private List<Address> mUrls;
	/**
	 * Sum of the segment lengths, computed once in the constructor; stays 0 with a single url.
	 */
	private int mTotalDuration = 0;
    /**
     * Url of the segment last started by play; null until then.
     */
    private String mCurrentUrl;
	
	public FSPlayerController(String url, FSPlayerCallback callback) {
		init(callback);
		
		// A single url gets the duration "0" and becomes the only entry, so isInSegmentUrls is
		// false and getTotalDuration returns 0.
		Address address = new Address();
		address.setDuration("0");
		address.setUrl(url);
		mUrls.add(address);
		mTotalDuration = getTotalDuration();
	}

	public FSPlayerController(List<Address> url, FSPlayerCallback callback) {
		init(callback);
		mUrls.addAll(url);
		mTotalDuration = getTotalDuration();
	}
	
	public boolean isInSegmentUrls() {
		return mUrls.size() > 1;
	}
	
	public String getCurrentPlayUrl() {
	    return mCurrentUrl;
	}
	
	private void init(FSPlayerCallback callback) {
		if (mUrls != null) {
			mUrls.clear();
		} else {
			mUrls = new ArrayList<Address>();
		}
		// The player is created with this as its callback, so onPrepared, onCompletion and the
		// other events arrive here first.
		mPlayer = FSPlayerFactory.create(this);
		mCallback = callback;
	}
	
	@Override
	public void setTimeout(int type, int timeout) {
		if (mPlayer != null) {
			mPlayer.setTimeout(type, timeout);
		}
	}

	@Override
	public void play(String url, SurfaceHolder holder, int pos)
			throws IllegalArgumentException {
		if (mPlayer == null || mUrls == null) {
			return;
		}
		// Kept so that seekTo and onCompletion can call play again on another segment.
		mHolder = holder;
		
		// In segment mode the url argument is ignored and the segment is chosen from pos; with one
		// url the stored url is played at pos as given.
		if (isInSegmentUrls()) {
			PlayEntity playEntity = getUrlByPlayPos(pos);
			// A pos past the summed duration gives null, and then nothing is played.
			if (playEntity != null && !TextUtils.isEmpty(playEntity.getUrl())) {
				String lastUrl = mCurrentUrl;
				mCurrentUrl = playEntity.getUrl();
				FSLogcat.d(TAG, String.format(
				        "play->pos:%d,curr:%s, isFirst:%s",
				        pos, mCurrentUrl, isPlayFirstSegmentUrl(mCurrentUrl)));
				// The running stream is stopped before any segment starts; only the first segment
				// played before any other plays without this stop.
				if (!isPlayFirstSegmentUrl(mCurrentUrl) || lastUrl != null) {
					mPlayer.stop();
				}
				playAggregation(playEntity.getUrl(), holder, playEntity.getPlayPos());
				FSLogcat.d(TAG, String.format(
				        "play->real play pos:%s", playEntity.getPlayPos()));
			}
		} else {
			mCurrentUrl = mUrls.get(0).getUrl();
			mPlayer.play(mCurrentUrl, holder, pos);
		}
	}

	@Override
	public void playAggregation(String url, SurfaceHolder holder, int pos)
			throws IllegalArgumentException {
		if (mPlayer != null) {
			mPlayer.playAggregation(url, holder, pos);
		}
	}
	
	@Override
	public void playHevc(String url, SurfaceHolder holder, int pos)
			throws IllegalArgumentException {
		if (mPlayer != null) {
			mPlayer.playHevc(url, holder, pos);
		}
	}

	@Override
	public void playLive(String url, SurfaceHolder holder, int pos)
			throws IllegalArgumentException {
		if (mPlayer != null) {
			mPlayer.playLive(url, holder, pos);
		}
	}

	@Override
	public void playAD(String url, SurfaceHolder holder, int pos,
			String LocalUrl) throws IllegalArgumentException {
		if (mPlayer != null) {
			mPlayer.playAD(url, holder, pos, LocalUrl);
		}
	}
	
	/**
	 * seek
	 * 
	 * 非聚合流，直接调用播放器的seekTo
	 * 1 若跳转点在当前播放流，使用播放器的seek。
	 * 2 若跳转点不在当前播放流，重新播放。
	 */
	@Override
	public void seekTo(int pos) {
	    
	    FSLogcat.d(TAG, String.format("seekTo->pos:%d", pos));
		// Seeks are dropped until a holder has been set by play or setDisplay.
		if (mPlayer != null && mHolder != null
				&& mUrls != null) {
			if (isInSegmentUrls()) {
				PlayEntity playEntity = getUrlByPlayPos(pos);
				if (playEntity == null) {
				    return;
				}
				// Example with segments of 10 and 20: pos 15000 maps to the second url at 5000. If
				// that url is already playing, the player seeks to 5000; otherwise play restarts
				// that segment from 5000.
				if (playEntity.getUrl().equals(mCurrentUrl)) {
				    mPlayer.seekTo(playEntity.getPlayPos());
				} else {
				    play(null, mHolder, pos);
				}
			} else {
				mPlayer.seekTo(pos);
			}
		}
	}
	

	@Override
	public void start() {
		mPlayer.start();
	}

	@Override
	public void pause() {
		mPlayer.pause();

	}

	@Override
	public void stop() {
		mPlayer.stop();
	}

	@Override
	public void release() {
		mPlayer.release();
	}

	@Override
	public void changeVideoSize(int width, int height) {
	    
	    FSLogcat.d(TAG, String.format("changeVideoSize,w:%d,h:%d", width, height));
		mPlayer.changeVideoSize(width, height);
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {
		if (mPlayer != null && holder != null) {
			mPlayer.setDisplay(holder);
			mHolder = holder;
		}
	}

	@Override
	public int getVideoWidth() {
	    return mPlayer == null ? 0 : mPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
        return mPlayer == null ? 0 : mPlayer.getVideoHeight();
	}

	@Override
	public int getDuration() {
		// In segment mode the player only knows the current segment's length, so the precomputed
		// total is returned instead.
		return isInSegmentUrls() ? mTotalDuration : mPlayer == null ? 0 : mPlayer.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		// Example: playing the second of segments 10 and 20 at player position 2000 gives 2000 +
		// 10001 = 12001.
		return isInSegmentUrls() ? mPlayer.getCurrentPosition() + getRealStartPosByUrl(mCurrentUrl) : mPlayer.getCurrentPosition();
	}

	@Override
	public boolean isPlaying() {
		return mPlayer == null ? false : mPlayer.isPlaying();
	}

	@Override
	public boolean isSoftPlayer() {
		return mPlayer.isSoftPlayer();
	}

	@Override
	public int getBuffedPositon() {
		return mPlayer == null ? 0 : mPlayer.getBuffedPositon();
	}

	@Override
	public boolean isError() {
		return mPlayer.isError();
	}

	@Override
	public boolean isBottomPlayerPrepared() {
	    return mPlayer == null ? false : mPlayer.isBottomPlayerPrepared();
	}

	@Override
	public void onBufferingUpdate(IFSPlayer player, int percent) {
		if (mCallback != null) {
			mCallback.onBufferingUpdate(this, percent);
		}
	}

	@Override
	public void onCompletion(IFSPlayer player) {
	    
	    FSLogcat.d(TAG, "onCompletion");
		// When a segment other than the last ends, playback moves on to the next segment's start
		// on the combined timeline. Completion reaches the callback only after the last segment or
		// a single url.
		if (isInSegmentUrls() && !isPlayLastSegmentUrl(mCurrentUrl)) {
		    int pos = getNextUrlPos(mCurrentUrl); 
			play(null, mHolder, pos);
		} else if (mCallback != null) {
			mCallback.onCompletion(this);
		}
	}

	@Override
	public void onVideoSizeChanged(IFSPlayer player, int width, int height) {
	    
	    FSLogcat.d(TAG, String.format("onVideoSizeChanged->w:%d,h:%d", width, height));
		// Size changes with a zero width or height are not forwarded.
		if (mCallback != null && width != 0 && height != 0) {
			mCallback.onVideoSizeChanged(this, width, height);
		}
	}

	@Override
	public boolean onError(IFSPlayer player, int where, int what) {
		return mCallback != null ? mCallback.onError(this, where, what) : false;
	}

    @Override
    public void onSeekComplete(IFSPlayer player) {
        
        FSLogcat.d(TAG, "onSeekComplete");
        if (mCallback != null) {
            mCallback.onSeekComplete(this);
        }
    }
    
    @Override
    public boolean onInfo(IFSPlayer player, int what, int extra) {
        if (mCallback != null) {
            mCallback.onInfo(this, what, extra);
        }
        // Returns false whatever the callback answers.
        return false;
    }
	
	@Override
	public void onPrepared(IFSPlayer player) {
		FSLogcat.d(TAG, "onPrepared");
		if (mPlayer != null) {
			if (isInSegmentUrls()) {
				if (mCallback != null) {
					mCallback.onPrepared(this);
				}
			} else {
				if (mCallback != null) {
					mCallback.onPrepared(this);
				}
			}
		}
	}
    
	@Override
	public SurfaceHolder getSurfaceHolder() { 
		return mCallback != null ? mCallback.getSurfaceHolder() : null;
		
	}
	
	@Override
	public void seekData(int pos) {
		if (mCallback != null) {
			 mCallback.seekData(pos);
		}
	}
	
	@Override
    public void notifySwitchSurfaceTypeForSoftPlayer(IFSPlayer player) {
        if (mCallback != null) {
            mCallback.notifySwitchSurfaceTypeForSoftPlayer(this);
        }
    }
	
	@Override
    public boolean onCached(IFSPlayer player, int cacheStatus, String filePath, String dfp) {
        return mCallback != null ? mCallback.onCached(this, cacheStatus, filePath, dfp) : false;
    }
	
	/**
	 * Both helpers compare by url and return false outside segment mode; url must not be null.
	 */
	private boolean isPlayFirstSegmentUrl(String url){
	    return isInSegmentUrls() ? url.equals(mUrls.get(0).getUrl()) : false;
	}
	
	private boolean isPlayLastSegmentUrl(String url){
        return isInSegmentUrls() ? url.equals(mUrls.get(mUrls.size() - 1).getUrl()) : false;
	}
	
	/**
	 * 计算总时长
	 */
	private int getTotalDuration() {
		int dura = 0;
		int totalDura = 0;
		if (mUrls != null && mUrls.size() > 1) {
			try {
				for (Address item : mUrls) {
					// Each duration is multiplied by 1000 and truncated to int, so durations 10
					// and 20 give 30000. Any exception while reading them makes the total 0.
					dura = (int) (item.getDuration() * 1000);
					totalDura += dura;
				}
				return totalDura;
			} catch (Exception e) {
			    FSLogcat.d(TAG, e.getMessage());
			}
		}
		return 0;
	}
	
	/**
	 * 通过播放进度， 获取要播放的流以及真实的播放进度
	 */
	private PlayEntity getUrlByPlayPos(int pos) {
	    
		int dura = 0;
		int totalDura = 0;
		int playPos = 0;
		if (mUrls != null && mUrls.size() > 1) {
			try {
				for (Address item : mUrls) {
					dura = (int) (item.getDuration() * 1000);
                    totalDura += dura;
			        	
			        // The check includes the boundary, so pos 10000 with a first segment of 10
			        // stays in the first segment at offset 10000. Pos 15000 with segments 10 and
			        // 20 fails at 10000, passes at 30000 and gives offset 15000 - (30000 - 20000)
			        // = 5000.
			        if (pos <= totalDura) {
			            playPos = pos - (totalDura - dura);
			            return new PlayEntity(item.getUrl(), playPos);
			        }
				}
			} catch (Exception e) {
				FSLogcat.d(TAG, e.getMessage());
			}
		}
		return null;
	}
	
	/**
	 * 通过url，获取该url在总长度中的开始播放点
	 */
	private int getRealStartPosByUrl(String url) {
	    int totalDura = 0;
        try {
            for (Address item : mUrls) {
                if (item.getUrl().equals(url)) {
                    return totalDura;
                } else {
                    // Each earlier segment adds its length plus 1, so the second of segments 10
                    // and 20 starts at 10001. Fed back through getUrlByPlayPos, that lands past
                    // the 10000 boundary, in the second segment at offset 1. An unknown url
                    // returns 0.
                    totalDura += (item.getDuration() * 1000 + 1);
                }
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, e.getMessage());
        }
        
        return 0;
	}
	
	/**
	 * Returns the combined start of the segment after currUrl, or 0 when currUrl is last or not
	 * found.
	 */
	private int getNextUrlPos(String currUrl) {
        try {
            for (int i = 0; i < mUrls.size(); i++) {
                Address item = mUrls.get(i);
                if (item.getUrl().equals(currUrl) && i + 1 < mUrls.size()) {
                    String nextUrl = mUrls.get(i + 1).getUrl();
                    return getRealStartPosByUrl(nextUrl);
                }
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
        return 0;
    }
	
	/**
	 * Result of getUrlByPlayPos: the segment url and the offset to play within it.
	 */
	class PlayEntity {
	    private final String url;
	    private final int pos;
	    
	    public PlayEntity(String url, int pos) {
	        this.url = url;
	        this.pos = pos;
	    }
	    
	    public String getUrl() {
	        return url;
	    }
	    
	    public int getPlayPos() {
	        return pos;
	    }
	}
	
}
