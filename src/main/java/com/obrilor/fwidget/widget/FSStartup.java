package com.obrilor.fwidget.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.fwidget.R;
import com.obrilor.fwidget.util.Utils;

import java.util.Calendar;

/**
 * 开机广告
 *
 * @param <T>
 */
public class FSStartup<T> extends LinearLayout {

    /**
     * mAdHome's size bounds the scaled ad image, mAdView shows it, mTimer shows the countdown,
     * mClickHome is padded down to the click region and mClick receives the taps.
     */
    private View mAdHome = null;
    private ImageView mAdView = null;
    private TextView mTimer = null;
    private View mClickHome = null;
    private View mClick = null;
    // 底部区域
    private View mBottomGroup = null;
    // logo
    private ImageView mLogo = null;
    // 内置闪屏布局的分割线
    private View mBtmDivider = null;
    // 内置闪屏图片布局
    private ImageView mSplash = null;
    // 底部文字
    private TextView mCopyrightText = null;

    /**
     * Every send goes through sendTimerMsg, which removes a queued tick first, so at most one tick
     * message is pending at a time.
     */
    private final int MSG_WHAT_TIMER = 100;

    /**
     * 广告时长
     */
    private int mAdTime = 3;
    /**
     * 当前进度
     */
    private int mCTime = 0;

    private FSOnStateChangeListener<T> mStateChangeListener = null;
    private OnTimerListener mTimerListener = null;
    private OnLoadCallBack<T> mLoadCallBack = null;
    private OnAdClickListener<T> mAdClickListener = null;
    /**
     * Passed back unchanged to every state, click and load callback.
     */
    private T mAdEntity = null;

    /**
     * Set only by cancel and never reset, so once cancelled this view ignores any later init call.
     */
    private boolean mCancel = false;

    /**
     * Created with no Looper argument, so it binds to the thread that builds the view, and all
     * timer callbacks and view updates run there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_TIMER:
                    // The next tick is queued one second ahead before anything else. Listeners
                    // then see the current mCTime, and only after that is it incremented, so they
                    // get 0, 1, 2 and so on. Ticks never stop by themselves: they continue past
                    // mAdTime until stopTimer removes them.
                    removeTimerMsg();
                    sendTimerMsg(false);
                    refreshTimer();
                    onTimerListener();
                    mCTime++;
                    break;
                default:
                    break;
            }
        };
    };

    public FSStartup(Context context) {
        super(context);
        initialize(null);
    }

    public FSStartup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    @SuppressLint("NewApi")
    public FSStartup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(attrs);
    }

    private void initialize(AttributeSet attrs) {
        initView();
        initData();
        initListener();
        initAttrs(attrs);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_startup_ad, this, true);
        mAdHome = findViewById(R.id.startup_adhome);
        mAdView = (ImageView) findViewById(R.id.startup_adview);
        mTimer = (TextView) findViewById(R.id.startup_adtimer);
        mClickHome = findViewById(R.id.startup_adclickhome);
        mClick = findViewById(R.id.startup_adclick);

        mBottomGroup = findViewById(R.id.startup_adbottom);
        mLogo = (ImageView) findViewById(R.id.startup_adbottom_logo);
        mBtmDivider = findViewById(R.id.startup_adbottom_divider);
        mSplash = (ImageView) findViewById(R.id.startup_adbottom_splash);
        mCopyrightText = (TextView) findViewById(R.id.startup_adbottom_copyright);

        // The countdown stays hidden until startTimer shows it; the splash image and its divider
        // start out gone.
        mTimer.setVisibility(INVISIBLE);
        setSplashVisibility(GONE);
    }

    private void initData() {
        setCopyrightText(R.string.copy_right_obrilor_default, getCurrentYearString());
    }

    private void initListener() {
        // Taps on mClick reach onAdClick, and so OnAdClickListener, only until setOnClickListener
        // replaces this listener.
        mClick.setOnClickListener(mClickListener);
    }

    private void initAttrs(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray typeds = getContext().obtainStyledAttributes(attrs, R.styleable.FSStartupAd);
        // getIndexCount counts only the attributes actually given, and getIndex returns each one's
        // index in the FSStartupAd styleable, which the case numbers below match.
        final int count = typeds.getIndexCount();
        for (int i = 0; i < count; i++) {
            final int attr = typeds.getIndex(i);
            switch (attr) {
                case 0:
                    float height = typeds.getDimension(attr, 2.1311652E09F);
                    setBottomHeight((int)height);
                    break;
                case 1:
                    int logoid = typeds.getResourceId(attr, R.drawable.icon_function_logo);
                    setLogo(logoid);
                    break;
                case 2:
                    int splashid = typeds.getResourceId(attr, 0);
                    // A zero id means no splash was given, so the splash keeps its hidden state.
                    if (splashid != 0) {
                        setSplash(splashid);
                    }
                    break;
                case 3:
                    int splashVisibility = Utils.getRealVisibility(typeds.getInt(attr, GONE), GONE);
                    setSplashVisibility(splashVisibility);
                    break;
                case 4:
                    int textId = typeds.getResourceId(attr, R.string.copy_right_obrilor_default);
                    setCopyrightText(textId);
                    break;
                case 5:
                    int textColor = typeds.getColor(attr, android.R.color.darker_gray);
                    setCopyrightTextColor(textColor);
                    break;
                case 6:
                    float textSize = typeds.getDimension(attr, 2.1311652E09F);
                    setCopyrightTextSize(textSize);
                    break;
            }
        }
        // The TypedArray goes back to the system pool here and must not be read afterwards.
        typeds.recycle();
    }

    /**
     * The order matters: setClickRegion reads the image view size that setAdMaterial computes, so
     * the material is set first. A failure to load or size the material is reported as onEnd(-1),
     * but the timer still starts. State events arrive as RESTART (from startTimer), then READY
     * here, then READY again on the first tick.
     */
    public FSStartup<T> init(T adEntity, OnLoadCallBack<T> loadCallBack, OnTimerListener timerListener) {
        if (!mCancel) {
            setLoadCallBack(loadCallBack);
            setTimerListener(timerListener);
            mAdEntity = adEntity;
            try {
                setAdMaterial(mLoadCallBack.getAdMaterial(mAdEntity));
            } catch (Exception e) {
                mTimerListener.onEnd(-1);
            }
            initAdTime(mAdEntity);
            startTimer();
            mLoadCallBack.setClickRegion(mAdEntity, this);
            onStateChanged(FSOnStateChangeListener.State.READY);
        }
        return this;
    }

