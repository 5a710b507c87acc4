/*
 * A page section that adds a grid, inflated from its own layout, under the header row it inherits.
 * XML attributes style the header through the inherited setters and set one spacing for both grid
 * directions. init wraps the items in an inner adapter. That adapter reads this view's column
 * count and complete-row flag on every getCount, so setNumColumns and setCompleteRow call
 * notifyDataSetChanged to make the grid recount without needing a new init.
 */
package com.obrilor.fwidget.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.obrilor.fwidget.R;
import com.obrilor.fwidget.adapter.FSBaseAdapter;

import java.util.List;

/**
 * A section of a page: the header row of {@link FSBlockHeaderView} (title and "more") over a grid
 * of items whose views come from an {@link FSBaseAdapter.OnItemLoadingView}.
 */
public class FSSectionView<T> extends FSBlockHeaderView {

    private GridView mGridView = null;
    private SectionAdapter<T> mAdapter = null;
    /**
     * Read by SectionAdapter.getCount; when true, a trailing partial row is dropped.
     */
    private boolean mCompleteRow = false;
    /**
     * Kept here as well as in the grid, because the adapter needs it to trim rows; it starts at 1
     * and no XML attribute changes it.
     */
    private int mNumColumns = 1;

    public FSSectionView(Context context) {
        super(context);
        initSection(null);
    }

    public FSSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSection(attrs);
    }

    @SuppressLint("NewApi")
    public FSSectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSection(attrs);
    }

    private void initSection(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_section, this, true);
        mGridView = (GridView) findViewById(R.id.section_gridView);
        mGridView.setNumColumns(mNumColumns);
        if (attrs == null) {
            return;
        }
        TypedArray typed = getContext().obtainStyledAttributes(attrs, R.styleable.FSSectionView);
        try {
            if (typed.hasValue(R.styleable.FSSectionView_title_text)) {
                setTitleText(typed.getText(R.styleable.FSSectionView_title_text));
            }
            if (typed.hasValue(R.styleable.FSSectionView_title_textColor)) {
                setTitleTextColor(typed.getColorStateList(R.styleable.FSSectionView_title_textColor));
            }
            if (typed.hasValue(R.styleable.FSSectionView_title_textSize)) {
                // getDimension gives pixels; the 0 default is never used because hasValue was
                // checked first.
                setTitleTextSize(typed.getDimension(R.styleable.FSSectionView_title_textSize, 0));
            }
            if (typed.hasValue(R.styleable.FSSectionView_more_text)) {
                setMoreText(typed.getText(R.styleable.FSSectionView_more_text));
            }
            if (typed.hasValue(R.styleable.FSSectionView_more_textColor)) {
                setMoreTextColor(typed.getColorStateList(R.styleable.FSSectionView_more_textColor));
            }
            if (typed.hasValue(R.styleable.FSSectionView_more_textSize)) {
                setMoreTextSize(typed.getDimension(R.styleable.FSSectionView_more_textSize, 0));
            }
            if (typed.hasValue(R.styleable.FSSectionView_more_src)) {
                TextView more = (TextView) findViewById(R.id.section_head_more);
                // The resource goes in the right-hand slot, after the "more" text, at its
                // intrinsic size.
                more.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        typed.getResourceId(R.styleable.FSSectionView_more_src, 0), 0);
            }
            if (typed.hasValue(R.styleable.FSSectionView_moreVisibility)) {
                setMoreVisibility(typed.getInt(R.styleable.FSSectionView_moreVisibility, VISIBLE));
            }
            if (typed.hasValue(R.styleable.FSSectionView_spacing)) {
                // A single attribute drives both the horizontal and the vertical gap.
                int spacing = typed.getDimensionPixelSize(R.styleable.FSSectionView_spacing, 0);
                setHorizontalSpacing(spacing);
                setVerticalSpacing(spacing);
            }
        } finally {
            typed.recycle();
        }
    }

    /**
     * Fills the grid with the items; a later call replaces them.
     */
    public void init(List<T> items, FSBaseAdapter.OnItemLoadingView<T> loadingView) {
        // Each call builds a new adapter over the list; the column and complete-row settings live
        // in this view, so they carry over.
        mAdapter = new SectionAdapter<T>(items, loadingView);
        mGridView.setAdapter(mAdapter);
    }

    public GridView getGridView() {
        return mGridView;
    }

    /**
     * The listener gets the position in the list given to {@link #init}.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mGridView.setOnItemClickListener(listener);
    }

    public void setNumColumns(int numColumns) {
        // The column count is stored before the adapter is notified, so the recount uses the new
        // value.
        mNumColumns = numColumns;
        mGridView.setNumColumns(numColumns);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setHorizontalSpacing(int spacing) {
        mGridView.setHorizontalSpacing(spacing);
    }

    public void setVerticalSpacing(int spacing) {
        mGridView.setVerticalSpacing(spacing);
    }

    /**
     * With true, an unfinished last row is not shown once there is at least one full row.
     */
    public void setCompleteRow(boolean completeRow) {
        // Stored before notifying, so getCount already sees the new flag when the grid asks again.
        mCompleteRow = completeRow;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setBasePadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    public int getBasePaddingLeft() {
        return getPaddingLeft();
    }

    public int getBasePaddingTop() {
        return getPaddingTop();
    }

    public int getBasePaddingRight() {
        return getPaddingRight();
    }

    /**
     * An inner class, not static, so each getCount reads the section's current mCompleteRow and
     * mNumColumns.
     */
    private class SectionAdapter<E> extends FSBaseAdapter<E> {

        SectionAdapter(List<E> data, OnItemLoadingView<E> loadingView) {
            super(data, loadingView);
        }

        @Override
        public int getCount() {
            int count = super.getCount();
            // For example, with 3 columns: 7 items give 6, and 4 give 3. With 3 or 2 items nothing
            // is trimmed, because count must exceed the column count. A column count of 0 or less
            // disables trimming.
            if (mCompleteRow && mNumColumns > 0 && count > mNumColumns) {
                count -= count % mNumColumns;
            }
            return count;
        }
    }
}
