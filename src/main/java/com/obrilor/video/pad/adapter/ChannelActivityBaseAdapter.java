/*
 * Abstract base for grid adapters whose cells span the full screen width. The constructor stores
 * the items, creates the inflater and picks the spacing. It then derives the item width from the
 * column count and the height from the subclass's aspect ratio, in that order. Subclasses supply
 * the ratio values and image loading. They also supply real row views, since the base getView only
 * hands back the view it was given. Because the ratio methods are called from the constructor,
 * they run before any subclass field initialisers.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSChannelDimens;

import java.util.List;

public abstract class ChannelActivityBaseAdapter<T> extends BaseAdapter {
	/** Item宽度 */
	private int mItemWidth;

	/** Item高度 */
	private int mItemHeight;

	/** Item间距 */
	private float mSpace = 0f;

	/**
	 * Stored by reference; releaseData clears this same list and then drops it.
	 */
	private List<T> mItems;

	/**
	 * Set only by the four-argument constructor; it stays null otherwise.
	 */
	protected String mTemplate;
	private LayoutInflater mLayoutInflater;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param column
	 * @param items
	 */
	public ChannelActivityBaseAdapter(Context context, int column,
			List<T> items) {
		mItems = items;
		// initSpace must run before initItemWidthAndHeight, which subtracts the spacing when
		// computing the width.
		init(context);
		initSpace(context);
		initItemWidthAndHeight(context, column);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param column
	 * @param items
	 * @param template
	 */
	public ChannelActivityBaseAdapter(Context context, int column,
			List<T> items, String template) {
		mItems = items;
		mTemplate = template;
		init(context);
		initSpace(context);
		initItemWidthAndHeight(context, column);
	}

	private void init(Context context) {
		try {
			mLayoutInflater = LayoutInflater.from(context);
		} catch (Exception e) {
			// On failure the inflater stays null and getLayoutInflater returns null.
			FSLogcat.e("ChannelBaseAdapter", "init:error==" + e);
		}
	}

	public List<T> getItems() {
		return this.mItems;
	}

	public int getItemWidth() {
		return mItemWidth;
	}

	public int getItemHeight() {
		return mItemHeight;
	}

	public LayoutInflater getLayoutInflater() {
		return mLayoutInflater;
	}

	@Override
	public int getCount() {
		return mItems != null ? mItems.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return mItems == null ? null : mItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		// Returns the recycled view unchanged, which is null on first use.
		return view;
	}

	public float getmSpace() {
		return mSpace;
	}

	public abstract int getImageWidthRatio();

	public abstract int getImageHeightRatio();

	/**
	 * 初始化item的宽度和高度，算法
	 * 
	 * @param context
	 * @param number
	 *            每行有多少列
	 */
	private void initItemWidthAndHeight(Context context, int number) {
		// Width is (SCREEN_WIDTH - space × (columns + 1)) / columns, e.g. (1280 - 20 × 5) / 4 =
		// 295. With ratios 3 and 4 the height is 295 × 4 / 3 = 393. A zero column count or zero
		// width ratio leaves that value at 0, and exceptions are ignored.
		try {
			if (number != 0) {
				mItemWidth = (int) ((FSChannelDimens.SCREEN_WIDTH - getmSpace()
						* (number + 1)) / number);
			}
			if (getImageWidthRatio() != 0) {
				mItemHeight = (mItemWidth * getImageHeightRatio())
						/ getImageWidthRatio();
			}
		} catch (Exception e) {
		}
	}

	/** 初始化间距 */
	private void initSpace(Context context) {
		// When IS_ADJUST is set the precomputed spacing is used instead of the dimension resource.
		if (FSChannelDimens.IS_ADJUST) {
			mSpace = FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE;
		} else {
			mSpace = context.getResources().getDimension(
					R.dimen.channel_long_video_display_space);
		}
	}

	/**
	 * 释放内存 若有数据需要释放，子类重写
	 */
	public void releaseData() {
		// Clears the shared item list, so getCount is 0 afterwards; the inflater is dropped as
		// well.
		if (mItems != null) {
			mItems.clear();
			mItems = null;
		}
		if (mLayoutInflater != null) {
			mLayoutInflater = null;
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param imgUrl
	 *            图片url
	 * @param imageView
	 *            控件
	 */
	public abstract void displayImage(String imgUrl, ImageView imageView);

	/**
	 * 优化gridview
	 */
	public static class GridHolder {
		/**
		 * View holder for grid cells, with fields for the image area, the overlay image, the title
		 * area and the score, update, title and description texts.
		 */
		View rootView;
		RelativeLayout imageLayout;
		ImageView videoImage;
		ImageView clickImage;
		RelativeLayout titleLayout;
		TextView videoScore;
		TextView videoUpdata;
		TextView videoTitle;
		TextView videoDescription;
	}
}
