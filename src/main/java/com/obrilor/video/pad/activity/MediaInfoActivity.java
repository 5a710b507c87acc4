/*
 * Shows the detail page for one media item: a small player, an introduction panel and a three-tab
 * pager of select, comment and relate fragments. The entity arrives in the Intent under
 * "enterEntity". It is copied into a Bundle that becomes the arguments of all four fragments, and
 * it is handed to the shared MediaPlayCallback that the player and two of the fragments also hold.
 * Fragments report back through callbackHandler. An introduction message fills mFsMediaEntity and
 * unlocks share, collect and download, while a relate message swaps in a new entity. Each entity
 * switch, from onNewIntent or a relate click, locks those actions again, points every fragment at
 * the new id with a forced request and brings the pager back to the first tab.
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

import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSMediaEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.MediaVideoPagerAdapter;
import com.obrilor.video.pad.fragment.MediaCommentFragment;
import com.obrilor.video.pad.fragment.MediaIntroductionFragment;
import com.obrilor.video.pad.fragment.MediaRelateFragment;
import com.obrilor.video.pad.fragment.MediaSelectFragment;
import com.obrilor.video.pad.fragment.MediaVideoBaseFragment;
import com.obrilor.video.pad.play.FSPlayerView;
import com.obrilor.video.pad.playcontrol.MediaDownloadWindowModule;
import com.obrilor.video.pad.playcontrol.MediaPlayCallback;
import com.obrilor.video.pad.utils.FSIRMonitor;
import com.obrilor.video.pad.utils.FSMediaConstant;

import java.util.ArrayList;

public class MediaInfoActivity extends MediaBaseFragmentActivity {

    private static final String TAG = "MediaInfoActivity";

    /**
     * Detailed media data taken from the introduction message; null until that message arrives and
     * reset to null whenever the entity changes.
     */
    private FSMediaEntity mFsMediaEntity;

    // 媒体简介
    private MediaIntroductionFragment mMediaIntroductionFragment;

    /**
     * Gates share, collect and download. It becomes true only in handleIntroduction after a
     * non-null entity arrives, so mFsMediaEntity is non-null whenever this flag is true.
     */
    private boolean mIsClick = false;

    private Button mSelectBtn;

    private Button mCommentBtn;

    private Button mInterrelateBtn;

    /**
     * One callback instance for the whole activity, shared with the player, the select fragment
     * and the comment fragment, so a new play entity set here is seen by all of them.
     */
    private MediaPlayCallback mPlayCallback = new MediaPlayCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order below matters: getDataFromIntent must run before initView and initData,
        // because both hand mBundle to fragments as arguments, and before setPlayerSmallScreen,
        // which reads mEnterEntity.
        setContentView(R.layout.mediaplayerinfo);
        // 获取屏幕参数信息
        FSMediaConstant.obtainDisplayMetrics(this);
        // 设置播放类型
        FSMediaConstant.setPlayType("media");
        // 从Intent中获取entity
        getDataFromIntent(getIntent());
        // 初始化view
        initView();
        // 设置按钮响应
        setListener();
        // 头部按钮显示
        setButtonDisplay(true, true, true);
        // 头部按钮的点击响应
        setButtonListener(onClickListener, onClickListener, onClickListener, onClickListener);
        // 初始化头部view数据
        initHeader();
        // 设置为小屏播放
        setPlayerSmallScreen();
        // 初始化数据
        initData();
        FSIRMonitor.getInstance().init(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Clears the callback's state for the previous item before the new entity is loaded
            // into it.
            mPlayCallback.clear();
            mIsClick = false;
            mFsMediaEntity = null;
            getDataFromIntent(intent);
            resetFragment();
            FSLogcat.i(TAG, "onNewIntent---mediainfo");
        }

    }

    // 重置相关fragment
    private void resetFragment() {
        // 更新media内容
        mMediaIntroductionFragment.setMid(this.mEnterEntity);
        // Forcing the request makes the fragment fetch again even though it already holds data for
        // the previous id.
        mMediaIntroductionFragment.setIsForceRequest(true);
        mMediaIntroductionFragment.refreshFragment();

        // 更新选集、评论、相关
        if (mFragmentAdapter != null) {
            ((MediaVideoBaseFragment) mFragmentAdapter.getItem((0))).setMid(this.mEnterEntity);
            ((MediaVideoBaseFragment) mFragmentAdapter.getItem((0))).setIsForceRequest(true);

            ((MediaVideoBaseFragment) mFragmentAdapter.getItem((1))).setMid(this.mEnterEntity);
            ((MediaVideoBaseFragment) mFragmentAdapter.getItem((1))).setIsForceRequest(true);

            ((MediaVideoBaseFragment) mFragmentAdapter.getItem((2))).setMid(this.mEnterEntity);
            ((MediaVideoBaseFragment) mFragmentAdapter.getItem((2))).setIsForceRequest(true);

            // When the select tab is already showing, setCurrentItem(0) would not fire
            // onPageSelected, so it is refreshed directly. Otherwise switching pages triggers
            // onPageSelected, which does the refresh.
            if (mcurrentViewPagerItem == 0) {
                // 如果当前显示项为选集则刷新，否则在viewpagerchangelistener中更新
                ((MediaVideoBaseFragment) mFragmentAdapter.getItem((0))).refreshFragment();
            }else{
                // 切换至选集
                mTabViewpager.setCurrentItem(0);
            }
        }
    }

    // 取得媒体信息
    private void getDataFromIntent(Intent intent) {
        if (intent != null) {
            this.mEnterEntity = (FSEnterMediaEntity) intent
                    .getSerializableExtra("enterEntity");
            // mBundle is rebuilt only for an entity with a non-empty id; otherwise it keeps its
            // previous value and the callback keeps its old play entity.
            if (mEnterEntity != null && !TextUtils.isEmpty(mEnterEntity.getId())) {
                mPlayCallback.setmPlayEntity(mEnterEntity);
                mBundle = new Bundle();
                mBundle.putSerializable("enterEntity", this.mEnterEntity);
            }
        }
    }

    // 初始化数据
    private void initData() {
        initLongViewPager();
    }

    // 设置各控件响应
    private void setListener() {
        mSelectBtn.setOnClickListener(onClickListener);
        mCommentBtn.setOnClickListener(onClickListener);
        mInterrelateBtn.setOnClickListener(onClickListener);
    }

    // 初始化view
    private void initView() {
        mPlayerView = (FSPlayerView) findViewById(R.id.mediaplayer_play_layout);
        // The same view is held both as FSPlayerView and as the base class's mPlayer, and the
        // callback gets the player before the player gets the callback, so each can reach the
        // other.
        mPlayer = mPlayerView;
        mPlayer.setSpecialBtnVisible(true, true);
        mPlayCallback.setmPlayer(mPlayer);
        mPlayer.setMessager(mPlayCallback);
        mPlayer.setActivity(this);
        mTabViewpager = (ViewPager) findViewById(R.id.mediaplayer_tab_viewpager);
        mTabLine = (ImageView) findViewById(R.id.mediaplayer_tab_line);
        mSelectBtn = (Button) findViewById(R.id.mediaplayer_select_btn);
        mCommentBtn = (Button) findViewById(R.id.mediaplayer_comment_btn);
        mInterrelateBtn = (Button) findViewById(R.id.mediaplayer_interrelate_btn);
        mRightLeftLine = (ImageView) findViewById(R.id.mediaplayer_left_right_driver_top);
        mRightLayout = (RelativeLayout) findViewById(R.id.mediaplayer_right_layout);
        mIntroductionLayout = (RelativeLayout) findViewById(R.id.mediaplayer_introduction_layout);

        // Scales a 840-pixel design width by the screen ratio and rounds to nearest; with a ratio
        // of 1.0 this gives 840, and the height becomes 840 / 1.7777778, about 472.5, truncated to
        // 472.
        mPlayWidth = (int) (840.0F * FSMediaConstant.windowWidthRatio + 0.5);
        // 16:9
        mPlayHeight = (int) (mPlayWidth / 1.7777778F);
        // The introduction fragment is added before sizing the views because it only needs
        // mBundle; setViewDimens then fixes its container width to mPlayWidth.
        addMediaplayerInfoIntroductionFragment();
        setViewDimens();
    }

    // 设置控件大小
    private void setViewDimens() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIntroductionLayout
                .getLayoutParams();
        // The existing LayoutParams objects are changed in place before the first layout pass, so
        // no setLayoutParams call follows.
        params.width = mPlayWidth;

        LinearLayout layout = (LinearLayout) findViewById(R.id.mediaplayer_inner_tab_layout);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) layout
                .getLayoutParams();
        params2.height = (int) (54.0F
                * FSMediaConstant.windowHeightRatio);

        // setTextSize takes sp, so the scaled pixel size is divided by scaledDensity; for example
        // a height ratio of 1.0 and scaledDensity 1.5 give 16 sp, rendered as 24 pixels.
        float textSize = (24.0F * FSMediaConstant.windowHeightRatio)
                / FSMediaConstant.windowScaledDensity;
        mSelectBtn.setTextSize(textSize);
        mCommentBtn.setTextSize(textSize);
        mInterrelateBtn.setTextSize(textSize);
    }

    private void initLongViewPager() {
        initLongTabLineImageView();
        initLongViewpagerAdapter();
    }

    // 设置指示器
    private void initLongTabLineImageView() {
        // The tab indicator spans one third of the width left beside the player; with a window
        // width of 1280 and mPlayWidth 840 this is 440 / 3 = 146 by integer division.
        int bottomWidth = FSMediaConstant.windowWidth - mPlayWidth;
        this.mTabLineWidth = bottomWidth / 3;
        mTabLineOffset = this.mTabLineWidth;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTabLine
                .getLayoutParams();
        params.width = mTabLineWidth;
        mTabLine.setLayoutParams(params);
    }

    // 初始化viewpager的fragment
    private void initLongViewpagerAdapter() {
        // Tab order is fixed: 0 select, 1 comment, 2 relate. The click handler,
        // setSelectTabTextColor and the refresh code in resetFragment and clickRelate all use
        // these positions.
        this.mFragmentList = new ArrayList<>(3);
        MediaSelectFragment selectFragment = new MediaSelectFragment();
        selectFragment.setmHandler(callbackHandler);
        selectFragment.setArguments(mBundle);
        selectFragment.setmPlayCallback(mPlayCallback);
        mFragmentList.add(selectFragment);

        MediaCommentFragment commentFragment = new MediaCommentFragment();
        commentFragment.setmHandler(callbackHandler);
        commentFragment.setArguments(mBundle);
        commentFragment.setmType("media");
        commentFragment.setmPlayCallback(mPlayCallback);
        mFragmentList.add(commentFragment);

        MediaRelateFragment interrelateFragment = new MediaRelateFragment();
        interrelateFragment.setmHandler(callbackHandler);
        interrelateFragment.setArguments(mBundle);
        mFragmentList.add(interrelateFragment);

        mFragmentAdapter = new MediaVideoPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mTabViewpager.setAdapter(mFragmentAdapter);
        mTabViewpager.setCurrentItem(mcurrentViewPagerItem);
        // With three pages, a limit of 2 keeps every page alive, so getItem can safely cast and
        // update all three fragments at any time.
        mTabViewpager.setOffscreenPageLimit(2);
        ViewPagerChangeListener viewPagerChangeListener = new ViewPagerChangeListener();
        mTabViewpager.setOnPageChangeListener(viewPagerChangeListener);
        mFragmentAdapter.notifyDataSetChanged();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mediaplayer_select_btn:
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION,"媒体页->选集");
                    mTabViewpager.setCurrentItem(0);
                    break;

                case R.id.mediaplayer_comment_btn:
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION,"媒体页->评论");
                    mTabViewpager.setCurrentItem(1);
                    break;

                case R.id.mediaplayer_interrelate_btn:
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION,"媒体页->相关");
                    mTabViewpager.setCurrentItem(2);
                    break;

                // Both back buttons behave the same. MainActivity is started first only if the app
                // reports it is not already running, so leaving this page never ends the app.
                case R.id.mediaplayer_back_btn:
                case R.id.mediaplayer_back:
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION,"媒体页->返回");
                    if (!FSApp.getInstance().isMainStartted()) {
                        Intent intent = new Intent(MediaInfoActivity.this, MainActivity.class);
                        startActivity(intent);
                    }

                    MediaInfoActivity.this.finish();
                    break;

                // The download, share and collect branches do nothing until the introduction data
                // has arrived, because each handler checks mIsClick.
                case R.id.mediaplayer_download:
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION,"媒体页->下载");
                    clickDownload();
                    break;

                case R.id.mediaplayer_share:
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION,"媒体页->分享");
                    clickShare();
                    break;

                case R.id.mediaplayer_collect:
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION,"媒体页->收藏");
                    clickCollect();
                    break;

                default:
                    break;
            }
        }
    };

    private class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {

        // 在当前的fragment变化时调用
        @Override
        public void onPageSelected(int position) {
            // setSelectTabTextColor compares against the previous page, so it must run before
            // mcurrentViewPagerItem is updated here.
            slideAnimation(position);
            setSelectTabTextColor(position);
            mcurrentViewPagerItem = position;
            // 刷新当前item的fragment
            ((MediaVideoBaseFragment) mFragmentAdapter.getItem((mcurrentViewPagerItem)))
                    .refreshFragment();
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }

    // 取得点击分享的处理
    private void clickShare() {
        if (mIsClick) {
            // The text is built as the share prefix, then 《name》！, then the watch address label, a
            // colon, the URL and 。, and last the app download label and the configured default
            // URL. The name and URL parts are skipped when empty.
            StringBuilder mediaName = new StringBuilder(getString(R.string.program_share));
            if (mFsMediaEntity != null) {
                String name = mFsMediaEntity.getName();
                if (!TextUtils.isEmpty(name)) {
                    mediaName.append("《").append(name).append("》！");
                }

                String url = mFsMediaEntity.getShare();
                if (!TextUtils.isEmpty(url)) {
                    mediaName.append(getString(R.string.program_watch_address)).append(":")
                            .append(url).append("。");
                }
            }
            mediaName.append(getString(R.string.app_download_address));
            mediaName.append(FSConfig.ConfigID.APK_OBRILOR_VIDEO_PAD_URL.getDefaultValue());

            // 开始执行分享的函数
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.program_share_title));
            intent.putExtra(Intent.EXTRA_TEXT, mediaName.toString());
            // The chooser is titled with the activity title and launched as a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, getTitle()));
        }
    }

    // 设置选集、评论、相关字体颜色
    private void setSelectTabTextColor(int position) {
        // Does nothing when the position is unchanged. Otherwise it greys all three buttons, then
        // colours only the chosen one; positions outside 0–2 leave all three grey.
        if (position != mcurrentViewPagerItem) {
            int textColor = getResources().getColor(R.color.mp_cff555555);// 灰色
            int textPressColor = getResources().getColor(R.color.mp_cfff86400);// 橙色
            mSelectBtn.setTextColor(textColor);
            mCommentBtn.setTextColor(textColor);
            mInterrelateBtn.setTextColor(textColor);
            switch (position) {
                case 0:
                    mSelectBtn.setTextColor(textPressColor);
                    break;

                case 1:
                    mCommentBtn.setTextColor(textPressColor);
                    break;

                case 2:
                    mInterrelateBtn.setTextColor(textPressColor);
                    break;

                default:
                    break;
            }
        }
    }

    // 添加媒体简介片段
    private void addMediaplayerInfoIntroductionFragment() {
        // The fragment is created once and reused, but its arguments are set and it is added in a
        // new transaction each time this runs.
        if (mMediaIntroductionFragment == null) {
            mMediaIntroductionFragment = new MediaIntroductionFragment();
            mMediaIntroductionFragment.setmHandler(callbackHandler);
        }
        mMediaIntroductionFragment.setArguments(mBundle);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.mediaplayer_introduction_layout, mMediaIntroductionFragment);
        // commitAllowingStateLoss lets the add go through even if the activity state has already
        // been saved.
        transaction.commitAllowingStateLoss();
    }

    private void clickCollect() {
        // Toggles the favourite in local storage by id and flips the icon to match. getName is
        // safe here because mIsClick implies mFsMediaEntity is non-null.
        if (mIsClick && mEnterEntity != null && !TextUtils.isEmpty(mEnterEntity.getId())) {
            if (FSLocal.getInstance().hasMediaFavorite(mEnterEntity.getId())) {
                FSLocal.getInstance().delMediaFavorite(mEnterEntity.getId());
                mFavoriteBtn.setImageResource(R.drawable.media_collect);
            } else {
                FSLocal.getInstance().addMediaFavorite(mEnterEntity.getId(),
                        mFsMediaEntity.getName());
                mFavoriteBtn.setImageResource(R.drawable.media_collect_select);
            }
        }
    }

    // 点击下载
    private void clickDownload() {
        // Requires loaded episodes, a current episode entity, a downloader and a valid entity id.
        // Otherwise the click is ignored.
        if (mIsClick && mPlayCallback != null && !mPlayCallback.isEpisodesNull()
                && mPlayCallback.getmFSMediaEpisodeEntity() != null && mDownloader != null
                && mEnterEntity != null && !TextUtils.isEmpty(mEnterEntity.getId())) {
            int width = mRightLayout.getWidth();
            int height = mRightLayout.getHeight();
            // Any previous download window is destroyed before a new one replaces it, so only one
            // exists at a time.
            if (mDownloadWindowModule != null) {
                mDownloadWindowModule.onDestroy();
            }
            mDownloadWindowModule = new MediaDownloadWindowModule(this, width, height,
                    mPlayCallback, mDownloader);
            mDownloadWindowModule.setmIsInner(false);
            mDownloadWindowModule.setmTemplate(mPlayCallback.getmFSMediaEpisodeEntity()
                    .getTemplate());
            // The window is sized to the right-hand panel's current width and height and anchored
            // to its bottom-right corner with no offset.
            mDownloadWindowModule.show(mRightLayout, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler callbackHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            try {
                switch (msg.what) {
                    // 视频信息
                    case 1:
                        handleIntroduction(msg);
                        break;
                    // 点击相关时
                    case 4:
                        clickRelate(msg);
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                FSLogcat.e(TAG, e.getMessage());
            }

        }

    };

    // 处理点击相关事件
    private void clickRelate(Message msg) {
        // Unlike onNewIntent, this does not rebuild mBundle or clear the callback. It points the
        // callback and fragments at the new entity and disables share, collect and download until
        // the new introduction arrives. After that, every tab is forced to request
        // again and the view goes back to 选集.
        mIsClick = false;
        // Clearing the detailed entity together with mIsClick keeps the rule that the flag is true
        // only while introduction data for the current entity is held.
        mFsMediaEntity = null;
        mEnterEntity = (FSEnterMediaEntity) msg.obj;
        mPlayCallback.setmPlayEntity(mEnterEntity);
        // The favourite icon is redrawn from the callback's view of the new entity before its
        // introduction arrives.
        changeCollectResource();
        // 更新media内容
        mMediaIntroductionFragment.setMid(this.mEnterEntity);
        mMediaIntroductionFragment.setIsForceRequest(true);
        mMediaIntroductionFragment.refreshFragment();

        // 更新选集、评论、相关
        if (mFragmentAdapter != null) {
            ((MediaVideoBaseFragment) mFragmentAdapter.getItem((0))).setMid(this.mEnterEntity);
            ((MediaVideoBaseFragment) mFragmentAdapter.getItem((0))).setIsForceRequest(true);

            ((MediaVideoBaseFragment) mFragmentAdapter.getItem((1))).setMid(this.mEnterEntity);
            ((MediaVideoBaseFragment) mFragmentAdapter.getItem((1))).setIsForceRequest(true);

            ((MediaVideoBaseFragment) mFragmentAdapter.getItem((2))).setMid(this.mEnterEntity);
            ((MediaVideoBaseFragment) mFragmentAdapter.getItem((2))).setIsForceRequest(true);

            // 切换至选集
            mTabViewpager.setCurrentItem(0);
        }
    }

    // 处理视频信息
    private void handleIntroduction(Message msg) {
        this.mFsMediaEntity = (FSMediaEntity) msg.obj;
        // The callback receives the message object even when it is null; title, action unlock and
        // favourite icon are only set for a non-null entity.
        mPlayCallback.setmMediaEntity(mFsMediaEntity);
        if (mFsMediaEntity != null) {
            setMediaTitle(mFsMediaEntity.getName());
            mIsClick = true;
            try {
                if (mIsClick && mEnterEntity != null && !TextUtils.isEmpty(mEnterEntity.getId())) {
                    // This branch can only switch the icon to selected. The unselected icon comes
                    // from changeCollectResource or clickCollect.
                    if (FSLocal.getInstance().hasMediaFavorite(mEnterEntity.getId())) {
                        mFavoriteBtn.setImageResource(R.drawable.media_collect_select);
                    }
                }
            } catch (Exception e) {
                FSLogcat.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * 跳转到媒体页
     *
     * @param context
     * @param enterEntity
     */
    public static void start(Context context, FSEnterMediaEntity enterEntity) {
        // The extra key matches the one getDataFromIntent reads, so any entity with an id opens
        // this page with its data.
        Intent intent = new Intent(context, MediaInfoActivity.class);
        intent.putExtra("enterEntity", enterEntity);
        context.startActivity(intent);
    }

    @Override
    public void setPlayerSmallScreen() {
        super.setPlayerSmallScreen();
        // After the base class switches to small screen, the favourite icon is redrawn, but only
        // when a valid entity id is present.
        if (mEnterEntity != null && !TextUtils.isEmpty(mEnterEntity.getId())) {
            changeCollectResource();
        }
    }


    private void changeCollectResource() {
        // Takes the collected state from the shared callback rather than from local storage
        // directly.
        if (mPlayCallback.hasCollected()) {
            mFavoriteBtn.setImageResource(R.drawable.media_collect_select);
        } else {
            mFavoriteBtn.setImageResource(R.drawable.media_collect);
        }
    }


    /**
     * Returns the same panel the download window measures and anchors to.
     */
    public RelativeLayout getmRightLayout() {
        return mRightLayout;
    }
}
