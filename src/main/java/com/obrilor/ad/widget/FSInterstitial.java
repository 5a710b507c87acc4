/*
 * Pause-screen ad view whose addTask asks FSAd to fetch the ad image and receives the result
 * through one shared callback. When the load succeeds, the local file is decoded, the view is
 * resized to fit a density-scaled maximum box while keeping the image ratio, the close button and
 * ad tag are shown, READY is sent, and the elapsed load time is reported. Load failures, decode
 * failures and results that arrive after destroy are reported as failures instead of being shown.
 * The close button only hides the layout and sends CLOSE, while destroy also releases the image
 * and clears both listeners.
 */
package com.obrilor.ad.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obrilor.ad.OxeyeReport;
import com.obrilor.ad.R;
import com.obrilor.video.ad.FSAdCallBack;
import com.obrilor.ad.callback.FSAdUnifiedInterface;
import com.obrilor.ad.callback.FSOnClickListener;
import com.obrilor.ad.callback.FSOnStateChangeListener;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSScreen;

import java.util.List;

/**
 * 类说明:Pause广告
 * 
 */
public class FSInterstitial extends FrameLayout implements FSAdUnifiedInterface<FSAdEntity.AD> {

    public static String TAG = "FSPauseAdView";
    
    private ImageView mAdView = null;
    private View mClose = null;
    private View mAdTag = null;
    private FSAdEntity.AD mEntity = null;
    private FSOnClickListener<FSAdEntity.AD> mOnClickListener = null;
    private FSOnStateChangeListener<FSAdEntity.AD> mOnStateChangeListener = null;
    /**
     * Set only by destroy; the load callback checks it to drop results that arrive after the view
     * has been torn down.
     */
    private boolean isDestory = false;

    private View mBaseView;
    /**
     * A 480-pixel shorter screen side counts as scale 1, against which the 400x290 base box is
     * scaled.
     */
    private final float NORM_SCREEN_WIDTH = 480.0f;//基准屏幕宽度
    private final int NORM_WIDTH = 400;
    private final int NORM_HEIGHT = 290;
    
    /**
     * These start at the base box, are scaled once by initData, and can be replaced by setMaxSize.
     */
    private int maxWidth = NORM_WIDTH;
    private int maxHeight = NORM_HEIGHT;
    
