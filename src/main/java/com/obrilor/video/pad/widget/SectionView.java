package com.obrilor.video.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.obrilor.fwidget.widget.FSSectionView;

/**
 * A block of the home and channel pages: the section view's header (HeadItem, OnHeadClickListener)
 * and grid, with item clicks handed on as the item itself.
 */
public class SectionView<T> extends FSSectionView<T> {

	public SectionView(Context context) {
		super(context);
	}

	public SectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnItemClickListener(final OnBlockItemClickListener<T> listener) {
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onItemClick((T) parent.getItemAtPosition(position));
				}
			}
		});
	}

	public interface OnBlockItemClickListener<T> {
		void onItemClick(T t);
	}
}
