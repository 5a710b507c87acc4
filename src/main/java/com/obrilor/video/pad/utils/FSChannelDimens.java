/*
 * Holds screen-derived layout sizes in public static fields that other UI code reads directly; for
 * example, FSNetHintWindow reads IS_ADJUST, TEXT_SIZE_BIG, SCREEN_WIDTH and SCREEN_HEIGHT. Until
 * init runs, every field keeps its hard-coded default. init orders the screen size so width is the
 * longer side and derives focus and channel widths. When the density-relative width is at most
 * 1280, it also scales each size by sw/1280 and passes it through FSScreen.px2dip. It finishes
 * with initItemSize, which turns SCREEN_WIDTH and the spacing into poster and still cell sizes.
 */
package com.obrilor.video.pad.utils;

import android.content.Context;

import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.util.FSScreen;

public class FSChannelDimens {
	private static final String TAG = "FSChannelDimens";

	/**
	 * True before init and after init takes the scaling branch. It decides where initItemSize
	 * reads its spacing from.
	 */
	public static boolean IS_ADJUST = true;

	public static float TEXT_SIZE_SMALL = 16;
	public static float TEXT_SIZE_NORMAL = 18;
	public static float TEXT_SIZE_BIG = 20;
	public static float TEXT_SIZE_MAX_BIG = 24;
	public static float TEXT_SIZE_TITLE = 26;

	public static int TABS_TOP_BOTTOM_SPACE = 20;
	public static int LONG_VIDEO_DISPLAY_SPACE = 20;
	public static int LONG_VIDEO_DISPLAY_PADDING_SPACE = 10;
	public static int ITEM_TEXT_LAYOU_TOP_SPACE = 8;
	public static int ITEM_TEXT_LAYOU_BOTTOM_SPACE = 10;
	public static int ITEM_PADDING_SPACE2 = 4;
	public static int CLASSIFY_BUTTON_PADDING = 25;
	public static int RADIOBUTTON_TOP_PADDING = 8;
	public static int RADIOBUTTON_TOP_PADDING2 = 9;
	public static int RADIOBUTTON_LEFT_PADDING = 15;

	public static int DESC_TEXT_HEIGHT = 72;
	public static int LINE_SPACING = 4;
	public static int DIALOG_TIP_HEIGHT = 74;
	public static int DIALOG_CONTENT_HEIGHT = 84;
	public static int DIALOG_PADDING = 24;
	public static int FOCUS_VIEW_WIDTH = 0;
	public static int FOCUS_VIEW_HEIGHT = 0;
	public static int FOCUS_RADIO_WIDTH = 20;
	public static int CHANNEL_TOP_VIEW_HEIGHT = 0;
	public static int CHANNEL_CONTENT_WIDTH = 0;

	public static int AGG_CHANNEL_CONTENT_WIDTH = 0;

	public static int SCREEN_WIDTH = 1280;
	public static int SCREEN_HEIGHT = 800;
    public static float DPI = 1.0f;

    public static float SCREEN_RATIO = 1;
	
	public static int mPosterItemWidth = 0;
	public static int mPosterItemHeight = 0;
	
	public static int mStillItemWidth = 0;
	public static int mStillItemHeight = 0;
	
	private static FSChannelDimens	mDimens;
	
	private static boolean	isInited	= false;
	public static float mSpacing = 14.0f;
	
	/**
	 * Lazily creates the single instance. The isInited reset only runs on that first creation, so
	 * a later call never forces init to run again.
	 */
	public static FSChannelDimens getInstance() {
		if (mDimens == null) {
			mDimens = new FSChannelDimens();
			isInited = false;
		}

		return mDimens;
	}

	public boolean isInited() {
		return isInited;
	}

