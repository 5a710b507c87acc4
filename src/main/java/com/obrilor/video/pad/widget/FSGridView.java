package com.obrilor.video.pad.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The grid of the special-topic pages: a {@link ChannelGridView}, which takes the height of all
 * its rows.
 */
public class FSGridView extends ChannelGridView {

	public FSGridView(Context context) {
		super(context);
	}

	public FSGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FSGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
