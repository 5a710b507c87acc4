package com.obrilor.fwidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that takes the height of all its rows inside a scrolling page or a list
 * row; the page around it scrolls instead of the grid.
 */
public class FSGridView extends GridView {

    public FSGridView(Context context) {
        super(context);
    }

    public FSGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FSGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A scrolling page or a list row leaves the height open; elsewhere the grid keeps the
        // height it is given and scrolls itself.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
