/*
 * Hosts a topic page with a video player on the left and, on the right, a topic introduction plus
 * a three-tab pager of topic videos, related topics and comments. Child fragments report back
 * through callbackHandler. An introduction message sets the title, plays the first video and
 * requests its download qualities. A video click plays that entry, and a related-topic click
 * rewrites the shared entry entity and forces every fragment to reload. VideoPlayCallback is the
 * shared hub: it holds the player, channel code, video list, current position and download
 * definitions that playback, sharing and the download window all read.
 */
package com.obrilor.video.pad.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.entity.FSVideoDownloadEntity;
import com.obrilor.video.entity.FSVideoTopicEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.MediaVideoPagerAdapter;
import com.obrilor.video.pad.fragment.MediaCommentFragment;
import com.obrilor.video.pad.fragment.MediaVideoBaseFragment;
import com.obrilor.video.pad.fragment.TopicIntroductionFragment;
import com.obrilor.video.pad.fragment.TopicRleateFragment;
import com.obrilor.video.pad.fragment.TopicVideosFragment;
import com.obrilor.video.pad.play.FSPlayerView;
import com.obrilor.video.pad.play.IPlayCallback;
import com.obrilor.video.pad.play.VideoParam;
import com.obrilor.video.pad.playcontrol.PlayUtil;
import com.obrilor.video.pad.playcontrol.VideoDownloadWindowModule;
import com.obrilor.video.pad.playcontrol.VideoPlayCallback;
import com.obrilor.video.pad.utils.FSMediaConstant;

import java.util.ArrayList;
import java.util.List;

public class TopicInfoActivity extends MediaBaseFragmentActivity
{
    private final String TAG = "TopicInfoActivity";

    private Button mTopicVideoBtn;

    private Button mTopicRelateBtn;

    private Button mCommentBtn;

    /**
     * Arguments bundle shared by every child fragment. It is built only when the intent carries an
     * entry entity with a non-empty id; otherwise it stays null and the fragments receive null
     * arguments.
     */
    private Bundle mBundle;

    /**
     * A single callback instance is handed to the player, the topic-videos fragment and the
     * download window, so they all read and write the same playback state.
     */
    private VideoPlayCallback mPlayCallback = new VideoPlayCallback(this);

