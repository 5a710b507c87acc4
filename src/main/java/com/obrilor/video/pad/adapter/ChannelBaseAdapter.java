/*
 * Abstract list adapter for channel grids, built on ListBaseAdapter. The constructor computes the
 * spacing and then the item size. Width comes from the channel content width and the column count,
 * and height from the subclass's image ratio. Because those ratio methods are called during
 * construction, they run before subclass fields are initialised. getVvString turns view counts
 * into short strings scaled by ten thousand or one hundred million for subclasses to display.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSChannelDimens;

import java.math.BigDecimal;
import java.util.List;

public abstract class ChannelBaseAdapter<T> extends ListBaseAdapter<T> {
	/** Item宽度 */
	private int mItemWidth;

	/** Item高度 */
	private int mItemHeight;

	/** Item间距 */
	private float mSpace = 0f;

	/** 模版格式 */
	protected String mTemplate;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param column
	 * @param items
	 */
	public ChannelBaseAdapter(Context context, int column, List<T> items) {
		// The superclass is set up first, then spacing, because the width calculation subtracts
		// mSpace.
		super(context, items);
		initSpace(context);
		initItemWidthAndHeight(context, column);
	}

	public ChannelBaseAdapter(Context context, int column, List<T> items,
	        String template) {
		super(context, items);
		mTemplate = template;
		initSpace(context);
		initItemWidthAndHeight(context, column);
	}

	public int getItemWidth() {
		return mItemWidth;
	}

	public int getItemHeight() {
		return mItemHeight;
	}

	public abstract int getImageWidthRatio();

	public abstract int getImageHeightRatio();

	public float getmSpace() {
		return mSpace;
	}

	/**
	 * 初始化item的宽度和高度，算法
	 * 
	 * @param context
	 * @param number
	 *            每行有多少列
	 */
	private void initItemWidthAndHeight(Context context, int number) {
		// Width is (CHANNEL_CONTENT_WIDTH - space × (columns + 1)) / columns, e.g. (1000 - 20 × 4)
		// / 3 = 306. Height is width × heightRatio / widthRatio, so 16 and 9 give 306 × 9 / 16 =
		// 172. Zero columns or a zero width ratio leave 0, and exceptions are ignored.
		try {
			if (number != 0) {
				mItemWidth = (int) ((FSChannelDimens.CHANNEL_CONTENT_WIDTH - getmSpace()
						* (number + 1)) / number);
			}
			if (getImageWidthRatio() != 0) {
				mItemHeight = (mItemWidth * getImageHeightRatio())
				        / getImageWidthRatio();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Counts below 10000, including negatives, are printed as is. Up to 99,999,999 the count is
	 * divided by 10^4, so 125500 gives 12.6 after rounding half-up. Anything larger is divided by
	 * 10^8, so 150000000 gives 1.5.
	 */
	protected String getVvString(long vv) {
		String vv_str = null;
		if (vv < 10000) {
			vv_str = String.valueOf(vv);
		} else if (vv >= 10000 && vv < 100000000) {
			double vv_double = ((double) vv) / 10000;
			BigDecimal bd = BigDecimal.valueOf(vv).movePointLeft(4);
			// Rounds half-up to one decimal. The quotient is taken exactly in decimal, not from
			// its binary value.
			vv_double = bd.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			// The number is passed as Double.toString text, so 100000 shows as "10.0" inside the
			// tenthousand string.
			vv_str = mContext.getResources().getString(R.string.tenthousand,
			        "" + vv_double);
		} else {
			double vv_double = ((double) vv) / 100000000;
			BigDecimal bd = BigDecimal.valueOf(vv).movePointLeft(8);
			vv_double = bd.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			vv_str = mContext.getResources().getString(R.string.calculate,
			        "" + vv_double);
		}
		return vv_str;
	}

	/** 初始化间距 */
	private void initSpace(Context context) {
		// When IS_ADJUST is set the precomputed spacing is used; otherwise the dimension resource
		// is read in pixels.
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
	@Override
	public void releaseData() {
		// Only delegates to ListBaseAdapter; subclasses with extra data override this.
		super.releaseData();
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
		 * View holder for channel grid cells, matching the field set in
		 * ChannelActivityBaseAdapter.GridHolder.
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
