/*
 * Turns a play request into a peer-to-peer playback URL. requestMedia or requestVideo sends the
 * subject id to FSDas, and the matching handler keeps the response only if its id equals the
 * current PlayParam. The handler then picks a definition through selectPlayInfo, reports
 * resolutions and network success to the StreamCallback, and starts the task in Transfer. Transfer
 * answers through mP2pCallback, which queues a ResponseTask on a single-thread executor; that task
 * passes the URL on only when its infohash matches the current play info. destroy clears state,
 * marks the object inactive and shuts the executor, after which handler results and new URLs are
 * dropped.
 */
package com.obrilor.video.pad.play;

import android.text.TextUtils;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSBaseEntity.Play;
import com.obrilor.video.entity.FSBaseEntityPlayVideoDecortor;
import com.obrilor.video.entity.FSMediaPlayEntity;
import com.obrilor.video.entity.FSVideoPlayEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.manage.Task;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.mobile.manage.TransferCallBack;
import com.obrilor.video.mobile.manage.TransferConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * network resolver
 */
public class FSStreamer {
  private final String TAG = "FSStreamer";
  protected StreamCallback mCallback;
  protected PlayParam mParam;
  /**
   * Code of the chosen definition; it comes from the response or from switchResolution, and is
   * replaced by the first entry's code when the response's choice is not in the list.
   */
  protected String mSelected;
  /**
   * Play entries from the last accepted response; for video responses each entry is wrapped in
   * FSBaseEntityPlayVideoDecortor, which the casts in switchResolution and videoHandler rely on.
   */
  protected List<Play> mSupportEntity;
  /**
   * Entry currently handed to Transfer; its infohash is the key for pause, restart, seek, task
   * lookup, delete and the stale-URL check in ResponseTask.
   */
  protected Play mPlayInfo;
  /**
   * Code/name pairs rebuilt by selectResolution in the same order as mSupportEntity, so an index
   * into one addresses the same entry in the other.
   */
  protected List<FSResolution> mResolutions;
  /**
   * A single worker thread, so URLs reach the callback one at a time in arrival order.
   */
  private ExecutorService mExeService;
  /**
   * Cleared by destroy; both handlers check it and ignore responses that arrive afterwards.
   */
  protected boolean mIsActive = false;

  private TransferCallBack.PlayCallback mP2pCallback = new TransferCallBack.PlayCallback() {
    @Override
    public void onRecievePlayURL(String infohash, String url) {
      FSLogcat.i(TAG, "onRecievePlayURL() url=" + url);

      // Holds the streamer lock, the same lock destroy holds, so the shutdown check and execute
      // cannot straddle a shutdown; execute on a shut-down executor would throw
      // RejectedExecutionException.
      synchronized (FSStreamer.this) {
        if (mExeService.isShutdown()) {
          return;
        }
        mExeService.execute(new ResponseTask(url, infohash));
      }
    }
  };

  /**
   * Carries one URL from Transfer to the callback and drops it when it belongs to a task that is
   * no longer current.
   */
  class ResponseTask implements Runnable {
    private String mUrl;
    private String mInfoHash;

    ResponseTask(String url, String infoHash) {
      mUrl = url;
      mInfoHash = infoHash;
    }

    @Override
    public void run() {
      // An empty URL or infohash is logged and never reported.
      if (TextUtils.isEmpty(mUrl) || TextUtils.isEmpty(mInfoHash)) {
        FSLogcat.i(TAG, "run() mUrl(" + mUrl + ") mInfoHash(" + mInfoHash + ") is null");
        return;
      }

      Play playInfo;
      // Reads mPlayInfo under the streamer lock, then releases that lock, so the callback runs
      // without it.
      synchronized (FSStreamer.this) {
        playInfo = mPlayInfo;
      }
      // With no current play info, as after clear, the URL is passed on without the hash check.
      if (playInfo == null) {
        mCallback.onRecievePlayURL(mInfoHash, mUrl);
      } else {
        synchronized (playInfo) {
          // The comparison ignores case; for example, a URL for hash AB12 that arrives after
          // switchResolution moved mPlayInfo to hash CD34 is only logged.
          if (!mInfoHash.equalsIgnoreCase(playInfo.getInfohash())) {
            FSLogcat.i(TAG, "run() p2p return data is not lastest request !");
          } else {
            FSLogcat.d(TAG, "run() p2p return play url=" + mUrl);
            mCallback.onRecievePlayURL(mInfoHash, mUrl);
          }
        }
      }
    }

  }