	public void init(Context context) {
		if (!isInited) {
			int sw = FSScreen.getScreenWidth(context);
			int sh = FSScreen.getScreenHeight(context);

			// Swaps so sw is the longer side: a portrait 800x1280 report becomes sw 1280, sh 800.
			if (sw < sh) {
				int tempSw = sw;
				sw = sh;
				sh = tempSw;
			}
			FSLogcat.d(TAG, "----screenWidth---->" + sw);
			// A zero size keeps the current value, and sw takes the same fallback so the math
			// below never works from zero.
			sw = SCREEN_WIDTH = sw == 0 ? SCREEN_WIDTH : sw;
			SCREEN_HEIGHT = sh == 0 ? SCREEN_HEIGHT : sh;
			FSLogcat.d(TAG, "----screenHeight---->" + sh);
			
			// Zero becomes 1 so the square root below is never a zero divisor.
			DPI = FSScreen.getScreenScaledDensity(context) == 0 ? 1
					: FSScreen.getScreenScaledDensity(context);
			FSLogcat.d(TAG, "-----DPI--->" + DPI);
			// Example: sw 1920 with DPI 2.25 gives 1920 / 1.5 = 1280, which takes the scaling
			// branch.
			int relativeScreenWidth = (int) (sw / Math.sqrt(DPI));
			FSLogcat.d(TAG, "-----relativeScreenWidth--->"
					+ relativeScreenWidth);
			// For sw 1280: focus view 960 by 384, content width 1173, and top view height 1173 *
			// 11 / 32 = 403.
			FOCUS_VIEW_WIDTH = sw * 3 / 4;
			FOCUS_VIEW_HEIGHT = FOCUS_VIEW_WIDTH * 2 / 5;
			CHANNEL_CONTENT_WIDTH = sw * 11 / 12;
			AGG_CHANNEL_CONTENT_WIDTH = sw;
			CHANNEL_TOP_VIEW_HEIGHT = CHANNEL_CONTENT_WIDTH * 11 / 32;
			
			// The lower bound rejects a zero or negative result; anything outside the range keeps
			// the defaults.
			if ((relativeScreenWidth <= 1280) && (relativeScreenWidth > 0)) {
				IS_ADJUST = true;
				int gradWidth = 1280;

				// Multiplying before the integer division keeps precision: sw 1024 gives 16384 /
				// 1280 = 12. Math.max then keeps the result at 10 or more.
				TEXT_SIZE_SMALL = Math.max(FSScreen.px2dip(context,
						sw * 16 / gradWidth), 10);
				TEXT_SIZE_NORMAL = Math.max(FSScreen.px2dip(context,
						sw * 18 / gradWidth), 12);
				TEXT_SIZE_BIG = Math.max(FSScreen.px2dip(context,
						sw * 20 / gradWidth), 14);
				TEXT_SIZE_MAX_BIG = Math.max(FSScreen.px2dip(context,
						sw * 24 / gradWidth), 16);
				TEXT_SIZE_TITLE = Math.max(FSScreen.px2dip(context,
						sw * 26 / gradWidth), 18);

				TABS_TOP_BOTTOM_SPACE = FSScreen.px2dip(context, sw * 20
						/ gradWidth);
				LONG_VIDEO_DISPLAY_SPACE = FSScreen.px2dip(context,
						sw * 20/ gradWidth);
				
				SCREEN_RATIO = sw / gradWidth;
				
				LONG_VIDEO_DISPLAY_PADDING_SPACE = FSScreen.px2dip(context,
						sw * 10/ gradWidth);
				
				ITEM_TEXT_LAYOU_TOP_SPACE = FSScreen.px2dip(context, sw * 8
						/ gradWidth);
				ITEM_PADDING_SPACE2 = FSScreen.px2dip(context, sw * 4
						/ gradWidth);
				ITEM_TEXT_LAYOU_BOTTOM_SPACE = FSScreen.px2dip(context,
						sw * 10 / gradWidth);
				CLASSIFY_BUTTON_PADDING = FSScreen.px2dip(context,
						sw * 25 / gradWidth);
				RADIOBUTTON_TOP_PADDING = FSScreen.px2dip(context, sw
						* 8 / gradWidth);
				RADIOBUTTON_TOP_PADDING2 = FSScreen.px2dip(context, sw * 9
						/ gradWidth);
				RADIOBUTTON_LEFT_PADDING = FSScreen.px2dip(context,
						sw * 15 / gradWidth);
				// Floored at 38 so small screens keep room for the description text.
				DESC_TEXT_HEIGHT = Math.max(FSScreen.px2dip(context,
						sw * 72 / gradWidth), 38);
				LINE_SPACING = FSScreen.px2dip(context, sw * 4 / gradWidth);
				DIALOG_TIP_HEIGHT = FSScreen.px2dip(context,
						sw * 74 / gradWidth);
				DIALOG_CONTENT_HEIGHT = FSScreen.px2dip(context,
						sw * 84 / gradWidth);
				DIALOG_PADDING = FSScreen
						.px2dip(context, sw * 24 / gradWidth);
				FOCUS_RADIO_WIDTH = FSScreen.px2dip(context,
						sw * 20 / gradWidth);
			} else {
				// Sizes keep their defaults, and initItemSize takes its spacing from a dimension
				// resource instead.
				IS_ADJUST = false;
			}
			
			// Must run before isInited is set, and after IS_ADJUST and LONG_VIDEO_DISPLAY_SPACE
			// are final, because it reads both.
			initItemSize(context);
			isInited = true;
		}
	}

	/**
	 * Six poster cells per row share seven gaps, and four still cells share five. Example: width
	 * 1280 and spacing 20 give a poster of (1280 - 140) / 6 = 190 by 266, and a still of (1280 -
	 * 100) / 4 = 295 by 165.
	 */
	public void initItemSize(Context ctx) {
		if (IS_ADJUST) {
			mSpacing = LONG_VIDEO_DISPLAY_SPACE;
		} else {
			// getDimension returns the resource value already converted to pixels as a float.
			mSpacing = ctx.getResources().getDimension(
					R.dimen.channel_long_video_display_space);
		}
		
		int width = SCREEN_WIDTH;
		
		mPosterItemWidth = (int) ((width - 7F * mSpacing) / 6F);
		mPosterItemHeight = mPosterItemWidth * 7 / 5;
		
		mStillItemWidth = (int) ((width - 5F * mSpacing) / 4F);
		mStillItemHeight = mStillItemWidth * 9 / 16;
	}
}
