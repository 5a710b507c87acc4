/*
 * Holds UI sizes in mutable static fields, whose defaults stand until init runs. init reads the
 * screen size and orders it so width is the longer side. It then rescales most values by
 * screenWidth / DEFAULTWIDTH, and one by height / DEFAULTHEIGHT. Text sizes and one padding are
 * converted to dip with minimum floors. init should run before views read these fields.
 */
package com.obrilor.video.pad.utils;

import android.content.Context;

import com.obrilor.video.util.FSScreen;

public class PersonalDimens {

	private static PersonalDimens mInstance;

	public static boolean isAdjust = false;

	/**
	 * Fallbacks kept when FSScreen reports a 0 dimension.
	 */
	public static int SCREEN_WIDTH = 1280;
	public static int SCREEN_HEIGHT = 800;

	public static float DPI = 1.0f;

	/********************************* 字体大小 **********************************/

	public static float TEXT_SIZE_MAX_SMALL = 11;
	public static float TEXT_SIZE_SMALL = 16;
	public static float TEXT_SIZE_NORMAL = 18;
	public static float TEXT_SIZE_BIG = 20;
	public static float TEXT_SIZE_MAX_BIG = 24;

	/********************************* 侧边栏 **********************************/

	public static int SIDEBAR_ITEM_PADDING = 10;
	public static int SIDEBAR_ITEM_PADDING_HORIZONTAL = 10;

	/********************************* 反馈 **********************************/

	public static int FEEDBACK_PADDING = 70;

	public static int FEEDBACK_EDITTEXT_PADDING_TOP = 20;
	public static int FEEDBACK_EDITTEXT_PADDING_LEFT = 15;

	public static int FEEDBACK_SUBMIT_BUTTON_MARGIN_TOP = 60;

	/********************************* 设置 *********************************/

	public static int SETTING_ITEM_TOGGLE_BTN_HEIGHT = 25;
	public static int SETTING_ITEM_HEIGHT = 80;

	/********************************* 关于 *********************************/

	public static int ABOUT_PADDING = 70;
	public static int ABOUT_VERSION_PADDING_TOP = 20;

	/********************************* 历史记录 *********************************/

	public static int PERSONAL_HISTORY_PADDING_TOP = 26;
	public static int PERSONAL_HISTORY_PADDING_LEFT = 20;

	/********************************* 登录 *********************************/

	public static int LOGIN_PLATFORMS_PADDING = 20;
	public static int INTER_PLATFORM_PADDING = 15;
	public static int PLATFORMS_ICON_WIDTH = 70;
	public static int PLATFORMS_ICON_HEIGHT = 40;
	public static int PLATFORMS_ICON_PADDING = 10;

	public static int LOGIN_OBRILOR_PADDING = 10;

	/********************************* 侧边控制栏 *********************************/
	public static int SIDEBAR_WIDTH = 200;

	/********************************* 标题图标 *********************************/
	public static int TITLE_ICON_WIDTH = 65 + 20;

	public static PersonalDimens getInstance() {
		if (mInstance == null) {
			mInstance = new PersonalDimens();
		}
		return mInstance;
	}

