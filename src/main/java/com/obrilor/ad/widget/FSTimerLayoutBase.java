/*
 * Downloads ad materials one at a time, queues the finished ones, and shows them in order inside a
 * FrameLayout, timing each with a one-second Handler tick and reporting progress to state, timer
 * and click listeners. addTask and addTasks fill the download queue. download() hands the head
 * task to FSAd. The load callback stores the local path, moves the ad to the show queue through
 * addShowTask, and starts the next download. showNext() takes the next ad, checks its material and
 * the remaining time budget, calls the subclass show(), and starts the tick. When the tick count
 * reaches the ad's time, the current ad is cleared and showNext runs again. onPause, onResume,
 * screen broadcasts and destroy() stop or restart this loop, and destroy makes download and
 * showNext return false.
 */
package com.obrilor.ad.widget;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrilor.ad.OxeyeReport;
import com.obrilor.video.ad.FSAdCallBack;
import com.obrilor.ad.callback.FSAdUnifiedInterface;
import com.obrilor.ad.callback.FSOnClickListener;
import com.obrilor.ad.callback.FSOnStateChangeListener;
import com.obrilor.ad.callback.FSOnTimerListener;
import com.obrilor.video.ad.FSAd;
import com.obrilor.ad.utils.Utils;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDevice;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Desc:that is a universal pieces of FrameLayout which has a Timer function
 */
