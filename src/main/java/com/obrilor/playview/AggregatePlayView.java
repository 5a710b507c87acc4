/*
 * A play view that drives an FSPlay player for aggregated content whose stream is either one
 * address or several segment addresses played one after another. initPlay must run first: it
 * stores the info, creates the player and builds a business object chosen by crack type, wired to
 * every bar and overlay control. play then builds a SegmentPlayUtil over the addresses; when there
 * is more than one, positions, durations, seeks and history are converted between segment-local
 * and whole-programme time through it. Control events reach callBack, which passes each one to the
 * business object before acting on seek, play/pause, retry and mobile permission.
 */
package com.obrilor.playview;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.obrilor.nplayer.FSPlay;
import com.obrilor.nplayer.iplay.IPlayCallback;
import com.obrilor.nplayer.tools.LogManager;
import com.obrilor.playview.business.BusinessFactory;
import com.obrilor.playview.business.IPlayBusiness;
import com.obrilor.playview.business.PlayBusiness;
import com.obrilor.playview.control.BaseViewControl;
import com.obrilor.playview.control.BufferingControl;
import com.obrilor.playview.control.ContinuePlayNotifyControl;
import com.obrilor.playview.control.FootbarControl;
import com.obrilor.playview.control.LoadingControl;
import com.obrilor.playview.control.PlayErrorControl;
import com.obrilor.playview.control.PlayMobileControl;
import com.obrilor.playview.control.RightbarControl;
import com.obrilor.playview.control.SlideSeekControl;
import com.obrilor.playview.control.TopbarControl;
import com.obrilor.playview.tools.PlayerResolutionUtils;
import com.obrilor.playview.tools.SegmentPlayUtil;
import com.obrilor.video.entity.AggregateInfo;
import com.obrilor.video.entity.AggregateUrlListEntity;
import com.obrilor.video.logger.FSLogcat;

import java.util.List;

public class AggregatePlayView extends BasePlayView implements BasePlayView.ControlCallBack {

    private IPlayBusiness mBusiness;
    private boolean mIsSetDataSource;
    //聚合播放的广告播放和聚合片段播放的时长处理
    private AggregateInfo mAgInfo;
    private SegmentPlayUtil mSegmentPlayUtil = null;

    private boolean mIsNormalPlay = true;

    public AggregatePlayView(Context context) {
        super(context);
    }

    public AggregatePlayView(Context context, AttributeSet attrs) {
    	super(context,attrs);
    }

    public AggregatePlayView(Context context, AttributeSet attrs, int defStyle) {
    	super(context,attrs, defStyle);
    }


    /**
     * The business object is configured only when the factory returns one for this crack type.
     * play, callBack and the other handlers rely on the fields set here.
     */
    public void initPlay(FrameLayout rootView, AggregateInfo aggInfo, IPlayCallback playCallback) {

        mAgInfo = aggInfo;

        aggInfo.getPlayEntity().getUrl();
        aggInfo.getSite().getName();

        mIPlayCallback = playCallback;
        mFSPlay = new FSPlay(mActivity, rootView, this, 1, playCallback);
        mFSPlay.allowPlayInThisNet(true);
        mFSPlay.setSurfaceViewSize(mScreenWidth, mScreenHeight);

        mBusiness = BusinessFactory.create(mActivity, mAgInfo.getCrackType());
        if ( mBusiness != null ) {
            mBusiness.setData(mAgInfo);
            mBusiness.setPlayView(this);
            mBusiness.setTopBarControl(mTopbarControl);
            mBusiness.setFootBarControl(mFootbarControl);
            mBusiness.setRightBarControl(mRightControl);
            mBusiness.setLoadingControl(mLoadingControl);
            mBusiness.setErrorControl(mPlayErrorControl);
            mBusiness.setMobileControl(mPlayMobileControl);
            mBusiness.setCenterControl(mCenterControl);
            mBusiness.initUI();
        }

        int topbar = mActivity.getResources().getDimensionPixelSize(R.dimen.fp_top_bar_height);
        int bottom = mActivity.getResources().getDimensionPixelSize(R.dimen.fp_bottom_bar_height);

        // limit the slide seek area to between the top and bottom bars.
        SlideSeekControl sc = (SlideSeekControl) mSlideSeekControl;
        sc.setValidArea(0, topbar, 0, bottom);
    }