    private TopicIntroductionFragment mTopicIntroductionFragment; //专题-简介

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // getDataFromIntent must run before initView, because initView builds the fragments from
        // mBundle. setListener must come after initView, since the buttons are looked up there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_info);
        FSMediaConstant.obtainDisplayMetrics(this);
        FSMediaConstant.setPlayType("video");
        getDataFromIntent(getIntent());
        initView();
        setListener();
        setButtonDisplay(true, false, true);
        setButtonListener(onClickListener, null, onClickListener, onClickListener);
        initHeader();
        setPlayerSmallScreen();
    }

    private void initView()
    {
        // The same view is stored both as the concrete FSPlayerView and as the generic mPlayer.
        // The callback receives that player before any fragment can ask it to play.
        mPlayerView = (FSPlayerView)findViewById(R.id.mediaplayer_play_layout);
        mPlayer = mPlayerView;
        mPlayer.setSpecialBtnVisible(true, false);
        mPlayCallback.setmPlayer(mPlayer);
        mPlayCallback.setmIsTopicDownload(true);
        mPlayer.setMessager(mPlayCallback);
        mPlayer.setActivity(this);
        mTabViewpager = (ViewPager)findViewById(R.id.mediaplayer_tab_viewpager);
        mTabLine = (ImageView)findViewById(R.id.mediaplayer_tab_line);
        mRightLeftLine = (ImageView)findViewById(R.id.mediaplayer_left_right_driver_top);
        mRightLayout = (RelativeLayout)findViewById(R.id.mediaplayer_right_layout);
        mIntroductionLayout = (RelativeLayout)findViewById(R.id.mediaplayer_introduction_layout);
        mTopicVideoBtn = (Button)findViewById(R.id.mediaplayer_intervideos_btn);
        mTopicRelateBtn = (Button)findViewById(R.id.mediaplayer_interrelate_btn);
        mCommentBtn = (Button)findViewById(R.id.mediaplayer_comment_btn);

        // The player width scales a base width of 840 by the screen width ratio, rounded. For
        // example, a ratio of 1.0 gives 840, and 840 / (16/9) gives 472 after truncation, a 16:9
        // frame. Both values must be set before initTabLineImageView and setViewDimens read them.
        mPlayWidth = (int)(840 * FSMediaConstant.windowWidthRatio + 0.5);
        mPlayHeight = (int)(mPlayWidth / (16.0f / 9.0f));
        // Lays out the introduction fragment, the tab indicator and the pager in that order, then
        // sizes the views.
        addInfoIntroductionFragment();
        initTabLineImageView();
        initViewpagerAdapter();
        // 根据当前屏幕动态设置view的尺寸，大小
        setViewDimens();
    }

    private void setViewDimens()
    {
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)mIntroductionLayout.getLayoutParams();
        layoutParams2.width = mPlayWidth;
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.mediaplayer_inner_tab_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)linearLayout.getLayoutParams();
        // Tab strip height is 54 scaled by the height ratio.
        params.height = (int)(54 * FSMediaConstant.windowHeightRatio);
        // setTextSize(float) takes sp, so dividing by the scaled density makes the text 24 ×
        // heightRatio pixels. For example, a ratio of 1.0 at scaled density 1.5 gives 16 sp, which
        // is 24 px.
        float textSize24 = 24 * FSMediaConstant.windowHeightRatio / FSMediaConstant.windowScaledDensity;
        mTopicRelateBtn.setTextSize(textSize24);
        mTopicVideoBtn.setTextSize(textSize24);
        mCommentBtn.setTextSize(textSize24);
    }

    // 动态设置选项卡横线状态
    private void initTabLineImageView()
    {
        // The right panel is whatever width the player leaves, split evenly over three tabs with
        // integer division. For example, a 1280 window minus an 840 player leaves 440, so each
        // indicator is 146 wide. The offset equals one tab width, so the indicator moves by that
        // much per tab.
        int rightWidth = FSMediaConstant.windowWidth - mPlayWidth;
        mTabLineWidth = rightWidth / 3;
        mTabLineOffset = mTabLineWidth;
        RelativeLayout.LayoutParams tabLineLayoutParams = (RelativeLayout.LayoutParams)mTabLine.getLayoutParams();
        tabLineLayoutParams.width = mTabLineWidth;
        mTabLine.setLayoutParams(tabLineLayoutParams);
    }

    private void addInfoIntroductionFragment()
    {
        // The fragment is created and wired to the handler only once. Each call still re-applies
        // the current bundle and adds it to the introduction container.
        if (mTopicIntroductionFragment == null)
        {
            mTopicIntroductionFragment = new TopicIntroductionFragment();
            mTopicIntroductionFragment.setmHandler(callbackHandler);
        }
        mTopicIntroductionFragment.setArguments(mBundle);
        FragmentManager fragmentManager = getSupportFragmentManager(); // 使用support.v4.app下的FragmentManager
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        /*
        * 这两个参数分别为 一个ViewGroup的id（不可为空） 和 Fragment实例
        * 这个方法不会立即commit 不能马上更新View的层次变化
        * */
        fragmentTransaction.add(R.id.mediaplayer_introduction_layout, mTopicIntroductionFragment);
        // Allowing state loss lets the commit go through even if state has already been saved,
        // instead of throwing.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void initViewpagerAdapter()
    {
        // Page order matters: indices 0, 1 and 2 match the three tab buttons in onClick,
        // setSelectTabTextColor and the casts in resetFragment.
        mFragmentList = new ArrayList<>(3);
        // 专题视频
        TopicVideosFragment topicVideosFragment = new TopicVideosFragment();
        topicVideosFragment.setmHandler(callbackHandler);
        topicVideosFragment.setArguments(mBundle);
        topicVideosFragment.setmPlayCallback(mPlayCallback);
        mFragmentList.add(topicVideosFragment);

        // 推荐专题
        TopicRleateFragment topicRleateFragment = new TopicRleateFragment();
        topicRleateFragment.setmHandler(callbackHandler);
        topicRleateFragment.setArguments(mBundle);
        mFragmentList.add(topicRleateFragment);

        // 评论
        MediaCommentFragment videoCommentFragment = new MediaCommentFragment();
        videoCommentFragment.setmHandler(callbackHandler);
        videoCommentFragment.setArguments(mBundle);
        videoCommentFragment.setmType("video");
        mFragmentList.add(videoCommentFragment);

        // The listener is attached after setCurrentItem, so selecting the initial page does not
        // run onPageSelected. An offscreen limit of 2 keeps all three pages alive at once.
        mFragmentAdapter = new MediaVideoPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mTabViewpager.setAdapter(mFragmentAdapter);
        mTabViewpager.setCurrentItem(mcurrentViewPagerItem);
        mTabViewpager.setOffscreenPageLimit(2);
        ViewPagerChangeListener viewPagerChangeListener = new ViewPagerChangeListener();
        mTabViewpager.setOnPageChangeListener(viewPagerChangeListener);
    }

    /** handler回调区域begin */
    @SuppressLint("HandlerLeak")
    private Handler callbackHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                // Message protocol: what 1 carries an FSVideoTopicEntity; 2 carries a Video, with
                // its list position in arg1; 3 carries a Topic. Any exception thrown while
                // handling, including a cast of the wrong obj type, is caught and logged.
                switch (msg.what)
                {
                    case 1: // 处理专题简介
                        handleIntroduction(msg);
                        break;
                    case 2: // 处理专题子项点击
                        handleTopicVideoClick(msg);
                        break;
                    case 3: // 处理推荐专题子项点击
                        handleTopicRelateClick(msg);
                        break;
                    default:
                        break;
                }
            }
            catch (Exception e)
            {
                FSLogcat.e(TAG, "callbackHandler", e);
            }
        }
    };

    private void handleIntroduction(Message msg)
    {
        // The title prefers the entity's aword and falls back to its name. setMediaTitle ignores
        // empty text, so if both are empty the current title stays.
        FSVideoTopicEntity entity = (FSVideoTopicEntity)msg.obj;
        if (entity != null)
        {
            if (!TextUtils.isEmpty(entity.getAword()))
            {
                setMediaTitle(entity.getAword());
            }
            else
            {
                setMediaTitle(entity.getName());
            }
            if (entity.getVideos() != null && entity.getVideos().size() > 0)
            {
                // The first video in the topic starts automatically at list position 0. Its
                // download qualities are fetched, and the full list plus position 0 go to the
                // callback for later navigation.
                playVideo(entity.getVideos().get(0),0);

                loadVideoDownload(entity.getVideos().get(0).getId());
                mPlayCallback.setmRelatedVideos(entity.getVideos());
                mPlayCallback.setmCurPosition(0);
            }

        }
    }

    /**
     * 播放专题视频，有历史记录时按历史记录播放
     */
    private void playVideo(FSBaseEntity.Video video, int position)
    {
        // Looks up saved history by video id. When history exists it is converted into the play
        // parameters, so playback resumes from the stored state.
        FSDbHistoryEntity historyEntity = FSLocal.getInstance().getVideoHistory(video.getId());
        if (historyEntity != null)
        {
            VideoParam data = PlayUtil.videoHistoryToVideoParam(historyEntity);
            mPlayCallback.play(true, position,
                    data);
        }
        else
        {
            // 若无历史记录，则按普通播放
            VideoParam data = new VideoParam();
            // Without history, playback starts at offset 0 under the entry's channel code, and the
            // video is marked as not a media item.
            data.channelCode = mEnterEntity.getcCode();
            data.historyPosition = 0;
            data.subjectVideoId = video.getId();
            data.subjectVideoName = video.getName();
            data.isMedia = false;
            mPlayCallback.play(true, position,
                    data);
        }
    }

    /**
     * 专题子项点击处理
     * @param msg
     */
    private void handleTopicVideoClick(Message msg)
    {
        // arg1 carries the clicked video's position in the topic list, which is passed on to the
        // play callback.
        FSBaseEntity.Video video = (FSBaseEntity.Video)msg.obj;
        int position = msg.arg1;
        playVideo(video,position);
    }

    /**
     * 推荐专题子项点击
     * @param msg
     */
    private void handleTopicRelateClick(Message msg)
    {
        // Switches the whole page to the clicked related topic rather than opening a new screen.
        FSBaseEntity.Topic topic = (FSBaseEntity.Topic)msg.obj;
        resetFragment(topic);
    }

    @Override
    protected void setMediaTitle(String title)
    {
        // Empty or null titles are skipped, so an earlier title is never cleared.
        if (!TextUtils.isEmpty(title))
        {
            mMediaTitle.setText(title);
        }
    }

    private void setSelectTabTextColor(int index)
    {
        // Called from onPageSelected before mcurrentViewPagerItem is updated, so this compares the
        // new index against the previous page. Reselecting the same page leaves colors unchanged.
        // Otherwise every tab is reset to the default color and only the selected one gets the
        // highlight.
        if (index != mcurrentViewPagerItem)
        {
            int defaultColor = getResources().getColor(R.color.mp_cff555555);
            int pressColor = getResources().getColor(R.color.mp_cfff86400);
            mTopicVideoBtn.setTextColor(defaultColor);
            mTopicRelateBtn.setTextColor(defaultColor);
            mCommentBtn.setTextColor(defaultColor);

            // 设置当前页字体颜色
            switch (index)
            {
                case 0:
                    mTopicVideoBtn.setTextColor(pressColor);
                    break;
                case 1:
                    mTopicRelateBtn.setTextColor(pressColor);
                    break;
                case 2:
                    mCommentBtn.setTextColor(pressColor);
                    break;
                default:
                    break;
            }
        }
    }

    private void setListener()
    {
        mTopicVideoBtn.setOnClickListener(onClickListener);
        mTopicRelateBtn.setOnClickListener(onClickListener);
        mCommentBtn.setOnClickListener(onClickListener);
    }

    /**
     * 分享
     */
    private void clickShare()
    {
        // Sharing is delegated to the callback, which holds the current video.
        if (mPlayCallback != null)
        {
            mPlayCallback.share();
        }
    }

    /**
     * 下载
     */
    private void clickDownload()
    {
        FSLogger.getInstance().logi(FSLogger.LT.ACTION, "TopicInfoActivity->下载");
        // Nothing happens until a downloader has been set. The popup is sized to the right panel's
        // current width and height.
        if (mDownloader != null)
        {
            int width = mRightLayout.getWidth();
            int height = mRightLayout.getHeight();
            if (mDownloadWindowModule != null)
            {
                // Any previous download window is destroyed before a new one replaces it, so only
                // one exists at a time.
                mDownloadWindowModule.onDestroy();
            }
            mDownloadWindowModule = new VideoDownloadWindowModule(this, width, height, mPlayCallback,
                    mDownloader);
            // The window is not shown once the activity is finishing, since it would attach to a
            // window that is going away.
            if (!isFinishing())
            {
                mDownloadWindowModule.setmIsInner(false);
                ((VideoDownloadWindowModule)mDownloadWindowModule).setmIsTopicInfoDownload(true);
                mDownloadWindowModule.show(mRightLayout, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
            }
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                // The header back view and the back button share this handling.
                case R.id.mediaplayer_back:
                case R.id.mediaplayer_back_btn: // 返回按钮
                {
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "媒体页->返回");
                    // 如果应用程序已经初始化，那么直接返回就可以了。
                    if (!FSApp.getInstance().isMainStartted())
                    {
                        // If the main screen was never started, for example when entering directly
                        // into this page, MainActivity is launched before finishing so the user
                        // lands inside the app instead of leaving it.
                        Intent intent = new Intent(TopicInfoActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }
                    break;
                case R.id.mediaplayer_intervideos_btn: // 专题视频
                {
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "媒体页->专题视频");
                    // Tab buttons only move the pager. Highlighting, indicator animation and
                    // fragment refresh happen in ViewPagerChangeListener.onPageSelected.
                    mTabViewpager.setCurrentItem(0);
                }
                    break;
                case R.id.mediaplayer_interrelate_btn: // 推荐专题
                {
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "媒体页->推荐专题");
                    mTabViewpager.setCurrentItem(1);
                }
                    break;
                case R.id.mediaplayer_comment_btn: // 评论
                {
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "媒体页->评论");
                    mTabViewpager.setCurrentItem(2);
                }
                    break;
                case R.id.mediaplayer_download: // 下载
                {
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "媒体页->下载");
                    clickDownload();
                    break;
                }
                case R.id.mediaplayer_share:
                {
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "媒体页->分享");
                    clickShare();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 取数据
     * @param intent
     */
    private void getDataFromIntent(Intent intent)
    {
        if (intent != null)
        {
            // The entity is read with getSerializableExtra, so the value placed by start must be
            // Serializable.
            mEnterEntity = (FSEnterMediaEntity)intent.getSerializableExtra("enterEntity");
            if (mEnterEntity != null && !TextUtils.isEmpty(mEnterEntity.getId()))
            {
                // The channel code is pushed into the callback here and also read later by
                // playVideo when no history exists.
                mPlayCallback.setmChannelCode(mEnterEntity.getcCode());
                mBundle = new Bundle();
                mBundle.putSerializable("enterEntity", mEnterEntity);
            }
        }
    }

    /**
     * Entry point for opening this screen. It stores the entity under the key that
     * getDataFromIntent reads back.
     */
    public static void start(Context cxt, FSEnterMediaEntity entity)
    {
        Intent intent = new Intent(cxt, TopicInfoActivity.class);
        intent.putExtra("enterEntity", entity);
        cxt.startActivity(intent);
    }

    /**
     * 加载视频下载信息
     *
     * @param vId
     */
    private void loadVideoDownload(String vId)
    {
        try
        {
            // Asynchronous request for the video's download formats, keyed by id. Results arrive
            // in the handler from getDownloadHandler, and a request-level FSDasException is only
            // logged.
            FSDas.getInstance().get(FSDasReq.PV_VIDEO_DOWNLOAD, FSHttpParams.newParams().put("id", vId),
                    getDownloadHandler());
        }
        catch (FSDasException e)
        {
            FSLogcat.e(TAG, "loadData", e);
        }
    }

    private FSHandler getDownloadHandler()
    {
        FSHandler handler = new FSHandler()
        {
            @Override
            public void onSuccess(FSHandler.SResp sresp)
            {
                FSVideoDownloadEntity downloadEntity = (FSVideoDownloadEntity)sresp.getEntity();
                // Responses with no entity or no mp4 list are ignored, so the previous definitions
                // and download control stay as they were.
                if (downloadEntity != null && downloadEntity.getMp4() != null)
                {

                    List<FSMediaEpisodeEntity.Definition> definitions = new ArrayList<FSMediaEpisodeEntity.Definition>();
                    for (int i = 0; i < downloadEntity.getMp4().size(); i++)
                    {
                        // 屏蔽掉“超清”，但下载源中只有超清清晰度时保留
                        if (downloadEntity.getMp4().get(i).getName().equals("\u8d85\u6e05") && downloadEntity.getMp4().size() != 1)
                        {
                            continue;
                        }
                        FSMediaEpisodeEntity.Definition definition = new FSMediaEpisodeEntity.Definition();
                        definition.setCode(downloadEntity.getMp4().get(i).getCode());
                        definition.setName(downloadEntity.getMp4().get(i).getName());
                        definitions.add(definition);
                    }
                    // The definitions are stored on the shared callback, where the download window
                    // reads them, and the download control on the player is then made visible.
                    mPlayCallback.setmDefinitions(definitions);
                    try
                    {
                        if (mPlayCallback.getmPlayer() != null)
                        {
                            mPlayCallback.getmPlayer().setParentViewVisible(IPlayCallback.ParentType.TYPE_DOWNLOAD, true);
                        }
                    }
                    catch (Exception e)
                    {
                        FSLogcat.e(TAG, "getDownloadHandler", e);
                    }
                }
            }

            // Failures are ignored, so the download control is simply not enabled for this video.
            @Override
            public void onFailed(FSHandler.EResp eresp)
            {

            }
        };
        return handler;
    }

    private void resetFragment(FSBaseEntity.Topic topic)
    {
        // The shared entry entity is modified in place, so every fragment handed it below sees the
        // new topic id and name.
        mEnterEntity.setId(topic.getId());
        mEnterEntity.setName(topic.getName());

        mTopicIntroductionFragment.setMid(mEnterEntity);
        // Forcing a request makes the introduction reload even if it already has data. Its result
        // comes back as a what=1 message, which retitles the page and plays the new topic's first
        // video.
        mTopicIntroductionFragment.setIsForceRequest(true);
        mTopicIntroductionFragment.refreshFragment();

        if (mFragmentAdapter != null)
        {
            ((MediaVideoBaseFragment)mFragmentAdapter.getItem(0)).setMid(mEnterEntity);
            ((MediaVideoBaseFragment)mFragmentAdapter.getItem(0)).setIsForceRequest(true);

            ((MediaVideoBaseFragment)mFragmentAdapter.getItem(1)).setMid(mEnterEntity);
            ((MediaVideoBaseFragment)mFragmentAdapter.getItem(1)).setIsForceRequest(true);

            ((MediaVideoBaseFragment)mFragmentAdapter.getItem(2)).setMid(mEnterEntity);
            ((MediaVideoBaseFragment)mFragmentAdapter.getItem(2)).setIsForceRequest(true);

            // If the videos tab is showing, it is refreshed directly. Otherwise moving to tab 0
            // triggers onPageSelected, which performs the refresh.
            if (mcurrentViewPagerItem == 0)
            {
                ((MediaVideoBaseFragment)mFragmentAdapter.getItem(0)).refreshFragment();
            }
            else
            {
                mTabViewpager.setCurrentItem(0);
            }
        }
    }

    /** handler 回调区域end */

    /**
     * 监听滑动事件，当滑动的时候需要对其他元素进行相应的控制，相应的控制放入该方法
     */
    private class ViewPagerChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrollStateChanged(int arg0)
        {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {

        }

        @Override
        public void onPageSelected(int index)
        {
            // Animation and color change run first while mcurrentViewPagerItem still holds the
            // previous page. The index is then updated, and only then is the newly selected
            // fragment refreshed.
            slideAnimation(index);
            setSelectTabTextColor(index);
            mcurrentViewPagerItem = index;
            ((MediaVideoBaseFragment)mFragmentAdapter.getItem(mcurrentViewPagerItem)).refreshFragment();
        }

    }
}
