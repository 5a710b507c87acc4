package com.obrilor.fwidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that takes the height of all its rows inside a scrolling page or another
 * list; the page around it scrolls instead of the list.
 */
public class FSListView extends ListView {

    public FSListView(Context context) {
        super(context);
    }

    public FSListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FSListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A scrolling page or a list row leaves the height open; elsewhere the list keeps the
        // height it is given and scrolls itself.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