abstract class FSTimerLayoutBase extends FrameLayout implements
        FSAdUnifiedInterface<FSAdEntity.AD> {

    protected final String TAG = "TimerLayout";

    // 定时操作简化消息操作
    private final int WHAT_TIMER = 101;

    // 所有待操作的广告组
    private List<FSAdEntity.AD> mDownloadTasks = new ArrayList<FSAdEntity.AD>();

    // 当前下载广告物件资源
    protected FSAdEntity.AD mDownloadTask = null;

    // 待展示广告组
    private List<FSAdEntity.AD> mShowTasks = new ArrayList<FSAdEntity.AD>();

    // 上一次展示广告
    private FSAdEntity.AD mLastAd = null;

    // 当前展示广告
    protected FSAdEntity.AD mCAd = null;

    // 若 ready后，下次不再回调ready
    private boolean isready = false;

    /**
     * Shows the remaining seconds; it stays null unless a subclass assigns it, and while null,
     * setTimer does nothing.
     */
    protected TextView mTimer = null;

    // 定时总时长
    private int mTimeTotal = 5;

    // 当前广告时长
    private int mCAdTime = 5;

    // 当前走秒
    private int mCTime = 0;

    // 定义首次启动
    protected boolean isFirstResume = true;

    // 定义停留
    protected boolean isPause = false;

    // 准备启动
    protected boolean isResume = false;

    // 是否已经销毁
    protected boolean isDestory = false;

    // 是否播放完成
    protected boolean hasPlayedAd = false;

    // 监听对象
    protected FSOnStateChangeListener<FSAdEntity.AD> mStateChangeListener = null;

    protected FSOnTimerListener<FSAdEntity.AD> mTimerListener = null;

    protected FSOnClickListener<FSAdEntity.AD> mClickListener = null;

    /**
     * Drives the timer loop; a Handler built with no arguments uses the Looper of the thread that
     * creates the view.
     */
    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_TIMER: {
                    // The next tick is scheduled before any work, so the loop keeps going by
                    // itself; when an ad switch happens, showNext replaces this pending tick with
                    // an immediate one for the new ad.
                    sendTimerMsg(false);

                    // The display is refreshed before the count moves, so the first tick of an ad
                    // shows its full time.
                    refreshTimer();

                    // The count is only advanced when no switch happened, because on a switch
                    // verifyTime has already reset mCTime to 0 for the new ad.
                    if (false == onTimerCallback()) // 回调
                    {
                        // 未发生切换
                        mCTime++;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    private BroadcastReceiver mScreenReceiver;

    /**
     * Every constructor registers the screen receiver on the view's context, so destroy() must be
     * called once per instance to unregister it.
     */
    public FSTimerLayoutBase(Context context) {
        super(context);
        reginsterReceiver();
    }

    public FSTimerLayoutBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        reginsterReceiver();
    }

    public FSTimerLayoutBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        reginsterReceiver();
    }

    /**
     * a Callback for caller you can give a Handler for this callback to deal
     * with initView or other something
     * {@link com.obrilor.ad.callback.FSOnStateChangeListener}
     *
     * @param l
     */
    @Override
    public void setOnStateChangeListener(
            FSOnStateChangeListener<FSAdEntity.AD> l) {
        mStateChangeListener = l;
    }

    public void setOnTimerListener(FSOnTimerListener<FSAdEntity.AD> l) {
        mTimerListener = l;
    }

    /**
     * a Callback for caller you can give a OnClickListener for creative material
     *
     * @param l
     */
    @Override
    public void setOnClickListener(FSOnClickListener<FSAdEntity.AD> l) {
        mClickListener = l;
    }

    /**
     * 1.The caller for FSAdUnifiedInterface onPause 2.call it and then we will
     * reset the state for FSAdUnifiedInterface
     */
    public void onPause() {
        // isPause stops showNext from taking the next ad, and removing the tick freezes mCTime, so
        // the current ad keeps its count for the next resume.
        isPause = true;
        isResume = false;

        removeTimerMsg();

        onStateChanged(FSOnStateChangeListener.State.STOP);
    }

    /**
     * 1.The caller will call this after onPause 2.call it and decide:
     * FSAdUnifiedInterface is need resume it self
     */
    public void onResume() {
        FSLogcat.d(TAG, "onResume--isScreenOn=" + FSDevice.Dev.isScreenOn(getContext()));
        FSLogcat.i(TAG, "onResume--isScreenLocked=" + FSDevice.Dev.isLockScreen(getContext()));

        // isResume is set before the screen check, so ScreenReceiver can call onResume again once
        // the screen turns on or is unlocked.
        isResume = true;

        if (!FSDevice.Dev.isScreenOn(getContext()) || FSDevice.Dev.isLockScreen(getContext())) {
            return;
        }

        // The subclass resumes its content before isPause is cleared and the tick restarts.
        resume();// resume to play

        isPause = false;

        onStateChanged(FSOnStateChangeListener.State.RESTART);

        // The tick restarts one second later; if showNext then takes a new ad, it replaces this
        // pending tick with an immediate one.
        sendTimerMsg(false);

        showNext();
    }

    /**
     * 解除所有对象引用 1.在界面销毁或FSAdUnifiedInterface销毁时手动销毁
     * 2.取消系统广播接受者
     */
    @Override
    public void destroy() {

        // isDestory makes download, showNext, onError and the load callback stop starting new
        // work.
        isDestory = true;
        isResume = false;

        mDownloadTasks.clear();
        // The queues are null from here on, so addTask and addTasks must not be called after
        // destroy.
        mDownloadTasks = null;

        mShowTasks.clear();
        mShowTasks = null;

        removeTimerMsg();

        mLastAd = null;
        mCAd = null;

        mClickListener = null;
        setOnClickListener(mClickListener);

        setOnStateChangeListener(null);
        setOnTimerListener(null);

        unregisterReceiver();

        // With the handler null, sendTimerMsg and removeTimerMsg do nothing.
        mHandler = null;

        mLoadMaterialCallback = null;
    }

    /**
     * Total seconds shared by all shown ads, 5 by default; verifyTime subtracts each ad's time, so
     * set this before the first ad is shown.
     */
    public final void setTimeTotal(int t) {
        mTimeTotal = t;
    }

    /**
     * 添加到待下载列表并启动下载
     *
     * @param ad
     * @return boolean
     */
    @Override
    public boolean addTask(FSAdEntity.AD ad) {
        // download() only starts a load when none is in flight; otherwise the new task waits in
        // the queue.
        boolean r = mDownloadTasks.add(ad);

        download();

        return r;
    }

    @Override
    public boolean addTasks(List<FSAdEntity.AD> ads) {
        boolean r = mDownloadTasks.addAll(ads);

        download();

        return r;
    }

    /**
     * Only one load is in flight at a time: a non-null mDownloadTask returns true at once, and the
     * callback starts the next load when the current one finishes.
     */
    protected boolean download() {
        boolean r = false;
        if (isDestory) {
            return false;
        } else {
            if (null != mDownloadTask) {
                return true;
            }
        }

        if (Utils.isEmpty(mDownloadTasks)) {
            return false;
        }

        // Takes the head of the list, so tasks download in the order they were added.
        mDownloadTask = mDownloadTasks.remove(0);//出栈

        FSAd.Type type = FSAd.getAdType(mDownloadTask.getFormat());

        String url = mDownloadTask.getMaterial();

        if (null == mLoadMaterialCallback) {
            return false;
        }

        r = true;//命中下载动作


        // The start time is stamped on the callback, whose lastTime gives the elapsed milliseconds
        // reported on success or failure.
        FSAd.getInstance().loadMaterial(type, url, mLoadMaterialCallback.setLastTime(System.currentTimeMillis()));

        return r;
    }


    /**
     * A single callback serves every download, and it relies on mDownloadTask being the task now
     * in flight.
     */
    private FSAdCallBack.OnLoadMaterial mLoadMaterialCallback = new FSAdCallBack.OnLoadMaterial() {

        @Override
        public void onSuccess(SLMResp resp) {
            // After destroy the material is reported as failed with code "8" and is not queued for
            // showing.
            if (isDestory) {
                try {// 上报 失败原因（错误码：8）；
                    OxeyeReport.getInstance().reportFailed(OxeyeReport.Code.MATERIAL, mDownloadTask.getAp(), (System.currentTimeMillis() - lastTime), "8");
                } catch (Exception err) {
                    FSLogcat.e(TAG, "report", err);
                }
            } else {
                // Replaces the remote material address with the local path, which show() later
                // receives.
                mDownloadTask.setMaterial(resp.getLocalPath());

                // If no ad is current, this shows the ad at once.
                addShowTask(mDownloadTask);

                try {// materialReport
                    OxeyeReport.getInstance().reportSuccess(OxeyeReport.Code.MATERIAL, mDownloadTask.getAp(),
                            (System.currentTimeMillis() - lastTime));
                } catch (Exception err) {
                    FSLogcat.e(TAG, "report", err);
                }

                // Cleared before download() is called, otherwise download would see a task in
                // flight and return without starting the next one.
                mDownloadTask = null;
                // add next
                download();
            }
        }

        @Override
        public void onFailed(ELMResp resp) {

            FSLogcat.e(TAG, resp.getErrMsg());

            try {// materialReport
                OxeyeReport.getInstance().reportFailed(OxeyeReport.Code.MATERIAL, mDownloadTask.getAp(),
                        (System.currentTimeMillis() - lastTime), resp.getErrMsg());
            } catch (Exception err) {
                FSLogcat.e(TAG, "report", err);
            }

            // After a failure the next queued task is started here, as on success.
            mDownloadTask = null;

            if (!isDestory) {// 未销毁才派发错误
                // ERROR is only sent while nothing is showing, so a failed download does not
                // interrupt an ad that is playing.
                if (mCAd == null) {// 当前没有展示
                    onStateChanged(FSOnStateChangeListener.State.ERROR);
                }
                // add next
                download();
            }
        }
    };


    private boolean addShowTask(FSAdEntity.AD r) {
        boolean added = mShowTasks.add(r);

        showNext();

        return added;
    }

    /**
     * Returns true without change while an ad is current; that ad's timer end clears mCAd and
     * calls this again.
     */
    private boolean showNext() {

        if (isDestory) {
            return false;
        } else {
            if (null != mCAd) {
                return true;
            }
        }

        // Removing the tick before the early returns stops the timer when the queue is empty or
        // the view is paused.
        removeTimerMsg();

        if (Utils.isEmpty(mShowTasks)) {
            // An empty queue before any ad has finished just waits for more downloads; CLOSE is
            // sent only after at least one ad ran its full time.
            if (hasPlayedAd) {// 列队中没有播放项目,只有有广告播放过才关闭
                onStateChanged(FSOnStateChangeListener.State.CLOSE);
            }
            return false;
        } else if (isPause) {
            // 停止状态不能提供展示
            return false;
        }

        // mCAd is set before the checks, so listeners receive this ad with CLOSE; it stays set
        // afterwards, so later calls return at the current-ad check.
        mCAd = mShowTasks.remove(0);//出栈;

        if (!verifyAd()) {
            // 广告verify异常,只做标识;
            onStateChanged(FSOnStateChangeListener.State.CLOSE);
            return false;
        }

        // Fails when this ad's time is larger than what is left of the budget; the subtraction has
        // already happened by then.
        if (!verifyTime()) {
            // 时间校验失败,则结束
            onStateChanged(FSOnStateChangeListener.State.CLOSE);
            return false;
        }

        // READY is sent only once per instance, just before the first show.
        if (!isready) {
            isready = true;
            onStateChanged(FSOnStateChangeListener.State.READY);
        }

        boolean r = false;
        try {
            // The subclass returns false or throws to signal failure; both become CLOSE plus a
            // SHOW report with -1 as the elapsed time.
            r = show(mCAd.getMaterial());

            if (!r) {
                // show 失败,只做标识
                onStateChanged(FSOnStateChangeListener.State.CLOSE);
                try {// show 上报: 原因自定义错误码
                    OxeyeReport.getInstance().reportFailed(OxeyeReport.Code.SHOW, mCAd.getAp(), -1,
                            "show ad failed");
                } catch (Exception err) {
                    FSLogcat.e(TAG, "report", err);
                }

                return r;
            }
        } catch (Throwable e) {
            onStateChanged(FSOnStateChangeListener.State.CLOSE);
            try {// show 上报: 原因自定义错误码
                OxeyeReport.getInstance().reportFailed(OxeyeReport.Code.SHOW, mCAd.getAp(), -1, e.getClass().getSimpleName());
            } catch (Exception err) {
                FSLogcat.e(TAG, "report", err);
            }
            return r;
        }

        // A zero delay runs the first tick at once, with mCTime 0, which fires onTimerStart.
        sendTimerMsg(true);

        // Remembered so onStateChanged still has an ad to pass after mCAd is cleared.
        mLastAd = mCAd;

        return r;
    }

    /**
     * AD不为空且素材不为空
     *
     * @return boolean
     */
    private boolean verifyAd() {
        return null != mCAd && !TextUtils.isEmpty(mCAd.getMaterial());
    }

    /**
     * 进行时间验证
     *
     * @return boolean
     */
    private boolean verifyTime() {
        // Example: with a budget of 10 and an ad time of 4, mTimeTotal becomes 6 and the check
        // passes; a next ad of 7 would leave -1 and fail.
        mCAdTime = mCAd.getTime();

        mTimeTotal -= mCAdTime;// 计算剩余时间

        mCTime = 0;// reset

        return (mTimeTotal >= 0);
    }

    protected final void onStateChanged(
            FSOnStateChangeListener.State state) {
        if (null != mStateChangeListener) {
            // The listener gets the last shown ad when none is current. mCAd itself is not
            // changed.
            FSAdEntity.AD ad = (null == mCAd) ? mLastAd : mCAd;
            mStateChangeListener.onStateChanged(ad, state);
        }
    }

    private void sendTimerMsg(boolean now) {
        removeTimerMsg();

        // true posts the tick with no delay and false posts it after 1000 ms; removing first keeps
        // at most one tick queued.
        int time = now ? 0 : 1 * 1000;

        if (null != mHandler) {
            mHandler.sendEmptyMessageDelayed(WHAT_TIMER, time);
        }
    }

    private void removeTimerMsg() {
        if (null != mHandler) {
            mHandler.removeMessages(WHAT_TIMER);
        }
    }

    private void refreshTimer() {
        // Shows the seconds left for all ads. Example: budget 10 and first ad 4 leave mTimeTotal
        // 6, so count 0 shows 6 + 4 = 10 and count 4 shows 6; at 0 the view is hidden.
        int cTime = mCAdTime - mCTime;

        int time = mTimeTotal + cTime;

        if (time <= 0) {
            setTimerVisibility(View.INVISIBLE);
        } else {
            setTimer(time);
        }
    }

    private void setTimer(int time) {
        if (null != mTimer) {
            setTimerVisibility((time > 0) ? View.VISIBLE : View.GONE);
            refreshTime(time);
        }
    }

    /**
     * Subclasses can override this to format the text; it is only reached through setTimer, which
     * has checked mTimer.
     */
    protected void refreshTime(int time) {
        mTimer.setText(String.valueOf(time));
    }

    protected void setTimerVisibility(int v) {
        if (null != mTimer) {
            mTimer.setVisibility(v);
        }
    }

    /**
     * @return true if the timer switched to the next ad, else false
     */
    private boolean onTimerCallback() {
        // For an ad time of 3, the ticks at counts 0, 1, 2 and 3 fire onStart, onTime, onTime and
        // onEnd; onEnd comes about 3 seconds after the first tick, which is immediate.
        boolean r = false;
        if (mCTime == 0) {
            onTimerStart();
        } else if (mCTime == mCAdTime) {
            // Marks that a full ad has run, which allows showNext to send CLOSE once the queue is
            // empty.
            hasPlayedAd = true;
            onTimerEnd();

            // 重新初始化 1.重新定时

            mCAd = null;
            showNext();
            r = true;
        } else {
            onTimer();
        }

        return r;
    }

    private void onTimerStart() {
        if (mTimerListener != null) {
            mTimerListener.onStart(mCAd);
        }
    }

    private void onTimer() {
        if (mTimerListener != null) {
            mTimerListener.onTime(mCAd, mCTime);
        }
    }

    private void onTimerEnd() {
        if (mTimerListener != null) {
            mTimerListener.onEnd(mCAd, mCTime);
        }
    }

    /**
     * just set a area for clicked
     *
     * @param paddingView
     * @param sightcing
     */
    protected void setClickRegion(View paddingView, View sightcing) {
        // Sets paddingView's padding so its inner area covers the rectangle in the ad's position
        // string, given as fractions of sightcing's size.
        if (isDestory || null == mCAd) {
            return;
        }

        float left = 0, top = 0, right = 0, bottom = 0;

        // Splits on both the ASCII comma and the full-width comma; a part that is not a number
        // makes Float.parseFloat throw NumberFormatException.
        ArrayList<String> rect = Utils.string2ArrayList(mCAd.getPosition(), ",，");
        // With fewer than four parts, all fractions stay 0, so the padding becomes left 0, top 0,
        // right dw, bottom dh, leaving a region of zero size.
        if (!Utils.isEmpty(rect) && rect.size() >= 4) {
            // 0左 1上 2右 3下
            left = Float.parseFloat(rect.get(0));
            top = Float.parseFloat(rect.get(1));
            right = Float.parseFloat(rect.get(2));
            bottom = Float.parseFloat(rect.get(3));
        }

        // The measured size is used first, then the laid-out size, then 0.
        Utils.measureView(sightcing);

        int dw = sightcing.getMeasuredWidth();
        int dh = sightcing.getMeasuredHeight();

        dw = (dw <= 0) ? sightcing.getWidth() : dw;
        dh = (dh <= 0) ? sightcing.getHeight() : dh;

        dw = (dw <= 0) ? 0 : dw;
        dh = (dh <= 0) ? 0 : dh;

        // Example: with a size of 800x400 and the position "0.25,0.5,0.75,1", the padding is 200
        // left, 200 top, 200 right and 0 bottom.
        int paddingl = (int) (dw * left);
        int paddingt = (int) (dh * top);
        int paddingr = (int) (dw * (1.0 - right));
        int paddingb = (int) (dh * (1.0 - bottom));

        paddingView.setPadding(paddingl, paddingt, paddingr, paddingb);
    }

    /**
     * Lets subclasses send ERROR, which is suppressed after destroy.
     */
    protected void onError() {
        if (!isDestory) {// 未死亡,通知错误
            onStateChanged(FSOnStateChangeListener.State.ERROR);
        }
    }

    /**
     * Receives the local file path set by the load callback; return false or throw to make
     * showNext send CLOSE.
     */
    protected abstract boolean show(String mLocalPath) throws Throwable;

    /**
     * Called from onResume before the tick restarts, and only when the screen is on and unlocked.
     */
    protected abstract void resume();

    private void reginsterReceiver() {
        mScreenReceiver = new ScreenReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        getContext().registerReceiver(mScreenReceiver, filter);
    }

    private void unregisterReceiver() {
        getContext().unregisterReceiver(mScreenReceiver);

        mScreenReceiver = null;
    }

    /**
     * Calls onResume again only while isResume is set, which covers the case where onResume
     * returned early because the screen was off or locked.
     */
    class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent || TextUtils.isEmpty(intent.getAction())) {
                return;
            }

            FSLogcat.d(TAG, "onReceive=" + intent.getAction());

            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()))// 唤醒后,同时进入解锁后,检测是否在调用可见状态
            {

                FSLogcat.d(TAG, "onReceive=" + intent.getAction() + "**isResume=" + isResume);

                // Returns after resuming, so the same broadcast is not also checked as a screen-on
                // event.
                if (isResume) {// 屏幕解锁,发resume事件
                    onResume();
                    return;
                }
            }

            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))// 唤醒后,未进入解锁,
            // 检测是否在调用可见状态
            {

                FSLogcat.d(TAG, "onReceive=" + intent.getAction() + "**isResume=" + isResume);

                // If the screen is still locked here, onResume returns early again, and the unlock
                // broadcast resumes the view later.
                if (isResume) {// 屏幕点亮,发resume事件
                    onResume();
                }
            }
        }

    }

}