    public void setAdMaterial(Drawable drawable) {
        // Sizes the view from the drawable's intrinsic size; a null drawable throws here, which
        // init and setAdMaterial(String) catch.
        resetAdViewSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mAdView.setImageDrawable(drawable);
    }

    public void setAdMaterial(Bitmap bmp) {
        resetAdViewSize(bmp.getWidth(), bmp.getHeight());
        mAdView.setImageBitmap(bmp);
    }

    /**
     * Returns false when decoding or sizing fails. createFromPath yields null for an unreadable
     * file, which then throws in setAdMaterial(Drawable) and is caught here. OutOfMemoryError is
     * caught as well.
     */
    public boolean setAdMaterial(String path) {
        boolean result = false;
        try {
            setAdMaterial(BitmapDrawable.createFromPath(path));
            result = true;
        } catch (OutOfMemoryError | Exception e) {
        }
        return result;
    }

    /**
     * Scales the source uniformly by the smaller of the two ratios so the image fits inside
     * mAdHome undistorted. Example: a 1080x1600 home and a 540x960 source give ratios 2.0 and
     * about 1.667, so the layout size becomes 900x1600. Zero or negative source sizes leave the
     * params untouched.
     */
    private void resetAdViewSize(float srcWidht, float srcHeight) {
        if (srcHeight <= 0 || srcWidht <= 0) {
            return;
        }
        Utils.measureView(mAdHome);
        int homeWidth = mAdHome.getWidth();
        int homeHeight = mAdHome.getHeight();
        float scalingWidth = homeWidth / srcWidht;
        float scalingHeight = homeHeight / srcHeight;
        float scaling = Math.min(scalingWidth, scalingHeight);
        ViewGroup.LayoutParams params = mAdView.getLayoutParams();
        params.width = (int)(scaling * srcWidht);
        params.height = (int)(scaling * srcHeight);
    }

    public void setTimerText(int time) {
        // Positive values show the countdown; 0 or less hides it with GONE, though the text is
        // still set.
        boolean show = time > 0 ? true : false;
        setTimerVisibility(show ? VISIBLE : GONE);
        String text = String.valueOf(time);
        setTimerText(text);
    }

    public void setTimerText(String text) {
        mTimer.setText(text);
    }

    public void setTimerVisibility(int visibility) {
        mTimer.setVisibility(visibility);
    }

    /**
     * 可持续多次调用
     *
     * @param x1 相对左边，0到1的取值，最左边为0，中间为0.5，最右边为1
     * @param y1 相对上边，0到1的取值，最顶部为0，中间为0.5，最底部为1
     * @param x2 相对右边，0到1的取值，最左边为0，中间为0.5，最右边为1
     * @param y2 相对底部，0到1的取值，最顶部为0，中间为0.5，最底部为1
     */
    public void setClickRegion(float x1, float y1, float x2, float y2) {
        setClickRegionReal(x1, y1, x2, y2);
    }