  /**
   * Creates the executor and marks the streamer active; after destroy the executor cannot be
   * restarted, so a new instance is needed.
   */
  public FSStreamer(StreamCallback callback) {
    mCallback = callback;
    mExeService = Executors.newSingleThreadExecutor();
    mIsActive = true;
  }

  /**
   * Pauses the current task first, so even a null param stops playback before onFail is reported.
   */
  public synchronized void requestMedia(PlayParam param) {
    pauseAction();

    if (param == null) {
      FSLogcat.d(TAG, "request() param must not be null");
      this.mCallback.onFail(new Exception("param must not be null !"));
      return;
    }

    mParam = param;
    // The subject id is sent as id; mediaHandler accepts only a response whose episode equals
    // mParam.subjectId, so a newer request turns earlier answers stale.
    FSHttpParams params = FSHttpParams.newParams().put("id", param.subjectId);

    try {
      FSDas.getInstance().get(FSDasReq.PM_MEDIA_PLAY, params, mediaHandler);
    } catch (Exception e) {
      mCallback.onFail(e);
    }
  }

  /**
   * Works like requestMedia but asks for FSDasReq.PV_VIDEO_PLAY and answers through videoHandler,
   * which matches on the response's video id.
   */
  public synchronized void requestVideo(PlayParam param) {
    pauseAction();

    if (param == null) {
      FSLogcat.d(TAG, "request() param must not be null");
      this.mCallback.onFail(new Exception("param must not be null !"));
      return;
    }

    mParam = param;
    FSHttpParams params = FSHttpParams.newParams().put("id", param.subjectId);

    try {
      FSDas.getInstance().get(FSDasReq.PV_VIDEO_PLAY, params, videoHandler);
    } catch (Exception e) {
      mCallback.onFail(e);
    }
  }

