/*
 * Translates a numeric ad placement into an Ad constant for the device the app runs on. Overloads
 * without a type read the app's type name from FSApp and resolve it with getAppType. Overloads
 * without the boolean pass true, which selects the online preroll and pause variants. The
 * type-taking overload then picks the phone table or the pad table. A name that matches no
 * FSAppType, or a placement the chosen table lacks, gives null rather than an exception.
 */
package com.obrilor.ad.bll;

import android.text.TextUtils;

import com.obrilor.video.ad.FSAd.Ad;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.fudid.FSAppType;

public class FSAdPlaceFactory {

	/** 启动广告位 */
	public static final int AD_PLACE_LAUNCH = 0;
	/** 开机指引推荐广告位 */
	public static final int AD_PLACE_RECOMMEND = 1;
	/** 焦点图 */
	public static final int AD_PLACE_FOCUSIMG = 2;
	/** 焦点视频 */
	public static final int AD_PLACE_FOCUSVIDEO = 3;
	/** ICON广告位 */
	public static final int AD_PLACE_ICON = 4;
	/** FEED流广告位 */
	public static final int AD_PLACE_FEED = 5;

	/** 贴片广告 */
	public static final int AD_PLACE_PREROLL = 6;
	/** 暂停浮层广告 */
	public static final int AD_PLACE_PAUSE = 7;
	/** PP 横幅广告 */
	public static final int AD_PLACE_PPBANNER = 8;
	/** PP 视频广告 */
	public static final int AD_PLACE_PPVEDIO = 9;

	public static Ad createAdPlace(int adPlace) {
		return createAdPlace(adPlace, true);
	}
	
	/**
	 * The flag is passed on unchanged as the online/local switch. If no type name matches, type is
	 * null and so is the result.
	 */
	public static Ad createAdPlace(int adPlace, boolean isFshion) {
		FSAppType type = getAppType(FSApp.getInstance().getType());
		return createAdPlace(type, adPlace, isFshion);
	}

	public static Ad createAdPlace(FSAppType type, int adPlace) {
		return createAdPlace(type, adPlace, true);
	}

	public static Ad createAdPlace(FSAppType type, int adPlace,
			boolean isObrilor) {
		Ad ret = null;
		// A null type returns null, and so does any FSAppType value other than APAD and APHONE,
		// because ret stays null.
		if (type != null) {
			switch (type) {
			case APAD:
				ret = createPadAdPlace(adPlace, isObrilor);
				break;
			case APHONE:
				ret = createPhoneAdPlace(adPlace, isObrilor);
				break;
			}
		}
		return ret;
	}

	public static Ad createPhoneAdPlace(int adPlace) {
		return createPhoneAdPlace(adPlace, true);
	}
	
	public static Ad createPhoneAdPlace(int adPlace, boolean isObrilor) {
		Ad ret = null;
		switch (adPlace) {
		case AD_PLACE_LAUNCH:
			ret = Ad.AD_LAUNCH;
			break;
		case AD_PLACE_RECOMMEND:
			ret = Ad.AD_GUIDE;
			break;
		case AD_PLACE_FOCUSIMG:
			ret = Ad.AD_FOCUS_RCMDPG;
			break;
		case AD_PLACE_FOCUSVIDEO:
			ret = Ad.AD_VIDEO_RCMDPG;
			break;
		case AD_PLACE_ICON:
			ret = Ad.AD_ICON;
			break;
		case AD_PLACE_FEED:
			ret = Ad.AD_FEED;
			break;
		case AD_PLACE_PREROLL:
			// isObrilor picks the online variant when true and the local variant when false.
			// Pause follows the same rule.
			ret = isObrilor ? Ad.AD_PREROLL_ONLINE : Ad.AD_PREROLL_LOCAL;
			break;
		case AD_PLACE_PAUSE:
			ret = isObrilor ? Ad.AD_PAUSE_ONLINE : Ad.AD_PAUSE_LOCAL;
			break;
		case AD_PLACE_PPBANNER:
			ret = Ad.AD_PP_BANNER;
			break;
		case AD_PLACE_PPVEDIO:
			ret = Ad.AD_PP_VEDIO;
			break;	

		}
		return ret;
	}
	
	public static Ad createPadAdPlace(int adPlace) {
		return createPadAdPlace(adPlace, true);
	}

	public static Ad createPadAdPlace(int adPlace,
			boolean isObrilor) {
		Ad ret = null;
		// The pad table covers only launch, focus image, icon, preroll and pause. For example,
		// AD_PLACE_FEED (5) matches no case here and returns null.
		switch (adPlace) {
		case AD_PLACE_LAUNCH:
			ret = Ad.AD_APD_LAUNCH;
			break;
		case AD_PLACE_FOCUSIMG:
			ret = Ad.AD_APD_FOCUS_IMG;
			break;
		case AD_PLACE_ICON:
			ret = Ad.AD_APD_ICON;
			break;
		case AD_PLACE_PREROLL:
			ret = isObrilor ? Ad.AD_APD_ONLINE_PREROLL : Ad.AD_APD_LOCAL_PREROLL;
			break;
		case AD_PLACE_PAUSE:
			ret = isObrilor ? Ad.AD_APD_ONLINE_PAUSE : Ad.AD_APD_LOCAL_PAUSE;
			break;
		}
		return ret;
	}
	
	public static FSAppType getAppType(String appName) {
		FSAppType ret = null;
		for(FSAppType type : FSAppType.values()) {
			// TextUtils.equals treats two nulls as equal, so a null app name matches a type whose
			// getName() is null. The first match in values() order wins.
			if(TextUtils.equals(appName, type.getName())){
				ret = type;
				break;
			}
		}
		return ret;
	}
}