    /**
     * Turns the fractions into padding on mClickHome, so the tappable area shrinks to the
     * rectangle from (x1,y1) to (x2,y2). It reads the ad view's layout width and height, which are
     * pixel sizes only after resetAdViewSize has set them. Example: a 900x1600 image with 0.25,
     * 0.5, 0.75, 1.0 gives padding of left 225, top 800, right 225, bottom 0.
     */
    private void setClickRegionReal(float x1, float y1, float x2, float y2) {
        ViewGroup.LayoutParams params = mAdView.getLayoutParams();
        final int adWidth = params.width;
        final int adHeight = params.height;
        final int paddingLeft = (int)(adWidth * x1);
        final int paddingTop = (int)(adHeight * y1);
        final int paddingRight = (int)(adWidth * (1.0 - x2));
        final int paddingBottom = (int)(adHeight * (1.0 - y2));
        mClickHome.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    private final void onStateChanged(FSOnStateChangeListener.State state) {
        if (mStateChangeListener == null) {
            return;
        }
        // Reports the state together with the current entity; nothing happens when no listener is
        // set.
        mStateChangeListener.onStateChanged(mAdEntity, state);
    }

    /**
     * 状态变化回调
     *
     * @param listener
     */
    public void setStateChangeListener(FSOnStateChangeListener<T> listener) {
        mStateChangeListener = listener;
    }

    /**
     * 点击区域的点击处理
     *
     * @param listener
     */
    public void setOnClickListener(OnClickListener listener) {
        // Binds the listener to mClick rather than to this layout, replacing the internal
        // listener, so OnAdClickListener no longer fires. Passing null, as onDestory does, leaves
        // mClick with no listener.
        mClick.setOnClickListener(listener);
    }

    /**
     * 广告图点击
     *
     * @param listener
     */
    public void setOnAdClickListener(OnAdClickListener<T> listener) {
        mAdClickListener = listener;
    }

    public void setLoadCallBack(OnLoadCallBack<T> loadCallBack) {
        mLoadCallBack = loadCallBack;
    }

    private void setTimerListener(OnTimerListener timerListener) {
        mTimerListener = timerListener;
    }

    // override

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // Keeps the click area's clickable state in step with this layout's.
        mClick.setClickable(clickable);
    }

    // bottom layout

    /**
     * 设置底部高度
     *
     * @param height
     */
    public void setBottomHeight(int height) {
        ViewGroup.LayoutParams params = mBottomGroup.getLayoutParams();
        // The height is in pixels; when it comes from XML, getDimension has already converted it.
        params.height = height;
        mBottomGroup.setLayoutParams(params);
    }

    /**
     * 设置logo的id
     *
     * @param src
     */
    public void setLogo(int src) {
        mLogo.setImageResource(src);
    }

    /**
     * 应用内部显示闪屏
     *
     * @param splashid 闪屏id
     */
    public void setSplash(int splashid) {
        setSplashReal(splashid);
    }

    private void setSplashReal(int splashid) {
        mSplash.setImageResource(splashid);
        // Setting a splash image always makes it and its divider visible.
        setSplashVisibilityReal(VISIBLE);
    }

    /**
     * 显示闪屏图片
     *
     * @param visibility
     */
    public void setSplashVisibility(int visibility) {
        setSplashVisibilityReal(visibility);
    }

    private void setSplashVisibilityReal(int visibility) {
        mSplash.setVisibility(visibility);
        // The divider shares the splash's visibility so that it never shows on its own.
        mBtmDivider.setVisibility(visibility);
    }

    /**
     * 设置底部文字
     *
     * @param resId 底部文字的id
     * @param formatArgs 底部文字中可能存在的参数，例如时间
     */
    public void setCopyrightText(int resId, Object... formatArgs) {
        setCopyrightTextReal(resId, formatArgs);
    }

    private void setCopyrightTextReal(int resId, Object... formatArgs) {
        // The unformatted branch runs only when a null array is passed explicitly, because a call
        // with no extra arguments passes an empty array and goes through getString.
        if (formatArgs == null) {
            mCopyrightText.setText(resId);
        } else {
            String text = getContext().getString(resId, formatArgs);
            setCopyrightText(text);
        }
    }

    public void setCopyrightText(String text) {
        mCopyrightText.setText(text);
    }

    private String getCurrentYearString() {
        // Read from the device clock in the default time zone and locale.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        return String.valueOf(year);
    }

    /**
     * 设置底部文字颜色
     *
     * @param textColor
     */
    public void setCopyrightTextColor(int textColor) {
        mCopyrightText.setTextColor(textColor);
    }

