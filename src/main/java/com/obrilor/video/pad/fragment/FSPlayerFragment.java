package com.obrilor.video.pad.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.player.FSPlayer;
import com.obrilor.player.FSPlayerCallback;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.db.FSDbType;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.local.FSLocalType;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.FSPlayerDefAdapter;
import com.obrilor.video.pad.dld.FSDld;
import com.obrilor.video.pad.play.DataForPlayMedia;
import com.obrilor.video.pad.play.DataForPlayVideo;
import com.obrilor.video.pad.play.FSCallPlayerInterface;
import com.obrilor.video.pad.play.FSMediaManager.FSMediaType;
import com.obrilor.video.pad.play.FSPlayInfoCenter;
import com.obrilor.video.pad.play.FSPlayerFlScrnCtrl;
import com.obrilor.video.pad.play.FSPlayerGestureHandler;
import com.obrilor.video.pad.play.FSPlayerMsger;
import com.obrilor.video.pad.play.FsSubjectVideoCallbk;
import com.obrilor.video.pad.play.PlayDownloadData;
import com.obrilor.video.pad.play.PlayNetReqData;
import com.obrilor.video.pad.play.PlayReportRecorder;
import com.obrilor.video.pad.play.PlayReporter;
import com.obrilor.video.pad.play.PlayerUtil;
import com.obrilor.video.pad.widget.VerticalSeekBar;
import com.obrilor.video.report.FSAdReport;
import com.obrilor.video.util.FSDataFormat;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSTime;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class FSPlayerFragment extends Fragment implements FSPlayerCallback
{

    private final String TAG = "FSPlayerFragment";

    /**
     * Threshold of 5 MiB (5 × 1,048,576 = 5,242,880 bytes). For a partly downloaded file, a seek
     * or continued playback needs more than this many downloaded bytes ahead of the target
     * position; checkSecurity, freshPlayInfo and StopTrackHandler all compare against it.
     */
    private final double PROGUARD_VALUE = 1024 * 1024 * 5;

    /**
     * Period in ms of the progress refresh loop (MSG_UPDT_PLAY_INFO) and of the loading-rate loop
     * (MSG_UPDT_LOAD_RATE).
     */
    private final int UPDATE_GAP = 1000;

    /**
     * Delay in ms before a control bar hides itself. Each show or interaction removes the pending
     * hide message and posts a new one, so a bar stays up 5 s after the last touch.
     */
    private final int CTRL_DISPLAY_DURATION = 5 * 1000;

    /**
     * Message codes handled by mPlayUpdater; they only need to differ from one another. The ones
     * declared public static can also be referenced outside this class, where mPlayUpdater is
     * handed to mFlScrnCtrl and the gesture handler.
     */
    private final int MSG_UPDT_PLAY_INFO = 0;// 更新播放信息

    private final int MSG_SHOW_SML_SCRN_CTRL = 1;// 小屏控制条出现

    private final int MSG_HIDDEN_SML_SCRN_CTRL = 2;// 小屏控制条隐藏

    public static final int MSG_HIDDEN_FL_SCRN_CTRL = 3;

    public static final int MSG_SHOW_FL_SCRN_CTRL = 4;

    private final int MSG_SHOW_MOB_DATA = 7;// 显示使用移动数据流量播放的对话框

    private final int MSG_HIDDEN_MOB_DATA = 8;// 隐藏使用移动数据流量播放的对话框

    private final int MSG_SHOW_ERR = 9;// 显示播放错误对话框

    private final int MSG_PLAY_OVER = 11;// 显示播放结束对话框

    private final int MSG_PREROLL_TIMEOUT = 13;// 前贴广告播放超时

    private final int MSG_SHOW_BUFF = 17;// 显示缓冲界面

    private final int MSG_HIDDEN_BUFF = 18;// 隐藏缓冲界面

    public static final int MSG_UPDT_VOL = 19;

    private final int MSG_UPDT_DURATION = 21;// 更新时长

    private final int MSG_UPDT_PLAY_PROGRESS = 23;// 更新当前进度

    private final int MSG_UPDT_DOWNLOAD_RATE = 25;// 更新下载速度

    private final int MSG_INIT_DIFIN = 27;// 初始化清晰度列表

    public static final int MSG_HIDDEN_FL_SCRN_SUB_CTRL = 31;

    private final int MSG_RESET_UI = 29;

    private final int MSG_PRE_AD_NORMAL = 39;

    private final int MSG_PRE_AD_OVER = 40;

    private final int MSG_SHOW_LOADING = 50;// 显示loading为主体的界面

    private final int MSG_DISMISS_LOADING = 51;// 隐藏loading界面

    private final int MSG_UPDT_LOCAL_PLAY = 53;// 更新全屏顶部的播放名称

    private final int MSG_CLS_POP_WIN = 55;// 强制关闭手势弹出窗口

    private final int MSG_SHOW_LOAD_RATE = 57;// 显示loading的下载速度条

    private final int MSG_HIDDEN_LOAD_RATE = 58;// 隐藏loading的下载速度条

    private final int MSG_UPDT_LOAD_RATE = 59;// 更新loading的下载速度条

    private final int MSG_HIDDEN_VIEW = 63;// 暂时隐藏显示区域，一秒后再显示

    private final int MSG_SHOW_VIEW = 64;

    /**
     * Argument key read in onCreateView: true or absent opens the small-screen layout; false opens
     * full screen and makes the back button close the activity.
     */
    public static final String KEY_SCRN_MODEL = "screen_model";

    /**
     * Action of the local broadcast that carries a resolved play URL from
     * SubjectVideoCallback.onSucc to ReceiveSubjVideoPath; the URL travels under the PLAY_P2P_URL
     * extra.
     */
    public static final String PLAY_P2P_CAST = "com.obrilor.video.mobile.PLAY_P2P";

    public static final String PLAY_P2P_URL = "playUrl";

    /**
     * 是否因锁屏而暂停播放
     */
    private boolean mIsPausedByLockScrn;

    /**
     * 按键加大减小音量
     */
    private boolean mIsKeyAdjustVol;

    /**
     * 音频服务
     */
    private AudioManager mAudioMnger;

    /**
     * 最大音量
     */
    private int mMaxVolume;

    /**
     * 定义界面的各个组件
     */
    private SeekBar mSmlScrnProgrsbar;

    private FrameLayout mRootLayout;

    private LinearLayout mSmlScrnCtrlLayout, mCenterIconPlayLayout, mBuffLayout, mLoadingLayout, mTipLayout;

    private ImageView mSmlScrnPauOrPlayBtn;

    private ImageView mSmlCterPlayImgV, mSmlScrnToFlScrnBtn, mSmlPermExpandImgV;

    private TextView mSmlScrnPlayedTime;

    private TextView mSmlScrnPlayDuring;

    protected SurfaceView mDisplayView;

    private RelativeLayout mDisplayLayout, mSmlScrnPermLayout, mAdCutdownLayout;

    private TextView mBuffDnldRateTView, mLoadRate;

    private LinearLayout mLoadingRateLayout, mErrTipLayout, mErrRetryLayout, mTipPlayOverLayout,
            mTipPlayOverRePlay, mMobDataTipLayout;

    private ImageButton mUseMobDataBtn;

    // 用来播放视频
    private FSPlayer mFsPlayer;

    // 用来接收控制器发来的消息
    private FSPlayerMsger mMessager;

    /**
     * True while the subject comes from a network stream, false for a local file or a finished
     * download. Together with mIsDownload and mLocProgress it forms the test mIsOnline ||
     * (mIsDownload && mLocProgress != 100), which gates most reporting calls in this class.
     */
    private boolean mIsOnline = true;// 是否是Online播放

    /**
     * True when the item belongs to a download record (playOther with isDb, or a finished download
     * found in playMediaAction). It also selects where checkSecurity, freshPlayInfo and
     * StopTrackHandler read download progress: from FSPlayInfoCenter when true, from mLocProgress
     * and mLocFileSize when false.
     */
    private boolean mIsDownload = true;

    /**
     * False while a preroll ad owns the player: touches are swallowed, onInfo is ignored,
     * onPrepare starts the ad without marking the subject prepared, and onError hands over to the
     * subject. The play actions set it back to true.
     */
    private boolean mIsAdFinish = true;

    /**
     * Set when playback was paused because the network is mobile data that the user has not
     * allowed; the wifi branch of mNetObserver resumes playback only while this is set.
     */
    private boolean mIsPauseByDataStrm;// 播放过程中，后来断开了wifi，使用移动数据流量播放，那么这个时候需要暂停播放，给客户选择

    /**
     * Set by the use-mobile-data button when the network at click time is available and not wifi.
     * Once set, the mobile-data tips are skipped and resumeEvent restarts the download task on
     * mobile data too.
     */
    private boolean mCanMobDataStrm;// 是否有使用移动2G3G流量播放

    // 没有wifi，有网络的情况下，用户现在移动的流量播放；如果先有wifi，后断掉变成移动的2G3G网络，那么是不走这个标志位的。
    private boolean mIsTipWhenReq;

    /**
     * Subtracted from the current ad's time when the end of the ad exposure is reported in
     * onDestroy and onError.
     */
    private int mSpecAdTime;

    /**
     * Definition name of the local file, shown on the disabled definition button during offline
     * play.
     */
    private String mLocDefinition;

    /**
     * Size in bytes of the partly downloaded file, used with mLocProgress to turn a percent gap
     * into a byte gap.
     */
    private long mLocFileSize;

    /**
     * Download progress in percent, 0 to 100; 100 means the whole file is local, which removes the
     * seek limit in checkSecurity and setPrgrsSeekable and the stall check in freshPlayInfo.
     */
    private int mLocProgress;

    /**
     * Start position in ms handed to the player. It is also the start position in play-time
     * reports, and the reported current position whenever the subject is not prepared.
     */
    private int mHisLoc = 0;// 历史记录点

    private boolean mIsAdShowing;

    /**
     * Ad total time; the end of the ad exposure is reported only while this is above zero.
     * playOther zeroes it for plain local files.
     */
    private int mAdTotalTime = 0;

    /**
     * Episode number, used with mMediaId as the key for local history and for the download lookup.
     */
    private String mEpisodeNum;

    /**
     * True once the subject video (not an ad) is prepared. Most controls, seeking and the refresh
     * loop do nothing while it is false. The play calls in msgerForCaller clear it while holding
     * the mPlayUpdater lock, the same lock freshPlayInfo holds for each tick.
     */
    private boolean mIsSubjPrepare;

    private boolean mIsLockScrn;

    private boolean mIsSmlScrn;

    /**
     * True when the fragment was opened directly in full screen; the back button then finishes the
     * activity instead of returning to small screen.
     */
    private boolean mIsDesActivity;// 是否销毁activity

    private boolean mIsPaused;// 是否是暂停状态

    /**
     * Keeps the next-episode toast to one showing per item; each play call in msgerForCaller
     * resets it.
     */
    private boolean mIsNotifyNext;// 是否提示可以下一集

    // 数据
    private DataForPlayVideo mReqVideoData;

    private DataForPlayMedia mReqMediaData;

    /**
     * Video size and the two display areas. mVideoWidth and mVideoHeight start from the screen in
     * onCreateView and become the real video size in onVideoSizeChanged; the small-area size stays
     * 0 until setSize is called.
     */
    private int mVideoWidth, mVideoHeight, mSmlScrnWidth, mSmlScrnHeight, mFlScrnWidth, mFlScrnHeight;

    /**
     * Pending seek, -1 meaning none. onSeekComplete seeks again only when both are above 0, and
     * seekTask resets both to -1 before seeking.
     */
    private int mSeekPos = -1, mSeekProgress = -1;

    /**
     * FS_MEDIA_CHANNEL for episodes (playMedia and download records), FS_VIDEO_CHANNEL for
     * playVideo, null for plain local files. Reports pass type 1 with media and episode ids for
     * FS_MEDIA_CHANNEL and type 2 with the video id otherwise.
     */
    private FSMediaType mSubjType;

    // 点播视频ID
    private String msubjVideoId;

    /**
     * Resolved URL or file path of the subject; null or empty until a request succeeds. Retry,
     * showError and the network observer use its emptiness to tell the request stage from the play
     * stage.
     */
    private String mSubjPlaypath;
    private String mMediaId;

    private String mSubjName;

    private String mMediaName;

    // 适配器
    private FSPlayerDefAdapter mDefinitionAdapter;

    private Activity mActivity;

    // 视频地址请求回调
    private FsSubjectVideoCallbk mSubjVideoCbk = new SubjectVideoCallback();

    private PowerManager.WakeLock wakeLock;

    /**
     * Preroll ad queue holding at most 10 entries; cleared at the start of playVideo and
     * playMedia.
     */
    private LinkedBlockingQueue<FSAdEntity.AD> mNextAdPath = new LinkedBlockingQueue<FSAdEntity.AD>(10);// 前贴广告队列

    private FSAdEntity.AD mCurrPreAd;// 当前广告

    // 报点参数
    private PlayReportRecorder mReptRecder = new PlayReportRecorder();

    /**
     * Owns the full-screen control views; its init(view) call in initView must run before any of
     * its view fields are read.
     */
    private FSPlayerFlScrnCtrl mFlScrnCtrl = new FSPlayerFlScrnCtrl();

    /**
     * Center play button in small screen: starts the prepared subject and kicks off the one-second
     * refresh loop. It does nothing until the subject is prepared.
     */
    OnClickListener startPlayListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mIsSubjPrepare)
            {
                mIsPaused = false;
                mCenterIconPlayLayout.setVisibility(View.GONE);
                updatePlayAndPauseBtnState(mIsPaused);
                mFsPlayer.start();
                mPlayUpdater.sendEmptyMessage(MSG_UPDT_PLAY_INFO);
            }
        }
    };

    /**
     * Carries every UI update as a message code. Senders post codes here instead of touching
     * views, and the delayed hide and refresh codes act as this class's timers. onDestroy removes
     * all pending messages and then sets this field to null, which many callers check to tell that
     * the fragment is gone.
     */
    private Handler mPlayUpdater = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // 开始播放，更新UI逻辑
                case MSG_UPDT_PLAY_INFO:
                    freshPlayInfo();
                    break;

                // 显示小屏控制条
                case MSG_SHOW_SML_SCRN_CTRL:
                    // 移除小屏控制条的定时隐藏消息
                    mPlayUpdater.removeMessages(MSG_HIDDEN_SML_SCRN_CTRL);
                    // Removing the pending hide first keeps a single hide timer, so a repeated
                    // show extends the bar's time instead of an older timer cutting it short.
                    mSmlScrnCtrlLayout.setVisibility(View.VISIBLE);

                    // 小屏的播放控制条定时隐藏
                    mPlayUpdater.sendEmptyMessageDelayed(MSG_HIDDEN_SML_SCRN_CTRL, CTRL_DISPLAY_DURATION);
                    FSLogcat.d(TAG, "handleMessage() set mSmlScrnCtrlLayout to be visible");
                    break;

                // 隐藏小屏控制条
                case MSG_HIDDEN_SML_SCRN_CTRL:
                    mSmlScrnCtrlLayout.setVisibility(View.GONE);
                    FSLogcat.d(TAG, "handleMessage() set mSmlScrnCtrlLayout to be gone");
                    break;

                // 隐藏全屏控制条
                case MSG_HIDDEN_FL_SCRN_CTRL:
                    mFlScrnCtrl.dismissSubCtrlTimeout();
                    FSLogcat.d(TAG, "handleMessage() set mFlScrnCtrlLayout to be gone");
                    break;

                case MSG_SHOW_FL_SCRN_CTRL:
                    // 移除全屏控制条的定时隐藏消息
                    mPlayUpdater.removeMessages(MSG_HIDDEN_FL_SCRN_CTRL);
                    // The lock state and whether the player is playing decide how the full-screen
                    // bar is drawn.
                    mFlScrnCtrl.displayFlScrnCtrl(mIsLockScrn, mFsPlayer.isPlaying(), mPlayUpdater);

                    // 全屏的播放控制条定时隐藏
                    mPlayUpdater.sendEmptyMessageDelayed(MSG_HIDDEN_FL_SCRN_CTRL, CTRL_DISPLAY_DURATION);
                    FSLogcat.d(TAG, "handleMessage() set mFlScrnCtrlLayout to be visible");
                    break;

                // 显示移动流量使用对话框
                case MSG_SHOW_MOB_DATA:
                    showMobDataTip();
                    break;

                // 隐藏移动流量使用对话框
                case MSG_HIDDEN_MOB_DATA:
                    dismissMobDataTip();
                    break;

                // 显示播放错误对话框
                case MSG_SHOW_ERR:
                    showErrorTip();
                    break;

                // 显示播放结束对话框
                case MSG_PLAY_OVER:
                    // Play-over tip: shows the replay view and hides the error and mobile-data
                    // views that share the tip container.
                    mTipPlayOverLayout.setVisibility(View.VISIBLE);
                    mErrTipLayout.setVisibility(View.GONE);
                    mMobDataTipLayout.setVisibility(View.GONE);
                    mTipLayout.setVisibility(View.VISIBLE);

                    // With no next item, a downloaded offline item reports completion to the
                    // messager; any other item falls back to small screen.
                    if (!mMessager.hasNext())
                    {
                        if (!mIsOnline && mIsDownload)
                        {
                            mMessager.onComplete();
                        }
                        else
                        {
                            backSmlScrn();
                        }
                    }
                    break;

                case MSG_PREROLL_TIMEOUT:
                    // Fires after the configured preroll delay posted by the play actions; see
                    // prerollAdTimeout.
                    prerollAdTimeout();
                    break;

                // 显示缓冲界面
                case MSG_SHOW_BUFF:
                    setBuffVisible(true);
                    break;

                // 隐藏缓冲界面
                case MSG_HIDDEN_BUFF:
                    setBuffVisible(false);
                    break;

                // 更新音量
                case MSG_UPDT_VOL:
                    updateVolumeUi();
                    break;

                // 更新时长
                case MSG_UPDT_DURATION:
                    String duration = FSTime.getFormatTimeStr(mFsPlayer.getDuration());
                    // Nothing changes if the formatted duration is empty. Otherwise both duration
                    // labels are set, played time resets to 00:00, and the controls that depend on
                    // the new item are refreshed.
                    if (!TextUtils.isEmpty(duration))
                    {
                        mFlScrnCtrl.mFlScrnPlayDuring.setText(duration);
                        mSmlScrnPlayDuring.setText(duration);
                        mFlScrnCtrl.mFlScrnPlayedTime.setText("00:00");
                        mSmlScrnPlayedTime.setText("00:00");
                        // 小屏下，显示展开按钮
                        setSmlScrnExpandBtnVisity(true);
                        // 设置进度条是否可以用
                        setPrgrsSeekable();
                        // 设置大屏的前一集后一集的按钮是否可以用
                        enablePreOrNextBtn();
                        // 设置按钮状态是否暂停
                        updatePlayAndPauseBtnState(mIsPaused);

                        // Offline items cannot switch definition, so the button shows the stored
                        // local definition greyed out and disabled.
                        if (!mIsOnline)
                        {
                            mFlScrnCtrl.mFlScrnDifinSelectBtn.setText(mLocDefinition);
                            mFlScrnCtrl.mFlScrnDifinSelectBtn.setTextColor(Color.GRAY);
                            mFlScrnCtrl.mFlScrnDifinSelectBtn.setEnabled(false);
                            mFlScrnCtrl.mFlScrnDifinSelectBtn
                                    .setBackgroundResource(R.drawable.bg_player_def_btn_disa);
                        }
                    }
                    break;

                // 更新当前进度
                case MSG_UPDT_PLAY_PROGRESS:
                    // arg1 carries progress in percent (0–100), matching the 100-step maximum set
                    // on both bars in updateByInitData.
                    int progress = msg.arg1;
                    mFlScrnCtrl.mFlScrnProgrsbar.setProgress(progress);
                    mSmlScrnProgrsbar.setProgress(progress);
                    FSLogcat.d(TAG, "handleMessage() MSG_UPDT_PLAY_PROGRESS progress=" + progress);
                    break;

                // 更新下载速度
                case MSG_UPDT_DOWNLOAD_RATE:
                    if (mIsOnline)
                    {
                        showBuffRate();
                    }
                    break;

                // 初始化清晰度
                case MSG_INIT_DIFIN:
                    // Rebuilds the definition list only while the fragment is visible, locating
                    // the current definition in the full list by code. Example: codes [SD, HD,
                    // UHD] with current HD give defId 1, which becomes the selected row. If the
                    // current code is missing from the list, the label changes but no adapter is
                    // set. Exceptions such as a null code are logged and leave the list as it was.
                    if (isVisible())
                    {
                        FSBaseEntity.Play playCurr = FSPlayInfoCenter.getInstance().getCurrPlayInfo();
                        if (playCurr != null)
                        {
                            FSLogcat.d(TAG, "handleMessage() definition name:" + playCurr.getName());
                            if (!TextUtils.isEmpty(playCurr.getName()))
                            {
                                mFlScrnCtrl.mFlScrnDifinSelectBtn.setText(playCurr.getName());
                                try
                                {
                                    List<FSBaseEntity.Play> listPlay = FSPlayInfoCenter.getInstance()
                                            .getCurrPlayAllInfo();
                                    if (listPlay != null)
                                    {
                                        int defId = -1;
                                        int k = 0;
                                        for (FSBaseEntity.Play play : listPlay)
                                        {
                                            if (playCurr.getCode().equals(play.getCode()))
                                            {
                                                defId = k;
                                                break;
                                            }
                                            k++;
                                        }

                                        if (-1 != defId)
                                        {
                                            mDefinitionAdapter = new FSPlayerDefAdapter(
                                                    mActivity, listPlay);
                                            mDefinitionAdapter.setSelectIndex(defId);
                                            mFlScrnCtrl.mFlScrnDifinLst.setAdapter(mDefinitionAdapter);
                                            mFlScrnCtrl.mFlScrnDifinLst.setOnItemClickListener(switchDefinition);
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    FSLogcat.d(TAG, "handleMessage()", e);
                                }
                            }
                        }
                    }
                    break;

                // 复位
                case MSG_RESET_UI:
                    resetUi();
                    break;

                case MSG_HIDDEN_FL_SCRN_SUB_CTRL:
                    mFlScrnCtrl.dismissSubCtrlTimeout();
                    break;

                case MSG_PRE_AD_NORMAL:
                    mLoadingLayout.setVisibility(View.GONE);
                    setCutdownVisible(true);
                    break;

                case MSG_PRE_AD_OVER:
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    setCutdownVisible(false);
                    break;

                // 显示等待动画界面
                case MSG_SHOW_LOADING:
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    break;

                // 隐藏等待动画界面
                case MSG_DISMISS_LOADING:
                    mLoadingLayout.setVisibility(View.GONE);
                    break;

                case MSG_UPDT_LOCAL_PLAY:
                    // Full-screen title: episodes show a name built from the media name, episode
                    // number and subject name; other items show the subject name.
                    if (mSubjType == FSMediaType.FS_MEDIA_CHANNEL)
                    {
                        mFlScrnCtrl.mFlScrnTopStatName.setText(FSDataFormat.getMediaDispName(mMediaName, mEpisodeNum,
                                mSubjName));
                    }
                    else
                    {
                        mFlScrnCtrl.mFlScrnTopStatName.setText(mSubjName);
                    }
                    break;

                case MSG_CLS_POP_WIN:
                    try
                    {
                        // The gesture handler is created lazily here and in several other places;
                        // if construction fails the message counts as handled and no popup is
                        // closed.
                        if (mGestureHandler == null)
                        {
                            mGestureHandler = new FSPlayerGestureHandler(mActivity, mPlayUpdater);
                        }
                        mGestureHandler.forceCloseWin();
                    }
                    catch (Exception e)
                    {
                        FSLogcat.e(TAG, "handleMessage() create gesture handler exception:" + e.toString());
                        return true;
                    }
                    break;

                // 显示下载速度条
                case MSG_SHOW_LOAD_RATE:
                    mLoadingRateLayout.setVisibility(View.VISIBLE);
                    break;
                // 隐藏下载速度条
                case MSG_HIDDEN_LOAD_RATE:
                    mLoadingRateLayout.setVisibility(View.GONE);
                    break;
                // 更新下载速度
                case MSG_UPDT_LOAD_RATE:
                    // Self-rescheduling loop: while online it refreshes the loading rate every
                    // UPDATE_GAP ms. MSG_HIDDEN_LOAD_RATE only hides the layout; the loop ends on
                    // an exception (such as no current task), when play is offline at handling
                    // time, or when onDestroy clears the handler.
                    if (mIsOnline)
                    {
                        try
                        {
                            mLoadRate.setText(FSDataFormat.getFormatRate(FSPlayInfoCenter.getInstance()
                                    .getCurrPlayTask().getRate()));
                            mPlayUpdater.sendEmptyMessageDelayed(MSG_UPDT_LOAD_RATE, UPDATE_GAP);
                        }
                        catch (Exception e)
                        {
                            FSLogcat.d(TAG, "handleMessage()");
                        }
                    }
                    break;

                case MSG_HIDDEN_VIEW:
                    // Hides the surface for 1000 ms, after which MSG_SHOW_VIEW shows it again;
                    // resetView posts this code.
                    if (mPlayUpdater != null)
                    {
                        mDisplayView.setVisibility(View.INVISIBLE);
                        mPlayUpdater.sendEmptyMessageDelayed(MSG_SHOW_VIEW, 1000);
                    }
                    break;

                case MSG_SHOW_VIEW:
                    if (mDisplayView != null)
                    {
                        mDisplayView.setVisibility(View.VISIBLE);
                    }
                    break;
            }

            // Returning false lets Handler also call its own handleMessage, which does nothing for
            // a plain Handler.
            return false;
        }
    });

    /**
     * Shared by both progress bars, whose range is 0–100 percent.
     */
    SeekBar.OnSeekBarChangeListener mPrgrsListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            // Seeking happens only when the thumb is released; during a drag only the time labels
            // change.
            StopTrackHandler(seekBar.getProgress());
            mPlayUpdater.sendEmptyMessageDelayed(MSG_HIDDEN_SML_SCRN_CTRL, CTRL_DISPLAY_DURATION);
            mPlayUpdater.sendEmptyMessageDelayed(MSG_HIDDEN_FL_SCRN_CTRL, CTRL_DISPLAY_DURATION);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            mPlayUpdater.removeMessages(MSG_HIDDEN_SML_SCRN_CTRL);
            mPlayUpdater.removeMessages(MSG_HIDDEN_FL_SCRN_CTRL);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            if (mFsPlayer == null || !mIsSubjPrepare)
            {
                return;
            }

            // Example: with a duration of 1,200,000 ms and progress 25, the labels show the time
            // for 300,000 ms. The int product stays in range while the duration is below
            // 21,474,836 ms.
            String str = FSTime.getFormatTimeStr(mFsPlayer.getDuration() * progress / 100);
            if (!TextUtils.isEmpty(str))
            {
                mFlScrnCtrl.mFlScrnPlayedTime.setText(str);
                mSmlScrnPlayedTime.setText(str);
            }
        }
    };

    /**
     * Previous/next buttons in full screen: pauses the current item, flushes its play-time report,
     * then asks the messager for the other item; the view id decides the direction.
     */
    OnClickListener playNextOrPre = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // 移除全屏控制条隐藏消息，做相应的选择操作
            mPlayUpdater.removeMessages(MSG_HIDDEN_FL_SCRN_CTRL);
            mPlayUpdater.removeMessages(MSG_UPDT_PLAY_INFO);

            mIsPaused = false;
            updatePlayAndPauseBtnState(mIsPaused);

            if (mFsPlayer != null)
            {
                mFsPlayer.pause();
            }

            // 合规
            try
            {
                // Play time is flushed only for streams or partial downloads and only while timing
                // is on. isTimed is cleared and playStartTime zeroed so later flushes in onPause,
                // releaseFragment or onComplete do not count this span again.
                if ((mIsOnline || (mIsDownload && 100 != mLocProgress)) && mReptRecder.isTimed)
                {
                    mReptRecder.isTimed = false;
                    // Example: timing started at 10,000 ms and the click arrives at 70,000 ms, so
                    // 60,000 ms is added before the report.
                    mReptRecder.timeDuration += System.currentTimeMillis() - mReptRecder.playStartTime;
                    int curPos = 0;
                    if (mIsSubjPrepare)
                    {
                        curPos = mFsPlayer.getCurrentPosition();
                    }
                    else
                    {
                        curPos = mHisLoc;
                    }
                    if (mSubjType == FSMediaType.FS_MEDIA_CHANNEL)
                    {
                        // Arguments: task hash, start position mHisLoc, current position, total
                        // play time, stall count, total stall time, 1 for a soft player else 0,
                        // then the type with its ids. The other playedTimeRep calls in this class
                        // use the same order.
                        PlayReporter.playedTimeRep(mReptRecder.infoHash, mHisLoc, curPos,
                                mReptRecder.timeDuration, mReptRecder.buffCounts, mReptRecder.buffDuration,
                                mFsPlayer.isSoftPlayer() ? 1 : 0, 1, mMediaId, msubjVideoId);
                    }
                    else
                    {

                        PlayReporter.playedTimeRep(mReptRecder.infoHash, mHisLoc, curPos,
                                mReptRecder.timeDuration, mReptRecder.buffCounts, mReptRecder.buffDuration,
                                mFsPlayer.isSoftPlayer() ? 1 : 0, 2, msubjVideoId, null);
                    }
                    mReptRecder.playStartTime = 0;
                    mReptRecder.timeDuration = 0;
                    mReptRecder.buffCounts = 0;
                    mReptRecder.buffDuration = 0;
                }
            }
            catch (Exception e)
            {
                FSLogcat.d(TAG, "playVideo() play duration report exception:", e);
            }

            // 根据点击到底是“前一集”和“后一集”判断是点的哪个按钮，并且给出相应的消息
            if (R.id.player_flscreen_prevideo_btn == v.getId())
            {
                mMessager.playPrevious();
                mPlayUpdater.sendEmptyMessageDelayed(MSG_HIDDEN_FL_SCRN_CTRL, CTRL_DISPLAY_DURATION);
            }
            else
            {
                mMessager.playNext();
                mPlayUpdater.sendEmptyMessageDelayed(MSG_HIDDEN_FL_SCRN_CTRL, CTRL_DISPLAY_DURATION);
            }
        }
    };

    /**
     * Replays the current path from position 0 after the play-over tip.
     */
    OnClickListener rePlayListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            mTipPlayOverLayout.setVisibility(View.GONE);
            mTipLayout.setVisibility(View.GONE);
            playSubjVideo(mSubjPlaypath, 0);
        }
    };

    /**
     * The bar's range is 0..mMaxVolume (set in updateByInitData), so progress maps straight to the
     * music stream's volume index; flag 0 changes the volume without the system volume panel, and
     * the mute icon is selected at 0.
     */
    VerticalSeekBar.OnSeekBarChangeListener mVolumeListener = new VerticalSeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onStopTrackingTouch(VerticalSeekBar verticalSeekBar)
        {
            mPlayUpdater.sendEmptyMessageDelayed(MSG_HIDDEN_FL_SCRN_CTRL, CTRL_DISPLAY_DURATION);
        }

        @Override
        public void onStartTrackingTouch(VerticalSeekBar verticalSeekBar)
        {
            mPlayUpdater.removeMessages(MSG_HIDDEN_FL_SCRN_CTRL);
        }

        @Override
        public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser)
        {
            mAudioMnger.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            mFlScrnCtrl.mFlScrnVolSwitBtm.setSelected(progress == 0);
        }
    };

    /**
     * Toggles play and pause in both screen modes. The view is disabled while this runs and
     * enabled again on each return. Hide timers are removed first and posted again at the end, so
     * the bar stays 5 s after the click.
     */
    OnClickListener pauseOrPlayListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            v.setEnabled(false);
            mPlayUpdater.removeMessages(MSG_HIDDEN_FL_SCRN_CTRL);
            mPlayUpdater.removeMessages(MSG_HIDDEN_SML_SCRN_CTRL);

            if (mFsPlayer == null)
            {
                // 设置控制条定时隐藏
                mPlayUpdater.sendEmptyMessageDelayed(MSG_HIDDEN_SML_SCRN_CTRL, CTRL_DISPLAY_DURATION);
                mPlayUpdater.sendEmptyMessageDelayed(MSG_HIDDEN_FL_SCRN_CTRL, CTRL_DISPLAY_DURATION);
                v.setEnabled(true);
                return;
            }

            // 视频还没准备好的时候，不响应暂停/播放
            if (!mIsSubjPrepare)
            {
                // 设置控制条定时隐藏
                mPlayUpdater.sendEmptyMessageDelayed(MSG_HIDDEN_SML_SCRN_CTRL, CTRL_DISPLAY_DURATION);
                mPlayUpdater.sendEmptyMessageDelayed(MSG_HIDDEN_FL_SCRN_CTRL, CTRL_DISPLAY_DURATION);
                v.setEnabled(true);
                return;
            }

            // The new paused state is the old playing state: a playing item becomes paused, a
            // paused one becomes playing.
            mIsPaused = mFsPlayer.isPlaying();
            updatePlayAndPauseBtnState(mIsPaused);

            if (mIsSmlScrn)
            {
                if (!mIsPaused)
                {
                    mCenterIconPlayLayout.setVisibility(View.GONE);
                }
                else
                {
                    mCenterIconPlayLayout.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                if (mIsPaused)
                {
                    mFlScrnCtrl.mFlScrnPauAdLayout.setVisibility(View.VISIBLE);
                    mFlScrnCtrl.displayPauseStatus(mIsLockScrn, mPlayUpdater);
                }
                else
                {
                    mFlScrnCtrl.mFlScrnPauAdLayout.setVisibility(View.GONE);
                }
            }
            // pauseOrPlay starts or stops the refresh loop along with the player.
            pauseOrPlay(mIsPaused ? false : true, true);

            // 设置控制条定时隐藏
            mPlayUpdater.sendEmptyMessageDelayed(MSG_HIDDEN_SML_SCRN_CTRL, CTRL_DISPLAY_DURATION);
            mPlayUpdater.sendEmptyMessageDelayed(MSG_HIDDEN_FL_SCRN_CTRL, CTRL_DISPLAY_DURATION);
            v.setEnabled(true);
        }
    };

    /**
     * Small-screen expand buttons: hide the expand overlay, tell the messager to switch to full
     * screen, then lay the video out at the full-screen size measured in onCreateView.
     */
    OnClickListener expandToFlScrnListener = new OnClickListener()
    {
        @SuppressLint("InlinedApi")
        @Override
        public void onClick(View v)
        {
            if (mIsSmlScrn)
            {
                setSmlScrnExpandBtnVisity(false);
                mMessager.dispFlScrnModel();
                setFlScrnUi(mFlScrnWidth, mFlScrnHeight);
            }
        }
    };

    /**
     * Toggles the full-screen lock and restarts the 5 s hide timer.
     */
    OnClickListener lockFlScrnListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            v.setEnabled(false);
            // 切换锁屏状态前，移除消息
            mPlayUpdater.removeMessages(MSG_HIDDEN_FL_SCRN_CTRL);
            mIsLockScrn = !mIsLockScrn;
            mFlScrnCtrl.lockFlScrn(mIsLockScrn);
            mPlayUpdater.sendEmptyMessageDelayed(MSG_HIDDEN_FL_SCRN_CTRL, CTRL_DISPLAY_DURATION);
            v.setEnabled(true);
        }
    };

    /**
     * Use-mobile-data button. The permission flag follows the network at click time: it becomes
     * true only if a network is available and it is not wifi.
     */
    OnClickListener mUseMobDataListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            v.setEnabled(false);

            if ((FSDevice.Network.getType(mActivity) != FSDevice.Network.Type.WIFI)
                    && FSDevice.Network.isAvailable(mActivity))
            {
                mCanMobDataStrm = true;
            }
            else
            {
                mCanMobDataStrm = false;
            }

            // When the tip blocked a request before it was sent, the stored request is sent again
            // according to the item type; otherwise the download task and the existing player are
            // restarted in place and the refresh loop resumes.
            if (mIsTipWhenReq)
            {
                // 请求时被提示拦截，重新发起请求
                if (mSubjType == FSMediaType.FS_MEDIA_CHANNEL)
                {
                    try
                    {
                        msgerForCaller.playMedia(mReqMediaData);
                    }
                    catch (Exception e)
                    {
                        showError();
                        FSLogcat.d(TAG, "onClick() ", e);
                    }
                }
                else
                {
                    try
                    {
                        msgerForCaller.playVideo(mReqVideoData);
                    }
                    catch (Exception e)
                    {
                        showError();
                        FSLogcat.d(TAG, "onClick() ", e);
                    }
                }

                mTipLayout.setVisibility(View.GONE);
                v.setEnabled(true);
            }
            else
            {
                FSPlayInfoCenter.getInstance().reStartCurrTask();
                if (mFsPlayer == null)
                {
                    v.setEnabled(true);
                    return;
                }

                mFsPlayer.start();
                // 隐藏下载速度条，更新时长和播放信息
                mPlayUpdater.sendEmptyMessage(MSG_HIDDEN_LOAD_RATE);
                mPlayUpdater.sendEmptyMessage(MSG_UPDT_DURATION);
                mPlayUpdater.sendEmptyMessageDelayed(MSG_UPDT_PLAY_INFO, UPDATE_GAP);
                mTipLayout.setVisibility(View.GONE);
                v.setEnabled(true);
            }
        }
    };

    /**
     * Retry button inside the error tip; see manualRetryWhenErr.
     */
    OnClickListener mErrRetryListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            v.setEnabled(false);
            manualRetryWhenErr();
            v.setEnabled(true);
        }
    };

    OnClickListener backToSmlScrnListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // A fragment opened in full screen (KEY_SCRN_MODEL false) closes its activity here
            // instead of switching to small screen.
            if (mIsDesActivity)
            {
                mActivity.finish();
            }
            else
            {
                v.setEnabled(false);
                mMessager.dispSmlScrnModel(false);
                setSmlScrnUi(mSmlScrnWidth, mSmlScrnHeight);
                v.setEnabled(true);
            }
        }
    };

    /**
     * Touch handling on the video surface, checked in order: a running ad, an unprepared subject
     * or visible buffering swallow the event; in small screen ACTION_DOWN toggles the control bar;
     * a locked full screen toggles the lock controls; any other full-screen touch goes to the
     * gesture handler. Every path returns true, so the surface consumes all touch events.
     */
    private OnTouchListener flipperListener = new OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // 广告拦截
            if (!mIsAdFinish)
            {
                if (mIsAdShowing)
                {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {

                    }
                    return true;
                }
                else
                {
                    return true;
                }
            }

            if (!mIsSubjPrepare)
            {
                FSLogcat.d(TAG, "onTouch() subject is not prepared, don't response");
                return true;
            }

            // 如果当前在缓冲状态，那么不做任何处理
            if (mBuffLayout.isShown())
            {
                return true;
            }

            // 小屏控制
            if (mIsSmlScrn)
            {
                // 按下事件
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // 根据底部控制条的状态，是隐藏状态还是显示状态进行处理
                    if (mSmlScrnCtrlLayout.getVisibility() == View.VISIBLE)
                    {
                        mSmlScrnCtrlLayout.setVisibility(View.GONE);
                        setSmlScrnExpandBtnVisity(true);
                        mPlayUpdater.removeMessages(MSG_HIDDEN_SML_SCRN_CTRL);
                        FSLogcat.d(TAG, "onTouch() set mSmlScrnCtrlLayout to be gone");
                    }
                    else
                    {
                        // 移除小屏控制条的定时隐藏消息
                        mPlayUpdater.removeMessages(MSG_HIDDEN_SML_SCRN_CTRL);
                        mSmlScrnCtrlLayout.setVisibility(View.VISIBLE);
                        setSmlScrnExpandBtnVisity(false);
                        FSLogcat.d(TAG, "onTouch() set mSmlScrnCtrlLayout to be visible");

                        // 中心播放按钮是否需要显示
                        setCnterPlyVisity(mIsPaused);

                        // 隐藏全屏控制条
                        if (mFlScrnCtrl.mFlScrnCtrlLayout.isShown())
                        {
                            mFlScrnCtrl.mFlScrnCtrlLayout.setVisibility(View.GONE);
                        }

                        // 设置小屏的播放控制条定时隐藏
                        mPlayUpdater
                                .sendEmptyMessageDelayed(MSG_HIDDEN_SML_SCRN_CTRL, CTRL_DISPLAY_DURATION);
                    }
                }
            }
            // 如果是锁屏状态，则点击屏幕只切换锁屏按钮的显示
            else if (mIsLockScrn)
            {
                FSLogcat.d(TAG, "onTouch() show locked screen");
                // 锁屏按钮的状态，是否显示或者隐藏
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if (mFlScrnCtrl.mFlScrnLockScrnBtn.getVisibility() == View.VISIBLE)
                    {
                        mPlayUpdater.sendEmptyMessage(MSG_HIDDEN_FL_SCRN_CTRL);
                    }
                    else
                    {
                        mFlScrnCtrl.lockFlScrn(true);
                        // 设置全屏控制条可见
                        mPlayUpdater.sendEmptyMessage(MSG_SHOW_FL_SCRN_CTRL);
                    }
                }
            }
            // 其它情况下，全屏逻辑
            else
            {
                if (mGestureHandler == null)
                {
                    try
                    {
                        mGestureHandler = new FSPlayerGestureHandler(mActivity, mPlayUpdater);
                    }
                    catch (Exception e)
                    {
                        FSLogcat.e(TAG, "onTouch() create gesture handler exception:" + e.toString());
                        return true;
                    }
                }

                mGestureHandler.handleEvent(event, FSPlayerFragment.this,
                        mFlScrnCtrl.mFlScrnCtrlLayout, mFlScrnCtrl.mFlScrnBtmLayout.isShown());
            }

            return true;
        }
    };

    /**
     * Toggles the definition list and restarts the full-screen hide timer.
     */
    OnClickListener showDefinListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            v.setEnabled(false);
            mPlayUpdater.removeMessages(MSG_HIDDEN_FL_SCRN_CTRL);
            if (mFlScrnCtrl.mFlScrnDifinLst.getVisibility() == View.VISIBLE)
            {
                mFlScrnCtrl.mFlScrnDifinLst.setVisibility(View.GONE);
            }
            else
            {
                mFlScrnCtrl.mFlScrnDifinLst.setVisibility(View.VISIBLE);
            }
            mPlayUpdater.sendEmptyMessageDelayed(MSG_HIDDEN_FL_SCRN_CTRL, CTRL_DISPLAY_DURATION);
            v.setEnabled(true);
        }
    };

    /**
     * Definition choice. The adapter was built from getCurrPlayAllInfo, so the row position
     * indexes that same list. Nothing happens when the chosen code equals the current one,
     * ignoring case; otherwise the current position is kept in mHisLoc so the new stream starts
     * where the old one stopped.
     */
    OnItemClickListener switchDefinition = new OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            mFlScrnCtrl.mFlScrnDifinLst.setVisibility(View.GONE);
            mDefinitionAdapter.setSelectIndex(position);

            String curCode = FSPlayInfoCenter.getInstance().getCurrPlayInfo().getCode();
            FSBaseEntity.Play selPlay = FSPlayInfoCenter.getInstance().getCurrPlayAllInfo().get(position);
            String preCode = selPlay.getCode();
            if (!curCode.equalsIgnoreCase(preCode))
            {
                mLoadingLayout.setVisibility(View.VISIBLE);
                mFlScrnCtrl.mFlScrnDifinSelectBtn.setText("" + selPlay.getName());
                mHisLoc = mFsPlayer.getCurrentPosition();
                switchDefinition(preCode);
            }
        }
    };

    /**
     * Caches the audio service and the maximum music volume; updateByInitData and the volume bar
     * rely on both.
     */
    private void initNonRes()
    {
        mAudioMnger = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);

        mMaxVolume = mAudioMnger.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * The progress bars use a 0–100 percent scale throughout this class; the volume bar uses the
     * stream's volume index range.
     */
    private void updateByInitData()
    {
        mFlScrnCtrl.mFlScrnVolumeBar.setMax(mMaxVolume);
        updateVolumeUi();

        mSmlScrnProgrsbar.setMax(100);
        mFlScrnCtrl.mFlScrnProgrsbar.setMax(100);
        mSmlScrnProgrsbar.setProgress(0);
        mFlScrnCtrl.mFlScrnProgrsbar.setProgress(0);
    }

    /**
     * Looks up the root containers; must run before initListener and before any handler code
     * touches these views.
     */
    private void initRootView(View view)
    {
        mRootLayout = (FrameLayout) view.findViewById(R.id.player_root_layout);// 根布局
        mDisplayLayout = (RelativeLayout) view.findViewById(R.id.player_display_layout);
        mDisplayView = (SurfaceView) view.findViewById(R.id.player_display_view);// 显示视频区
        mSmlScrnCtrlLayout = (LinearLayout) view
                .findViewById(R.id.player_smallscreen_controller_layout);// 小屏控制条
        mCenterIconPlayLayout = (LinearLayout) view.findViewById(R.id.player_center_icon_play_layout);// 中心点播放按钮
        mBuffLayout = (LinearLayout) view.findViewById(R.id.player_buffering_layout);// 缓冲界面
        mLoadingLayout = (LinearLayout) view.findViewById(R.id.player_loading_layout);// 初始化准备界面
        mTipLayout = (LinearLayout) view.findViewById(R.id.player_over_or_error_layout);// 结束和错误提示界面

        mSmlScrnPermLayout = (RelativeLayout) view.findViewById(R.id.player_permanent_toflscreen_layout);// 常驻大屏幕按钮界面

        mAdCutdownLayout = (RelativeLayout) view.findViewById(R.id.player_image_premovie_layout);// 广告界面
    }

    /**
     * Binds the remaining views; mFlScrnCtrl.init must run here before its fields are used here or
     * in initListener.
     */
    private void initView(View view)
    {
        initRootView(view);

        mSmlPermExpandImgV = (ImageView) view.findViewById(R.id.player_permanent_fullscreen_btn);// 常驻大屏幕按钮
        mSmlScrnPauOrPlayBtn = (ImageView) view.findViewById(R.id.player_smallscreen_playorpasue);// 小屏幕播放暂停按钮
        mSmlScrnPlayedTime = (TextView) view.findViewById(R.id.player_smallscreen_played_time);// 已经播放时间
        mSmlScrnProgrsbar = (SeekBar) view.findViewById(R.id.player_smallscreen_seekbar);// 小屏进度条
        mSmlScrnPlayDuring = (TextView) view.findViewById(R.id.player_sml_scrn_duration);// 总共时间
        mSmlScrnToFlScrnBtn = (ImageView) view.findViewById(R.id.player_smallscreen_to_fullscreen);// 大屏幕按钮
        mSmlCterPlayImgV = (ImageView) view.findViewById(R.id.player_center_play);// 中心点播放按钮

        // 全屏
        mFlScrnCtrl.init(view);

        // 在线缓冲界面
        mBuffDnldRateTView = (TextView) view.findViewById(R.id.player_buffering_download_rate_text);// 下载速度

        // 等待界面
        mLoadingRateLayout = (LinearLayout) view.findViewById(R.id.player_loading_rate_layout);
        mLoadRate = (TextView) view.findViewById(R.id.player_loading_rate_text);

        // 提示界面布局
        mErrTipLayout = (LinearLayout) view.findViewById(R.id.player_err_tip_layout);
        mErrRetryLayout = (LinearLayout) view.findViewById(R.id.player_err_replay_layout);
        mTipPlayOverLayout = (LinearLayout) view.findViewById(R.id.player_replay_layout);
        mTipPlayOverRePlay = (LinearLayout) view.findViewById(R.id.player_replay_btn_layout);

        mMobDataTipLayout = (LinearLayout) view.findViewById(R.id.player_mobile_data_tip_layout);
        mUseMobDataBtn = (ImageButton) view.findViewById(R.id.player_use_mobile_data_btn);
    }

    /**
     * Both pause buttons share one listener, as do both progress bars, so the two screen modes
     * behave the same.
     */
    private void initListener()
    {
        // 显示界面事件
        mDisplayView.setOnTouchListener(flipperListener);

        // 大屏幕按钮
        mSmlScrnToFlScrnBtn.setOnClickListener(expandToFlScrnListener);
        mSmlPermExpandImgV.setOnClickListener(expandToFlScrnListener);

        // 中心播放按钮
        mSmlCterPlayImgV.setOnClickListener(startPlayListener);

        // 播放暂停按钮
        mSmlScrnPauOrPlayBtn.setOnClickListener(pauseOrPlayListener);
        mFlScrnCtrl.mFlScrnPauOrPlayBtn.setOnClickListener(pauseOrPlayListener);

        // 进度条监听事件
        mSmlScrnProgrsbar.setOnSeekBarChangeListener(mPrgrsListener);
        mFlScrnCtrl.mFlScrnProgrsbar.setOnSeekBarChangeListener(mPrgrsListener);

        // 音量调节滑动条
        mFlScrnCtrl.mFlScrnVolumeBar.setOnSeekBarChangeListener(mVolumeListener);

        // 播放结束点击重新播放
        mTipPlayOverRePlay.setOnClickListener(rePlayListener);

        mFlScrnCtrl.mFlScrnPreBtn.setOnClickListener(playNextOrPre);
        mFlScrnCtrl.mFlScrnNextBtn.setOnClickListener(playNextOrPre);
        // 显示和隐藏清晰度列表
        mFlScrnCtrl.mFlScrnDifinSelectBtn.setOnClickListener(showDefinListener);

        // 返回小屏
        mFlScrnCtrl.mFlScrnBackLayout.setOnClickListener(backToSmlScrnListener);

        // 锁屏处理
        mFlScrnCtrl.mFlScrnLockScrnBtn.setOnClickListener(lockFlScrnListener);

        // 使用2G3G流量播放视频
        mUseMobDataBtn.setOnClickListener(mUseMobDataListener);

        // 重新重试
        mErrRetryLayout.setOnClickListener(mErrRetryListener);
    }

    private ReceiveSubjVideoPath mRecSubjVideoBrdcst;

    /**
     * Receives screen-off and unlock from the system and the resolved URL by local broadcast;
     * registered in onAttach and unregistered from both managers in onDestroy.
     */
    class ReceiveSubjVideoPath extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null)
            {
                return;
            }

            String action = intent.getAction();
            if (action == null)
            {
                return;
            }

            // Screen off pauses a playing player and remembers that, so resumeEvent restarts only
            // what the lock paused; the download task is paused either way.
            if (action.equals(Intent.ACTION_SCREEN_OFF))
            {
                if (mFsPlayer != null && mFsPlayer.isPlaying())
                {
                    // 锁屏时暂停播放
                    mIsPausedByLockScrn = true;
                    mFsPlayer.pause();
                }
                FSPlayInfoCenter.getInstance().pauseCurrTask();
            }
            else if (action.equals(Intent.ACTION_SCREEN_ON))
            {

            }
            else if (action.equals(Intent.ACTION_USER_PRESENT))
            {
                FSLogcat.d(TAG, "onReceive() ACTION_USER_PRESENT");
                // Unlock resumes through the same path as onResume.
                resumeEvent();
            }
            else if (action.equals(PLAY_P2P_CAST))
            {
                FSLogcat.d(TAG, "onReceive() play network return play path");
                // An empty URL shows the error tip. Otherwise the definition list is rebuilt and,
                // with no ad running, the subject starts at mHisLoc; while an ad runs,
                // prerollAdTimeout or preAdToSubject plays the stored URL later.
                mSubjPlaypath = intent.getStringExtra(PLAY_P2P_URL);
                if (TextUtils.isEmpty(mSubjPlaypath))
                {
                    FSLogcat.d(TAG, "onReceive() play path is empty string");
                    showError();
                }
                else
                {
                    mPlayUpdater.sendEmptyMessage(MSG_INIT_DIFIN);
                    if (mIsAdFinish)
                    {
                        if (mIsOnline && mPlayUpdater != null)
                        {
                            mPlayUpdater.sendEmptyMessage(MSG_SHOW_LOAD_RATE);
                            mPlayUpdater.sendEmptyMessage(MSG_UPDT_LOAD_RATE);
                        }
                        playSubject();
                    }
                }
            }
        }
    };

    /**
     * Registers the receiver before the view exists; small screen is the default until
     * onCreateView reads the arguments.
     */
    @Override
    public void onAttach(Activity activity)
    {
        mActivity = activity;
        mIsSmlScrn = true;

        mRecSubjVideoBrdcst = new ReceiveSubjVideoPath();
        IntentFilter recFilter = new IntentFilter();
        recFilter.addAction(Intent.ACTION_SCREEN_OFF);
        recFilter.addAction(Intent.ACTION_USER_PRESENT);
        activity.registerReceiver(mRecSubjVideoBrdcst, recFilter);
        LocalBroadcastManager.getInstance(activity).registerReceiver(mRecSubjVideoBrdcst,
                new IntentFilter(PLAY_P2P_CAST));

        super.onAttach(activity);
    }

    /**
     * Order matters: views first, then the audio service, then initial values that need both, then
     * listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        FSLogcat.d(TAG, "onCreateView()");
        View rootView = inflater.inflate(R.layout.fragment_player, null);

        // 构造出UI控件
        initView(rootView);

        // 初始化数据
        initNonRes();

        // 更新UI
        updateByInitData();

        // 注册监听事件
        initListener();

        Bundle data = getArguments();
        if (data != null)
        {
            // Screen mode from the arguments, true when the key is absent.
            mIsSmlScrn = data.getBoolean(KEY_SCRN_MODEL, true);
        }

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mVideoWidth = dm.widthPixels;
        mFlScrnWidth = dm.widthPixels;
        mFlScrnHeight = dm.heightPixels;

        if (mIsSmlScrn)
        {

            // Small screen assumes a 16:9 picture across the width: a 1280 px wide display gives
            // 1280 * 9 / 16 = 720 px.
            mVideoHeight = mVideoWidth * 9 / 16;
            setSmlScrnUi(mVideoWidth, mVideoHeight);
            mIsDesActivity = false;
        }
        else
        {
            // Full screen uses the whole display and marks the activity to close on back.
            mVideoHeight = dm.heightPixels;
            mIsDesActivity = true;
            setFlScrnUi(mVideoWidth, mVideoHeight);
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Nothing resumes while the keyguard is up; the ACTION_USER_PRESENT broadcast calls
     * resumeEvent later. Otherwise play timing restarts here.
     */
    @Override
    public void onResume()
    {
        FSLogcat.d(TAG, "onResume() " + FSDevice.Dev.isLockScreen(mActivity));

        super.onResume();
        boolean isLockedScreen = FSDevice.Dev.isLockScreen(mActivity);
        if (!isLockedScreen)
        {
            mReptRecder.playStartTime = System.currentTimeMillis();
            resumeEvent();
        }
    }

    /**
     * Shared by onResume and the unlock broadcast: takes the wake lock, listens for network
     * changes, restarts the download task on wifi or permitted mobile data, and restarts the
     * player if the screen lock paused it.
     */
    private void resumeEvent()
    {
        boolean isLockedScreen = FSDevice.Dev.isLockScreen(mActivity);
        if (!isLockedScreen)
        {
            // 防止应用进入休眠状态
            try
            {
                // A screen-bright lock keeps the display on during playback; onPause releases
                // it.
                if (wakeLock == null)
                {
                    wakeLock = ((PowerManager) mActivity.getSystemService(Context.POWER_SERVICE))
                            .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Wakelock");
                }
                // The held check stops a second call, such as onResume followed by unlock, from
                // acquiring the lock twice.
                if (wakeLock != null && !wakeLock.isHeld())
                {
                    wakeLock.acquire();
                }
            }
            catch (Exception e)
            {
                FSLogcat.d(TAG, "onResume() creae wakelock ", e);
            }

            // 注册网络切换监听器
            try
            {
                FSNetMonitor.getInstance().addObserver(mNetObserver);
            }
            catch (Exception e1)
            {
                FSLogcat.d(TAG, "onResume() register network listener", e1);
            }

            // 恢复网络任务
            if (FSDevice.Network.getType(mActivity) == FSDevice.Network.Type.WIFI
                    || mCanMobDataStrm)
            {
                FSPlayInfoCenter.getInstance().reStartCurrTask();
            }

            // The flag is set only while mFsPlayer is non-null and playing, so start resumes that
            // same player.
            if (mIsPausedByLockScrn)
            {
                mIsPausedByLockScrn = false;
                mFsPlayer.start();
                mReptRecder.playStartTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Undoes resumeEvent and saves state: pauses the task, stores the episode position in local
     * history, stops the refresh loop, releases the wake lock, removes the network observer and
     * closes the open play-time span.
     */
    @Override
    public void onPause()
    {
        FSLogcat.d(TAG, "onPause() ");

        // 暂停当前播放任务
        FSPlayInfoCenter.getInstance().pauseCurrTask();
        // Only prepared episodes save a history position; playOther and playMediaAction read it
        // back as the next start position.
        if (mSubjType == FSMediaType.FS_MEDIA_CHANNEL && mIsSubjPrepare)
        {
            FSLogcat.d(TAG,
                    "curr="
                            + mFsPlayer.getCurrentPosition()
                            + ",duration="
                            + mFsPlayer.getDuration());
            FSLocal.getInstance().updateMediaHistory(mMediaId, mEpisodeNum, mFsPlayer.getCurrentPosition(),
                    mFsPlayer.getDuration());
        }

        if (mGestureHandler != null)
        {
            mGestureHandler.dismissPopWin();
        }

        mPlayUpdater.removeMessages(MSG_UPDT_PLAY_INFO);

        try
        {
            if (wakeLock != null && wakeLock.isHeld())
            {
                wakeLock.release();
            }
        }
        catch (Exception e)
        {
            FSLogcat.d(TAG, "onPause() release wakelock ", e);
        }

        // 释放网络监听器
        try
        {
            FSNetMonitor.getInstance().delObserver(mNetObserver);
        }
        catch (Exception e)
        {
            FSLogcat.d(TAG, "onPause() unregister network listener", e);
        }

        // Adds the open span to the total and zeroes the start, so a later flush does not add it
        // again.
        if (mReptRecder.playStartTime > 0)
        {
            mReptRecder.timeDuration += System.currentTimeMillis() - mReptRecder.playStartTime;
            mReptRecder.playStartTime = 0;
        }

        super.onPause();
    }

    /**
     * Teardown order: receivers, pending messages, the ad exposure report, then mPlayUpdater =
     * null, which callbacks check to know the fragment is gone; releaseFragment then destroys the
     * player and sends the final reports.
     */
    @Override
    public void onDestroy()
    {
        FSLogcat.i(TAG, "onDestroy() this method is calling");

        mActivity.unregisterReceiver(mRecSubjVideoBrdcst);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mRecSubjVideoBrdcst);

        try
        {
            if (mPlayUpdater != null)
            {
                mPlayUpdater.removeCallbacksAndMessages(null);
            }
        }
        catch (Exception e1)
        {
            FSLogcat.d(TAG, "onDestroy() ", e1);
        }

        // 上报广告
        if (!mIsAdFinish)
        {
            try
            {
                // The ad exposure end is reported only while an ad is running and mAdTotalTime >
                // 0, with the ad's time minus mSpecAdTime.
                if (mCurrPreAd != null && mAdTotalTime > 0)
                {
                    FSAdReport.getInstance().reportExposesEnd(mCurrPreAd.getMonitor().getView(),
                            mCurrPreAd.getTime() - mSpecAdTime);
                }
            }
            catch (Exception e)
            {
                FSLogcat.d(TAG, "onDestroy() ", e);
            }
        }

        mPlayUpdater = null;

        try
        {
            if (wakeLock != null)
            {
                // Release sits in try because PowerManager.WakeLock throws when released while not
                // held, as after onPause has already released it.
                wakeLock.release();
            }
        }
        catch (Exception e)
        {
            FSLogcat.i(TAG, "onDestroy() release wakelock ", e);
        }

        releaseFragment();

        if (mGestureHandler != null)
        {
            mGestureHandler.destroy();
            mGestureHandler = null;
        }

        // Nulled last; onSucc checks mActivity before broadcasting.
        mMessager = null;
        mActivity = null;
        super.onDestroy();
    }

    // 播放出错回调
    @Override
    public void onError(int what, int extra)
    {
        // Player error. During an ad the player moves on to the subject and the ad exposure end is
        // reported. For the subject the error tip is shown and, if a stream or partial download
        // never finished its first buffer, a failed first-buffer report (result -1) is sent once.
        FSLogcat.e(TAG, "onError() --> what=" + what + ", extra=" + extra);

        if (!mIsAdFinish)
        {
            FSLogcat.e(TAG, "onError() preroll ad play error");
            preAdToSubject();

            // 上报广告
            try
            {
                if (mCurrPreAd != null && mAdTotalTime > 0)
                {
                    FSAdReport.getInstance().reportExposesEnd(mCurrPreAd.getMonitor().getView(),
                            mCurrPreAd.getTime() - mSpecAdTime);
                }
            }
            catch (Exception e)
            {
                FSLogcat.d(TAG, "onDestroy() ", e);
            }
        }
        else
        {
            FSLogcat.e(TAG, "onError() subject play error");
            // 正片出错，显示错误
            if (mPlayUpdater != null)
            {
                showError();
                // 合规
                try
                {
                    // The hash is taken from the current task when onPrepare has not stored it
                    // yet.
                    if (mReptRecder.infoHash == null)
                    {
                        mReptRecder.infoHash = FSPlayInfoCenter.getInstance().getCurrPlayTask()
                                .getHashid();
                    }

                    // 首次缓冲失败
                    if (!mIsSubjPrepare
                            && (mIsOnline || (mIsDownload && mLocProgress != 100))
                            && mReptRecder.isReqPlay && !mReptRecder.isReportFbuffer)
                    {
                        // Marks the first buffer as reported, so releaseFragment and onFailed do
                        // not report it again.
                        mReptRecder.isReportFbuffer = true;
                        // 上报点播
                        if (mSubjType == FSMediaType.FS_MEDIA_CHANNEL)
                        {
                            // Arguments: task hash, result (-1 failed, 0 success in onPrepare),
                            // start position, ms since the ad finished, soft-player flag, media
                            // and episode ids for type 1 or the video id for type 2, ms since the
                            // URL request, then the type.
                            PlayReporter.firstBufferRep(mReptRecder.infoHash, -1, mHisLoc,
                                    System.currentTimeMillis() - mReptRecder.preAdFinishTm,
                                    mFsPlayer.isSoftPlayer() ? 1 : 0, mMediaId, msubjVideoId, null,
                                    System.currentTimeMillis() - mReptRecder.reqPlayTm, 1);
                        }
                        else
                        {
                            PlayReporter.firstBufferRep(mReptRecder.infoHash, -1, mHisLoc,
                                    System.currentTimeMillis() - mReptRecder.preAdFinishTm,
                                    mFsPlayer.isSoftPlayer() ? 1 : 0, null, null, msubjVideoId,
                                    System.currentTimeMillis() - mReptRecder.reqPlayTm, 2);
                        }
                    }
                }
                catch (Exception e1)
                {

                }
            }
        }
    }

    /**
     * 
     * 描述：<br>
     * 本地播放和从任务中心播放<br>
     * 
     * @param publicUrl
     * @param firstHisPos
     * @throws Exception
     * 
     */
    private final void playOtherAction(String publicUrl, int firstHisPos) throws Exception
    {
        // Plays a known path directly, without a URL request. Throws if setMessager was never
        // called; otherwise clears the prepared flag and queues the loading view and a UI reset
        // before the player gets the path.
        if (mMessager == null)
        {
            FSLogcat.e(TAG, "playMedia() please initial messager with setMessager() method");
            throw new Exception("has not initialized messager with setMessager() method");
        }

        mIsSubjPrepare = false;
        mPlayUpdater.sendEmptyMessage(MSG_SHOW_LOADING);
        mPlayUpdater.sendEmptyMessage(MSG_RESET_UI);

        // 将视频地址发送到播放器
        playSubjVideo(publicUrl, firstHisPos);
    }

    /**
     * 
     * 描述：<br>
     * 频道播放<br>
     * 
     * @param subVideoId
     * @param subVideoName
     * @throws Exception
     * 
     */
    private void playVideoAction(String subVideoId, String subVideoName, String mChannelCode)
            throws Exception
    {
        // Network request for a video. It stops the refresh loop and drops the previous task
        // before validating, so even a rejected call ends the old item's download. It then loads
        // or pauses the player, resets item flags, stamps the request time for the first-buffer
        // report and arms the online preroll timeout.
        FSLogcat.d(TAG, "playVideo() method is calling");

        mPlayUpdater.removeMessages(MSG_UPDT_PLAY_INFO);

        // 清除任务中心中任务
        FSPlayInfoCenter.getInstance().deleteCurrPlayTask();

        if (TextUtils.isEmpty(subVideoId) || TextUtils.isEmpty(subVideoName))
        {
            throw new Exception("any param must not be null");
        }

        if (mMessager == null)
        {
            FSLogcat.e(TAG, "playVideo() please initial messager with setMessager() method");
            throw new Exception("has not initialized messager with setMessager() method");
        }

        // 显示loading界面

        mPlayUpdater.sendEmptyMessage(MSG_SHOW_LOADING);
        long mTime = System.currentTimeMillis();

        // 加载播放器
        loadPlayer();
        FSLogcat.d(TAG, "" + (System.currentTimeMillis() - mTime));
        // 重置界面
        mPlayUpdater.sendEmptyMessage(MSG_RESET_UI);

        // 恢复默认标志位
        mSubjPlaypath = null;
        mIsSubjPrepare = false;
        mIsAdFinish = true;
        // The ad counts as finished from now; the first-buffer report measures its delay from this
        // time.
        mReptRecder.preAdFinishTm = System.currentTimeMillis();
        mIsAdShowing = false;

        msubjVideoId = subVideoId;
        mIsOnline = true;

        PlayNetReqData entity = new PlayNetReqData();
        entity.subjVideoId = msubjVideoId;
        entity.type = mSubjType;
        entity.isOnline = mIsOnline;
        entity.mediaName = subVideoName;

        // 报点相关(合规)
        mReptRecder.reqPlayTm = System.currentTimeMillis();
        mReptRecder.isReqPlay = true;
        mReptRecder.isReportFbuffer = false;

        // 请求播放地址
        try
        {
            // The result arrives in mSubjVideoCbk: success broadcasts the URL, failure shows the
            // error tip.
            FSPlayInfoCenter.getInstance().reqSubjectVideo(entity, mSubjVideoCbk);
        }
        catch (Exception e)
        {
            FSLogcat.e(TAG, "playVideo() exception:" + e.toString());
            throw e;
        }

        // The delay comes from FSConfig; if no ad is running when it fires, prerollAdTimeout only
        // logs.
        mPlayUpdater.sendEmptyMessageDelayed(MSG_PREROLL_TIMEOUT,
                FSConfig.getInstance().getInt(FSConfig.ConfigID.PLAYER_ONLINE_PREROLL_TIMEOUT));
    }

    /**
     * 
     * 描述：<br>
     * 点播视频<br>
     * 
     * @param subMedIId
     * @param subEpisodeId
     * @param subMedName
     * @throws Exception
     * 
     */
    private void playMediaAction(String subMedIId, String subEpisodeId, String subMedName,
            boolean isOnline) throws Exception
    {
        // Episode request. Like playVideoAction, but it first looks for a finished download of the
        // same media and episode and plays that file; otherwise it either holds the request behind
        // the mobile-data tip or requests the stream.
        FSLogcat.d(TAG, "playMediaAction() method is calling");

        mPlayUpdater.removeMessages(MSG_UPDT_PLAY_INFO);

        // 清除任务中心中任务
        FSPlayInfoCenter.getInstance().deleteCurrPlayTask();

        if (TextUtils.isEmpty(subMedIId) || TextUtils.isEmpty(subEpisodeId)
                || TextUtils.isEmpty(subMedName))
        {
            throw new Exception("any param must not be null");
        }

        if (mMessager == null)
        {
            FSLogcat.e(TAG, "playMediaAction() please initial messager with setMessager() method");
            throw new Exception("has not initialized messager with setMessager() method");
        }

        // 显示loading界面

        mPlayUpdater.sendEmptyMessage(MSG_SHOW_LOADING);
        long mTime = System.currentTimeMillis();

        // 加载播放器
        loadPlayer();
        FSLogcat.d(TAG, "playMediaAction() " + (System.currentTimeMillis() - mTime));
        // 重置界面
        mPlayUpdater.sendEmptyMessage(MSG_RESET_UI);

        // 恢复默认标志位
        mSubjPlaypath = null;
        mIsSubjPrepare = false;
        mIsAdFinish = true;
        mReptRecder.preAdFinishTm = System.currentTimeMillis();
        mIsAdShowing = false;

        mMediaId = subMedIId;
        msubjVideoId = subEpisodeId;
        mMediaName = subMedName;
        mIsOnline = true;
        // Records the episode in local history before playback starts.
        initMediaHistoryLoc();

        PlayNetReqData entity = new PlayNetReqData();
        entity.mediaId = mMediaId;
        entity.subjVideoId = msubjVideoId;
        entity.type = mSubjType;
        entity.isOnline = mIsOnline;
        entity.mediaName = subMedName;

        // do/while(false) gives one pass: any failure falls through to the online path, and a
        // usable local file returns from inside.
        do
        {
            try
            {
                FSDbDownloadEntity downldTaskEntity = FSDld.getInstance().queryDownloadJob(mMediaId,
                        mEpisodeNum);
                if (downldTaskEntity != null)
                {
                    // 下载状态为2且文件存在时走本地播放
                    if (2 == downldTaskEntity.getDownloadState())
                    {
                        // 查看下是否文件存在
                        File file = new File(downldTaskEntity.getPath());
                        // Download state 2 together with an existing file selects local play.
                        if (file.exists())
                        {
                            mIsOnline = false;
                            mLocProgress = 100;
                            mIsDownload = true;
                            mSubjPlaypath = downldTaskEntity.getPath();
                            mLocDefinition = downldTaskEntity.getDefinitionName();

                            FSDbHistoryEntity historyEntity = null;
                            try
                            {
                                if (mMediaId != null)
                                {
                                    historyEntity = FSLocal.getInstance().getMediaHistory(mMediaId,
                                            mEpisodeNum);
                                }
                            }
                            catch (Exception e)
                            {
                                FSLogcat.d(TAG, "playOther() query history error:", e);
                            }

                            if (historyEntity != null)
                            {
                                mHisLoc = historyEntity.getPlayPos();
                                // A saved position within 10 s of the end restarts from 0.
                                // Example: media time 2,700,000 and saved 2,695,000 differ by
                                // 5,000 < 10,000, so play starts at 0.
                                if (historyEntity.getMediaTime() - mHisLoc < 10000)
                                {
                                    mHisLoc = 0;
                                }
                            }
                            else
                            {
                                mHisLoc = 0;
                            }

                            // 本地播放，将视频地址发送到播放器
                            playOtherAction(mSubjPlaypath, mHisLoc);

                            // 本地播放的前贴超时
                            mPlayUpdater.sendEmptyMessageDelayed(
                                    MSG_PREROLL_TIMEOUT,
                                    FSConfig.getInstance().getInt(
                                            FSConfig.ConfigID.PLAYER_LOCAL_PREROLL_TIMEOUT));
                            // Local play arms the local preroll timeout, which has its own config
                            // entry.
                            return;
                        }
                    }
                }

                FSLogcat.d(TAG, "playMediaAction() download query file do not exist or downloaded");
            }
            catch (Exception e)
            {
                FSLogcat.d(TAG, "playMediaAction() ", e);
            }
        } while (false);

        // From here on the item is an online stream.
        mIsOnline = true;
        mIsDownload = false;

        // 如果没走本地，也就是本地上没有对应的video，那么看是否需要弹出移动流量提示
        if (mIsOnline && !mCanMobDataStrm && FSDevice.Network.isAvailable(mActivity)
                && FSDevice.Network.getType(mActivity) != FSDevice.Network.Type.WIFI)
        {
            // The request is held; the use-mobile-data button sends it again from mReqMediaData.
            mIsTipWhenReq = true;
            mPlayUpdater.sendEmptyMessage(MSG_SHOW_MOB_DATA);
        }
        else
        {
            FSLogcat.d(TAG, "playMedia() request media v5 interface will send");
            // 报点相关(合规)
            mReptRecder.reqPlayTm = System.currentTimeMillis();
            mReptRecder.isReqPlay = true;
            mReptRecder.isReportFbuffer = false;

            FSPlayInfoCenter.getInstance().reqSubjectVideo(entity, mSubjVideoCbk);

            mPlayUpdater.sendEmptyMessageDelayed(MSG_PREROLL_TIMEOUT,
                    FSConfig.getInstance().getInt(FSConfig.ConfigID.PLAYER_ONLINE_PREROLL_TIMEOUT));
        }
    }

    /**
     * Writes the current media and episode into local history; playMediaAction and the
     * full-download branch of playOther call it before playback.
     */
    private void initMediaHistoryLoc()
    {
        FSLocalType.VHistory vp = new FSLocalType.VHistory();
        vp.setEpisodeID(msubjVideoId);
        vp.setEpisodeName(mSubjName);
        vp.setEpisodeNum(mEpisodeNum);
        vp.setMediaID(mMediaId);
        vp.setMediaName(mMediaName);
        vp.setMediaType(FSDbType.MediaType.MEDIA.getName());
        FSLocal.getInstance().addMediaHistory(vp);
    }

    /**
     * Preroll timeout. With no ad running it only logs. Otherwise it ends the ad and, if the URL
     * is already known, starts the subject with the loading rate shown; if not, the receiver
     * starts it when the URL arrives, since mIsAdFinish is now true.
     */
    private void prerollAdTimeout()
    {
        if (mIsAdFinish)
        {
            FSLogcat.d(TAG, "prerollAdTimeout() ad timeout, subject video has played");
        }
        else
        {
            mIsAdFinish = true;

            mReptRecder.preAdFinishTm = System.currentTimeMillis();

            if (mSubjPlaypath == null)
            {
                FSLogcat.d(TAG, "prerollAdTimeout() ad timeout, but path of subject video is null");
            }
            else
            {
                FSLogcat.d(TAG,
                        "prerollAdTimeout() preroll ad timeout, path of subject video is known ,ready to play");
                if (mIsOnline && mPlayUpdater != null)
                {
                    mPlayUpdater.sendEmptyMessage(MSG_SHOW_LOAD_RATE);
                    mPlayUpdater.sendEmptyMessage(MSG_UPDT_LOAD_RATE);
                }

                playSubject();
            }
        }
    }

    /**
     * The lock counts only in full screen.
     */
    public boolean isLockScreen()
    {
        return mIsLockScrn && !mIsSmlScrn;
    }

    /**
     * Steps the music volume by a tenth of its maximum, using integer division, and clamps it to
     * 0..max. Example: max 15 gives a step of 1, so 7 becomes 8 on add; max 5 gives a step of 0
     * and no change.
     */
    public void adjustVol(boolean isAdd)
    {
        final int min = 0;
        int curVolume = mAudioMnger.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = mAudioMnger.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        if (maxVolume > 0)
        {
            curVolume = isAdd ? (curVolume + maxVolume / 10) : (curVolume - maxVolume / 10);
            if (curVolume > maxVolume)
                curVolume = maxVolume;
            if (curVolume < min)
                curVolume = min;

            // A key press shows the system volume panel and plays a sound once, then the flag is
            // cleared; other calls change the volume silently.
            if (mIsKeyAdjustVol)
            {
                mIsKeyAdjustVol = false;
                mAudioMnger.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            }
            else
            {
                mAudioMnger.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, 0);
            }

            updateVolumeUi();
        }
    }

    // 业务所需接口
    // 获取点播时长
    public int getDuration()
    {
        // 0 until the subject is prepared.
        return mIsSubjPrepare && mFsPlayer != null ? mFsPlayer.getDuration() : 0;
    }

    /**
     * True when any network is available, the whole file is playable, or play is online.
     */
    public boolean isSeekable()
    {
        // 有网络、已完整下载或者在线播放的时候可以拖动
        return FSDevice.Network.isAvailable(mActivity) || getEnablePos() == 100 || mIsOnline;
    }

    public boolean isOnlPlay()
    {
        return mIsOnline;
    }

    // 设置点播时间和进度
    public void seekTo(int position, int progress)
    {
        // Public seek entry: needs a player and a prepared subject, then goes through the byte-gap
        // check in seekTask.
        if (mFsPlayer == null)
        {
            FSLogcat.d(TAG, "seekTo() player is null");
            return;
        }

        if (!mIsSubjPrepare)
        {
            FSLogcat.d(TAG, "seekTo() subject video is not prepared");
            return;
        }

        FSLogcat.d(TAG, "seekTo() ready to seek");
        seekTask(position, progress);
    }

    // 安全监测
    private boolean checkSecurity(int progress)
    {
        // 如果是在线播放，或者下载完成之后的播放，那么直接绕过
        if (mIsOnline || (100 == mLocProgress))
        {
            // Streams and complete files skip the check.
            return true;
        }

        // Turns the percent gap between downloaded and target position into bytes and needs more
        // than PROGUARD_VALUE. Example: a 209,715,200-byte file 40 % downloaded with target 35 %
        // gives 5 * 209,715,200 / 100 = 10,485,760 > 5,242,880, allowed; target 38 % gives
        // 4,194,304, refused. A target past the downloaded part gives a negative gap and is
        // refused. The int difference times the long size is computed in long.
        long downDelta = 0;

        // 正在下载和未下载
        if (mIsDownload)
        {
            try
            {
                int downloadedProgress = FSPlayInfoCenter.getInstance().getCurrDnloadPrgrs();
                long totalSize = FSPlayInfoCenter.getInstance().getCurrPlayTask().getFileSize();
                // 已下载部分与目标位置之间的字节数
                downDelta = (downloadedProgress - progress) * totalSize / 100;
            }
            catch (Exception e)
            {
                // A failed lookup shows the error tip and refuses the seek.
                FSLogcat.d(TAG, "", e);
                showError();
                return false;
            }
        }
        else
        {
            // 已下载部分与目标位置之间的字节数
            downDelta = (mLocProgress - progress) * mLocFileSize / 100;
        }

        // 阀值
        return downDelta > PROGUARD_VALUE;
    }

    /**
     * Performs a seek that passed checkSecurity. A position past the duration is ignored; if the
     * duration cannot be read the seek still goes ahead. It shows buffering, clears the pending
     * seek, stamps the drag start, seeks the player and, for streams and downloads,
     * FSPlayInfoCenter, then moves both bars.
     */
    private void seekTask(int position, int progress)
    {
        if (!checkSecurity(progress))
        {
            FSLogcat.d(TAG, "run() of SeekTask, iProgress=" + progress
                    + " is not security.don't response");
            return;
        }

        // 只有大于视频总长时，不进行seek设置
        try
        {
            int duration = mFsPlayer.getDuration();
            if (position > duration)
            {
                return;
            }
        }
        catch (Exception e)
        {
            FSLogcat.d(TAG, "run() of class SeekTask", e);
        }

        // 直接seek
        FSLogcat.i(TAG, " run() of SeekTask, pause and seekto really");
        mPlayUpdater.sendEmptyMessage(MSG_SHOW_BUFF);
        mSeekPos = -1;
        mSeekProgress = -1;

        // 拖动标志位和时间
        mReptRecder.isManualDrag = true;
        // isDragRep is true between drag reports; onSeekComplete sets it back after reporting, so
        // only the first seek before that report stamps the drag start.
        if (mReptRecder.isDragRep)
        {
            mReptRecder.isDragRep = false;
            mReptRecder.dragStartTm = System.currentTimeMillis();
            mReptRecder.dragStartPos = position;
        }

        mFsPlayer.seek(position);

        if (mIsOnline || mIsDownload)
        {
            FSPlayInfoCenter.getInstance().seekTo(position);
        }

        Message msg = new Message();
        msg.arg1 = progress;
        msg.what = MSG_UPDT_PLAY_PROGRESS;
        mPlayUpdater.sendMessage(msg);

        FSLogcat.d(TAG, "iPosition=" + position);
    }

    // 获取当前点播的百分比
    public int getEnablePos()
    {
        // Percent of the file available to play: 0 before prepare, mLocProgress for download
        // records, otherwise the task's download progress.
        if (!mIsSubjPrepare)
        {
            return 0;
        }
        else
        {
            if (mIsDownload)
            {
                return mLocProgress;
            }

            return FSPlayInfoCenter.getInstance().getCurrDnloadPrgrs();
        }
    }

    // 获取当前点播
    public int getCurrPos()
    {
        return mIsSubjPrepare && mFsPlayer != null ? mFsPlayer.getCurrentPosition() : 0;
    }

    public Activity getHolderActivity()
    {
        return mActivity;
    }

    // 刷新音量界面
    private void updateVolumeUi()
    {
        // Syncs the full-screen volume bar and mute icon with the system stream after key or bar
        // changes.
        int curVolume = mAudioMnger.getStreamVolume(AudioManager.STREAM_MUSIC);

        mFlScrnCtrl.mFlScrnVolSwitBtm.setSelected(curVolume == 0 ? true : false);
        mFlScrnCtrl.mFlScrnVolumeBar.setProgress(curVolume);
    }

    private void resetUi()
    {
        FSLogcat.d(TAG, "resetUi() ");
        // Hides the overlays only while the fragment is visible.
        if (isVisible())
        {
            mSmlScrnCtrlLayout.setVisibility(View.GONE);
            mCenterIconPlayLayout.setVisibility(View.GONE);
            mBuffLayout.setVisibility(View.GONE);
            mTipLayout.setVisibility(View.GONE);
            mSmlScrnPermLayout.setVisibility(View.GONE);
            mFlScrnCtrl.mFlScrnCtrlLayout.setVisibility(View.GONE);
            mAdCutdownLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Plays a path from a given position. A reset failure is only logged and play is still tried;
     * a play failure shows the error tip.
     */
    private void playSubjVideo(String publicUrl, int firstHisPos)
    {
        try
        {
            resetPlayer();
        }
        catch (Exception e)
        {
            FSLogcat.e(TAG, "run() of PlaySubjVideo, exception:" + e.toString());
        }

        try
        {

            mFsPlayer.play(publicUrl, firstHisPos);

        }
        catch (Exception e)
        {
            showError();
            FSLogcat.d(TAG, "run() of PlaySubjVideo,", e);
        }
    }

    /**
     * Plays mSubjPlaypath from mHisLoc; unlike playSubjVideo, a reset failure ends here with the
     * error tip.
     */
    private void playSubject()
    {
        if (mSubjPlaypath == null)
        {
            FSLogcat.i(TAG,
                    "PlaySubject() of PlaySubject, subject path is null, don't play");
        }
        else
        {
            try
            {
                resetPlayer();
            }
            catch (Exception e)
            {
                FSLogcat.e(TAG,
                        "PlaySubject() of PlaySubject, reset player exception:", e);

                if (mPlayUpdater != null)
                {
                    showError();
                }
                return;
            }

            try
            {

                mFsPlayer.play(mSubjPlaypath, mHisLoc);

                FSLogcat.d(TAG, "PlaySubject() play subject video");
            }
            catch (Exception e)
            {
                showError();
                FSLogcat.d(TAG, "PlaySubject() of PlaySubject,", e);
            }
        }
    }

    /**
     * Error tip: shows only the error view in the tip container and pauses both the download task
     * and the player.
     */
    private void showErrorTip()
    {
        mTipPlayOverLayout.setVisibility(View.GONE);
        mMobDataTipLayout.setVisibility(View.GONE);

        mErrTipLayout.setVisibility(View.VISIBLE);
        mTipLayout.setVisibility(View.VISIBLE);

        FSPlayInfoCenter.getInstance().pauseCurrTask();

        if (mFsPlayer != null)
        {
            mFsPlayer.pause();
        }

        // 全屏状态下切换到小屏
        if (mIsOnline && mIsDownload)
        {
            backSmlScrn();
        }
    }

    /**
     * Shows the mobile-data view alone in the tip container.
     */
    private void showMobDataTip()
    {
        FSLogcat.d(TAG, "showMobDataTip() ");
        mTipPlayOverLayout.setVisibility(View.GONE);
        mErrTipLayout.setVisibility(View.GONE);

        mMobDataTipLayout.setVisibility(View.VISIBLE);
        mTipLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the tip container along with its error and mobile-data views.
     */
    private void dismissMobDataTip()
    {
        FSLogcat.d(TAG, "dismissMobDataTip() ");
        mTipPlayOverLayout.setVisibility(View.VISIBLE);
        mErrTipLayout.setVisibility(View.GONE);
        mMobDataTipLayout.setVisibility(View.GONE);
        mTipLayout.setVisibility(View.GONE);
    }

    /**
     * Creates the player with the application context on first use, else pauses the existing one;
     * either way the subject counts as unprepared until onPrepare.
     */
    private void resetPlayer() throws Exception
    {
        if (mFsPlayer == null)
        {
            mFsPlayer = FSPlayer.createPad(this, mDisplayView.getHolder(),
                    mActivity.getApplicationContext());
            FSLogcat.i(TAG, "resetPlayer() -->new player");
        }
        else
        {
            mFsPlayer.pause();
            FSLogcat.i(TAG, "resetPlayer() -->reset player");
        }

        mIsSubjPrepare = false;
    }

    /**
     * Changes visibility only when it differs from the wanted state.
     */
    private void setCutdownVisible(boolean isVisible)
    {
        if (isVisible)
        {
            if (mAdCutdownLayout.getVisibility() != View.VISIBLE)
            {
                mAdCutdownLayout.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (mAdCutdownLayout.getVisibility() != View.GONE)
            {
                mAdCutdownLayout.setVisibility(View.GONE);
            }
        }
    }

    // 缓冲条logic
    private void setBuffVisible(boolean isVisible)
    {
        // Showing goes through showBuffRate for the rate text; hiding also drops pending
        // download-rate updates.
        if (isVisible)
        {
            // 先显示
            showBuffRate();

            // 如果是离线播放，那么隐藏下载速度
            if (mIsOnline)
            {
                mBuffDnldRateTView.setVisibility(View.VISIBLE);
            }
            else
            {
                mBuffDnldRateTView.setVisibility(View.GONE);
            }

            if (mBuffLayout.getVisibility() != View.VISIBLE)
            {
                mBuffLayout.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (mBuffLayout.getVisibility() == View.VISIBLE)
            {
                mPlayUpdater.removeMessages(MSG_UPDT_DOWNLOAD_RATE);
                mBuffLayout.setVisibility(View.GONE);
            }
        }
    }

    // 更新时间等片源信息
    private void freshPlayInfo()
    {
        // One tick of the refresh loop. It reschedules itself first, then ends the loop when the
        // fragment is detached, the duration is invalid or a partial download is running out;
        // otherwise it updates time labels, progress, download rate and the next-episode toast.
        if (mPlayUpdater == null)
        {
            FSLogcat.d(TAG, "freshPlayInfo() mPlayUpdater is null.");
            return;
        }

        // Same lock the play calls in msgerForCaller hold while clearing mIsSubjPrepare.
        synchronized (mPlayUpdater)
        {
            // player may be released
            if (!mIsSubjPrepare)
            {
                return;
            }

            // 及时刷新
            mPlayUpdater.removeMessages(MSG_UPDT_PLAY_INFO);
            // Remove-then-post keeps exactly one pending tick, even when this tick ran early
            // because of a direct send.
            mPlayUpdater.sendEmptyMessageDelayed(MSG_UPDT_PLAY_INFO, UPDATE_GAP);

            // 是否已添加到Activity
            if (!isAdded() || !mIsSubjPrepare)
            {
                FSLogcat.d(TAG,
                        "freshPlayInfo() because it's not added state, so don't update ui, remove update msg");
                mPlayUpdater.removeMessages(MSG_UPDT_PLAY_INFO);

                return;
            }

            // Playing means buffering is over, so the buffer view and any gesture popup are
            // closed.
            if (mFsPlayer.isPlaying())
            {
                // 隐藏缓冲条
                setBuffVisible(false);

                // 隐藏滑动提示
                try
                {
                    if (mGestureHandler == null)
                    {
                        mGestureHandler = new FSPlayerGestureHandler(mActivity, mPlayUpdater);
                    }
                    mGestureHandler.dismissPopWin();
                }
                catch (Exception e)
                {
                    FSLogcat.e(TAG, "onTouch() create gesture handler exception:" + e.toString());
                }
            }

            int dur = mFsPlayer.getDuration();
            // A duration under 1 ms is treated as a failed item: the loop ends and, while
            // prepared, the error tip appears.
            if (dur < 1)
            {
                FSLogcat.d(TAG, "freshPlayInfo() durition exception, duration=" + dur);
                mPlayUpdater.removeMessages(MSG_UPDT_PLAY_INFO);
                if (mIsSubjPrepare)
                {
                    showError();
                }
                return;
            }

            int pos = mFsPlayer.getCurrentPosition();

            // 更新时间的文字
            String currPosTxt = "" + FSTime.getFormatTimeStr(pos);

            // 提示播放下一集
            try
            {
                // The next-episode toast appears once, when fewer than 5000 ms remain and the
                // messager has a next item.
                if ((!mIsNotifyNext) && ((dur - pos) < 5000) && mMessager != null)
                {
                    if (mMessager.hasNext())
                    {
                        mIsNotifyNext = true;
                        Toast.makeText(mActivity, R.string.player_play_next_tip_text, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
            catch (Exception e)
            {
                FSLogcat.d(TAG, "freshPlayInfo() show will play next tip.", e);
            }

            // Example: pos 300,000 and dur 1,200,000 give 25. pos * 100 stays in int range below
            // 21,474,836 ms.
            int progress = pos * 100 / dur;

            mFlScrnCtrl.mFlScrnPlayedTime.setText(currPosTxt);
            mSmlScrnPlayedTime.setText(currPosTxt);

            mFlScrnCtrl.mFlScrnProgrsbar.setProgress(progress);
            mSmlScrnProgrsbar.setProgress(progress);

            // 在线播放时更新下载速度
            if (mIsOnline)
            {
                try
                {
                    mBuffDnldRateTView.setText(""
                            + FSDataFormat.getFormatRate(FSPlayInfoCenter.getInstance()
                                    .getCurrPlayTask().getRate()));
                }
                catch (Exception e)
                {
                    FSLogcat.d(TAG, "freshPlayInfo() " + e.getMessage());
                }
            }
            else
            {
                // 如果没下完，播放位置接近已下载区域，那么暂停，直到已下载部分超出播放位置5M
                if (100 != mLocProgress)
                {
                    // Stall guard for partial downloads: when the downloaded bytes ahead of the
                    // play position are not above 5 MiB, the player pauses, the loop ends and both
                    // play buttons are disabled. Example: a 104,857,600-byte file 60 % downloaded
                    // and playing at 57 % gives 3 * 104,857,600 / 100 = 3,145,728, so playback
                    // stops. If the task lookup fails the gap stays 0, which also pauses.
                    long timeDelta = 0;
                    if (mIsDownload)
                    {
                        try
                        {
                            int downloadedProgress = FSPlayInfoCenter.getInstance()
                                    .getCurrDnloadPrgrs();
                            long totalSize = FSPlayInfoCenter.getInstance().getCurrPlayTask()
                                    .getFileSize();
                            // 已下载部分与播放位置之间的字节数
                            timeDelta = (downloadedProgress - progress) * totalSize / 100;
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    else
                    {
                        // 已下载部分与播放位置之间的字节数
                        timeDelta = (mLocProgress - progress) * mLocFileSize / 100;
                    }

                    // 阀值
                    boolean isBigToPlay = (timeDelta > PROGUARD_VALUE);
                    if (!isBigToPlay)
                    {
                        // 暂停，取消后台消息，不给拉动进度条
                        mPlayUpdater.removeMessages(MSG_UPDT_PLAY_INFO);
                        Toast.makeText(mActivity, R.string.notdownloadtip,
                                Toast.LENGTH_LONG).show();
                        mFsPlayer.pause();
                        mFlScrnCtrl.mFlScrnPauOrPlayBtn.setEnabled(false);
                        mSmlScrnPauOrPlayBtn.setEnabled(false);
                        return;
                    }
                }
            }
        }
    }

    private FSPlayerGestureHandler mGestureHandler;

    /**
     * Creates the player with the Activity as context on first use, showing the error tip if that
     * fails, else pauses the existing one; callers reset mIsSubjPrepare themselves.
     */
    private void loadPlayer()
    {
        if (mFsPlayer == null)
        {
            FSLogcat.d(TAG, "loadPlayer() mFsPlayer is null");
            // 加载播放器
            try
            {
                mFsPlayer = FSPlayer.createPad(this, mDisplayView.getHolder(), mActivity);
            }
            catch (Exception e)
            {
                FSLogcat.d(TAG, "loadPlayer() ", e);
                showError();
            }
        }
        else
        {
            mFsPlayer.pause();
            FSLogcat.d(TAG, "loadPlayer() pause mFsPlayer");
        }
    }

    /**
     * Previous and next follow the messager's answers; both are disabled when there is no
     * messager.
     */
    private void enablePreOrNextBtn()
    {
        if (mMessager == null)
        {
            FSLogcat.d(TAG, "enablePreOrNextBtn() mMessager is null");
            mFlScrnCtrl.mFlScrnPreBtn.setEnabled(false);
            mFlScrnCtrl.mFlScrnNextBtn.setEnabled(false);
        }
        else
        {
            if (mMessager.hasNext())
            {
                mFlScrnCtrl.mFlScrnNextBtn.setEnabled(true);
            }
            else
            {
                mFlScrnCtrl.mFlScrnNextBtn.setEnabled(false);
            }

            if (mMessager.hasPre())
            {
                mFlScrnCtrl.mFlScrnPreBtn.setEnabled(true);
            }
            else
            {
                mFlScrnCtrl.mFlScrnPreBtn.setEnabled(false);
            }
        }
    }

    /**
     * The bars can be dragged only for streams and complete files.
     */
    private void setPrgrsSeekable()
    {
        if (mIsOnline)
        {
            mFlScrnCtrl.mFlScrnProgrsbar.setEnabled(true);
            mSmlScrnProgrsbar.setEnabled(true);
        }
        else if (100 == mLocProgress)
        {
            mFlScrnCtrl.mFlScrnProgrsbar.setEnabled(true);
            mSmlScrnProgrsbar.setEnabled(true);
        }
        else
        {
            mFlScrnCtrl.mFlScrnProgrsbar.setEnabled(false);
            mSmlScrnProgrsbar.setEnabled(false);
        }
    }

    /**
     * 
     * 描述：<br>
     * 显示缓冲界面和下载速度<br>
     * 
     */
    private void showBuffRate()
    {
        // Shows the buffer view; for streams it writes the current rate, or 0 when the task lookup
        // fails.
        mBuffLayout.setVisibility(View.VISIBLE);

        // 如果是离线播放，那么隐藏下载速度
        if (!mIsOnline)
        {
            mBuffDnldRateTView.setVisibility(View.GONE);
        }
        else
        {
            int downloadRate = 0;

            try
            {
                downloadRate = FSPlayInfoCenter.getInstance().getCurrPlayTask().getRate();
            }
            catch (Exception e)
            {
                FSLogcat.d(TAG, "showBuffRate() ", e);
            }

            mBuffDnldRateTView.setText("" + FSDataFormat.getFormatRate(downloadRate));
            mBuffDnldRateTView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns a released bar percent into a seek. It restarts the hide timer for the current mode,
     * shows buffering and computes target = percent * duration / 100, clamped to 0..duration.
     * Streams and complete files seek directly; partial downloads must pass the 5 MiB gap test,
     * else both bars jump back to the playing position. No seek happens when the duration is under
     * 1.
     */
    private void StopTrackHandler(int tProgress)
    {
        // 控制条定时隐藏
        if (mIsSmlScrn)
        {
            mPlayUpdater.removeMessages(MSG_HIDDEN_SML_SCRN_CTRL);
            mPlayUpdater.sendEmptyMessageDelayed(MSG_HIDDEN_SML_SCRN_CTRL, 5 * 1000);
        }
        else
        {
            mPlayUpdater.removeMessages(MSG_HIDDEN_FL_SCRN_CTRL);
            mPlayUpdater.sendEmptyMessageDelayed(MSG_HIDDEN_FL_SCRN_CTRL, 5 * 1000);
        }

        mPlayUpdater.sendEmptyMessage(MSG_SHOW_BUFF);

        // 播放长度
        int dur = mFsPlayer.getDuration();
        // Example: percent 30 of 1,200,000 ms gives 360,000 ms, and 360,000 * 100 / 1,200,000 = 30
        // goes to seekTo as the progress.
        if (dur >= 1)
        {
            // 目标播放位置
            int reqPosition = tProgress * dur / 100;

            // 安全判断
            if (reqPosition < 0)
            {
                reqPosition = 0;
            }

            if (reqPosition > dur)
            {
                reqPosition = dur;
            }

            FSLogcat.d(TAG, "reqPosition=" + reqPosition + ", innerProgress=" + tProgress + ",duration="
                    + dur);

            // seekTo
            if (mIsOnline)
            {
                seekTo(reqPosition, reqPosition * 100 / dur);
            }
            else
            {
                if (100 == mLocProgress)
                {
                    seekTo(reqPosition, reqPosition * 100 / dur);
                }
                else
                {
                    // 目标位置需在已下载区域之内
                    long timeDelta = 0;
                    if (mIsDownload)
                    {
                        try
                        {
                            int downloadedProgress = FSPlayInfoCenter.getInstance()
                                    .getCurrDnloadPrgrs();
                            long totalSize = FSPlayInfoCenter.getInstance().getCurrPlayTask()
                                    .getFileSize();
                            // 已下载部分与目标位置之间的字节数
                            timeDelta = (downloadedProgress - tProgress) * totalSize / 100;
                        }
                        catch (Exception e)
                        {
                            FSLogcat.d(TAG, "run() of class StopTrackHandler", e);
                            showError();
                            return;
                        }
                    }
                    else
                    {
                        // 已下载部分与目标位置之间的字节数
                        timeDelta = (mLocProgress - tProgress) * mLocFileSize / 100;
                    }

                    // 阀值
                    boolean isBigToPlay = (timeDelta > PROGUARD_VALUE);
                    if (isBigToPlay)
                    {
                        seekTo(reqPosition, reqPosition * 100 / dur);
                    }
                    else
                    {
                        // 恢复上次进度
                        int progress = mFsPlayer.getCurrentPosition() * 100 / dur;
                        // Refused seek: the bars return to the playing position, e.g. 450,000 of
                        // 1,200,000 gives 37.
                        Message msg = new Message();
                        msg.arg1 = progress;
                        msg.what = MSG_UPDT_PLAY_PROGRESS;
                        mPlayUpdater.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * Returns to small screen from full screen; a failure, such as a missing messager, is logged.
     */
    private void backSmlScrn()
    {
        if (!mIsSmlScrn)
        {
            try
            {
                mMessager.dispSmlScrnModel(false);
                setSmlScrnUi(mSmlScrnWidth, mSmlScrnHeight);
            }
            catch (Exception e)
            {
                FSLogcat.d(TAG, "backSmlScrn() back to small screen exception:" + e.getMessage());
            }
        }
    }

    /**
     * 初始化按钮状态
     * 
     * @param pause true暂停状态 false播放状态
     */
    private void updatePlayAndPauseBtnState(boolean pause)
    {
        // true shows the play icons (paused state), false shows the pause icons.
        if (!pause)
        {
            mSmlScrnPauOrPlayBtn.setImageResource(R.drawable.icon_player_small_pause);
            mFlScrnCtrl.mFlScrnPauOrPlayBtn.setBackgroundResource(R.drawable.pausebtn_bg);
        }
        else
        {
            mSmlScrnPauOrPlayBtn.setImageResource(R.drawable.icon_player_small_play);
            mFlScrnCtrl.mFlScrnPauOrPlayBtn.setBackgroundResource(R.drawable.playbtn_bg);
        }
    }

    /**
     * Starting posts a refresh tick; pausing removes pending ticks.
     */
    private void pauseOrPlay(boolean isStart, boolean dismissSubCtrl)
    {
        if (mFsPlayer != null)
        {
            if (isStart)
            {
                mFsPlayer.start();
                mPlayUpdater.sendEmptyMessage(MSG_UPDT_PLAY_INFO);
            }
            else
            {
                mFsPlayer.pause();
                mPlayUpdater.removeMessages(MSG_UPDT_PLAY_INFO);
            }
        }
    }

    // 功能支持接口，大屏幕小屏幕的转换
    // 设置小屏下，展开按钮是否可见
    private void setSmlScrnExpandBtnVisity(boolean visible)
    {
        // 全屏模式不需要
        if (!mIsSmlScrn)
        {
            // The expand overlay shows only in small screen, when requested, and with no ad
            // running.
            mSmlScrnPermLayout.setVisibility(View.GONE);
        }
        else
        {
            if (!visible)
            {
                mSmlScrnPermLayout.setVisibility(View.GONE);
            }
            else
            {
                // 一定要片头播放结束
                if (mIsAdFinish)
                {
                    mSmlScrnPermLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    mSmlScrnPermLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Lays the video out in the small area given by setSize. PlayerUtil.calcDisplaySize fits that
     * area to the video size; if it throws, the passed size is used. The result is centred with
     * equal margins: an 800 × 450 area and a fitted 600 × 450 give margins 100 and 0. Then the
     * overlays are reset for small screen and the pause overlay's children are removed.
     */
    private void setSmlScrnUi(int width, int height)
    {
        // The mode flag is set even when the activity is already gone.
        mIsSmlScrn = true;

        if (mActivity != null)
        {
            FSLogcat.d(TAG, "setSmlScrnUi() set small screen is calling");

            FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mRootLayout.setLayoutParams(rlp);
            mDisplayLayout.setLayoutParams(rlp);

            PlayerUtil.Size size = null;

            try
            {
                size = PlayerUtil.calcDisplaySize(mSmlScrnWidth, mSmlScrnHeight, mVideoWidth, mVideoHeight);
            }
            catch (Exception e)
            {
                size = new PlayerUtil.Size(width, height);
            }

            FSLogcat.d(TAG, "setSmlScrnUi() , after adjuest, width=" + size.mWidth + ",height="
                    + size.mHeight);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            int horzGap = (mSmlScrnWidth - size.mWidth) / 2;
            int vertGap = (mSmlScrnHeight - size.mHeight) / 2;
            lp.setMargins(horzGap, vertGap, horzGap, vertGap);
            FSLogcat.d(TAG, "setFlScrnUi() horzGap=" + horzGap + ", vertGap=" + vertGap);
            mDisplayView.setLayoutParams(lp);

            // 中心播放按钮，暂停时可见
            setCnterPlyVisity(mIsPaused);

            // 小屏控制条隐藏
            mSmlScrnCtrlLayout.setVisibility(View.GONE);

            // 大屏幕按钮，小屏可见
            setSmlScrnExpandBtnVisity(true);

            // 全屏控制条不可见
            mFlScrnCtrl.mFlScrnCtrlLayout.setVisibility(View.GONE);

            // 清除手势引导图
            try
            {
                mFlScrnCtrl.mFlScrnPauAdLayout.removeAllViews();
            }
            catch (Exception e)
            {
                FSLogcat.d(TAG, "setSmlScrnUi()", e);
            }
        }
    }

    /**
     * Same layout steps for full screen using the passed size; it also shows the pause overlay
     * container, hides both control bars and, with no ad running, shows the gesture guide.
     */
    private void setFlScrnUi(int width, int height)
    {
        mIsSmlScrn = false;

        if (mActivity != null)
        {
            FSLogcat.d(TAG, "setFlScrnUi() this method is calling");

            FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mRootLayout.setLayoutParams(rlp);
            mDisplayLayout.setLayoutParams(rlp);

            PlayerUtil.Size size = null;

            try
            {
                size = PlayerUtil.calcDisplaySize(width, height, mVideoWidth, mVideoHeight);
            }
            catch (Exception e)
            {
                size = new PlayerUtil.Size(width, height);
            }

            FSLogcat.d(TAG,
                    "setFlScrnUi() , after adjuest, width=" + size.mWidth + ",height=" + size.mHeight);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            int horzGap = (width - size.mWidth) / 2;
            int vertGap = (height - size.mHeight) / 2;
            lp.setMargins(horzGap, vertGap, horzGap, vertGap);
            FSLogcat.d(TAG, "setFlScrnUi() horzGap=" + horzGap + ", vertGap=" + vertGap);
            mDisplayView.setLayoutParams(lp);

            // 全屏下不显示中心播放按钮
            setCnterPlyVisity(false);

            mFlScrnCtrl.mFlScrnPauAdLayout.setVisibility(View.VISIBLE);

            // 小屏和全屏控制条全部不可见
            mSmlScrnCtrlLayout.setVisibility(View.GONE);
            mFlScrnCtrl.mFlScrnCtrlLayout.setVisibility(View.GONE);

            try
            {
                if (mGestureHandler == null)
                {
                    mGestureHandler = new FSPlayerGestureHandler(mActivity, mPlayUpdater);
                }

                // 广告结束后才显示手势引导
                if (mIsAdFinish)
                {
                    mGestureHandler.showGuider(mDisplayLayout, mActivity);
                }
            }
            catch (Exception e)
            {
                FSLogcat.e(TAG, "onTouch() create gesture handler exception:" + e.toString());
            }

            // 大屏幕按钮全屏不可见
            setSmlScrnExpandBtnVisity(false);
        }
    }

    /**
     * The center play icon shows only when requested and with no ad running.
     */
    private void setCnterPlyVisity(boolean visible)
    {
        FSLogcat.i(TAG, "setCnterPlyVisity() isVisible=" + visible);
        if (!visible)
        {
            mCenterIconPlayLayout.setVisibility(View.GONE);
        }
        else
        {
            if (mIsAdFinish && visible)
            {
                mCenterIconPlayLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                mCenterIconPlayLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Final teardown from onDestroy. Player type and position are read before the player is
     * destroyed, because the reports need them afterwards. For streams and partial downloads, a
     * first buffer that never completed is reported as failed, and open play-time totals are
     * flushed.
     */
    private void releaseFragment()
    {
        int mPlayerType = 0, mkepPosition = 0;
        if (mFsPlayer != null)
        {
            try
            {
                mPlayerType = mFsPlayer.isSoftPlayer() ? 1 : 0;

                // Before prepare, the start position is reported as the position.
                if (mIsSubjPrepare)
                {
                    mkepPosition = mFsPlayer.getCurrentPosition();
                }
                else
                {
                    mkepPosition = mHisLoc;
                }
            }
            catch (Exception e)
            {

            }

            try
            {
                mFsPlayer.pause();
                mFsPlayer.destroy();
            }
            catch (Exception e)
            {

            }

            mFsPlayer = null;
        }

        // The download task is paused even when there was no player.
        FSPlayInfoCenter.getInstance().pauseCurrTask();

        // 上报点播
        if (mIsOnline || (mIsDownload && (mLocProgress != 100)))
        {
            // 上报尚未完成的首播缓冲
            try
            {
                if (mReptRecder.infoHash == null)
                {
                    mReptRecder.infoHash = FSPlayInfoCenter.getInstance().getCurrPlayTask()
                            .getHashid();
                }
                // 尚未算首播缓冲
                if (mReptRecder.isReqPlay && !mReptRecder.isReportFbuffer)
                {
                    // 上报点播
                    if (mSubjType == FSMediaType.FS_MEDIA_CHANNEL)
                    {
                        PlayReporter.firstBufferRep(mReptRecder.infoHash, -1, mHisLoc,
                                System.currentTimeMillis() - mReptRecder.preAdFinishTm, mPlayerType,
                                mMediaId, msubjVideoId, null,
                                System.currentTimeMillis() - mReptRecder.reqPlayTm, 1);
                    }
                    else
                    {
                        PlayReporter.firstBufferRep(mReptRecder.infoHash, -1, mHisLoc,
                                System.currentTimeMillis() - mReptRecder.preAdFinishTm, mPlayerType,
                                null, null, msubjVideoId,
                                System.currentTimeMillis() - mReptRecder.reqPlayTm, 2);
                    }
                }
            }
            catch (Exception e)
            {

            }

            try
            {
                if (mReptRecder.isTimed && mIsAdFinish)
                {
                    if (mSubjType == FSMediaType.FS_MEDIA_CHANNEL)
                    {
                        PlayReporter.playedTimeRep(mReptRecder.infoHash, mHisLoc, mkepPosition,
                                mReptRecder.timeDuration, mReptRecder.buffCounts,
                                mReptRecder.buffDuration, mPlayerType, 1, mMediaId, msubjVideoId);
                    }
                    else
                    {
                        PlayReporter.playedTimeRep(mReptRecder.infoHash, mHisLoc, mkepPosition,
                                mReptRecder.timeDuration, mReptRecder.buffCounts,
                                mReptRecder.buffDuration, mPlayerType, 2, msubjVideoId, null);
                    }
                    mReptRecder.playStartTime = 0;
                    mReptRecder.timeDuration = 0;
                    mReptRecder.buffCounts = 0;
                    mReptRecder.buffDuration = 0;
                }
            }
            catch (Exception e)
            {
                FSLogcat.d(TAG, "playVideo() play duration report exception:", e);
            }
        }
    }

    /**
     * Switches the item to another definition code. The old stream's play time is flushed, the
     * recorder restarts for the new stream (hash cleared so onPrepare stores the new task's hash,
     * first buffer unreported, timing on), the player pauses as unprepared, and FSPlayInfoCenter
     * resolves the new URL through mSubjVideoCbk, whose broadcast restarts play at mHisLoc.
     */
    private void switchDefinition(String preCode)
    {
        mPlayUpdater.removeMessages(MSG_UPDT_PLAY_INFO);

        // 合规
        try
        {
            if ((mIsOnline || (mIsDownload && mLocProgress != 100)) && mReptRecder.isTimed
                    && mIsAdFinish)
            {
                int curPos = 0;
                if (mIsSubjPrepare)
                {
                    curPos = mFsPlayer.getCurrentPosition();
                }
                else
                {
                    curPos = mHisLoc;
                }
                mReptRecder.timeDuration += System.currentTimeMillis() - mReptRecder.playStartTime;
                if (mSubjType == FSMediaType.FS_MEDIA_CHANNEL)
                {
                    PlayReporter.playedTimeRep(mReptRecder.infoHash, mHisLoc, curPos,
                            mReptRecder.timeDuration, mReptRecder.buffCounts,
                            mReptRecder.buffDuration, mFsPlayer.isSoftPlayer() ? 1 : 0, 1, mMediaId,
                            msubjVideoId);
                }
                else
                {
                    PlayReporter.playedTimeRep(mReptRecder.infoHash, mHisLoc, curPos,
                            mReptRecder.timeDuration, mReptRecder.buffCounts,
                            mReptRecder.buffDuration, mFsPlayer.isSoftPlayer() ? 1 : 0, 2, msubjVideoId,
                            null);
                }
            }

            // 恢复
            mReptRecder.playStartTime = System.currentTimeMillis();
            mReptRecder.timeDuration = 0;
            mReptRecder.buffCounts = 0;
            mReptRecder.buffDuration = 0;
            mReptRecder.infoHash = null;
            mReptRecder.isTimed = true;
            mReptRecder.isReportFbuffer = false;
            mReptRecder.reqPlayTm = System.currentTimeMillis();
            mReptRecder.preAdFinishTm = System.currentTimeMillis();
        }
        catch (Exception e1)
        {
            FSLogcat.d(TAG, "switchDefinition() ", e1);
        }

        // 暂停播放器
        if (mFsPlayer != null)
        {
            mFsPlayer.pause();
            mIsSubjPrepare = false;
        }

        try
        {
            FSPlayInfoCenter.getInstance().switchDefin(preCode, mSubjVideoCbk);
            FSLogcat.d(TAG, "run() of SwitchDefinition,");
        }
        catch (Exception e)
        {
            FSLogcat.i(TAG, "onItemClick() switch definition err:", e);
        }
    }

    /**
     * Ends the preroll ad and starts the subject if its URL is known; without a URL the receiver
     * starts it when the URL arrives. Once the fragment is destroyed only the flags change.
     */
    private void preAdToSubject()
    {
        mIsAdFinish = true;// 标志位设置
        mIsAdShowing = false;
        mReptRecder.preAdFinishTm = System.currentTimeMillis();

        // 如果mPlayUpdater为空，那么直接忽略
        if (mPlayUpdater == null)
        {
            FSLogcat.d(TAG,
                    "preAdToSubject() fragment has destroyed");
            return;
        }

        mPlayUpdater.sendEmptyMessage(MSG_SHOW_LOADING);
        mPlayUpdater.sendEmptyMessage(MSG_PRE_AD_OVER);

        if (TextUtils.isEmpty(mSubjPlaypath))
        {
            FSLogcat.i(TAG,
                    "preAdToSubject() preroll ad play error, but path of subject video is null");
        }
        else
        {
            FSLogcat.i(TAG,
                    "preAdToSubject() preroll ad play error, ready to play subject video");
            if (mIsOnline && mPlayUpdater != null)
            {
                mPlayUpdater.sendEmptyMessage(MSG_SHOW_LOAD_RATE);
                mPlayUpdater.sendEmptyMessage(MSG_UPDT_LOAD_RATE);
            }
            playSubject();
        }
    }

    /**
     * 播放地址请求回调
     */
    class SubjectVideoCallback implements FsSubjectVideoCallbk
    {
        // synchronized防止重复
        @Override
        public synchronized void onFailed(String subId)
        {
            // onFailed and onSucc are synchronized on this callback object. A failure for any id
            // other than the current msubjVideoId, ignoring case, is ignored, so a late answer for
            // an earlier item shows no error.
            FSLogcat.e(TAG, "onFailed() SubjectVideoCallback --> subject video request failed");
            if (msubjVideoId.equalsIgnoreCase(subId))
            {
                if (mPlayUpdater != null)
                {
                    showError();

                    // 合规
                    try
                    {
                        // 首次缓冲失败
                        if ((mIsOnline || (mIsDownload && mLocProgress != 100))
                                && mReptRecder.isReqPlay && !mReptRecder.isReportFbuffer)
                        {
                            // The first-buffer failure is reported once per request.
                            mReptRecder.isReportFbuffer = true;
                            if (mSubjType == FSMediaType.FS_MEDIA_CHANNEL)
                            {
                                PlayReporter.firstBufferRep(mReptRecder.infoHash,
                                        -1,
                                        mHisLoc,
                                        System.currentTimeMillis()
                                                - mReptRecder.preAdFinishTm,
                                        mFsPlayer.isSoftPlayer() ? 1 : 0,
                                        mMediaId, msubjVideoId, null,
                                        System.currentTimeMillis() - mReptRecder.reqPlayTm, 1);
                            }
                            else
                            {
                                PlayReporter.firstBufferRep(mReptRecder.infoHash,
                                        -1,
                                        mHisLoc,
                                        System.currentTimeMillis()
                                                - mReptRecder.preAdFinishTm,
                                        mFsPlayer.isSoftPlayer() ? 1 : 0,
                                        null, null, msubjVideoId,
                                        System.currentTimeMillis() - mReptRecder.reqPlayTm, 2);
                            }
                        }
                    }
                    catch (Exception e)
                    {

                    }
                }
            }
        }

        /**
         * Does not touch views: it re-sends the URL as PLAY_P2P_CAST for ReceiveSubjVideoPath, and
         * LocalBroadcastManager.sendBroadcast delivers it on the main thread.
         */
        @Override
        public synchronized void onSucc(String subId, String url)
        {
            if (mActivity != null)
            {
                Intent intent = new Intent();
                intent.setAction(PLAY_P2P_CAST);
                intent.putExtra(PLAY_P2P_URL, url);
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);

                FSLogcat.i(TAG,
                        "onSucc() SubjectVideoCallback, play network return play url successfully, URL="
                                + url);
            }
        }
    }

    /**
     * Controller handed to the host through getInterface. setMessager must come before the play
     * calls, and setSize before backToSmlScrn.
     */
    private FSCallPlayerInterface msgerForCaller = new FSCallPlayerInterface() {
        // Set by setSize; backToSmlScrn throws while it is false.
        boolean isSet = false;

        @Override
        public void setSize(int w, int h)
        {
            isSet = true;
            mSmlScrnWidth = w;
            mSmlScrnHeight = h;
        }

        @Override
        public void setMessager(FSPlayerMsger msger)
        {
            mMessager = msger;
        }

        // Starts a video item. It first saves the previous episode's position if one was prepared,
        // flushes or starts play timing, resets counters and item flags, and clears the ad queue;
        // only then is data validated, so an invalid call still ends the old item's refresh. The
        // request is kept for retries and for the use-mobile-data button.
        @Override
        public void playVideo(DataForPlayVideo data) throws Exception
        {
            FSLogcat.d(TAG, "playVideo() is called");
            if (mPlayUpdater != null)
            {
                // 保存点播历史
                try
                {
                    if (mSubjType == FSMediaType.FS_MEDIA_CHANNEL && mIsSubjPrepare)
                    {
                        FSLogcat.d(TAG,
                                "curr="
                                        + mFsPlayer.getCurrentPosition()
                                        + ",duration="
                                        + mFsPlayer.getDuration());
                        FSLocal.getInstance().updateMediaHistory(mMediaId, mEpisodeNum,
                                mFsPlayer.getCurrentPosition(), mFsPlayer.getDuration());
                    }
                }
                catch (Exception e2)
                {
                    FSLogcat.d(TAG, "playVideo() ", e2);
                }

                try
                {
                    // When timing is off (first call, or after a flush elsewhere) this only
                    // switches timing on; otherwise the previous span is reported as type 2.
                    if (mReptRecder.isTimed)
                    {
                        mReptRecder.timeDuration += System.currentTimeMillis()
                                - mReptRecder.playStartTime;
                        int curPos = 0;
                        if (mIsSubjPrepare)
                        {
                            curPos = mFsPlayer.getCurrentPosition();
                        }
                        else
                        {
                            curPos = mHisLoc;
                        }
                        PlayReporter.playedTimeRep(mReptRecder.infoHash, mHisLoc, curPos,
                                mReptRecder.timeDuration, mReptRecder.buffCounts,
                                mReptRecder.buffDuration, mFsPlayer.isSoftPlayer() ? 1 : 0, 2,
                                msubjVideoId, null);
                    }
                    else
                    {
                        mReptRecder.isTimed = true;
                    }
                }
                catch (Exception e)
                {
                    FSLogcat.d(TAG, "playVideo() play duration report exception:", e);
                }

                // 置零操作
                mReptRecder.playStartTime = System.currentTimeMillis();
                mReptRecder.timeDuration = 0;
                mReptRecder.buffCounts = 0;
                mReptRecder.buffDuration = 0;
                mReptRecder.infoHash = null;

                // 所有参数清0
                synchronized (mPlayUpdater)
                {
                    // Cleared under the mPlayUpdater lock that freshPlayInfo also holds.
                    mIsSubjPrepare = false;
                    mPlayUpdater.removeMessages(MSG_UPDT_PLAY_INFO);
                }

                mIsNotifyNext = false;
                mIsPaused = false;

                try
                {
                    mNextAdPath.clear();
                }
                catch (Exception e)
                {
                    FSLogcat.d(TAG, "playVideo() clear preroll ad list exception:", e);
                }

                if (data == null)
                {
                    FSLogcat.d(TAG, "playVideo() param data is null");
                    throw new Exception("param data must not be null");
                }

                data.printSelf();
                if (!data.isLegal())
                {
                    FSLogcat.d(TAG, "playVideo() member of data is null");
                    throw new Exception("member of data must not be null");
                }

                mReqVideoData = data;

                mMediaId = null;
                // The start position comes from the caller's saved play time.
                mHisLoc = data.playedTime;
                mSubjName = data.videoName;
                mSubjType = FSMediaType.FS_VIDEO_CHANNEL;

                // 移动网络下且未允许使用流量时，弹出提示
                if (!mCanMobDataStrm && FSDevice.Network.isAvailable(mActivity)
                        && (FSDevice.Network.getType(mActivity) != FSDevice.Network.Type.WIFI))
                {
                    // Not wifi and mobile data not yet allowed: the request is held behind the
                    // tip.
                    mIsTipWhenReq = true;
                    mPlayUpdater.sendEmptyMessage(MSG_SHOW_MOB_DATA);
                }
                else
                {
                    playVideoAction(data.videoId, data.videoName, data.channelCode);
                    FSLogcat.d(TAG, "playVideo() request video finish");
                }
            }
        }

        // Plays a local file (isDb false) or a download record (isDb true). A local file plays
        // from 0 with no ad, no type and progress 100, named after its last path segment. A
        // download record takes its saved position; a complete download plays its file, a partial
        // one requests the stream for the recorded infohash, size and definition.
        @Override
        public void playOther(PlayDownloadData data, boolean isDb, String paturlPath)
                throws Exception
        {

            if (mPlayUpdater != null)
            {
                // 所有参数清0
                synchronized (mPlayUpdater)
                {
                    mIsSubjPrepare = false;
                    mPlayUpdater.removeMessages(MSG_UPDT_PLAY_INFO);
                }

                // 清除任务中心中任务
                try
                {
                    FSPlayInfoCenter.getInstance().clearLastTask();
                    mReptRecder.infoHash = null;
                }
                catch (Exception e)
                {
                    FSLogcat.d(TAG, "playMedia() clear last task exception:", e);
                }

                mIsNotifyNext = false;
                mIsPaused = false;

                // 重置网络通道
                mIsOnline = false;
                mIsDownload = isDb;

                // 播放本地文件
                if (!isDb)
                {
                    FSLogcat.d(TAG, "playOther() path=" + paturlPath);
                    mAdTotalTime = 0;
                    mIsAdFinish = true;// 将标志位置为片头完成状态
                    mReptRecder.preAdFinishTm = System.currentTimeMillis();

                    // 设置进度为100
                    mLocProgress = 100;
                    mSubjType = null;
                    mMediaId = null;
                    mEpisodeNum = null;
                    mHisLoc = 0;

                    // 用文件名作为播放名称
                    mSubjName = "";
                    try
                    {
                        // Example: "/sdcard/Movies/My%20Clip.mp4" decodes to "/sdcard/Movies/My
                        // Clip.mp4" and the name becomes "My Clip.mp4". If decoding throws, the
                        // name stays empty and the undecoded path is played.
                        paturlPath = URLDecoder.decode(paturlPath, "UTF-8");
                        int splitPos = paturlPath.lastIndexOf(File.separator);
                        if (splitPos < 0)
                        {
                            mSubjName = paturlPath;
                        }
                        else
                        {
                            mSubjName = paturlPath.substring(splitPos + 1);
                        }
                    }
                    catch (Exception e)
                    {
                        FSLogcat.d(TAG, "playOther()", e);
                    }

                    mSubjPlaypath = paturlPath;
                    playOtherAction(paturlPath, 0);
                }
                else
                {
                    mMediaId = data.mediaId;
                    mEpisodeNum = data.episodeNumber;

                    FSDbHistoryEntity historyEntity = null;
                    try
                    {
                        if (mMediaId != null)
                        {
                            historyEntity = FSLocal.getInstance().getMediaHistory(mMediaId,
                                    mEpisodeNum);
                        }
                    }
                    catch (Exception e)
                    {
                        FSLogcat.d(TAG, "playOther() query history error:", e);
                    }

                    if (historyEntity != null)
                    {
                        mHisLoc = historyEntity.getPlayPos();
                        // Same 10 s rule as in playMediaAction.
                        if (historyEntity.getMediaTime() - mHisLoc < 10000)
                        {
                            mHisLoc = 0;
                        }
                    }
                    else
                    {
                        mHisLoc = 0;
                    }

                    // A partial download keeps mIsDownload true, so the seek and stall checks read
                    // progress from FSPlayInfoCenter.
                    mLocProgress = data.downloadProgress;
                    mLocDefinition = data.definitionName;
                    mLocFileSize = data.fileSize;
                    mSubjName = data.episodeName;
                    mSubjPlaypath = null;
                    mIsSubjPrepare = false;
                    mIsAdFinish = true;// 将标志位置为片头完成状态
                    mReptRecder.preAdFinishTm = System.currentTimeMillis();
                    mIsAdShowing = false;
                    mMediaId = data.mediaId;
                    msubjVideoId = data.episodeId;
                    mSubjType = FSMediaType.FS_MEDIA_CHANNEL;
                    mIsDownload = true;
                    mMediaName = data.mediaName;

                    if (100 == data.downloadProgress)
                    {
                        mSubjPlaypath = data.localPath;
                        mEpisodeNum = data.episodeNumber;
                        mIsOnline = false;
                        mLocProgress = 100;
                        initMediaHistoryLoc();

                        // 本地播放，将视频地址发送到播放器
                        playOtherAction(mSubjPlaypath, mHisLoc);
                    }
                    else
                    {
                        // Partial download: request the stream for this exact infohash and play it
                        // online from mHisLoc.
                        DataForPlayMedia send = new DataForPlayMedia();

                        send.isOnline = true;
                        send.channelCode = data.channelCode;
                        send.channelId = data.channelId;
                        send.episodeId = data.episodeId;
                        send.episodeName = data.episodeName;
                        send.episodeNum = data.episodeNumber;
                        send.mediaId = data.mediaId;
                        send.mediaName = data.mediaName;
                        send.playedTime = mHisLoc;

                        mIsOnline = true;

                        FSPlayInfoCenter.getInstance().reqSpecInfohashMedia(send, data.infoHash,
                                data.fileSize, data.definitionName, mSubjVideoCbk);
                    }
                }
            }
        }

        // Starts an episode. Same reset sequence as playVideo, but the flushed report uses type 1;
        // mEpisodeNum must be set before playMediaAction because its download lookup and history
        // use it.
        @Override
        public void playMedia(DataForPlayMedia data) throws Exception
        {
            FSLogcat.d(TAG, "playMedia() coming");
            if (mPlayUpdater != null)
            {
                // 上报上一次播放时长
                try
                {
                    if (mReptRecder.isTimed)
                    {
                        mReptRecder.timeDuration += System.currentTimeMillis()
                                - mReptRecder.playStartTime;
                        int curPos = 0;
                        if (mIsSubjPrepare)
                        {
                            curPos = mFsPlayer.getCurrentPosition();
                        }
                        else
                        {
                            curPos = mHisLoc;
                        }
                        PlayReporter.playedTimeRep(mReptRecder.infoHash, mHisLoc, curPos,
                                mReptRecder.timeDuration, mReptRecder.buffCounts,
                                mReptRecder.buffDuration, mFsPlayer.isSoftPlayer() ? 1 : 0, 1,
                                mMediaId, msubjVideoId);
                    }
                    else
                    {
                        mReptRecder.isTimed = true;
                    }
                }
                catch (Exception e)
                {
                    FSLogcat.d(TAG, "playMedia() play duration report exception:", e);
                }

                // 设置合规值为0
                mReptRecder.playStartTime = System.currentTimeMillis();
                mReptRecder.timeDuration = 0;
                mReptRecder.buffCounts = 0;
                mReptRecder.buffDuration = 0;
                mReptRecder.infoHash = null;

                synchronized (mPlayUpdater)
                {
                    mIsSubjPrepare = false;
                    mPlayUpdater.removeMessages(MSG_UPDT_PLAY_INFO);
                }

                mIsNotifyNext = false;
                mIsPaused = false;

                try
                {
                    mNextAdPath.clear();
                }
                catch (Exception e)
                {
                    FSLogcat.d(TAG, "playMedia() clear preroll ad list exception:", e);
                }

                if (data == null)
                {
                    FSLogcat.d(TAG, "playMedia() data is null");
                    throw new Exception("param data must not be null");
                }

                data.printSelf();
                if (!data.isLegal())
                {
                    FSLogcat.d(TAG, "playMedia() member of data is null");
                    throw new Exception("member of data must not be null");
                }

                FSLogcat.d(TAG, "playMedia() ready to request media");
                mReqMediaData = data;

                // 保存历史位置和剧集信息
                mHisLoc = data.playedTime;
                mSubjName = data.episodeName;
                mEpisodeNum = data.episodeNum;
                // 设置类型
                mSubjType = FSMediaType.FS_MEDIA_CHANNEL;
                mHisLoc = data.playedTime;

                playMediaAction(data.mediaId, data.episodeId, data.mediaName, data.isOnline);
                FSLogcat.d(TAG, "playMedia() request media finish");
            }
        }

        // 是否锁屏
        @Override
        public boolean isLockScreen()
        {
            // Same rule as the outer isLockScreen.
            return mIsLockScrn && !mIsSmlScrn;
        }

        // Volume-key path: sets the key flag so adjustVol shows the system panel.
        @Override
        public void adjustVolume(boolean isAdd)
        {
            // 按键调节音量
            try
            {
                mIsKeyAdjustVol = true;
                adjustVol(isAdd);
            }
            catch (Exception e)
            {
                FSLogcat.d(TAG, "adjustVolume() ", e);
            }
        }

        @Override
        public void backToSmlScrn() throws Exception
        {
            if (!isSet)
            {
                throw new Exception("setSize() method has not been called to init screen");
            }

            setSmlScrnUi(mSmlScrnWidth, mSmlScrnHeight);
        }

        @Override
        public boolean isSmlScrnModel()
        {
            return mIsSmlScrn;
        }
    };

    public FSCallPlayerInterface getInterface()
    {
        return msgerForCaller;
    }

    /**
     * Network change handler, registered in resumeEvent and removed in onPause. It acts only for
     * an available network, a known URL, an incomplete file and online play: wifi resumes an item
     * paused for mobile data, while mobile data without permission pauses the player and task and
     * shows the tip.
     */
    private FSNetObserver mNetObserver = new FSNetObserver() {
        @Override
        public void notify(FSNetObserver.NetAction action)
        {
            if (action == null)
            {
                FSLogcat.d(TAG, "notify() param action is null");
                return;
            }

            if (!action.isAvailable())
            {
                FSLogcat.d(TAG, "notify() network is not available");
                return;
            }

            if (TextUtils.isEmpty(mSubjPlaypath))
            {
                return;
            }

            if (100 == mLocProgress)
            {
                return;
            }

            if (!mIsOnline)
            {
                return;
            }

            if (action.isWifi())
            {
                FSLogcat.d(TAG, "notify() network is wifi");
                // Only a prepared item that was paused for mobile data restarts, along with its
                // download task and the refresh loop.
                if (mFsPlayer != null && mIsSubjPrepare && mIsPauseByDataStrm)
                {
                    mIsPauseByDataStrm = false; // 播放条目准备好了，可以播放
                    mFsPlayer.start();
                    mPlayUpdater.sendEmptyMessage(MSG_HIDDEN_MOB_DATA);
                    mPlayUpdater.sendEmptyMessage(MSG_UPDT_DURATION);
                    mPlayUpdater.sendEmptyMessageDelayed(MSG_UPDT_PLAY_INFO, UPDATE_GAP);
                    FSPlayInfoCenter.getInstance().reStartCurrTask();
                }
            }
            else
            {
                // 移动网络下，未允许使用流量则暂停
                if (!mCanMobDataStrm)
                {
                    mIsPauseByDataStrm = true;
                    if (mFsPlayer != null)
                    {
                        mFsPlayer.pause();
                    }
                    FSPlayInfoCenter.getInstance().pauseCurrTask();
                    FSLogcat.d(TAG, "notify() pause play network by mobile data flow");

                    // 只要没允许使用2G3G播放，这里就得提示
                    if (mPlayUpdater != null)
                    {
                        mPlayUpdater.sendEmptyMessage(MSG_SHOW_MOB_DATA);
                    }
                }
            }
        }
    };

    @Override
    public void onBufferingUpdate(int percent)
    {
    }

    /**
     * Player prepared. The loading view closes; on mobile data without permission the item is held
     * paused behind the tip, marked prepared if no ad is running. While an ad runs it starts. For
     * the subject, a zero duration replays it, a user pause keeps it paused, otherwise it starts,
     * the duration and refresh loop begin and first-buffer success is reported once per task hash.
     */
    @Override
    public void onPrepare()
    {
        FSLogcat.i(TAG, "onPrepared() player prepare callback--->");
        if (mPlayUpdater == null)
        {
            FSLogcat.d(TAG, "onPrepared() mPlayUpdater is null.");
            return;
        }

        mPlayUpdater.sendEmptyMessage(MSG_DISMISS_LOADING);

        // 弹出提示界面，是否使用移动流量播放或者稍后再看
        if (mIsOnline
                && FSDevice.Network.isAvailable(mActivity)
                && FSDevice.Network.getType(mActivity) != FSDevice.Network.Type.WIFI)
        {
            if (!mCanMobDataStrm)
            {
                FSLogcat.d(TAG, "notify() pause play network by mobile data flow");
                mIsPauseByDataStrm = true;
                // Cleared so the use-mobile-data button resumes this prepared item instead of
                // sending the request again.
                mIsTipWhenReq = false;

                if (mIsAdFinish)
                {
                    mIsSubjPrepare = true;
                }

                if (mPlayUpdater != null)
                {
                    mPlayUpdater.sendEmptyMessage(MSG_SHOW_MOB_DATA);
                }

                FSPlayInfoCenter.getInstance().pauseCurrTask();

                return;
            }
        }

        // 片头未结束则播放片头，否则播放主片
        if (!mIsAdFinish)
        {
            FSLogcat.i(TAG,
                    "onPrepared() preroll ad is video ad, will start");
            mFsPlayer.start();
            mIsSubjPrepare = false;
        }
        else if (mIsAdFinish)
        {
            FSLogcat.i(TAG,
                    "onPrepared() preroll ad is finish, will start play subject video");
            // A duration of 0 or less replays the subject through playSubject.
            if (mFsPlayer.getDuration() <= 0)
            {
                FSLogcat.d("switchplayer", "duration is 0, replay subject.");
                playSubject();
                return;
            }

            mIsSubjPrepare = true;
            // 暂停状态，不去开启播放
            if (mIsPaused)
            {
                // Prepared but paused by the user: nothing starts, and the duration and refresh
                // loop stay as they were.
                return;
            }

            mPlayUpdater.sendEmptyMessage(MSG_UPDT_LOCAL_PLAY);
            mFsPlayer.start();
            // 隐藏下载速度
            mPlayUpdater.sendEmptyMessage(MSG_HIDDEN_LOAD_RATE);
        }

        if (!mIsAdFinish)
        {
            FSLogcat.i(TAG,
                    "onPrepared() preroll ad is not complete, so don't start");
        }
        else
        {
            // 更新时长
            mPlayUpdater.sendEmptyMessage(MSG_UPDT_DURATION);

            mPlayUpdater.sendEmptyMessageDelayed(MSG_UPDT_PLAY_INFO, UPDATE_GAP);

            // 上报首播缓冲时间
            try
            {
                if ((mIsOnline || (mIsDownload && mLocProgress != 100))
                        && !mReptRecder.isReportFbuffer)
                {
                    // 合规
                    if (mReptRecder.infoHash == null
                            || (!TextUtils.equals(
                                    mReptRecder.infoHash,
                                    FSPlayInfoCenter.getInstance().getCurrPlayTask()
                                            .getHashid())))
                    {
                        // Reported only when the hash is new or changed, so one stream reports its
                        // first buffer once; result 0 means success.
                        mReptRecder.infoHash = FSPlayInfoCenter.getInstance().getCurrPlayTask()
                                .getHashid();
                        mReptRecder.isReportFbuffer = true;

                        if (mSubjType == FSMediaType.FS_MEDIA_CHANNEL)
                        {
                            PlayReporter.firstBufferRep(mReptRecder.infoHash, 0, mHisLoc,
                                    System.currentTimeMillis() - mReptRecder.preAdFinishTm,
                                    mFsPlayer.isSoftPlayer() ? 1 : 0, mMediaId,
                                    msubjVideoId, null,
                                    System.currentTimeMillis() - mReptRecder.reqPlayTm, 1);
                        }
                        else
                        {
                            PlayReporter.firstBufferRep(mReptRecder.infoHash, 0, mHisLoc,
                                    System.currentTimeMillis() - mReptRecder.preAdFinishTm,
                                    mFsPlayer.isSoftPlayer() ? 1 : 0, null, null,
                                    msubjVideoId,
                                    System.currentTimeMillis() - mReptRecder.reqPlayTm, 2);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                FSLogcat.d(TAG, "onPrepared() ", e);
            }
        }
    }

    /**
     * End of playback. Play time is flushed, a last episode is saved as fully watched, and the
     * player is reset. For the subject the messager is told to continue, except that a stream with
     * no next item shows the play-over tip instead.
     */
    @Override
    public void onComplete()
    {
        FSLogcat.d(TAG, "onCompletion() video has play over");

        // 合规

        try
        {
            if (mReptRecder.isTimed && mIsAdFinish)
            {
                mReptRecder.isTimed = false;
                mReptRecder.timeDuration += System.currentTimeMillis() - mReptRecder.playStartTime;
                int curPos = 0;
                if (mIsSubjPrepare)
                {
                    curPos = mFsPlayer.getCurrentPosition();
                }
                else
                {
                    curPos = mHisLoc;
                }
                if (mSubjType == FSMediaType.FS_MEDIA_CHANNEL)
                {
                    PlayReporter.playedTimeRep(mReptRecder.infoHash, mHisLoc, curPos,
                            mReptRecder.timeDuration, mReptRecder.buffCounts,
                            mReptRecder.buffDuration, mFsPlayer.isSoftPlayer() ? 1 : 0, 1, mMediaId,
                            msubjVideoId);
                }
                else
                {
                    PlayReporter.playedTimeRep(mReptRecder.infoHash, mHisLoc, curPos,
                            mReptRecder.timeDuration, mReptRecder.buffCounts,
                            mReptRecder.buffDuration, mFsPlayer.isSoftPlayer() ? 1 : 0, 2, msubjVideoId,
                            null);
                }

                // 恢复合规
                mReptRecder.playStartTime = 0;
                mReptRecder.timeDuration = 0;
                mReptRecder.buffCounts = 0;
                mReptRecder.buffDuration = 0;
            }
        }
        catch (Exception e)
        {
            FSLogcat.d(TAG, "playVideo() play duration report exception:", e);
        }

        // 将进度设置为最大值
        try
        {
            if (mIsSubjPrepare && mSubjType == FSMediaType.FS_MEDIA_CHANNEL && !mMessager.hasNext())
            {
                // Position equal to duration marks the episode as watched to the end.
                FSLocal.getInstance().updateMediaHistory(mMediaId, mEpisodeNum,
                        mFsPlayer.getDuration(), mFsPlayer.getDuration());
            }
        }
        catch (Exception e)
        {
            FSLogcat.d(TAG, "onComplete() save history position ", e);
        }

        mIsSubjPrepare = false;

        if (mFsPlayer != null)
        {
            mFsPlayer.pause();
            mFsPlayer.reset();
        }

        // 如果片头播放完毕，那么才是主片播放
        if (mIsAdFinish)
        {
            mPlayUpdater.removeMessages(MSG_UPDT_PLAY_INFO);
            if (!mIsOnline)
            {
                mMessager.onComplete();
            }
            else
            {
                if (!mMessager.hasNext())
                {
                    mPlayUpdater.sendEmptyMessage(MSG_PLAY_OVER);
                }
                else
                {
                    mMessager.onComplete();
                }
            }
        }
    }

    @Override
    public void onInfo(int what, int extra)
    {
        // Buffer start (701) and end (702) are ignored while an ad runs.
        if (!mIsAdFinish)
        {
            return;
        }

        switch (what)
        {
            // 开始缓冲：同一播放位置的重复缓冲不重复计数
            case 701:
                if (mPlayUpdater != null)
                {
                    mPlayUpdater.sendEmptyMessage(MSG_SHOW_BUFF);

                    // Buffering at position 0 is stored as 1, so a value of 1 means a start at the
                    // beginning was already counted. A start is counted only at a position
                    // other than the last counted one, so repeated stalls at one spot add one
                    // count.
                    if (mReptRecder.buffPosition != (mFsPlayer.getCurrentPosition() == 0 ? 1
                            : mFsPlayer.getCurrentPosition()))
                    {
                        // 两次相等位置之间也不计算缓冲的
                        if (mFsPlayer.getCurrentPosition() == 0
                                || ((mReptRecder.buffPosition != mFsPlayer.getCurrentPosition())))
                        {
                            // Example: a stall at 0 stores 1 and counts; a second stall at 0
                            // matches 1 and is skipped; a stall at 45,000 counts again.
                            mReptRecder.buffStartTm = System.currentTimeMillis();
                            mReptRecder.buffPosition = (mFsPlayer.getCurrentPosition() == 0 ? 1
                                    : mFsPlayer.getCurrentPosition());
                            mReptRecder.buffCounts++;
                        }
                    }
                }
                break;

            // 缓冲结束
            case 702:
                if (mPlayUpdater != null)
                {
                    // 合规
                    mPlayUpdater.sendEmptyMessage(MSG_HIDDEN_BUFF);
                    try
                    {
                        // 在线或未下载完成，正片已准备好，且记录了缓冲开始时间才上报
                        if ((mIsOnline || (mIsDownload && (mLocProgress != 100)))
                                && mIsSubjPrepare && 0L < mReptRecder.buffStartTm)
                        {
                            // Stall report: hash, 0, stall position, stall length in ms,
                            // soft-player flag. The start time is then zeroed, so a second 702
                            // without a new start is not reported.
                            PlayReporter
                                    .playStuckRep(
                                            mReptRecder.infoHash,
                                            0,
                                            mReptRecder.buffPosition,
                                            System.currentTimeMillis()
                                                    - mReptRecder.buffStartTm,
                                            mFsPlayer.isSoftPlayer() ? 1 : 0);
                            mReptRecder.buffDuration += System.currentTimeMillis()
                                    - mReptRecder.buffStartTm;
                            mReptRecder.buffStartTm = 0;
                        }
                    }
                    catch (Exception e)
                    {

                    }
                }
                break;
        }
    }

    /**
     * Refits the surface to a new video size inside the current mode's area and centres it with
     * equal margins; an unchanged size does nothing. If fitting throws, the video size itself is
     * used. Example: a 1920 × 1080 area with a fitted 1440 × 1080 gives margins 240 and 0.
     */
    @Override
    public void onVideoSizeChanged(int width, int height)
    {
        if (mVideoWidth != width || mVideoHeight != height)
        {
            mVideoWidth = width;
            mVideoHeight = height;

            int scrnWidth = 0, scrnHeight = 0;
            if (mIsSmlScrn)
            {
                scrnWidth = mSmlScrnWidth;
                scrnHeight = mSmlScrnHeight;
            }
            else
            {
                scrnWidth = mFlScrnWidth;
                scrnHeight = mFlScrnHeight;
            }

            PlayerUtil.Size size = null;

            try
            {
                size = PlayerUtil.calcDisplaySize(scrnWidth, scrnHeight, width, height);
            }
            catch (Exception e)
            {
                size = new PlayerUtil.Size(width, height);
                FSLogcat.d(TAG, "onVideoSizeChanged() ", e);
            }

            FSLogcat.d(TAG, "onVideoSizeChanged() , after adjuest, width=" + size.mWidth
                    + ",height=" + size.mHeight);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            int horzGap = 0;
            int vertGap = 0;
            if (mIsSmlScrn)
            {
                horzGap = (mSmlScrnWidth - size.mWidth) / 2;
                vertGap = (mSmlScrnHeight - size.mHeight) / 2;
            }
            else
            {
                horzGap = (mFlScrnWidth - size.mWidth) / 2;
                vertGap = (mFlScrnHeight - size.mHeight) / 2;
            }

            lp.setMargins(horzGap, vertGap, horzGap, vertGap);
            mDisplayView.setLayoutParams(lp);
        }
    }

    /**
     * A pending seek is sent again; otherwise buffering hides and, for a user drag on a stream or
     * partial download, a drag report is sent.
     */
    @Override
    public void onSeekComplete()
    {
        FSLogcat.i(TAG, "onSeekToComplete() ----->callback");

        // 判断是否需要再次seek
        if ((mSeekPos > 0) && (mSeekProgress > 0))
        {
            seekTo(mSeekPos, mSeekProgress);
        }
        else
        {
            mPlayUpdater.sendEmptyMessage(MSG_HIDDEN_BUFF);
            // Player will start.
            FSLogcat.d(TAG, "onSeekToComplete() player will start");

            // 合规
            try
            {
                // 在线或未下载完成时才上报拖动缓冲
                if (mReptRecder.isManualDrag && (mIsOnline || (mIsDownload && (100 != mLocProgress))))
                {
                    mReptRecder.isManualDrag = false;
                    long btm = System.currentTimeMillis() - mReptRecder.dragStartTm;
                    mReptRecder.dragStartTm = 0;

                    // Arguments: hash, 0, downloaded length in ms (task progress percent ×
                    // duration / 100, e.g. 50 % of 1,200,000 is 600,000), drag start position,
                    // landing position, ms since the drag began, soft-player flag.
                    PlayReporter.dragBufferRep(
                            mReptRecder.infoHash,
                            0,
                            (FSPlayInfoCenter.getInstance().getCurrPlayTask().getProgress()
                                    * mFsPlayer.getDuration() / 100),
                            mReptRecder.dragStartPos, mFsPlayer.getCurrentPosition(), btm,
                            mFsPlayer.isSoftPlayer() ? 1 : 0);
                    // Re-arms seekTask to stamp the next drag start.
                    mReptRecder.isDragRep = true;
                }
            }
            catch (Exception e)
            {

            }
        }
    }

    /**
     * Called when the player switches type after an error; only the refresh loop is stopped here.
     */
    @Override
    public void onSwitchPlayer(FSPlayer.Type oldType, int what, int extra)
    {
        try
        {
            FSLogcat.d("switchplayer", "switch player to soft. last error what: " + what
                    + ", extra: " + extra);

            if (mPlayUpdater != null)
			{
				mPlayUpdater.removeMessages(MSG_UPDT_PLAY_INFO);
			}
        }
        catch (Exception e)
        {

        }
        
    }

    /**
     * Shows the error tip, pauses the player and, for streams and partial downloads, reports the
     * failure and flushes play time. The failure stage is -1 while no URL is known and -5 once it
     * is.
     */
    private void showError()
    {

        int currPosition = 0;
        // Reported position: the current position, or mHisLoc when not prepared or when the player
        // reports 0.
        if (mIsSubjPrepare)
        {
            currPosition = mFsPlayer.getCurrentPosition();
            if (currPosition == 0)
            {
                currPosition = mHisLoc;
            }
        }
        else
        {
            currPosition = mHisLoc;
        }

        if (mPlayUpdater != null)
        {
            mPlayUpdater.sendEmptyMessage(MSG_SHOW_ERR);
        }
        if (mFsPlayer != null)
        {
            mFsPlayer.pause();
        }

        // 在线或未下载完成时上报播放失败
        if (mIsOnline || (mIsDownload && (100 != mLocProgress)))
        {
            try
            {
                int mFailedStage;
                if (TextUtils.isEmpty(mSubjPlaypath))
                {
                    mFailedStage = -1;
                }
                else
                {
                    mFailedStage = -5;
                }
                PlayReporter.playFailedRep(mReptRecder.infoHash, currPosition, mFailedStage,
                        mFsPlayer.isSoftPlayer() ? 1 : 0);
            }
            catch (Exception e)
            {

            }
            try
            {

                // Play time is flushed only if the subject was prepared, so a failure in the
                // request stage leaves timing as it was.
                if ((mIsSubjPrepare) && mReptRecder.isTimed && mIsAdFinish)
                {
                    mReptRecder.isTimed = false;
                    mReptRecder.timeDuration += System.currentTimeMillis()
                            - mReptRecder.playStartTime;
                    if (mSubjType == FSMediaType.FS_MEDIA_CHANNEL)
                    {
                        PlayReporter.playedTimeRep(mReptRecder.infoHash, mHisLoc, currPosition,
                                mReptRecder.timeDuration, mReptRecder.buffCounts,
                                mReptRecder.buffDuration, mFsPlayer.isSoftPlayer() ? 1 : 0, 1,
                                mMediaId, msubjVideoId);
                    }
                    else
                    {
                        PlayReporter.playedTimeRep(mReptRecder.infoHash, mHisLoc, currPosition,
                                mReptRecder.timeDuration, mReptRecder.buffCounts,
                                mReptRecder.buffDuration, mFsPlayer.isSoftPlayer() ? 1 : 0, 2,
                                msubjVideoId, null);
                    }

                    // 恢复合规
                    mReptRecder.playStartTime = 0;
                    mReptRecder.timeDuration = 0;
                    mReptRecder.buffCounts = 0;
                    mReptRecder.buffDuration = 0;
                }
            }
            catch (Exception e)
            {
                FSLogcat.d(TAG, "playVideo() play duration report exception:", e);
            }
        }
    }

    /**
     * 手动重试错误的
     */
    private void manualRetryWhenErr()
    {
        // 如果还没有播放地址，那么再次请求
        if (TextUtils.isEmpty(mSubjPlaypath))
        {
            // Without a URL the stored request is sent again according to the item type; with one,
            // the same URL plays again from mHisLoc.
            if (mSubjType == FSMediaType.FS_MEDIA_CHANNEL)
            {
                try
                {
                    msgerForCaller.playMedia(mReqMediaData);
                }
                catch (Exception e)
                {
                    showError();
                }
            }
            else
            {
                try
                {
                    msgerForCaller.playVideo(mReqVideoData);
                }
                catch (Exception e)
                {
                    showError();
                }
            }
        }
        else
        {
            if (mIsOnline && mPlayUpdater != null)
            {
                mPlayUpdater.sendEmptyMessage(MSG_SHOW_LOAD_RATE);
                mPlayUpdater.sendEmptyMessage(MSG_UPDT_LOAD_RATE);
            }
            mPlayUpdater.sendEmptyMessage(MSG_UPDT_LOCAL_PLAY);
            mTipLayout.setVisibility(View.GONE);
            playSubject();
        }
    }

    /**
     * Closes the gesture popup 2 s later.
     */
    public void sendCloseWin()
    {
        if (mPlayUpdater != null)
        {
            mPlayUpdater.sendEmptyMessageDelayed(MSG_CLS_POP_WIN, 1000 * 2);
        }
    }

	/**
	 * Hides the surface for one second through MSG_HIDDEN_VIEW.
	 */
	@Override
	public void resetView() {
		if (mPlayUpdater != null)
		{
			mPlayUpdater.sendEmptyMessage(MSG_HIDDEN_VIEW);
		}
	}
}
