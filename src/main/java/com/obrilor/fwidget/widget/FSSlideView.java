/*
 * Fills the inflated slide container with one item view per data element. Each view is built by an
 * FSBaseAdapter.OnItemLoadingView and tagged with its element. init sets the view factory and the
 * data, while reload swaps only the data, so init must run first. Clicking an item hands its
 * tagged element to the SlideItemClickListener.
 */
package com.obrilor.fwidget.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obrilor.fwidget.R;
import com.obrilor.fwidget.adapter.FSBaseAdapter;

import java.util.List;

public class FSSlideView<T> extends FSBlockHeaderView implements	View.OnClickListener {
	private LinearLayout mRoot;
	private List<T> mData;
	private FSBaseAdapter.OnItemLoadingView<T> mLoadingView;
	private SlideItemClickListener<T> mListener;
	
	
	
	@SuppressLint("NewApi")
	public FSSlideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public FSSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public FSSlideView(Context context) {
		super(context);
		initView(context);
	}
	private void initView(Context ctx) {
		LayoutInflater.from(getContext()).inflate(R.layout.widget_slide, this, true);
		mRoot = (LinearLayout)findViewById(R.id.slide_item_container);
	}

	public void init(List<T> items,FSBaseAdapter.OnItemLoadingView<T> loadingView,ViewGroup conflictView) {
		mLoadingView = loadingView;
		mData = items;
		
		createView();
	}
	
	public void reload(List<T> items) {
		mData = items;
		
		createView();
	}
	
	/**
	 * Every call clears the container and rebuilds from mData. Items whose factory returns null
	 * are skipped, but the data index used to pick margins is not shifted.
	 */
	private void createView() {
		int endMargin = getResources().getDimensionPixelSize(R.dimen.slide_end_margin);
		int bottomMargin = getResources().getDimensionPixelSize(R.dimen.slide_bottom_margin);
		int space = getResources().getDimensionPixelSize(R.dimen.slide_space);
		int w = getResources().getDimensionPixelSize(R.dimen.slide_item_width);
		int h = getResources().getDimensionPixelSize(R.dimen.slide_item_height);
		clearView();
		T mEntity = null;
		for(int i=0;i<mData.size();i++) {
			mEntity = mData.get(i);
			View v = mLoadingView.getView(null, mEntity);
			if(v!=null) {
				v.setTag(mEntity);
				v.setOnClickListener(this);
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
				// The first item gets no left margin and space-10 on the right. The last item gets
				// space on the left only. Middle items get space on the left and endMargin on the
				// right. A single item takes the first-item branch.
				if(i == 0) {
					lp.setMargins(0, 0, space-10, bottomMargin);
				}else if(i == mData.size() - 1) {
					lp.setMargins(space, 0, 0, bottomMargin);
				}else{
					lp.setMargins(space, 0, endMargin, bottomMargin);
				}
				mRoot.addView(v, lp);
			}
		}
	}
	
	public void clearView() {
		if(mRoot != null && mRoot.getChildCount() > 0) {
			mRoot.removeAllViews();
		}
	}
	
	public void setSlideItemClickListener(SlideItemClickListener<T> listener) {
		this.mListener = listener;
	}
	public interface SlideItemClickListener<T> {
		void onItemClick(T result);
	}

	@Override
	public void onClick(View v) {
		// A failing cast or an exception thrown by the listener is swallowed, so click errors
		// never leave this method.
		try {
			T mResutl = (T)v.getTag();
			if(mListener != null && mResutl != null) {
				mListener.onItemClick(mResutl);
			}
		}catch(Exception e) {
		}
	}
}
