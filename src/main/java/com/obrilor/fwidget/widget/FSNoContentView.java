/*
 * An empty-state panel that inflates an image, a main text and a detail text into this vertical,
 * centered LinearLayout. When the view comes from XML, each styled attribute that is present
 * overrides the inflated default. setImageAndText can later swap the image and the main text from
 * resources, but it leaves the detail line alone.
 */
package com.obrilor.fwidget.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.fwidget.R;

/**
 * The empty state of a list: an image, a text and an optional detail line, set from the layout's
 * attributes or through {@link #setImageAndText(int, int)}.
 */
public class FSNoContentView extends LinearLayout {

    private ImageView mImage = null;
    private TextView mText = null;
    private TextView mDetailText = null;

    public FSNoContentView(Context context) {
        super(context);
        initialize(null);
    }

    public FSNoContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    @SuppressLint("NewApi")
    public FSNoContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(attrs);
    }

    private void initialize(AttributeSet attrs) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(getContext()).inflate(R.layout.widget_default, this, true);
        mImage = (ImageView) findViewById(R.id.default_image);
        mText = (TextView) findViewById(R.id.default_text);
        mDetailText = (TextView) findViewById(R.id.default_detail_text);
        // Views built in code stop here, so the detail text keeps whatever visibility the inflated
        // layout gives it.
        if (attrs == null) {
            return;
        }
        TypedArray typed = getContext().obtainStyledAttributes(attrs, R.styleable.FSNoContentView);
        try {
            if (typed.hasValue(R.styleable.FSNoContentView_default_image_bg)) {
                mImage.setImageDrawable(typed.getDrawable(R.styleable.FSNoContentView_default_image_bg));
            }
            if (typed.hasValue(R.styleable.FSNoContentView_default_text)) {
                mText.setText(typed.getText(R.styleable.FSNoContentView_default_text));
            }
            if (typed.hasValue(R.styleable.FSNoContentView_default_text_size)) {
                // getDimension already gives pixels, so COMPLEX_UNIT_PX keeps the size from being
                // scaled twice.
                mText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        typed.getDimension(R.styleable.FSNoContentView_default_text_size, mText.getTextSize()));
            }
            if (typed.hasValue(R.styleable.FSNoContentView_default_detail_text)) {
                mDetailText.setText(typed.getText(R.styleable.FSNoContentView_default_detail_text));
            }
            if (typed.hasValue(R.styleable.FSNoContentView_default_detail_text_size)) {
                mDetailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, typed.getDimension(
                        R.styleable.FSNoContentView_default_detail_text_size, mDetailText.getTextSize()));
            }
            if (typed.hasValue(R.styleable.FSNoContentView_default_detail_textcolor)) {
                mDetailText.setTextColor(typed.getColorStateList(R.styleable.FSNoContentView_default_detail_textcolor));
            }
            if (typed.hasValue(R.styleable.FSNoContentView_detail_text_top_space)) {
                // The cast takes LinearLayout's params, which carry topMargin; the new margin is
                // written back with setLayoutParams so the change takes effect.
                LayoutParams params = (LayoutParams) mDetailText.getLayoutParams();
                params.topMargin = typed.getDimensionPixelSize(R.styleable.FSNoContentView_detail_text_top_space, 0);
                mDetailText.setLayoutParams(params);
            }
            // visible, invisible or gone, as android:visibility takes them
            mDetailText.setVisibility(typed.getInt(R.styleable.FSNoContentView_detail_text_visibility, GONE));
        } finally {
            // The TypedArray is recycled in finally, even if one of the steps above throws.
            typed.recycle();
        }
    }

    public void setImageAndText(int drawableId, int stringId) {
        // Both arguments are resource ids; the detail text is not changed.
        mImage.setImageResource(drawableId);
        mText.setText(stringId);
    }
}
