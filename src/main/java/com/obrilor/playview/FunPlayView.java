/*
 * Concrete BasePlayView that supplies the overlay controls and the playback engine. It returns no
 * top, footer, centre or right control. It builds buffering, loading, error, PlayMobileControl and
 * slide-seek controls, and the last four share mControlCallBack. FSPlayView creates it, calls
 * initPlay to build the FSPlay engine, and calls start once the ad phase ends.
 */
package com.obrilor.playview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obrilor.nplayer.FSPlay;
import com.obrilor.playview.control.BaseViewControl;
import com.obrilor.playview.control.BufferingControl;
import com.obrilor.playview.control.LoadingControl;
import com.obrilor.playview.control.PlayErrorControl;
import com.obrilor.playview.control.PlayMobileControl;
import com.obrilor.playview.control.SlideSeekControl;

public class FunPlayView extends BasePlayView {

    public FunPlayView( Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);
    }

    public FunPlayView( Context context, AttributeSet attrs ) {
        super(context, attrs);
    }

    public FunPlayView( Context context ) {
        super(context);
    }

    @Override
    protected BaseViewControl getTopbarControl() {
        return null;
    }

    @Override
    protected BaseViewControl getFootbarControl() {
        return null;
    }

    @Override
    protected BaseViewControl getCenterControl() {
        return null;
    }

    @Override
    protected BaseViewControl getRightControl() {
        return null;
    }

    @Override
    protected BaseViewControl getBufferingControl() {
        return new BufferingControl();
    }

    @Override
    protected BaseViewControl getLoadingControl() {
        return new LoadingControl(mControlCallBack);
    }


    @Override
    protected BaseViewControl getPlayErrorControl() {
        return new PlayErrorControl(mControlCallBack);
    }

    @Override
    protected BaseViewControl getPlayMobileControl() {
        return new PlayMobileControl(mControlCallBack);
    }


    protected BaseViewControl getSlideSeekControl() {
        return new SlideSeekControl(mActivity, mControlCallBack);
    }
    @Override
    protected void onViewPlayerClick() {
        // A tap toggles the base overlay; when the overlay is shown, 5000 is passed as its
        // auto-hide delay.
        if(isShowing){
            hideBaseView();
        }else{
            showBaseView(5000); // click view auto hide
        }
    }

    @Override
    protected void onPlayCompletion() {

    }

    @Override
    protected void onProgressUpdate( int playPosition, int totalDuration ) {

    }

    @Override
    public void savePlayHistory( int playPosition, int totalDuration ) {

    }

    @Override
    protected boolean onPlayerTouchEvent(MotionEvent event) {
        // The cast throws ClassCastException if mSlideSeekControl holds any other control type.
        return ((SlideSeekControl) mSlideSeekControl).onPlayerTouchEvent(event);
    }


    public void initPlay( FSPlayView.PlayBaseData playData ) {
        // A null playData is ignored, which leaves mFSPlay null, so start then does nothing.
        if (playData != null) {

            // Root view, size and callback are stored for the base class before FSPlay is built.
            // The engine receives the container from PlayBaseData, with this view as its owner.
            mPlayerRootView = playData.playRootView;

            playRootViewWidth = playData.playRootViewWidth;
            playRootViewHeight = playData.playRootViewHeight;

            mIPlayCallback = playData.playCallback;

            // ！！！注意：一定要调用FSPlay完成SDK的初始化操作！！！
            mFSPlay = new FSPlay(mActivity,playData.playViewContainer, this, 1, mIPlayCallback);
            // The surface gets the same width and height stored above, so a size left at 0 in
            // PlayBaseData reaches FSPlay as 0.
            mFSPlay.setSurfaceViewSize(playData.playRootViewWidth, playData.playRootViewHeight);

            initScreenChangeControl(); // 关注全屏非全屏页面处理
        }
    }

    public void start() {
        if (mFSPlay != null) {
            mFSPlay.start();
        }
    }


    public void updateData(Object playBeanObject) {

    }
}
