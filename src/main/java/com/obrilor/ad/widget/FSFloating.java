/*
 * Floating-icon ad widget. addTask stores the ad and asks FSAd to load its material. The shared
 * callback decodes the downloaded file into the icon, shows the base view and reports READY; any
 * failure reports ERROR. Icon clicks go to the click listener with the current ad. Load times for
 * the quality log are measured from lastTime, stamped through setLastTime when loading starts.
 * destroy sets a flag that makes late material callbacks return early, and it drops both
 * listeners.
 */
package com.obrilor.ad.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obrilor.ad.OxeyeReport;
import com.obrilor.ad.R;
import com.obrilor.ad.callback.FSAdUnifiedInterface;
import com.obrilor.ad.callback.FSOnClickListener;
import com.obrilor.ad.callback.FSOnStateChangeListener;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.ad.FSAdCallBack;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.logger.FSLogcat;

import java.util.List;

/**
 * 类说明:悬浮图标广告；素材加载完成后显示图标并通知 READY，加载失败通知 ERROR
 */
public class FSFloating extends FrameLayout implements FSAdUnifiedInterface<FSAdEntity.AD> {

    public static String TAG = "FSFloating";

    private View mBaseView = null;
    private ImageView mIcon = null;
    private FSAdEntity.AD mEntity = null;
    private FSOnClickListener<FSAdEntity.AD> mOnClickListener = null;
    private FSOnStateChangeListener<FSAdEntity.AD> mOnStateChangeListener = null;
    /**
     * Set by destroy and never cleared. Once it is true, addTask refuses work and the material
     * callbacks return early.
     */
    private boolean isDestory = false;

    public FSFloating(Context context) {
        super(context);
        initView();
    }

    public FSFloating(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_floating_widow, this, true);
        mBaseView = findViewById(R.id.floating_base);
        mIcon = (ImageView) findViewById(R.id.floating_icon);
        // The base view stays hidden until the material has loaded, so an ad without a decoded
        // image is not shown.
        mBaseView.setVisibility(View.GONE);
        mIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click needs an ad, so clicks before any addTask are ignored.
                if (mOnClickListener != null && mEntity != null) {
                    mOnClickListener.onClick(mEntity);
                }
            }
        });
    }

    private void onStateChanged(FSOnStateChangeListener.State state) {
        if (mOnStateChangeListener != null) {
            // Passes mEntity, which is the ad most recently given to addTask.
            mOnStateChangeListener.onStateChanged(mEntity, state);
        }
    }

    @Override
    public boolean addTask(FSAdEntity.AD entity) {
        if (entity == null || isDestory) {
            return false;
        }
        // Only one ad is held. A later addTask replaces mEntity and restarts the timer on the
        // single shared callback.
        mEntity = entity;
        FSAd.getInstance().loadMaterial(FSAd.getAdType(entity.getFormat()), entity.getMaterial(),
                mLoadMaterialCallback.setLastTime(System.currentTimeMillis()));
        return true;
    }

    @Override
    public boolean addTasks(List<FSAdEntity.AD> entitys) {
        // Only the first ad of the list is used, and a null or empty list returns false.
        return entitys != null && !entitys.isEmpty() && addTask(entitys.get(0));
    }

    @Override
    public void setOnClickListener(FSOnClickListener<FSAdEntity.AD> listener) {
        mOnClickListener = listener;
    }

    @Override
    public void setOnStateChangeListener(FSOnStateChangeListener<FSAdEntity.AD> listener) {
        mOnStateChangeListener = listener;
    }

    @Override
    public void destroy() {
        // The flag is set first, so any material callback arriving afterwards returns without
        // touching the views.
        isDestory = true;
        // The icon drawable is detached and cleared so that it no longer references the view.
        Drawable drawable = mIcon.getDrawable();
        if (drawable != null) {
            drawable.setCallback(null);
        }
        mIcon.setImageDrawable(null);
        mOnClickListener = null;
        mOnStateChangeListener = null;
        mBaseView.setVisibility(View.GONE);
    }

    private FSAdCallBack.OnLoadMaterial mLoadMaterialCallback = new FSAdCallBack.OnLoadMaterial() {

        @Override
        public void onSuccess(SLMResp resp) {
            if (isDestory) {
                return;
            }
            try {
                // The local file must decode as an image. A null result is turned into an
                // exception so it takes the same ERROR path as other failures.
                Drawable drawable = BitmapDrawable.createFromPath(resp.getLocalPath());
                if (drawable == null) {
                    throw new IllegalStateException("not an image: " + resp.getLocalPath());
                }
                // After a successful decode, the ad's material is replaced with the local file
                // path.
                mEntity.setMaterial(resp.getLocalPath());
                mIcon.setImageDrawable(drawable);
                mBaseView.setVisibility(View.VISIBLE);
                // The elapsed time runs from setLastTime. For example, a load started at 1000 and
                // finished at 1450 gives 450 ms.
                OxeyeReport.getInstance().reportSuccess(OxeyeReport.Code.MATERIAL, mEntity.getAp(), System.currentTimeMillis() - lastTime);
                onStateChanged(FSOnStateChangeListener.State.READY);
            } catch (Throwable err) {
                FSLogcat.e(TAG, "show", err);
                // A decode or display failure is logged as SHOW with unknown time -1 and the
                // exception's class name as the reason.
                OxeyeReport.getInstance().reportFailed(OxeyeReport.Code.SHOW, mEntity.getAp(), -1, err.getClass().getSimpleName());
                onStateChanged(FSOnStateChangeListener.State.ERROR);
            }
        }

        @Override
        public void onFailed(ELMResp resp) {
            if (isDestory) {
                return;
            }
            // A download failure is logged as MATERIAL with the elapsed time and the loader's
            // message.
            OxeyeReport.getInstance().reportFailed(OxeyeReport.Code.MATERIAL, mEntity.getAp(), System.currentTimeMillis() - lastTime, resp.getErrMsg());
            onStateChanged(FSOnStateChangeListener.State.ERROR);
        }
    };
}
