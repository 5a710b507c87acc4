/*
 * A self-contained error panel that inflates its own layout into this vertical, centered
 * LinearLayout and keeps references to the child views it needs. Styled attributes from the XML
 * tag can override text sizes, the retry button size and both images; without them the inflated
 * layout's values stay. show(type) picks one of two image and text pairs and makes the panel
 * visible. Taps on the retry button or its label go to one shared listener, which passes them to
 * the OnRetryClick listener if one is set.
 */
package com.obrilor.fwidget.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.fwidget.R;

/**
 * The error state of a page: type 0 says the network is not available, type 1 says there is no
 * data. The retry button hands the tap to the {@link OnRetryClick} listener.
 */
public class FSErrorView extends LinearLayout {

    /**
     * Both images stay in the layout; show() makes exactly one of them visible at a time.
     */
    private ImageView mNoNetImage = null;
    private ImageView mNoDataImage = null;
    private TextView mErrorText = null;
    private View mRetry = null;
    private TextView mRetryText = null;
    private OnRetryClick mOnRetryClick = null;

    /**
     * One listener serves both the button and its label, so a tap on either calls retry once; with
     * no OnRetryClick set, the tap is ignored.
     */
    private OnClickListener mRetryListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnRetryClick != null) {
                mOnRetryClick.retry(FSErrorView.this);
            }
        }
    };

    public FSErrorView(Context context) {
        super(context);
        // No attribute set when the view is built in code, so only the inflated layout's defaults
        // apply.
        initialize(null);
    }

    public FSErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    @SuppressLint("NewApi")
    public FSErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(attrs);
    }

    private void initialize(AttributeSet attrs) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Inflation must come before the findViewById calls below, and the views must be cached
        // before initAttrs can change them.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_error, this, true);
        mNoNetImage = (ImageView) findViewById(R.id.error_nonet_image);
        mNoDataImage = (ImageView) findViewById(R.id.error_nodata_image);
        mErrorText = (TextView) findViewById(R.id.error_text);
        mRetry = findViewById(R.id.error_retry);
        mRetryText = (TextView) findViewById(R.id.error_retry_text);
        mRetry.setOnClickListener(mRetryListener);
        mRetryText.setOnClickListener(mRetryListener);
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray typed = getContext().obtainStyledAttributes(attrs, R.styleable.FSErrorView);
        try {
            if (typed.hasValue(R.styleable.FSErrorView_errortext_size)) {
                // Sizes come in pixels from getDimension, so they are applied with COMPLEX_UNIT_PX
                // to avoid scaling them a second time.
                mErrorText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        typed.getDimension(R.styleable.FSErrorView_errortext_size, mErrorText.getTextSize()));
            }
            if (typed.hasValue(R.styleable.FSErrorView_retrytext_size)) {
                mRetryText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        typed.getDimension(R.styleable.FSErrorView_retrytext_size, mRetryText.getTextSize()));
            }
            if (typed.hasValue(R.styleable.FSErrorView_retrybutton_size)) {
                // The same pixel size goes to width and height, so the retry button becomes
                // square.
                int size = typed.getDimensionPixelSize(R.styleable.FSErrorView_retrybutton_size, 0);
                ViewGroup.LayoutParams params = mRetry.getLayoutParams();
                params.width = size;
                params.height = size;
                mRetry.setLayoutParams(params);
            }
            // getDrawable returns null when the attribute is absent; in that case the layout's own
            // image stays.
            Drawable noNet = typed.getDrawable(R.styleable.FSErrorView_no_net_src);
            if (noNet != null) {
                mNoNetImage.setImageDrawable(noNet);
            }
            Drawable noData = typed.getDrawable(R.styleable.FSErrorView_no_data_src);
            if (noData != null) {
                mNoDataImage.setImageDrawable(noData);
            }
        } finally {
            // In finally, the TypedArray is recycled even if applying an attribute throws.
            typed.recycle();
        }
    }

    /**
     * Shows the view for an error: 0 when the network is not available, any other value when
     * the answer held no data.
     */
    public void show(int type) {
        // Only 0 counts as no network; show(1), show(-1) or any other value shows the no-data
        // image and text.
        boolean noNet = type == 0;
        mNoNetImage.setVisibility(noNet ? VISIBLE : GONE);
        mNoDataImage.setVisibility(noNet ? GONE : VISIBLE);
        mErrorText.setText(noNet ? R.string.check_wlan : R.string.no_data);
        setVisibility(VISIBLE);
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the hidden panel takes no space in its parent.
        setVisibility(GONE);
    }

    public void setOnRetryClick(OnRetryClick onRetryClick) {
        // Passing null detaches the listener, and later taps do nothing.
        mOnRetryClick = onRetryClick;
    }

    public interface OnRetryClick {
        void retry(FSErrorView view);
    }
}