    /**
     * The "crack" type builds addresses per resolution through PlayerResolutionUtils. Every other
     * type takes the addresses from the JS result.
     */
    private List<AggregateUrlListEntity.Address> getPlayUrls() {

        if(mAgInfo == null) {
            return null;
        }
        return mAgInfo.getCrackType().equals("crack") ? PlayerResolutionUtils.getResolutionUrls(mAgInfo) : mAgInfo.getJsResult().getAddresses();
    }

    @Override
    public int getCurrentPos() {
        // Returns 0 until play has built the segment helper.
        if (mFSPlay == null||mSegmentPlayUtil==null) {
            return 0;
        }
        // In segmented mode the player's offset inside the current segment is turned into a
        // position over the whole programme.
        return mIsNormalPlay ?mFSPlay.getCurrentPosition():mSegmentPlayUtil.getCurrentPosition(mFSPlay.getCurrentPosition());
    }

    /**
     * msec is a position over the whole programme. Nothing loads on a mobile network; playback
     * then waits for callBack type 4.
     */
    public void play(int msec) {

        if(mAgInfo.getCrackType().equals("local_play")){
            mFSPlay.setPlayType(true);
        }else{
            mFSPlay.setPlayType(false);
        }

        if (!isMobile()) {
            List<AggregateUrlListEntity.Address> addressList = getPlayUrls();
            if (mFSPlay == null || addressList == null) {
                return;
            }
            // More than one address switches on segmented mode, which changes how progress,
            // seeking and history are computed.
            if(addressList.size()>1){
                mIsNormalPlay = false;
            }else{
                mIsNormalPlay = true;
            }
            mSegmentPlayUtil = new SegmentPlayUtil(addressList);
            // The overall position is mapped to a segment URL plus an offset inside that segment.
            // That offset, not msec, is what the player receives.
            SegmentPlayUtil.PlayEntity entity = mSegmentPlayUtil.getUrlByPlayPos(msec);
            String url = entity == null ? null : entity.getUrl();
            if (url != null) {
                mSegmentPlayUtil.setCurrentUrl(url);
                // Once set, this makes callBack type 4 resume through onMobilePlay instead of
                // starting playback again.
                mIsSetDataSource = true;

                if (msec > 0) {
                    mFSPlay.play(url, entity.getPlayPos());
                } else {
                    mFSPlay.play(url);
                }
            }
        }
    }

    /**
     * Taps on the player are forwarded to the business object rather than handled here.
     */
    @Override
    protected void onViewPlayerClick() {
        // player clicked
        mBusiness.processMessage(17, null);
    }

    @Override
    protected BaseViewControl getTopbarControl() {
        return new TopbarControl(mActivity, this);
    }

    @Override
    protected BaseViewControl getFootbarControl() {
        return new FootbarControl(mActivity, this);
    }

    @Override
    protected BaseViewControl getBufferingControl() {
        return new BufferingControl();
    }

    @Override
    protected BaseViewControl getLoadingControl() {
        return new LoadingControl(this);
    }

    @Override
    protected BaseViewControl getPlayErrorControl() {
        return new PlayErrorControl(this);
    }

    /**
     * Progress is not reported before play has run. In segmented mode the player's per-segment
     * values are replaced by overall ones, and the result goes both to the business object and to
     * the footbar.
     */
    @Override
    protected void onProgressUpdate(int currentPosition, int duration) {

    	if(mSegmentPlayUtil==null){
    		return;
    	}

        if(!mIsNormalPlay){
            duration = mSegmentPlayUtil.getDuration();
            currentPosition = mSegmentPlayUtil.getCurrentPosition(currentPosition);
        }

        // Uses the same keys as savePlayHistory.
        Bundle bd = new Bundle();
        bd.putInt("current_pos", currentPosition);
        bd.putInt("total_duration", duration);

        // progress update
        callBack(22, bd);
        ((FootbarControl) mFootbarControl).updateTime(currentPosition, duration);
    }

    @Override
    protected BaseViewControl getPlayMobileControl() {
        return new PlayMobileControl(this);
    }

