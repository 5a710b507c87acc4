/*
 * Builds a section header by inflating a layout that holds a title text, a "more" text and an
 * enclosing container into this vertical LinearLayout. All three views share one click handler.
 * That handler maps the clicked view's id to a HeadItem and passes it to the registered
 * OnHeadClickListener. The title and "more" setters work on views found in initialize, so they
 * rely on the constructor having run that lookup.
 */
package com.obrilor.fwidget.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.fwidget.R;

public class FSBlockHeaderView extends LinearLayout {

    private TextView mTitle = null;
    private TextView mMore = null;
    private OnHeadClickListener mHeadItemClickListener = null;

    /**
     * The container, title and more views all share this handler, so a listener can tell them
     * apart only by the HeadItem it receives.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are dropped while no listener is registered.
            if(null != mHeadItemClickListener) {
                HeadItem vItem = HeadItem.getItem(v.getId());
                mHeadItemClickListener.onClick(vItem);
            }
        }
    };

    public FSBlockHeaderView(Context context) {
        super(context);
        this.initialize();
    }

    public FSBlockHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize();
    }

    @SuppressLint("NewApi")
    public FSBlockHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initialize();
    }

    public final void initialize() {
        this.setBackgroundResource(R.drawable.background_section1);
        this.setOrientation(LinearLayout.VERTICAL);
        // Because attachToRoot is true, the inflated views become children of this layout, which
        // lets the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_section_head, this, true);
        // The container gets the handler too, so a click on the header outside the title and more
        // views reports ALL.
        this.findViewById(HeadItem.ALL.resourceId).setOnClickListener(mClickListener);
        mTitle = ((TextView) this.findViewById(HeadItem.TITLE.resourceId));
        mMore = ((TextView) this.findViewById(HeadItem.MORE.resourceId));
        mTitle.setOnClickListener(mClickListener);
        mMore.setOnClickListener(mClickListener);
    }

    public void setHeaderVisible(int nVisible) {
        // Uses the same id as HeadItem.ALL, so this shows or hides the whole inflated header, not
        // just one text.
        this.findViewById(R.id.section_head_home).setVisibility(nVisible);
    }

    public void setTitleText(CharSequence text) {
        mTitle.setText(text);
    }

    public void setTitleText(String text) {
        mTitle.setText(text);
    }

    public void setTitleText(int resId) {
        String text = getContext().getString(resId);
        this.setTitleText(text);
    }

    protected void setTitleTextColor(int color) {
        mTitle.setTextColor(color);
    }

    protected void setTitleTextColor(ColorStateList colors) {
        mTitle.setTextColor(colors);
    }

    /**
     * The size is taken in raw pixels, so callers must convert sp or dp values themselves.
     */
    protected void setTitleTextSize(float size) {
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    protected void setMoreText(CharSequence text) {
        mMore.setText(text);
    }

    protected void setMoreTextColor(int color) {
        mMore.setTextColor(color);
    }

    protected void setMoreTextColor(ColorStateList colors) {
        mMore.setTextColor(colors);
    }

    protected void setMoreTextSize(float size) {
        mMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setMoreVisibility(int nVisible) {
        mMore.setVisibility(nVisible);
    }

    /**
     * This overloads View.setOnClickListener rather than overriding it, because the parameter type
     * differs.
     */
    public void setOnClickListener(OnHeadClickListener listener) {
        mHeadItemClickListener = listener;
    }

    public static enum HeadItem {
        TITLE(R.id.section_head_title),
        MORE(R.id.section_head_more),
        ALL(R.id.section_head_home),
        NONE(0x00);

        public int resourceId;

        HeadItem(int resourceId) {
            this.resourceId = resourceId;
        }

        /**
         * Scans the values in declaration order. For example, the title view's id returns TITLE,
         * and any id with no match returns NONE instead of null.
         */
        public static HeadItem getItem(int resourceId) {
            HeadItem[] aryItems = HeadItem.values();
            for (HeadItem eItem: aryItems) {
                if (eItem.resourceId == resourceId) {
                    return eItem;
                }
            }
            return HeadItem.NONE;
        }

    }

    public interface OnHeadClickListener {
        void onClick(HeadItem eHeadItem);
    }

}
