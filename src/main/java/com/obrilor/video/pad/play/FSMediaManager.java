/*
 * Resolves a playable stream for a subject, either an episode of a long media item or a short
 * video, and drives its transfer task. requestSubjectPath clears the previous response, records
 * the request id and channel type, and sends an FSDas request. The request's handler picks a
 * definition from the returned mp4 list, stores it in mPlayInfo and hands its infohash to
 * Transfer. Transfer reports the play URL through callbkForSubject to the most recently stored
 * FsSubjectVideoCallbk. Seeking, pausing, restarting and deleting act on mPlayInfo's infohash and
 * do nothing while it is null.
 */
package com.obrilor.video.pad.play;

import android.text.TextUtils;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaPlayEntity;
import com.obrilor.video.entity.FSVideoPlayEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.manage.Task;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.mobile.manage.TransferCallBack;
import com.obrilor.video.mobile.manage.TransferConstants;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FSMediaManager {
    private static final String TAG = "FSMediaManager";
    /**
     * Cache for getCurrPlayAllInfo holding the reversed mp4 list of the current response; reset to
     * null by each new request and by clearLastTask.
     */
    private List<FSBaseEntity.Play> playInfo;
    /**
     * Receiver of the current play URL or failure; replaced by each accepted request, by
     * switchDefin and by reqSpecInfohashMedia, so only the latest caller hears from
     * callbkForSubject.
     */
    private FsSubjectVideoCallbk subjectPathCallback;
    private FSMediaPlayEntity mMediaPlayEntity;
    private FSVideoPlayEntity mVideoPlayEntity;
    /**
     * Id of the current request. Handlers compare it by identity with the String they were built
     * with, so replacing it with null or another String object makes earlier replies be ignored.
     */
    private String mSubjectVideoId;
    private String mMediaName;
    private String mMediaId;
    /**
     * Channel of the last dispatched request; decides which entity getCurrPlayAllInfo reads and
     * which path switchDefin takes.
     */
    private FSMediaType mType;
    /**
     * Definition currently being transferred; its infohash is the key for seekTo, pause, restart,
     * delete and getCurrDownloaded.
     */
    private FSBaseEntity.Play mPlayInfo;
    /**
     * Position of the last definition chosen by getSpecDataRatePath within the list it searched;
     * switching by code does not change it.
     */
    private int mIndex;
    /**
     * Channel kinds compared with PlayNetReqData.type; distinct from the same-named category enum
     * in the domain package.
     */
    public enum FSMediaType {
        FS_MEDIA_CHANNEL, FS_VIDEO_CHANNEL
    }

    public void requestSubjectPath(PlayNetReqData d, FsSubjectVideoCallbk callbk) throws Exception {
    	// State is cleared before the argument checks, so even a rejected call drops the previous
    	// entities and makes pending handlers stale.
    	mMediaPlayEntity = null;
    	mVideoPlayEntity = null;
    	mSubjectVideoId = null;
        if (d == null) {
            throw new Exception("param entity must not be null");
        }
        if (callbk == null) {
            throw new Exception("param callbk must not be null");
        }
        // A type other than the two channels sends no request and fires no callback, and mType
        // keeps its previous value.
        if (d.type == FSMediaType.FS_MEDIA_CHANNEL) {
            mType = FSMediaType.FS_MEDIA_CHANNEL;
            requestMediaPath(d, callbk);
        } else if (d.type == FSMediaType.FS_VIDEO_CHANNEL) {
            mType = FSMediaType.FS_VIDEO_CHANNEL;
            requestVideoPath(d, callbk);
        }
    }

    private void requestMediaPath(PlayNetReqData d, FsSubjectVideoCallbk callbk) throws Exception {
        playInfo = null;
        if (d == null) {
            throw new Exception("param data must not be null");
        }
        // An illegal request fails at once through the passed callback without storing it, so
        // subjectPathCallback still points at the previous caller.
        if (!d.isLegal()) {
            callbk.onFailed(d.subjVideoId);
            return;
        }
        subjectPathCallback = callbk;
        mSubjectVideoId = d.subjVideoId;
        mMediaId = d.mediaId;
        mMediaName = d.mediaName;
        FSHttpParams params = FSHttpParams.newParams().put("id", "" + mSubjectVideoId);
        // The handler gets the same String object just stored in mSubjectVideoId, which its
        // identity check relies on.
        MediaReqHandler handler = new MediaReqHandler(mSubjectVideoId, d.mediaId);
        try {
            FSDas.getInstance().get(FSDasReq.PM_MEDIA_PLAY, params, handler);
            FSLogcat.i(TAG, "requestMediaPath() requestion of network has be sent");
        } catch (FSDasException e) {
        	FSLogcat.w(TAG, "requestMediaPath() call PM_MEDIA_PLAY error:" + e.getMessage());
        	callbk.onFailed(mSubjectVideoId);
        }
    }

    private void requestVideoPath(PlayNetReqData d, FsSubjectVideoCallbk callbk) throws Exception {
        playInfo = null;
        if (d == null) {
            throw new Exception("param data must not be null");
        }
        if (!d.isLegal()) {
            callbk.onFailed(d.subjVideoId);
            return;
        }
        subjectPathCallback = callbk;
        mSubjectVideoId = d.subjVideoId;
        mMediaName = d.mediaName;
        FSHttpParams params = FSHttpParams.newParams().put("id", "" + mSubjectVideoId);
        
        VideoReqHandler handler = new VideoReqHandler(d.subjVideoId, d.mediaName);
        try {
            FSDas.getInstance().get(FSDasReq.PV_VIDEO_PLAY, params, handler);
        } catch (FSDasException e) {
        	FSLogcat.w(TAG, "requestVideoPath() call PM_VIDEO_PLAY error:" + e.toString());
        	callbk.onFailed(mSubjectVideoId);
        }
    }

    public FSMediaPlayEntity getLastSpecPlayEnt() {
    	return mMediaPlayEntity;
    }
    
    public FSBaseEntity.Play getMediaDefPath(FSMediaPlayEntity entity, FSMediaType mediaType) {
    	if (entity == null) {
    		FSLogcat.w(TAG, "getDefaultPath() entity is null");
    		return null;
    	}
    	// The entity's own selected code picks the definition, falling back to the first mp4 entry
    	// when it matches none.
    	return getSpecDateRateMediaPath(entity.getSelected(), entity, mediaType);
    }
    
    public FSBaseEntity.Play getSpecDateRateMediaPath(String specDataRate, FSMediaPlayEntity entity, FSMediaType mediaType) {
        if (entity == null) {
            FSLogcat.w(TAG, "getDefaultPath() entity is null");
            return null;
        }
        return getSpecDataRatePath(specDataRate, entity.getMp4(), mediaType);
    }

    /**
     * Searches in order for a code equal to specDataRate, ignoring case, and records its position
     * in mIndex. Example: codes [sd, hd, sp] with "HD" give index 1 and the hd entry; "4k", null
     * or "" give index 0 and sd. A null or empty list returns null and leaves mIndex unchanged.
     */
    private FSBaseEntity.Play getSpecDataRatePath(String specDataRate, List<FSBaseEntity.Play> episodePlaylt, FSMediaType mediaType) {
        if (episodePlaylt == null || episodePlaylt.size() < 1) {
            FSLogcat.w(TAG, "getDefaultPath()  mp4 list is null or size < 1");
            return null;
        }
        if (!TextUtils.isEmpty(specDataRate)) {
        	int index = 0;
            for (FSBaseEntity.Play playerInstance : episodePlaylt) {
				if (specDataRate.equalsIgnoreCase(playerInstance.getCode())) {
        			mIndex = index;
        			return playerInstance;
            	}
				index ++;
            }
        }
        
        mIndex = 0;
        return episodePlaylt.get(0);
    }
    
	/**
	 * VideoReqHandler passes null for specDataRate, so a new video starts with the first mp4
	 * entry.
	 */
	public FSBaseEntity.Play getVideoDefPath(String specDataRate, FSVideoPlayEntity entity) {
		if (entity == null) {
			FSLogcat.w(TAG, "getDefaultPath() entity is null");
			return null;
		}
		return getSpecDataRatePath(specDataRate, entity.getMp4(), FSMediaType.FS_VIDEO_CHANNEL);
	}

    /**
     * Plays a definition already known by infohash, building mPlayInfo from the given size and
     * clarity so later seek, pause and delete calls target it. The URL is reported under the
     * current mSubjectVideoId, which this method does not set.
     */
    public void reqSpecInfohashMedia(DataForPlayMedia d, String infoHash, long totalSize, String clarity, FsSubjectVideoCallbk callbk) {
    	mPlayInfo = new FSBaseEntity.Play();
    	mPlayInfo.setFilesize(totalSize);
    	mPlayInfo.setInfohash(infoHash);
    	mPlayInfo.setName(clarity);
    	subjectPathCallback = callbk;
    	Transfer.getInstance().playMedia(infoHash, d.mediaId, d.mediaName, totalSize, clarity, callbkForSubject);
    }
    
    public void seekTo(int pos) {
    	if (mPlayInfo != null) {
    		Transfer.getInstance().setPlayPosition(mPlayInfo.getInfohash(), pos);
    	}
    }
    
    public Task getCurrDownloaded() {
    	if (mPlayInfo == null || mPlayInfo.getInfohash() == null) {
    		return null;
    	}
        return Transfer.getInstance().get(mPlayInfo.getInfohash());
    }
    
    public String getCurrInfoHash() {
    	if (mPlayInfo == null) {
    		return null;
    	}
        return mPlayInfo.getInfohash();
    }
    
    /**
     * Failures from Transfer are logged and swallowed so callers such as clearLastTask keep going.
     */
    public void pauseCurrTask() {
        if (mPlayInfo != null) {
            try {
                Transfer.getInstance().stop(mPlayInfo.getInfohash(), true, TransferConstants.TaskState.PAUSE);
            } catch (Exception e) {
                FSLogcat.e(TAG, "pauseCurrTask() stop current task exception:" + e.toString());
            }
        }
    }
    public void deleteCurrTaskFile() {
    	if (mPlayInfo != null) {
            try {
                Transfer.getInstance().delete(mPlayInfo.getInfohash(), true);
            } catch (Exception e1) {
                FSLogcat.e(TAG, "deleteCurrTaskFile() delete play file failed");
            }
        }
    }
    public void reStartCurrTask() {
        if (mPlayInfo != null) {
            try {
                Transfer.getInstance().start(mPlayInfo.getInfohash(), true, true);
            } catch (Exception e) {
                FSLogcat.e(TAG, "reStartCurrTask()", e);
            }
        }
    }

    public FSBaseEntity.Play getCurrPlayInfo() {
        return mPlayInfo;
    }
    
    public int getCurrDefinIndex() {
    	return mIndex;
    }

    /**
     * Builds the list lazily. The first call after a request reverses in place the list getMp4
     * returned and caches it, and later calls return the cache without reversing again. Example:
     * [sd, hd, sp] becomes [sp, hd, sd]. With no response yet or no mType, the result is null and
     * nothing is cached.
     */
    public List<FSBaseEntity.Play> getCurrPlayAllInfo() {
        if (playInfo != null) {
            return playInfo;
        }
        if (mType == FSMediaType.FS_MEDIA_CHANNEL) {
        	if (mMediaPlayEntity != null) {
        		playInfo = mMediaPlayEntity.getMp4();
        		if (playInfo != null) {
    				try {
						Collections.reverse(playInfo);
					} catch (Exception e) {
						FSLogcat.d(TAG, "getCurrPlayAllInfo()", e);
						return null;
					}
        		}
        	}
        } else if (mType == FSMediaType.FS_VIDEO_CHANNEL) {
        	if (mVideoPlayEntity != null) {
        		playInfo = mVideoPlayEntity.getMp4();
        		if (playInfo != null) {
        			try {
        				Collections.reverse(playInfo);
        			} catch (Exception e) {
        				FSLogcat.d(TAG, "getCurrPlayAllInfo()", e);
        				return null;
        			}
        		}
        	}
        }
        return playInfo;
    }

    public String getSubjectId() {
        return mSubjectVideoId;
    }

    /**
     * Shared by every Transfer play call in this class; it reads mSubjectVideoId and
     * subjectPathCallback when the URL arrives, not when playback was requested.
     */
    TransferCallBack.PlayCallback callbkForSubject = new TransferCallBack.PlayCallback() {
        @Override
        public void onRecievePlayURL(String infohash, String url) {
            subjectPathCallback.onSucc(mSubjectVideoId, url);
            FSLogcat.i(TAG, "to UI caller, infohash=" + infohash + ",url=" + url +
            		",mEpisodeId=" + mSubjectVideoId);
        }
    };
    
    /**
     * Matches case-insensitively and returns null when no code matches; unlike getSpecDataRatePath
     * it has no fallback to the first entry.
     */
    private FSBaseEntity.Play selectPlay(String code, List<FSBaseEntity.Play> playInfo) {
        for (FSBaseEntity.Play playerInfo : playInfo) {
            if (playerInfo.getCode().equalsIgnoreCase(code)) {
                return playerInfo;
            }
        }
        return null;
    }
    
    /**
     * Requires a prior successful media response: with mMediaPlayEntity null the lookup throws,
     * which is caught and reported as failure. mPlayInfo is replaced before Transfer is asked to
     * play.
     */
    private void switchMediaDef(String definCode, FsSubjectVideoCallbk callbk) {
        try {
            FSBaseEntity.Play playerInfo = selectPlay(definCode, mMediaPlayEntity.getMp4());
            if (playerInfo == null) {
                callbk.onFailed(mSubjectVideoId);
                return;
            }
            mPlayInfo = playerInfo;
            Transfer.getInstance().playMedia(playerInfo.getInfohash(), mMediaId + "", mMediaName,
                    playerInfo.getFilesize(), playerInfo.getName(), callbkForSubject);
            FSLogcat.i(TAG , "switchMediaDef() MediaReqHandler --->Infohash=" + playerInfo.getInfohash());
        } catch (Exception e) {
            FSLogcat.d(TAG , "switchMediaDef() request switch media definition err:", e);
            callbk.onFailed(mSubjectVideoId);
        }
    }
    
    /**
     * Exceptions here are logged and reported to the callback as a failure.
     */
    private void switchVideoDef(String definCode, FsSubjectVideoCallbk callbk) {
        try {
            FSBaseEntity.Play playerInfo = selectPlay(definCode, mVideoPlayEntity.getMp4());
            if (playerInfo == null) {
                callbk.onFailed(mSubjectVideoId);
                return;
            }
            mPlayInfo = playerInfo;
            Transfer.getInstance().playVideo(playerInfo.getInfohash(), playerInfo.getInfohash(), mSubjectVideoId,
                    mMediaName, playerInfo.getFilesize(), playerInfo.getName(), playerInfo.getFilename(), callbkForSubject);
        } catch (Exception e) {
            FSLogcat.d(TAG , "switchVideoDef() switch video definition err:", e);
            callbk.onFailed(mSubjectVideoId);
        }
    }
    
    /**
     * Storing the callback first lets callbkForSubject deliver the new URL to this caller. Before
     * any requestSubjectPath, mType is null and neither branch runs, so no callback fires.
     */
    public void switchDefin(String definCode, FsSubjectVideoCallbk callbk) {
    	if (TextUtils.isEmpty(definCode)) {
    		callbk.onFailed(mSubjectVideoId);
    		return;
    	}
    	subjectPathCallback = callbk;
    	if (mType == FSMediaType.FS_MEDIA_CHANNEL) {
    		switchMediaDef(definCode, callbk);
    	} else if (mType == FSMediaType.FS_VIDEO_CHANNEL) {
    		switchVideoDef(definCode, callbk);
    	}
    }

    /**
     * Entities and the id are cleared first so pending handlers become stale. Pause and delete
     * still need mPlayInfo's infohash, so mPlayInfo is nulled last; nulling it earlier would turn
     * both into no-ops.
     */
    public void clearLastTask() {
    	mMediaPlayEntity = null;
        playInfo = null;
        mVideoPlayEntity = null;
        mSubjectVideoId = null;
        pauseCurrTask();
        deleteCurrTaskFile();
        mPlayInfo = null;
    }
    
    private final class MediaReqHandler extends FSHandler {
        String innerEpisodeId;
        String innerMediaId;
        public MediaReqHandler(String episodeId, String mediaId) {
        	innerEpisodeId = episodeId;
        	innerMediaId = mediaId;
        }
        @Override
        public void onSuccess(SResp resp) {
            FSLogcat.i(TAG , "onSuccess() MediaReqHandler --->");
            try {
                // Proceeds only if no newer request or clearLastTask has replaced mSubjectVideoId
                // since this handler was built.
                if (mSubjectVideoId == innerEpisodeId) {
                	mMediaPlayEntity = (FSMediaPlayEntity) resp.getEntity();
                	FSBaseEntity.Play playInfo = getMediaDefPath(mMediaPlayEntity , FSMediaType.FS_MEDIA_CHANNEL);
                	// A null entity or an empty mp4 list yields no Play; the entity is dropped so
                	// getLastSpecPlayEnt and switchDefin see no stale data.
                	if (playInfo == null) {
                		mMediaPlayEntity = null;
                		subjectPathCallback.onFailed(innerEpisodeId);
                		return;
                	}
                    mPlayInfo = playInfo;
                    Transfer.getInstance().playMedia(playInfo.getInfohash(), innerMediaId + "",
                    		mMediaName, playInfo.getFilesize(), playInfo.getName(), callbkForSubject);
                    FSLogcat.i(TAG , "onSuccess() MediaReqHandler --->Infohash=" + playInfo.getInfohash());
                }
            } catch (Exception e) {
                if (mSubjectVideoId == innerEpisodeId) {
                	mMediaPlayEntity = null;
                    subjectPathCallback.onFailed(innerEpisodeId);
                }
            }
        }
        @Override
        public void onFailed(EResp resp) {
        	FSLogcat.i(TAG , "onFailed() MediaReqHandler --->");
            if (mSubjectVideoId == innerEpisodeId) {
                FSLogcat.i(TAG , "MediaReqHandler onFailed() code=" + resp.getErrCode() + ", msg=" + resp.getErrMsg());
                mMediaPlayEntity = null;
                subjectPathCallback.onFailed(innerEpisodeId);
            }
        }
    }
    
    /**
     * Handles the FSDas reply for one video request; unlike the media handler, it also requires a
     * stored callback before acting.
     */
    private final class VideoReqHandler extends FSHandler {
        String innerVideoId;
        String innerMediaName;
        public VideoReqHandler(String episodeId, String mediaName) {
            innerVideoId = episodeId;
            innerMediaName = mediaName;
        }
        @Override
        public void onSuccess(SResp resp) {
            try {
                if (mSubjectVideoId == innerVideoId && subjectPathCallback != null) {
                	mVideoPlayEntity = (FSVideoPlayEntity) resp.getEntity();
                	FSBaseEntity.Play playInfo = getVideoDefPath(null, mVideoPlayEntity);
                	if (playInfo == null) {
                		FSLogcat.i(TAG , "onSuccess() network return video play info is null");
                		subjectPathCallback.onFailed(innerVideoId);
                		return;
                	}
                    mPlayInfo = playInfo;
                    Transfer.getInstance().playVideo(playInfo.getInfohash(), playInfo.getInfohash(),
                    		innerVideoId, innerMediaName, playInfo.getFilesize(), playInfo.getName(), playInfo.getFilename(),
                    		callbkForSubject);
                    FSLogcat.i(TAG , "onSuccess() MediaReqHandler --->Infohash=" + playInfo.getInfohash());
                }
            } catch (Exception e) {
                if (mSubjectVideoId == innerVideoId && subjectPathCallback != null) {
                	subjectPathCallback.onFailed(innerVideoId);
                }
            }
        }
        @Override
        public void onFailed(EResp resp) {
            if (mSubjectVideoId == innerVideoId && subjectPathCallback != null) {
            	subjectPathCallback.onFailed(innerVideoId);
            }
        }
    }
}