  /**
   * A null code, the code already selected, or a code not in mSupportEntity returns early and
   * leaves the current task running.
   */
  public synchronized void switchResolution(String code, boolean isMedia) {
    if (code == null) {
      FSLogcat.d(TAG, "switchResolution() param code must not be null");
      return;
    }

    if (code.equals(mSelected)) {
      FSLogcat.d(TAG, "switchResolution() the same resolution code ,don't switch");
      return;
    }

    int count = 0, index = -1;
    Play tempPlay = null;

    // Takes the first entry with the code; mSupportEntity must have been filled by an accepted
    // response.
    for (Play play : mSupportEntity) {
      if (code.equals(play.getCode())) {
        index = count;
        tempPlay = play;
        break;
      }
      count++;
    }

    if (-1 == index) {
      FSLogcat.d(TAG, "switchResolution() can't find out infomation of special param code !");
      return;
    } else {
      // The old task is paused and deleted before the new one starts, so late URLs for the old
      // hash fail the infohash check in ResponseTask.
      pauseAction();
      if (mPlayInfo != null) {
        delete();
      }

      mSelected = tempPlay.getCode();
      mPlayInfo = tempPlay;

      if (isMedia) {
        Transfer.getInstance().playMedia(mPlayInfo.getInfohash(), mParam.mediaId, mParam.mediaName,
            mPlayInfo.getFilesize(), mPlayInfo.getName(), mP2pCallback);
      } else {
        try {
          // The cast holds only for entries wrapped by videoHandler; any exception is printed and
          // no task starts, though mSelected and mPlayInfo already point at the new entry.
          FSBaseEntityPlayVideoDecortor playVideo = (FSBaseEntityPlayVideoDecortor) this.mPlayInfo;
          Transfer.getInstance().playVideo(playVideo.getInfohash(), playVideo.getfInfoHash(),
              mPlayInfo.getInfohash(), mParam.mediaName, mPlayInfo.getFilesize(),
              mPlayInfo.getName(), mPlayInfo.getFilename(), mP2pCallback);
        } catch (Exception e) {

          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Plays a downloaded item without a server request: a bare Play built from the data becomes
   * mPlayInfo, so pause, seek, delete and the ResponseTask check use data.infoHash. It takes no
   * lock and leaves mSupportEntity and mResolutions unchanged.
   */
  public void requestDownload(PlayDownloadData data) {
    pauseAction();

    mPlayInfo = new Play();
    mPlayInfo.setFilesize(data.fileSize);
    mPlayInfo.setInfohash(data.infoHash);
    mPlayInfo.setName(data.definitionName);
    mPlayInfo.setCode(data.definitionCode);

    if (data.isMedia) {
      Transfer.getInstance().playMedia(data.infoHash, data.mediaId, data.mediaName, data.fileSize,
          data.definitionName, mP2pCallback);
    } else {
      Transfer.getInstance().playVideo(data.infoHash, data.finfoHash, data.mediaId, data.mediaName,
          data.fileSize, data.definitionName, data.mediaName, mP2pCallback);
    }
  }

  public synchronized void pause() {
    pauseAction();
  }

  /**
   * Stops the current task in the PAUSE state without deleting it, and reStart later calls start
   * on the same hash; with no play info or hash it does nothing.
   */
  private void pauseAction() {
    if ((mPlayInfo == null) || (mPlayInfo.getInfohash() == null))
      return;

    FSLogcat.i(TAG, "pause() p2p will pause !");
    Transfer.getInstance().stop(mPlayInfo.getInfohash(), true, TransferConstants.TaskState.PAUSE);
  }

  public synchronized void reStart() {
    if ((mPlayInfo == null) || (mPlayInfo.getInfohash() == null))
      return;

    Transfer.getInstance().start(mPlayInfo.getInfohash(), true, true);
  }

  public synchronized void seekTo(int position) {
    if (this.mPlayInfo == null)
      return;

    FSLogcat.i(TAG, "seekTo() position=" + position);
    Transfer.getInstance().setPlayPosition(this.mPlayInfo.getInfohash(), position);
  }

  public synchronized Play getCurrPlayInfo() {
    return mPlayInfo;
  }

  public synchronized List<FSResolution> getSuppResolution() {
    return mResolutions;
  }

  public synchronized PlayParam getParam() {
    return mParam;
  }

  /**
   * Looks the task up in Transfer by the current hash; returns null when nothing is selected.
   */
  public synchronized Task getCurrTask() {
    if (this.mPlayInfo == null)
      return null;

    return Transfer.getInstance().get(this.mPlayInfo.getInfohash());
  }

  /**
   * clear and the inactive flag are set under the streamer lock before shutdown, so the handlers
   * and mP2pCallback find an emptied, inactive streamer.
   */
  public synchronized void destroy() {
    clear();
    mIsActive = false;
    mExeService.shutdown();
  }

  /**
   * Forgets the selection, list, current play and resolutions without calling Transfer, so the
   * task itself is left as it is.
   */
  protected void clear() {
    mSelected = null;
    mSupportEntity = null;
    mPlayInfo = null;
    mResolutions = null;
  }

  /**
   * Removes the previous task after a new response is accepted; it returns when there is no old
   * hash or no current play info, and for media also when the old hash equals the newly selected
   * one.
   */
  protected void deleteSpecTask(String infoHash, boolean isMedia) {
    if ((infoHash == null) || (mPlayInfo == null) || (mPlayInfo.getInfohash() == null)
        || (isMedia && mPlayInfo.getInfohash().equalsIgnoreCase(infoHash)))
      return;

    Transfer.getInstance().stop(infoHash, true, TransferConstants.TaskState.PAUSE);
    Transfer.getInstance().delete(infoHash, true);

    FSLogcat.i(TAG, "deleteCurrTask() delete p2p task");
  }

  /**
   * Failures from Transfer are logged, not thrown, and mPlayInfo keeps pointing at the deleted
   * entry.
   */
  public synchronized void delete() {
    if ((this.mPlayInfo == null) || (TextUtils.isEmpty(this.mPlayInfo.getInfohash())))
      return;

    try {
      Transfer.getInstance().stop(this.mPlayInfo.getInfohash(), true, TransferConstants.TaskState.PAUSE);
      Transfer.getInstance().delete(this.mPlayInfo.getInfohash(), true);

      FSLogcat.i(TAG, "delete() delete p2p task");
    } catch (Exception e) {
      FSLogcat.d(TAG, "delete()", e);
    }
  }

  /**
   * onSuccess here locks this handler object, not the streamer.
   */
  private FSHandler mediaHandler = new FSHandler() {
    @Override
    public synchronized void onSuccess(SResp sresp) {
      if (!FSStreamer.this.mIsActive) {
        FSLogcat.d(TAG, "FSMediaStrmer object has been destructed");
        return;
      }

      FSMediaPlayEntity mediaEntity = null;

      try {
        mediaEntity = (FSMediaPlayEntity) sresp.getEntity();
      } catch (Exception e) {
        FSLogcat.d(TAG, "onSuccess() ", e);
      }

      if (mediaEntity == null)
        return;

      // Only a response for the current subject id is used; one for an earlier request is ignored
      // without any callback.
      String episode = mediaEntity.getEpisode();

      if (TextUtils.equals(mParam.subjectId, episode)) {

        // Keeps the previous entry so its task can be deleted once selectPlayInfo has replaced
        // mPlayInfo.
        Play tempPlay = null;

        if (mPlayInfo != null) {
          tempPlay = mPlayInfo;
        }

        mSelected = mediaEntity.getSelected();
        mSupportEntity = mediaEntity.getMp4();
        int index = selectPlayInfo();

        // With an empty list mPlayInfo is already null here, so deleteSpecTask returns without
        // deleting the old task.
        deleteSpecTask(tempPlay == null ? null : tempPlay.getInfohash(), true);

        if (index < 0) {
          mCallback.onFail(new Exception("play list is empty !"));
          return;
        }

        // onResolution and onNtwkSuc both fire before playMedia is called, so the listener knows
        // the definition before any URL is queued.
        mCallback.onResolution(mResolutions.get(index), mResolutions);
        mCallback.onNtwkSuc();
        Transfer.getInstance().playMedia(
            mPlayInfo.getInfohash(),
            mParam.mediaId,
            mParam.mediaName,
            mPlayInfo.getFilesize(),
            mPlayInfo.getName(),
            mP2pCallback);
      }
    }

    @Override
    public synchronized void onFailed(EResp eresp) {
      if (!FSStreamer.this.mIsActive) {
        FSLogcat.d(TAG, "FSMediaStrmer object has been destructed");
        return;
      }
      mCallback.onFail(new Exception("network return failed !"));
    }
  };

  /**
   * Follows the same flow as mediaHandler for video responses, matched on the response's video id.
   */
  private FSHandler videoHandler = new FSHandler() {
    @Override
    public synchronized void onSuccess(SResp sresp) {
      if (!FSStreamer.this.mIsActive) {
        FSLogcat.d(TAG, "FSMediaStrmer object has been destructed");
        return;
      }

      FSVideoPlayEntity mediaEntity = null;

      try {
        mediaEntity = (FSVideoPlayEntity) sresp.getEntity();
      } catch (Exception e) {
        FSLogcat.d(TAG, "onSuccess() ", e);
      }

      if (mediaEntity == null)
        return;

      String vid = mediaEntity.getVideo();
      if (TextUtils.equals(mParam.subjectId, vid)) {

        Play tempPlay = null;

        if (mPlayInfo != null) {
          tempPlay = mPlayInfo;
        }
        mSelected = mediaEntity.getSelected();
        FSBaseEntity.Play play = null;
        List<Play> mp4Array = mediaEntity.getMp4();
        // Wraps each entry in place, so later casts of mPlayInfo in this class succeed; a null
        // list is skipped and ends in the empty-list failure below.
        for (int i = 0; mp4Array != null && i < mp4Array.size(); i++) {
          play = mp4Array.get(i);
          FSBaseEntityPlayVideoDecortor p = new FSBaseEntityPlayVideoDecortor(play);
          mp4Array.set(i, p);
        }

        mSupportEntity = mp4Array;
        int index = selectPlayInfo();

        // Passes isMedia false, so the old task is stopped and deleted even when its hash equals
        // the new selection's.
        deleteSpecTask(tempPlay == null ? null : tempPlay.getInfohash(), false);

        if (index < 0) {
          mCallback.onFail(new Exception("play list is empty !"));
          return;
        }

        mCallback.onResolution(mResolutions.get(index), mResolutions);
        mCallback.onNtwkSuc();
        try {
          // Exceptions from the cast or from Transfer are only printed, after the resolution and
          // success callbacks have already fired.
          FSBaseEntityPlayVideoDecortor playVideo = (FSBaseEntityPlayVideoDecortor) FSStreamer.this.mPlayInfo;
          Transfer.getInstance().playVideo(
              playVideo.getInfohash(),
              playVideo.getfInfoHash(),
              playVideo.getFilename(),
              mParam.mediaName,
              playVideo.getFilesize(),
              playVideo.getName(),
              playVideo.getFilename(),
              mP2pCallback);
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    }

    @Override
    public synchronized void onFailed(EResp eresp) {
      if (!FSStreamer.this.mIsActive) {
        FSLogcat.d(TAG, "FSMediaStrmer object has been destructed");
        return;
      }
      mCallback.onFail(new Exception("network return failed !"));
    }
  };


  /**
   * Returns -1 and clears mPlayInfo for a null or empty list; otherwise selectResolution sets
   * mPlayInfo and returns its index, searching for mSelected only when it is not null.
   */
  protected int selectPlayInfo() {
    int index = -1;
    if ((null == mSupportEntity) || (mSupportEntity.size() < 1)) {
      mPlayInfo = null;
      return index;
    }

    if (mSelected == null) {
      index = selectResolution(false);
    } else {
      index = selectResolution(true);
    }

    return index;
  }

  /**
   * Rebuilds mResolutions from every entry and picks the entry whose code equals mSelected, the
   * last one winning if several match. For codes A, B, C and mSelected B it returns 1; with
   * mSelected X, or with no search, it returns 0, selects A and sets mSelected to A.
   */
  private int selectResolution(boolean isCodeExist) {
    int index = 0, count = 0;
    ArrayList<FSResolution> resolutions = new ArrayList<FSResolution>();
    boolean exist = false;
    FSResolution resolution;
    for (Play play : mSupportEntity) {
      resolution = new FSResolution();
      resolution.code = play.getCode();
      resolution.name = play.getName();

      if (isCodeExist && TextUtils.equals(mSelected, play.getCode())) {
        index = count;
        mPlayInfo = play;
        exist = true;
      }

      resolutions.add(resolution);
      count++;
    }

    this.mResolutions = resolutions;
    if (!exist) {
      mPlayInfo = mSupportEntity.get(0);
      mSelected = mPlayInfo.getCode();
    }
    return index;
  }
}