	public void init(Context context) {
		int screenWidth = FSScreen.getScreenWidth(context);
		// SCREEN_WIDTH and SCREEN_HEIGHT store the values as measured, before the swap below. In
		// portrait, SCREEN_WIDTH therefore stays smaller than SCREEN_HEIGHT even though the local
		// copies get swapped.
		screenWidth = SCREEN_WIDTH = screenWidth == 0 ? SCREEN_WIDTH : screenWidth;
		int screenHeight = FSScreen.getScreenHeight(context);
		screenHeight = SCREEN_HEIGHT = screenHeight == 0 ? SCREEN_HEIGHT : screenHeight;
		if (screenWidth < screenHeight) {
			// XOR swap with no temporary. For w=800, h=1280: w=800^1280, then
			// h=(800^1280)^1280=800, then w=(800^1280)^800=1280.
			screenWidth = screenWidth ^ screenHeight;
			screenHeight = screenWidth ^ screenHeight;
			screenWidth = screenWidth ^ screenHeight;
		}
		int base = FSMediaConstant.DEFAULTWIDTH;

		// Integer math multiplies before dividing so the ratio isn't cut to 0 early. The pixel
		// result becomes dip, and Math.max holds it at 7 or more.
		TEXT_SIZE_MAX_SMALL = Math.max(FSScreen.px2dip(context, 11 * screenWidth / base), 7);
		TEXT_SIZE_SMALL = Math.max(FSScreen.px2dip(context, 16 * screenWidth / base), 10);
		TEXT_SIZE_NORMAL = Math.max(FSScreen.px2dip(context, 18 * screenWidth / base), 12);
		TEXT_SIZE_BIG = Math.max(FSScreen.px2dip(context, 20 * screenWidth / base), 14);
		TEXT_SIZE_MAX_BIG = Math.max(FSScreen.px2dip(context, 24 * screenWidth / base), 16);

		SIDEBAR_ITEM_PADDING_HORIZONTAL = Math.max(FSScreen.px2dip(context, 10 * screenWidth / base), 7);
		// Unlike the horizontal padding just above, this one stays in pixels and has no floor.
		SIDEBAR_ITEM_PADDING = 10 * screenWidth / base;

		// A screen one and a half times DEFAULTWIDTH wide gives 70 * 1.5 = 105, with integer
		// division dropping any fraction.
		FEEDBACK_PADDING = 70 * screenWidth / FSMediaConstant.DEFAULTWIDTH;
		FEEDBACK_EDITTEXT_PADDING_LEFT = 15 * screenWidth / FSMediaConstant.DEFAULTWIDTH;
		FEEDBACK_EDITTEXT_PADDING_TOP = 20 * screenWidth / FSMediaConstant.DEFAULTWIDTH;
		FEEDBACK_SUBMIT_BUTTON_MARGIN_TOP = 60 * screenWidth / FSMediaConstant.DEFAULTWIDTH;


		SETTING_ITEM_HEIGHT = 80 * screenWidth / FSMediaConstant.DEFAULTWIDTH;
		SETTING_ITEM_TOGGLE_BTN_HEIGHT = 25 * screenWidth / FSMediaConstant.DEFAULTWIDTH;
		
		ABOUT_PADDING = 70 * screenWidth / FSMediaConstant.DEFAULTWIDTH;
		ABOUT_VERSION_PADDING_TOP = 20 * screenWidth / FSMediaConstant.DEFAULTWIDTH;

		// The only value scaled by height. It uses the post-swap (longer-side-as-width) height
		// against DEFAULTHEIGHT.
		PERSONAL_HISTORY_PADDING_TOP = 26 * screenHeight / FSMediaConstant.DEFAULTHEIGHT;
		PERSONAL_HISTORY_PADDING_LEFT = 20 * screenWidth / FSMediaConstant.DEFAULTWIDTH;

		LOGIN_PLATFORMS_PADDING = 20 * screenWidth / FSMediaConstant.DEFAULTWIDTH;
		INTER_PLATFORM_PADDING = 15 * screenWidth / FSMediaConstant.DEFAULTWIDTH;
		PLATFORMS_ICON_WIDTH = 70 * screenWidth / FSMediaConstant.DEFAULTWIDTH;
		PLATFORMS_ICON_HEIGHT = 40 * screenWidth / FSMediaConstant.DEFAULTWIDTH;
		PLATFORMS_ICON_PADDING = 10 * screenWidth / FSMediaConstant.DEFAULTWIDTH;

		LOGIN_OBRILOR_PADDING = 10 * screenWidth / FSMediaConstant.DEFAULTWIDTH;

		// These two scale their own current values, not fixed constants, so each extra init call
		// compounds them. On a 1.5x screen, SIDEBAR_WIDTH goes 200, then 300, then 450.
		SIDEBAR_WIDTH = SIDEBAR_WIDTH * screenWidth / FSMediaConstant.DEFAULTWIDTH;
		TITLE_ICON_WIDTH = TITLE_ICON_WIDTH * screenWidth / FSMediaConstant.DEFAULTWIDTH;
	}

}
