/*
 * Runs the detail screen for one aggregated media item. It takes the media id and name from the
 * launching intent, sizes two fixed fragments (main and description) and fills the bottom area
 * with an episode list and a recommendation grid. The fragments report back through handleMsg.
 * Message 1 brings the detail entity, picks the first site and requests its episodes. The episode
 * callback then decides the bottom layout. Message 2 switches site and requests again, and
 * messages 3 and 4 open the H5 player with the current media, site and episode state. A local
 * broadcast receiver mirrors episode changes made in the player onto the episode list.
 */
package com.obrilor.video.pad.aggregate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.AggregateInfo;
import com.obrilor.video.entity.FSAggregateEpisodeEntity;
import com.obrilor.video.entity.FSChannelDetailEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.FragmentMsgHandler;
import com.obrilor.video.pad.fragment.GuessYouLikeFragment;
import com.obrilor.video.pad.utils.FSMediaConstant;
import com.obrilor.video.pad.widget.FSLoadingWidget;
import com.obrilor.video.report.FSDataReporter;
import com.obrilor.video.util.FSScreen;

public class AggregateDetailActivity extends FragmentActivity implements View.OnClickListener, FragmentMsgHandler {
    private static final String TAG = "AggregateDetailActivity";

    private ImageView mBack;
    private TextView mTitle;

    /**
     * mFgEpisode is null whenever the bottom area has no episode list, so every use of it below
     * checks for null first.
     */
    private AggDetailMainFragment mFgMain;
    private AggDescriptionFragment mFgDesc;
    private AggregateEpisodeFragment mFgEpisode;
    private FSLoadingWidget mInfoLoading;
    private FSLoadingWidget mEpisodeLoading;

    private String mMediaId;
    private String mMediaName;
    /**
     * Holds the response of the latest successful episode request; it is overwritten on each
     * success, handed to the episode fragment and passed to the player.
     */
    private FSAggregateEpisodeEntity mCurrentEpisodeEntity;
    /**
     * Set only by handleMsg (the first site on message 1, the chosen site on message 2); the retry
     * and the player both read its id.
     */
    private FSChannelDetailEntity.Site mCurrentSite;
    private FSChannelDetailEntity mDetailEntity;
    /**
     * Receives the result of each request started by requestEpisode.
     */
    private FSHandler mEpisodeHandler = new FSHandler() {

        @Override
        public void onSuccess(FSHandler.SResp sresp) {
            mEpisodeLoading.show(false, false, 0);
            mCurrentEpisodeEntity = (FSAggregateEpisodeEntity)sresp.getEntity();
            // The episode list is shown only for a non-null entity with at least one episode and a
            // template other than "none"; otherwise the bottom area holds only recommendations.
            if (mCurrentEpisodeEntity == null || null == mCurrentEpisodeEntity.getEpisodes()
                    || mCurrentEpisodeEntity.getEpisodes().size() == 0
                    || mCurrentEpisodeEntity.getTemplate().equals(AggregateEpisodeFragment.EpisodeType.NONE.getEpisodeName())) {
                composeBottomLayout(false);
            } else {
                composeBottomLayout(true);
            }
            // Play is enabled on any success, even without an episode list, because message 4 then
            // falls back to the first episode.
            mFgMain.setEnablePlay(true);
        }

        @Override
        public void onFailed(FSHandler.EResp eresp) {
            // Unlike the loading calls, the failure paths in this class pass true as the second
            // argument; play stays disabled until a request succeeds.
            mEpisodeLoading.show(false, true, 0);
            mFgMain.setEnablePlay(false);
        }
    };

    private FSErrorView.OnRetryClick mInfoLoadingRetry = new FSErrorView.OnRetryClick() {

        @Override
        public void retry(FSErrorView view) {
            // handleMsg hides this widget again on message 1 and shows its failure state on
            // message 6.
            mInfoLoading.show(true, false, -1);
            mFgMain.requestData();
        }
    };

    private FSErrorView.OnRetryClick mEpisodeLoadRetry = new FSErrorView.OnRetryClick() {
        @Override
        public void retry(FSErrorView view) {
            // Retries for the last chosen site, so it depends on message 1 or 2 having already set
            // mCurrentSite.
            requestEpisode(mMediaId, mCurrentSite.getId());
        }

    };

    /**
     * Keeps the grid's selection in step with the player: registered in setListener and
     * unregistered in onDestroy. The number is ignored when no episode list is shown.
     */
    private BroadcastReceiver mPlayerEpisodeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String episode_num = intent.getStringExtra("episode number");
            if (AggregateDetailActivity.this.mFgEpisode != null) {
                AggregateDetailActivity.this.mFgEpisode.setSelEpisode(episode_num);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_aggregate_detail);

