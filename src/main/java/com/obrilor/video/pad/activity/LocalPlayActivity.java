/*
 * Plays a local video in a full-screen player view, taking the source from the launching Intent: a
 * serialized downloaded episode (ACTION_DOWNLOAD), a path string (ACTION_SCAN), or otherwise the
 * Intent's data URI. onCreate wires the player view and its callback, then parses the Intent into
 * either mPlayDownloadData or mLocalFilePath, calling finish() when the input is missing or
 * invalid. The first onResume schedules a delayed start on the executor and registers a live-order
 * observer. onDestroy sets a volatile flag that the delayed task checks, then unregisters the
 * observer. For downloads, the callback moves to the next episode through FSDld, keyed by media id
 * and episode number.
 */
package com.obrilor.video.pad.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.dld.FSDld;
import com.obrilor.video.pad.manager.FSLiveObservable;
import com.obrilor.video.pad.manager.FSLiveObserver;
import com.obrilor.video.pad.play.FSPlayerView;
import com.obrilor.video.pad.play.IPlayCallback;
import com.obrilor.video.pad.play.IPlayer;
import com.obrilor.video.pad.play.PlayDownloadData;
import com.obrilor.video.pad.utils.DialogTools;
import com.obrilor.video.task.FSExecutor;

public class LocalPlayActivity extends FragmentActivity
{
    private static final String TAG = "LocalPlayerActivity";
    /**
     * Intent extra holding an int that selects the source; any other value, including an absent
     * extra (read as 0), falls through to the data URI path.
     */
    public static final String ACTION_FLAG = "from_type";
    public static final int ACTION_DOWNLOAD = 0x01;
    public static final int ACTION_SCAN = 0x02;
    /**
     * One key carries either the serialized PlayDownloadData or the scan path string, depending on
     * ACTION_FLAG.
     */
    public static final String DATA_KEY = "rwa_data";
    /**
     * Selects playDownload or playLocal in the delayed task, and turns on next-episode handling in
     * the callback.
     */
    private boolean mIsFromDownload = false;
    private IPlayer mIPlayer;
    private PlayDownloadData mPlayDownloadData;
    /**
     * Guards onResume so the start task and observer registration happen once, not on every return
     * to the foreground.
     */
    private boolean mIsStartPlay;
    private String mLocalFilePath;
    /**
     * volatile so the write in onDestroy is visible to the delayed task on whatever thread the
     * executor runs it.
     */
    private volatile boolean mIsDestroyed;
    private static final long mDelayMilliSecond = 1200;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        FSLogcat.i(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_player);

        // The view is wired before the Intent is parsed; initData only fills fields that the
        // delayed start task reads later.
        initLocalPlayerView();

        boolean ret = initData();

