/*
 * Hosts a video player and a pre-roll ad in two stacked containers inflated from fs_play_view, and
 * holds playback back until the ad phase ends. initPlayView must run before play or
 * onGetMediaData, because both use mFunPlayView without a null check. onGetMediaData passes the
 * media data to the player and requests an ad. Playback then starts through startPlayMedia when
 * the ad reports CLOSE or ERROR, or when the Handler timeout fires before the ad reports READY.
 * Lifecycle calls are forwarded to the FunPlayView, and onDestroy also cancels the timeout and
 * destroys the ad player.
 */
package com.obrilor.playview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obrilor.ad.bll.FSAdBllBase;
import com.obrilor.ad.bll.FSAdBllWithParams;
import com.obrilor.ad.bll.FSAdPlaceFactory;
import com.obrilor.ad.bll.FSAdPlayer;
import com.obrilor.ad.callback.FSOnScreenChangeListener;
import com.obrilor.nplayer.iplay.IPlayCallback;
import com.obrilor.video.pad.play.VideoParam;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.logger.FSLogcat;

public class FSPlayView extends FrameLayout {
    private static final String TAG = "FSPlayView";
    private Activity mContext;

    private FunPlayView mFunPlayView;
    private FSAdPlayer mAdLogic;
    private FrameLayout playview_container;
    private FrameLayout player_ad_container;

    public FSPlayView( Context context ) {
        super(context);
        init(context);
    }

    public FSPlayView( Context context, AttributeSet attrs ) {
        super(context, attrs);
        init(context);
    }

    public FSPlayView( Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init( Context context ) {

        // The cast throws ClassCastException unless the view is created with an Activity context;
        // that Activity is later handed to FunPlayView and FSAdPlayer.
        mContext = (Activity) context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout and returns this view, so the lookups below
        // search the inflated children.
        View view = inflater.inflate(R.layout.fs_play_view, this);

        playview_container = view.findViewById(R.id.playview_container);

        player_ad_container = view.findViewById(R.id.player_ad_container);
    }

    public void play(String playUrl, int startFrom) {
        mFunPlayView.waitPlay(playUrl, startFrom);
    }

    /**
     * Settings for initPlayView. A null playRootView is replaced by this FSPlayView, and
     * playViewContainer is always overwritten with the inner playview_container, so any value the
     * caller puts there is ignored.
     */
    public static class PlayBaseData {
        public FrameLayout playRootView; // play root view: default value is FSPlayView
        public int playRootViewWidth;    // play root view width
        public int playRootViewHeight;   // play root view height
        public FrameLayout playViewContainer; // parent container of the player view, set by initPlayView
        public IPlayCallback playCallback; // view -> app
    }

    public void initPlayView( PlayBaseData playBaseData ) {

        if(playBaseData.playRootView == null){
            playBaseData.playRootView = this;
        }

        playBaseData.playViewContainer = playview_container;

        mFunPlayView = new FunPlayView(mContext);
        mFunPlayView.initPlay(playBaseData);
    }

    public void onGetMediaData(VideoParam mediaData) {
        mFunPlayView.updateData(mediaData);
        // The identity slots differ by kind. For media, mediaId and channelCode fill the first two
        // slots. Otherwise the second slot is null, subjectVideoId goes third and channelCode
        // fourth.
        FSAdBllWithParams.FSAdParams adParams = new FSAdBllWithParams.FSAdParams();
        if(mediaData.isMedia){
            adParams.putMediaIdentityParam(mediaData.mediaId, mediaData.channelCode, null, null);
        }else{
            adParams.putMediaIdentityParam(mediaData.mediaId, null, mediaData.subjectVideoId, mediaData.channelCode);
        }
        requestAd(adParams);

    }

    public void onResume() {
        if (mFunPlayView != null) {
            mFunPlayView.onResume();
        }
    }

    public void onPause() {
        if (mFunPlayView != null) {
            mFunPlayView.onPause();
        }
    }

    public void onDestroy() {
        // Cancelling the pending timeout first keeps startPlayMedia from running after teardown.
        mHandler.removeCallbacks(mAdTimeOutRunnable);
        if (mAdLogic != null) {
            mAdLogic.destroy();
            mAdLogic = null;
        }
        if (mFunPlayView != null) {
            mFunPlayView.onDestroy();
        }
    }

    public void onConfigurationChanged( Configuration newConfig ) {
        if(mFunPlayView != null){
            mFunPlayView.onConfigurationChanged(newConfig);
        }
    }

    /**
     * new Handler() binds to the Looper of the thread that builds the view, so the timeout runs on
     * that thread.
     */
    private Handler mHandler = new Handler();
    private Runnable mAdTimeOutRunnable = new Runnable() {
        public void run() {  // request ad time out
            startPlayMedia();

        }
    };

    private void requestAd(FSAdBllWithParams.FSAdParams adParams) {

        // Only one ad player is live at a time: one left from an earlier onGetMediaData is
        // destroyed before the new one is made.
        if (mAdLogic != null) {
            mAdLogic.destroy();
            mAdLogic = null;
        }

        player_ad_container.setVisibility(View.VISIBLE);
        mAdLogic = new FSAdPlayer(mContext, player_ad_container);
        mAdLogic.setOnStateChangeListener(mOnStateChangeListener);
        mAdLogic.setOnScreenChangedListener(mFSOnScreenChangeListener);
        mAdLogic.setOnClickListener(mOnAdClickListener);
        mAdLogic.show(FSAdPlaceFactory.createAdPlace(FSAdPlaceFactory.AD_PLACE_PREROLL, true),adParams);
        // 5 * 1000 = 5000 ms timeout. It is removed on READY or when playback starts.
        mHandler.removeCallbacks(mAdTimeOutRunnable);
        mHandler.postDelayed(mAdTimeOutRunnable, 5 * 1000);
    }

    private FSAdBllBase.OnStateChangeListener mOnStateChangeListener = new FSAdBllBase.OnStateChangeListener() {
        @Override
        public void onStateChanged( FSAdBllBase.State state ) {
            // CLOSE and ERROR both end the ad phase and start the video. READY only cancels the
            // timeout, so a ready ad holds playback until it reports CLOSE or ERROR. Other states
            // are ignored.
            switch(state) {
                case CLOSE:
                case ERROR:
                    startPlayMedia();
                    break;
                case READY:
                    mHandler.removeCallbacks(mAdTimeOutRunnable);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reached from the timeout or from CLOSE/ERROR. Removing the timeout stops a later tick from
     * starting playback a second time. The ad container is hidden so the video underneath is
     * visible, and then the player starts.
     */
    private void startPlayMedia() {
        mHandler.removeCallbacks(mAdTimeOutRunnable);
        mAdLogic.destroy();
        player_ad_container.setVisibility(View.GONE);
        mFunPlayView.start();
    }

    private FSOnScreenChangeListener mFSOnScreenChangeListener = new FSOnScreenChangeListener() {
        @Override
        public void onStateChanged(ScreenState state) {

        }
    };
    private FSAdBllBase.OnAdClickListener mOnAdClickListener = new FSAdBllBase.OnAdClickListener() {
        @Override
        public void onClick( FSAdEntity.AD ad ) {
            if (mContext == null) {
                FSLogcat.d(TAG, "onClick() ad click error.");
                return;
            }

        }
    };
}