    /**
     * 底部文字大小
     *
     * @param textSize
     */
    public void setCopyrightTextSize(float textSize) {
        // The size is in raw pixels, matching the pixel value that getDimension returns for the
        // XML attribute.
        mCopyrightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Supplies the ad's drawable, duration and click region; init calls getAdMaterial, getAdTime
     * and setClickRegion in that order.
     */
    public interface OnLoadCallBack<T> {

        /**
         * 加载广告图资源
         *
         * @param entity 广告内容
         * @return
         */
        Drawable getAdMaterial(T entity);

        /**
         * 设置点击区域
         *
         * @param entity
         * @param ad
         */
        void setClickRegion(T entity, FSStartup<T> ad);

        /**
         * 获取广告时间
         *
         * @param entity
         * @return
         */
        int getAdTime(T entity);

    }

    private void initAdTime(T entity) {
        // The value counts one-second ticks before onEnd; with 0, onStart and onEnd both fire on
        // the first tick.
        mAdTime = mLoadCallBack.getAdTime(entity);
    }

    public void startTimer() {
        // Posts a tick with no delay, so it runs on the next Handler turn. Counting resumes from
        // the current mCTime rather than zero, and a repeated call only replaces the queued tick.
        sendTimerMsg(true);
        setTimerVisibility(VISIBLE);
        if (mTimerListener != null) {
            mTimerListener.onRestart(mCTime);
        }
        onStateChanged(FSOnStateChangeListener.State.RESTART);
    }

    public void stopTimer() {
        // mCTime is kept, so a later startTimer continues counting where this stopped.
        removeTimerMsg();
        if (mTimerListener != null) {
            mTimerListener.onStop(mCTime);
        }
        onStateChanged(FSOnStateChangeListener.State.STOP);
    }

    /**
     * 可直接取消显示
     */
    public void cancel() {
        // The flag is set before teardown so that any later init is ignored.
        mCancel = true;
        onDestory();
    }

    /**
     * 是否已经取消
     * @return
     */
    public boolean hasCancel() {
        return mCancel;
    }

    /**
     * 销毁
     */
    public void onDestory() {
        // stopTimer also reports onStop and STOP; then both click listeners are cleared and the
        // drawable is detached.
        stopTimer();
        setOnClickListener(null);
        setOnAdClickListener(null);
        releaseAdMaterial();
    }

    // ad material

    private void releaseAdMaterial() {
        Drawable drawable = null;
        try {
            // The drawable's callback is cleared so it no longer holds the view, then it is
            // removed from mAdView; exceptions are swallowed so teardown continues.
            drawable = mAdView.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
            drawable = null;
            mAdView.setImageDrawable(drawable);
        } catch (Exception e) {
        }
    }

    // timer

    /**
     * 内部定时器
     *
     */
    public interface OnTimerListener {

        /**
         * 开始
         */
        void onStart();

        /**
         * @param time 当前时间，从0开始
         */
        void onTime(int time);

        /**
         * @param time
         */
        void onStop(int time);

        /**
         * @param time
         */
        void onRestart(int time);

        /**
         * 结束
         *
         * @param time 当前时间
         */
        void onEnd(int time);

    }

    private void refreshTimer() {
        // Shows the seconds left. With mAdTime 3, the ticks show 3, 2 and 1, then 0 hides the text
        // with GONE via setTimerText, and from the next tick on the negative remainder sets
        // INVISIBLE.
        int time = mAdTime - mCTime;
        if (time < 0) {
            setTimerVisibility(INVISIBLE);
        } else {
            setTimerText(time);
        }
    }

    /**
     * Fires onStart and READY on the tick where mCTime is 0, and onEnd and CLOSE on the tick where
     * mCTime equals mAdTime. onTime fires on every tick, including those after the end.
     */
    private void onTimerListener() {
        boolean hasListener = mTimerListener != null;
        if (mCTime == 0) {
            if (hasListener) {
                mTimerListener.onStart();
            }
            onStateChanged(FSOnStateChangeListener.State.READY);
        }
        if (mCTime == mAdTime) {
            if (hasListener) {
                mTimerListener.onEnd(mCTime);
            }
            onStateChanged(FSOnStateChangeListener.State.CLOSE);
        }
        if (hasListener) {
            mTimerListener.onTime(mCTime);
        }
    }

    private void sendTimerMsg(boolean sendNow) {
        // The first tick goes out with a delay of 0 ms and every later one with 1000 ms; any
        // queued tick is removed first.
        int time = 1000;
        if (sendNow) {
            time = 0;
        }
        removeTimerMsg();
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_TIMER, time);
    }

    private void removeTimerMsg() {
        mHandler.removeMessages(MSG_WHAT_TIMER);
    }

    // 广告图点击

    public interface OnAdClickListener<T> {

        void onClick(FSStartup<T> ad, T entity);

    }

    private void onAdClick() {
        // Does nothing when no listener is set, which includes after onDestory.
        if (mAdClickListener == null) {
            return;
        }
        mAdClickListener.onClick(FSStartup.this, mAdEntity);
    }

    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onAdClick();
        }
    };

}