    /**
     * 监听Ad点击
     */
    private View.OnClickListener mAdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mOnClickListener != null) {
                mOnClickListener.onClick(mEntity);
            }
        }
    };
    
    /**
     * 监听关闭点击 
     */
    private View.OnClickListener mOnCloseListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Hiding comes before the CLOSE event so the listener already sees the view gone.
            close();
            onStateChanged(FSOnStateChangeListener.State.CLOSE);
        }
    };
    
    public FSInterstitial(Context context) {
        super(context);
        initialize();
    }
    
    public FSInterstitial(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }
    
    public FSInterstitial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }
    
    /**
     * 初始化
     */
    private void initialize() {
        // The views must exist before listeners are attached, so this order cannot change.
        initView(); // 初始化View
        initListener(); // 初始化监听
        initData(); // 初始化数据
    }
    
    /**
     * 初始化View
     */
    private void initView() {
        mBaseView = LayoutInflater.from(getContext()).inflate(R.layout.widget_pause_ad, this, true);
        mAdView = (ImageView)findViewById(R.id.pause_adsrc);
        mClose = findViewById(R.id.pause_adclose);
        mAdTag = findViewById(R.id.pause_adtag);
    }
    
    /**
     * 初始化监听
     */
    private void initListener() {
        mAdView.setOnClickListener(mAdListener);
        mClose.setOnClickListener(mOnCloseListener);
    }
    
    /**
     * 初始化数据
     */
    private void initData() {
        // The larger of the screen density and the width ratio wins: density 2.0 on a 1080x1920
        // screen gives max(2.0, 1080/480 = 2.25) = 2.25, so the box becomes 900 by 652, since the
        // compound int assignment truncates 652.5.
        float density = FSScreen.getScreenDensity(getContext());//显示DPI
        density = Math.max(density, getDensity());
        maxWidth *= density;
        maxHeight *= density;
    }

    /**
     * 获得显示密度
     * @return
     */
    private float getDensity() {
       int width = FSScreen.getScreenWidth(getContext());
       int height = FSScreen.getScreenHeight(getContext());

       // The shorter side is used so that portrait and landscape give the same ratio.
       int screenW = height > width ? width:height;//取较短的边
       return  screenW / NORM_SCREEN_WIDTH;//返回倍率
     }
    
    /**
     * 改变状态
     * @param state
     */
    private final void onStateChanged(FSOnStateChangeListener.State state) {
        // Unlike the banner view, the entity is not checked, so events before addTask carry a null
        // entity.
        if (mOnStateChangeListener != null) {
            mOnStateChangeListener.onStateChanged(mEntity, state);
        }
    }
    
    /**
     * ImageView 解引用加回收资源
     */
    private void releaseAdMaterial() {
        // Errors are swallowed so destroy can always finish.
        try {
            Drawable draw = mAdView.getDrawable();
            if( draw != null) {
                draw.setCallback(null);
            }
            mAdView.setImageDrawable(null);
        } catch (Exception e) {}
    }
    
    /**
     * 设置广告图片
     */
    public void setImage(String pathImage) throws Throwable {
        // A null path leaves the view as it is; a file that cannot be decoded throws after the
        // image view has been made visible.
        if (pathImage != null) {
            mAdView.setVisibility(View.VISIBLE);
            Drawable drawable = BitmapDrawable.createFromPath(pathImage);
            if (drawable == null) {
                throw new IllegalStateException("material decode failed");
            }
            mAdView.setImageDrawable(drawable);
            // The decoded image's own size drives the resize, so the maximum box set beforehand is
            // what limits it.
            resetAdViewSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mClose.setVisibility(View.VISIBLE);
            mAdTag.setVisibility(View.VISIBLE);
            
        }
    }
    
    /**
     * 重新计算广告视图大小.
     */
    private void resetAdViewSize(float width, float height) {
        if (height <= 0 || width <= 0) {
            return;
        }
        
        /*
         * 计算view最合适的宽高.
         * 按比例缩放到最大宽高范围内.
         */
        float scaleWidth = maxWidth / width;
        // The smaller scale keeps the image inside both limits and scales up small images too:
        // 800x400 in 900x652 gives min(1.125, 1.63) = 1.125, so 900x450, and 200x100 also ends up
        // 900x450.
        float scaleHeight = maxHeight / height;
        float scale = Math.min(scaleWidth, scaleHeight);
        int w = (int)(width * scale);
        int h = (int)(height * scale);
        
        // The size is applied to this whole view, not only the image view, and new params are
        // created when none are attached yet.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (null == lp) {
            lp = new ViewGroup.LayoutParams(w ,h);
        }
        lp.width = w;
        lp.height = h;
        setLayoutParams(lp);
    }

    @Override
    public boolean addTask(FSAdEntity.AD entity) {
        // A null entity is rejected without starting a load.
        if (entity == null) {
            return false;
        }
        mEntity = entity;
        FSAd.Type type = FSAd.getAdType(mEntity.getFormat());// 下载类型
        String remoteMaterial = mEntity.getMaterial(); // 远程图片地址
        // The start time is stamped on the single shared callback, so a second addTask resets the
        // timer and replaces mEntity for whichever result arrives.
        FSAd.getInstance().loadMaterial(type, remoteMaterial, mLoadMaterialCallback.setLastTime(System.currentTimeMillis()));
        return true;
    }

    @Override
    public boolean addTasks(List<FSAdEntity.AD> entitys) {
        // Batch loading is not supported and always reports false.
        return false;
    }

    @Override
    public void setOnClickListener(FSOnClickListener<FSAdEntity.AD> listener) {
        mOnClickListener = listener;
    }

    @Override
    public void setOnStateChangeListener(FSOnStateChangeListener<FSAdEntity.AD> listener) {
        mOnStateChangeListener = listener;
    }
    
    /**
     * 设置最大宽高
     * @param width
     * @param height
     */
    public void setMaxSize(int width, int height) {
        // These values are used as given, without the density scaling applied in initData, and
        // take effect on the next setImage.
        this.maxWidth = width;
        this.maxHeight = height;
    }
    
    /**
     * 关闭
     */
    private void close() {
        // Only hides; the image, the listeners and a pending load stay in place, unlike destroy.
        mBaseView.setVisibility(View.GONE);
    }
    
    @Override
    public void destroy() {
        // The flag is set first so a load finishing during teardown is reported as a failure
        // rather than displayed.
        isDestory = true;
        releaseAdMaterial();
        this.mOnClickListener = null;
        this.mOnStateChangeListener = null;
        if (mBaseView != null) {
            mBaseView.setVisibility(View.GONE);
        }
    }
    
    private FSAdCallBack.OnLoadMaterial mLoadMaterialCallback = new FSAdCallBack.OnLoadMaterial() {
        
        @Override
        public void onSuccess(SLMResp resp) {
            // After destroy the material is not shown, and a failure with its own code is reported
            // instead.
            if (isDestory) {
                try {
                    OxeyeReport.getInstance().reportFailed(OxeyeReport.Code.MATERIAL, mEntity.getAp(),
                            System.currentTimeMillis() - lastTime, "8");
                } catch (Exception e) {
                    FSLogcat.e(TAG, "report", e);
                }
                return;
            }
            try {
                // 填充图片
                mEntity.setMaterial(resp.getLocalPath());
                // The entity's material is switched to the local path before decoding, so it holds
                // the local path even if decoding then fails.
                setImage(resp.getLocalPath());
                // 通知就绪
                onStateChanged(FSOnStateChangeListener.State.READY);
                OxeyeReport.getInstance().reportSuccess(OxeyeReport.Code.MATERIAL, mEntity.getAp(), System.currentTimeMillis() - lastTime);
            } catch (Throwable err) {
                // A decode error thrown by setImage lands here and is reported as a failure with
                // its message; String.valueOf turns a null message into "null".
                FSLogcat.e(TAG, "error:", err);
                try {
                    OxeyeReport.getInstance().reportFailed(OxeyeReport.Code.MATERIAL, mEntity.getAp(),
                            System.currentTimeMillis() - lastTime, String.valueOf(err.getMessage()));
                } catch (Exception e) {
                    FSLogcat.e(TAG, "report", e);
                }
            }
        }

        @Override
        public void onFailed(ELMResp resp) {
            try {
                // A failed download changes nothing in the view; only the error message and the
                // elapsed time are reported.
                OxeyeReport.getInstance().reportFailed(OxeyeReport.Code.MATERIAL, mEntity.getAp(),
                        System.currentTimeMillis() - lastTime, resp.getErrMsg());
            } catch (Exception err) {
                FSLogcat.e(TAG, "report", err);
            }
        }
    };
}