        // Failure is only logged here, because each init helper has already called finish().
        if (!ret) {
            FSLogcat.d(TAG, "onCreate() failed to initialize Data!!!! ");
        }

    }

    @Override
    protected void onPause()
    {
        if (null != mIPlayer) {
            mIPlayer.onPause();
        }
        super.onPause();
    }

    private void initLocalPlayerView()
    {
        // The same view serves as the FSPlayerView that receives the callback and as the IPlayer,
        // so its class must implement IPlayer for this cast to succeed.
        FSPlayerView localPlayerView = (FSPlayerView) this.findViewById(R.id.local_player_view);
        localPlayerView.setMessager(mPlayCallback);
        mIPlayer = (IPlayer) localPlayerView;
        mIPlayer.setActivity(this);
        mIPlayer.setScreenMode(true);
        mIPlayer.setSpecialBtnVisible(false, false);

    }

    private boolean initData()
    {
        boolean ret = false;
        Intent localData = getIntent();
        if (localData == null) {
            FSLogcat.d(TAG, "initData() localData is null");
            finish();
            return ret;
        }

        // Defaults to 0 when absent, so an Intent carrying only a data URI goes to
        // initLocalFileData.
        int fromWhere = localData.getIntExtra(ACTION_FLAG, 0);
        switch (fromWhere) {
            case ACTION_DOWNLOAD:
                ret = initDownloadCompletedData(localData);
                break;
            case ACTION_SCAN:
                ret = initDownloadScanData(localData);
                break;
            default:
                ret = initLocalFileData(localData);
                break;
        }
        return ret;
    }

    private boolean initDownloadCompletedData(Intent localData)
    {
        boolean ret = false;
        mIsFromDownload = true;
        mPlayDownloadData = (PlayDownloadData) localData.getSerializableExtra(DATA_KEY);
        /** look up the next episode to set existNext **/
        if (null != mPlayDownloadData) {
            // existNext is computed once here from whether FSDld has an entry after this episode;
            // hasNext and playNext later read this cached flag.
            PlayDownloadData tempData = FSDld.getInstance().getNextData(mPlayDownloadData.mediaId,
                    mPlayDownloadData.episodeNumber);
            if (null != tempData) {
                mPlayDownloadData.existNext = true;
            }
            else {
                mPlayDownloadData.existNext = false;
            }
        }

        // Runs after the existNext lookup, which was skipped only if the data is null; null or
        // data failing isLegal ends the activity.
        if (mPlayDownloadData == null || !mPlayDownloadData.isLegal())
        {
            FSLogcat.d(TAG, "initDownloadCompletedData()  mPlayDownloadData is illeage!");
            finish();
        }
        else {
            ret = true;
            mPlayDownloadData.printSelf();
        }
        return ret;
    }

    private boolean initDownloadScanData(Intent localData)
    {
        boolean ret = false;
        mIsFromDownload = false;

        mLocalFilePath = localData.getStringExtra(DATA_KEY);
        FSLogcat.d(TAG, "initDownloadScanData() mLocalFilePath :" + mLocalFilePath);

        // TextUtils.isEmpty treats a missing extra (null) and "" alike.
        if (TextUtils.isEmpty(mLocalFilePath)) {
            FSLogcat.d(TAG, "initDownloadScanData() mLocalFilePath is illeage!");
            finish();
        }
        else {
            ret = true;
        }

        return ret;

    }

    private boolean initLocalFileData(Intent localData)
    {
        boolean ret = false;
        mIsFromDownload = false;

        Uri uri = localData.getData();
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            FSLogcat.d(TAG, "initLocalFileData() uri is illeage!");
            finish();
        }
        else {
            // The whole URI string is handed to playLocal as-is, whatever its scheme.
            mLocalFilePath = uri.toString();
            ret = true;
        }
        return ret;

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (null != mIPlayer) {
            mIPlayer.onResume();
        }
        if (!mIsStartPlay) {
            mIsStartPlay = true;
            // Playback begins mDelayMilliSecond (1200 ms) after the first resume rather than
            // directly inside onResume.
            FSExecutor.getInstance().submitDelay(startPlayLocalVideo, mDelayMilliSecond);
            FSLiveObservable.getInstance().addObserver(observer);

        }

    }

    @Override
    protected void onDestroy()
    {
        // Set before the player is torn down, so a start task still pending returns early instead
        // of calling into a destroyed player.
        mIsDestroyed = true;
        if (null != mIPlayer) {
            mIPlayer.onDestroy();
        }

        FSLiveObservable.getInstance().delObserver(observer);

        super.onDestroy();
    }

    Runnable startPlayLocalVideo = new Runnable()
    {
        @Override
        public void run()
        {
            FSLogcat.d(TAG, "startPlayLocalVideo runnable is start!");
            if (mIsDestroyed) {
                return;
            }

            // Player exceptions are caught and logged so the task never throws out into the
            // executor.
            if (mIsFromDownload) {
                try {
                    mIPlayer.playDownload(mPlayDownloadData);
                } catch (Exception e) {
                    FSLogcat.e(TAG, "startPlayLocalVideo runnable playDownload error:" + e.getMessage());
                }
            }
            else {
                try {
                    mIPlayer.playLocal(mLocalFilePath);
                } catch (Exception e) {
                    FSLogcat.e(TAG, "startPlayLocalVideo runnable playLocal error:" + e.getMessage());
                }
            }
        }
    };

    IPlayCallback mPlayCallback = new IPlayCallback()
    {

        @Override
        public void setParentView(ViewGroup parentView, ParentType type)
        {
        }

        @Override
        public boolean hasNext()
        {
            boolean ret = false;
            // Only download playback can have a next episode; scan and local-file playback always
            // return false.
            if (mIsFromDownload) {
                if (null == mPlayDownloadData) {
                    FSLogcat.d(TAG, "hasNext() mPlayDownloadData  is null");
                }
                else {
                    ret = mPlayDownloadData.existNext;
                }
            }
            return ret;
        }

        @Override
        public void playNext(boolean auto)
        {
            if (mIsFromDownload) {
                if (null == mPlayDownloadData || !mPlayDownloadData.existNext) {
                    FSLogcat.d(TAG, "playNext() mPlayDownloadData is null or don't exist next");
                    finish();
                }
                else {
                    // Replaces the current episode with the next one, so a later playNext advances
                    // from this new episode.
                    mPlayDownloadData = FSDld.getInstance().getNextData(mPlayDownloadData.mediaId,
                            mPlayDownloadData.episodeNumber);
                    // A lookup that yields nothing playable ends the activity instead of stopping
                    // on a blank player.
                    if (mPlayDownloadData == null || !mPlayDownloadData.isLegal()) {
                        FSLogcat.d(TAG, "playNext() mPlayDownloadData is null or not legal");
                        finish();
                    }
                    else {
                        mPlayDownloadData.printSelf();
                        try {
                            mIPlayer.playDownload(mPlayDownloadData);
                        } catch (Exception e) {
                            FSLogcat.e(TAG, "playNext() playDownload error:" + e.getMessage());
                        }
                    }
                }
            }
            else {
                finish();
            }
        }

        @Override
        public boolean hasCollected()
        {
            return false;
        }

        @Override
        public void praise()
        {

        }

        @Override
        public void addCollection()
        {
        }

        @Override
        public void share()
        {

        }

        @Override
        public String getNextTitleStr()
        {
            // Looks ahead without changing mPlayDownloadData. It returns a fixed "no next episode"
            // text and also calls finish() whenever no playable next episode exists, including for
            // non-download playback.
            String ret = "";
            if (mIsFromDownload) {
                if (null == mPlayDownloadData || !mPlayDownloadData.existNext) {
                    FSLogcat.d(TAG, "getNextTitleStr() mPlayDownloadData is null or don't exist next");
                    ret = "暂无下一集！";
                    finish();
                }
                else {
                    PlayDownloadData playDownloadData = FSDld.getInstance().getNextData(
                            mPlayDownloadData.mediaId,
                            mPlayDownloadData.episodeNumber);
                    if (playDownloadData == null || !playDownloadData.isLegal()) {
                        FSLogcat.d(TAG, "getNextTitleStr() mPlayDownloadData is null or not legal");
                        ret = "暂无下一集！";
                        finish();
                    }
                    else {
                        playDownloadData.printSelf();
                        // mediaName and episodeName are joined with no separator.
                        ret = playDownloadData.mediaName + playDownloadData.episodeName;
                    }
                }
            }
            else {
                /** it is not from download **/
                ret = "暂无下一集！";
                finish();
            }
            return ret;

        }

        @Override
        public void displayFullScrnMode()
        {

        }

        @Override
        public void displaySmallScrnMode()
        {
            // Switching to small-screen mode closes this activity.
            finish();
        }

        @Override
        public void lockScreen(boolean lock)
        {

        }

        @Override
        public void finishActivity()
        {

        }

    };

    FSLiveObserver observer = new FSLiveObserver()
    {
        @Override
        public void notify(FSDbLiveOrderEntity entity)
        {
            // Null notifications are ignored; otherwise a dialog for the order entry is shown over
            // this activity.
            if (null != entity) {
                DialogTools.notifyDialog(LocalPlayActivity.this, entity);
            }
        }
    };

}