        // Must run before initView, which sets the title from mMediaName.
        getExtraParams();

        initView();
        setListener();
        setData();

        requestData();
    }

    private void initView() {
        FSMediaConstant.obtainDisplayMetrics(this);
        int screen_w = FSScreen.getScreenWidth(this);
        FSScreen.getScreenHeight(this);

        mBack = (ImageView)findViewById(R.id.go_back);
        mTitle = (TextView)findViewById(R.id.title);
        mTitle.setText(mMediaName);

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        mFgMain = (AggDetailMainFragment)fragmentManager.findFragmentById(R.id.fg_main);
        // The two fragments split the screen width 8:5, e.g. 1300 px gives 800 px for the main
        // fragment and 500 px for the description.
        mFgMain.getView().getLayoutParams().width = screen_w * 8 / 13;
        mFgMain.setMessageHandler(this);

        mFgDesc = (AggDescriptionFragment)fragmentManager.findFragmentById(R.id.fg_description);
        mFgDesc.getView().getLayoutParams().width = screen_w * 5 / 13;
        mFgDesc.setMessageHandler(this);

        mInfoLoading = (FSLoadingWidget)findViewById(R.id.info_loading);
        mInfoLoading.setId(R.id.info_loading);
        mInfoLoading.setOnRetryClickListener(mInfoLoadingRetry);

        mEpisodeLoading = (FSLoadingWidget)findViewById(R.id.bottom_loading);
        mEpisodeLoading.setId(R.id.bottom_loading);
        mEpisodeLoading.setOnRetryClickListener(mEpisodeLoadRetry);
    }

    private void setListener() {
        mBack.setOnClickListener(this);
        // The action string must match the sender's exactly; LocalBroadcastManager delivers only
        // broadcasts sent within this process.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPlayerEpisodeChangeReceiver,
                new IntentFilter("com.obrilor.video.mobile.aggregate.changeepisode"));
    }

    private void getExtraParams() {
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // Either extra may be absent, leaving the field null.
            mMediaId = extras.getString("media id");
            mMediaName = extras.getString("media name");
        }
    }

    private void requestData() {
        // Only shows the spinner; the detail data arrives later from the main fragment as message
        // 1, or message 6 on failure.
        mInfoLoading.show(true, false, 0);
    }

    /**
     * Each request first resets the bottom area: both containers are hidden and play is disabled
     * until mEpisodeHandler responds.
     */
    private void requestEpisode(String mediaId, String site_id) {
        mEpisodeLoading.show(true, false, 0);
        showEpisodeWidget(false);
        showGuessYoulikeWidget(false);
        mFgMain.setEnablePlay(false);
        mFgDesc.setExpandable(true);
        try {
            // The returned URL is used only for logging; the result is delivered to
            // mEpisodeHandler.
            String url = FSDas.getInstance().get(FSDasReq.PAM_AGGREGATE_EPISODE_V5,
                    FSHttpParams.newParams().put("id", mediaId).put("site_id", site_id),
                    mEpisodeHandler, true);
            FSLogcat.i("AggregateDetailActivity", url);
        } catch (Exception e) {
            FSLogcat.e("AggregateDetailActivity", e.getMessage());
            mEpisodeLoading.show(false, true, 0);
        }
    }

    /**
     * Rebuilds the bottom area on every call with a fresh recommendation fragment. With episodes
     * it sits beside the episode fragment as a 2x4 grid with an item ratio of 0.7. Without
     * episodes the episode container is hidden, mFgEpisode is cleared and the grid becomes 4x3.
     */
    private void composeBottomLayout(boolean episode) {
        FrameLayout episodeContent = (FrameLayout)findViewById(R.id.episode_root);
        FrameLayout guessContent = (FrameLayout)findViewById(R.id.guess_root);

        GuessYouLikeFragment guessYouLikeFragment = new GuessYouLikeFragment();
        Bundle guessYouLikebundle = new Bundle();
        guessYouLikebundle.putInt("ARG_VIEW_TYPE", GuessYouLikeFragment.VIEW_TYPE.TITLE_ALIGN_LEFT.ordinal());
        guessYouLikebundle.putString("ITEM_TEMPLATE", "still");

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (episode) {
            guessYouLikebundle.putInt("COLUMN_NUMS", 2);
            guessYouLikebundle.putInt("ROW_NUMS", 4);
            guessYouLikebundle.putFloat("ARG_ITEM_SIZE_TATIO", 0.7f);

            episodeContent.setVisibility(View.VISIBLE);
            guessContent.setVisibility(View.VISIBLE);
            Bundle episodeBundle = new Bundle();
            episodeBundle.putSerializable("episode entity", mCurrentEpisodeEntity);
            mFgEpisode = new AggregateEpisodeFragment();
            mFgEpisode.setArguments(episodeBundle);
            mFgEpisode.setMessageHandler(this);
            // requestEpisode already made the description expandable; only the no-episode branch
            // turns that off.
            mFgDesc.setExpandable(true);

            transaction.replace(R.id.episode_root, mFgEpisode);
        } else {
            episodeContent.setVisibility(View.GONE);
            guessContent.setVisibility(View.VISIBLE);
            mFgDesc.setExpandable(false);
            mFgEpisode = null;

            guessYouLikebundle.putInt("COLUMN_NUMS", 4);
            guessYouLikebundle.putInt("ROW_NUMS", 3);
        }
        guessYouLikeFragment.setArguments(guessYouLikebundle);
        transaction.replace(R.id.guess_root, guessYouLikeFragment);
        // The callback can arrive after the activity has saved its state; this commit does not
        // throw IllegalStateException in that case, though the change may be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    private void showEpisodeWidget(boolean show) {
        FrameLayout episodeContent = (FrameLayout)findViewById(R.id.episode_root);

        if (show) {
            episodeContent.setVisibility(View.VISIBLE);
        } else {
            episodeContent.setVisibility(View.GONE);
        }
    }

    private void showGuessYoulikeWidget(boolean show) {
        FrameLayout guessContent = (FrameLayout)findViewById(R.id.guess_root);

        if (show) {
            guessContent.setVisibility(View.VISIBLE);
        } else {
            guessContent.setVisibility(View.GONE);
        }
    }

    private void setData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.go_back:
            finish();

            break;

        default:
            break;
        }
    }

    /**
     * Any exception in here, such as a ClassCastException from an unexpected msg_data type or an
     * IndexOutOfBoundsException from an empty site or episode list, is only logged.
     */
    @Override
    public void handleMsg(int msg_id, Object msg_data) {
        try {
            FSAggregateEpisodeEntity.Episode episode;

            switch (msg_id) {
            case 1:
                // detail info loaded
                mInfoLoading.show(false, false, -1);
                mDetailEntity = (FSChannelDetailEntity)msg_data;
                if (mDetailEntity != null) {
                    if (null != mDetailEntity.getDetail() && !TextUtils.isEmpty(mDetailEntity.getDetail().getDescription())) {
                        mFgDesc.setDescription(mDetailEntity.getDetail().getDescription());
                    }

                    // The first site is always used on load; other sites arrive through message 2.
                    mCurrentSite = mDetailEntity.getSites().get(0);
                    requestEpisode(mMediaId, mCurrentSite.getId());
                }
                break;
            case 2:
                // site switched
                mCurrentSite = (FSChannelDetailEntity.Site)msg_data;
                requestEpisode(mMediaId, mCurrentSite.getId());
                break;
            case 3:
                // episode selected
                episode = (FSAggregateEpisodeEntity.Episode)msg_data;
                startH5Player(episode);
                break;
            case 4:
                // play current episode
                if (mFgEpisode != null) {
                    episode = mFgEpisode.getCurrentEpisode();
                } else {
                    // Without an episode fragment the first episode of the last response is
                    // played; get(0) on an empty list throws and the catch below only logs it.
                    episode = mCurrentEpisodeEntity.getEpisodes().get(0);
                }
                startH5Player(episode);
                break;
            case 6:
                // detail info failed
                mInfoLoading.show(false, true, 0);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, e.getMessage());
        }
    }

    /**
     * Does nothing for a null episode. Otherwise it bundles the media, site, episode and both
     * entities for the player and reports the play before starting it.
     */
    private void startH5Player(FSAggregateEpisodeEntity.Episode episode) {
        if (episode != null) {
            AggregateInfo info = new AggregateInfo();
            info.setMediaId(mMediaId);
            info.setMediaName(mMediaName);
            info.setSite(mCurrentSite);
            info.setEpisode(episode);
            info.setEpisodeEntity(mCurrentEpisodeEntity);
            info.setDetailEntity(mDetailEntity);

            FSDataReporter.getInstance().reportAggregatePlay(mMediaId, episode.getId(), "", mCurrentSite.getId());
            AggregateH5PlayerActivity.StartActivity(this, info);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in setListener so the receiver does not outlive the
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPlayerEpisodeChangeReceiver);
        super.onDestroy();
    }
}
