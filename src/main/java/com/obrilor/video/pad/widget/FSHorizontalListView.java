/*
 * Lays every adapter item view into one horizontal LinearLayout inside the scroll view, with no
 * recycling, so all item views stay attached. A data set observer on the adapter refills the row
 * on each change, and fillItems rebinds each position, reusing the child already at that index.
 * Clicks are wired onto each view and forwarded to the item click listener. While a finger is
 * down, touch dispatch stops the enclosing pager from intercepting.
 */
package com.obrilor.video.pad.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of the adapter's item views that scrolls sideways. Inside a ViewPager it keeps the drag
 * for itself while a finger is on it.
 */
public class FSHorizontalListView extends HorizontalScrollView {

	/**
	 * The scroll view's only child; its child at index i is the view of adapter position i.
	 */
	private LinearLayout mContainer;
	private ListAdapter mAdapter;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private ViewPager mPager;

	/**
	 * Both a change and an invalidation rebuild the row from the adapter's current count.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};

	public FSHorizontalListView(Context context) {
		super(context);
		init();
	}

	public FSHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FSHorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * A HorizontalScrollView holds a single child; WRAP_CONTENT width lets the row grow past the
	 * screen so it can scroll.
	 */
	private void init() {
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(getContext());
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregistering from the old adapter stops its changes from refilling this row; a null
		// adapter leaves the row empty because the count is then 0.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillItems();
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * The listener gets no AdapterView (null) and the item's position and id.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setmPager(ViewPager pager) {
		mPager = pager;
	}

	private void fillItems() {
		// Rebinding reuses the views of the items already shown.
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// The child at the same index is offered as convertView; if the adapter returns
			// another view, it replaces that child in place. E.g. 3 children and count 5:
			// positions 3 and 4 get null and are appended.
			View old = i < mContainer.getChildCount() ? mContainer.getChildAt(i) : null;
			View view = mAdapter.getView(i, old, mContainer);
			if (view != old) {
				if (old != null) {
					mContainer.removeViewAt(i);
				}
				mContainer.addView(view, i);
			}
			final int position = i;
			// Reset on every fill so the position always matches the view's current index; this
			// replaces any click listener the adapter set on the view.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(null, v, position, mAdapter.getItemId(position));
					}
				}
			});
		}
		// Drops leftover children; e.g. when the count falls from 5 to 3, indexes 3 and 4 are
		// removed.
		while (mContainer.getChildCount() > count) {
			mContainer.removeViewAt(count);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// DOWN and MOVE keep the pager from intercepting, and UP and CANCEL hand the drag back;
		// with no pager set, touches pass through unchanged.
		if (mPager != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				mPager.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mPager.requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