    @Override
    protected void onPlayCompletion() {

        FSLogcat.e("AggregatePlayView", "onPlayCompletion");

        // When a segment other than the last one ends, the next segment starts. Only the end of
        // the last segment reports completion.
        if(!mSegmentPlayUtil.isPlayLastSegmentUrl()){
            // getNextUrl supplies the following segment, which starts from its beginning.
            mFSPlay.play(mSegmentPlayUtil.getNextUrl());
        }else{
            // playback finished
            mBusiness.processMessage(PlayBusiness.MSG_PLAY_COMPLETE, null);
        }
    }

    @Override
    protected boolean onPlayerTouchEvent(MotionEvent event) {
        ((SlideSeekControl)mSlideSeekControl).onPlayerTouchEvent(event);
        return false;
    }

    @Override
    protected BaseViewControl getSlideSeekControl() {
        return new SlideSeekControl(mActivity, mControlCallBack);
    }

    /**
     * In segmented mode the Integer value is read as a percentage of the total duration; otherwise
     * the base class handles it.
     */
    @Override
    protected void seekTo(Object value) {
        int i = (Integer) value;

        //正常播放和聚合播放区分开
        if(mIsNormalPlay){
            super.seekTo(value);
        }else{
            seek(i);
        }
    }

    private void seek(int percentage){

        if(mFSPlay!=null){
            // Multiplying before dividing keeps the result exact: with a 600000 ms total and 25
            // percent, msec is 150000.
            int msec = (mSegmentPlayUtil.getDuration()*percentage)/100;

            mPrepared = false;
            SegmentPlayUtil.PlayEntity entity = mSegmentPlayUtil.getUrlByPlayPos(msec);

            // If the target lies in the segment already loaded, the player just seeks. Otherwise
            // the new URL is recorded first, so later position conversions use it, and then it is
            // played from the offset.
            if(entity.getUrl().equals(mSegmentPlayUtil.getCurrentUrl())){
                mFSPlay.seekTo(entity.getPlayPos());
            }else{
                mSegmentPlayUtil.setCurrentUrl(entity.getUrl());
                mFSPlay.play(entity.getUrl(), entity.getPlayPos());
            }
        }

        // The buffering indicator is shown even when no player exists.
        if(mBufferingControl != null) {
            mBufferingControl.show();
            LogManager.d("BasePlayView", "onSeekTo show");
        }
    }

    @Override
    protected BaseViewControl getRightControl() {
        return new RightbarControl(this, mActivity.getBaseContext());
    }

    /**
     * Converts the values the same way as onProgressUpdate, so the saved position is overall
     * rather than per segment.
     */
    @Override
    public void savePlayHistory(int currentPosition, int duration){
        if(!mIsNormalPlay){
            currentPosition = mSegmentPlayUtil.getCurrentPosition(currentPosition);
            duration = mSegmentPlayUtil.getDuration();
        }

        Bundle bd = new Bundle();
        bd.putInt("current_pos", currentPosition);
        bd.putInt("total_duration", duration);
        // save playback
        mBusiness.processMessage(21, bd);
    }


    /**
     * Every type goes to the business object first; only types 1 to 4 also act here. For type 4, a
     * source that was already set resumes, and otherwise play starts from the info's saved
     * position.
     */
    @Override
    public void callBack(int type, Object value) {
        mBusiness.processMessage(type, value);
        switch (type) {
            case 1: // seek
                seekTo(value);
                break;
            case 2: // play or pause
                playOrPause(value);
                break;
            case 3: // refresh
                reTry();
                break;
            case 4: // allow play in mobile network
            	allowPlayInMobile = true;
                if (mIsSetDataSource) {
                    onMobilePlay();
                } else {
                    play(mAgInfo.getPlayPos());
                }
            	break;
            default:break;
        }
    }

    public void rePlay() {
        mFSPlay.rePlay();
    }

    @Override
    public int getValue(int type) {
        return 0;
    }

    /**
     * The business object is closed before the base class tears down. Clearing the flag means a
     * later permission callback starts playback again instead of resuming.
     */
    @Override
    public void onDestroy() {
    	mBusiness.close();
        mIsSetDataSource = false;
    	super.onDestroy();
    }

	@Override
	protected BaseViewControl getCenterControl() {
		return new ContinuePlayNotifyControl(mActivity);
	}

	/**
	 * Type 0 has no case in callBack, so only the business object sees it.
	 */
	public void onBackPressed() {
        // close
        callBack(0, null);
    }

	public boolean isPlayInMobileNetwork() {
		return isMobile();
	}
}
