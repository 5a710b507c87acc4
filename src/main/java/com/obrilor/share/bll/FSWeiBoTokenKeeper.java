/*
 * Stores a Weibo OAuth2 token's uid, access token, refresh token and expiry time in a private
 * SharedPreferences file, so they outlast the process.
 */
package com.obrilor.share.bll;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存微博授权得到的Token
 */
public class FSWeiBoTokenKeeper {

	private static final String PREFERENCES_NAME = "com_obrilor_share_weibo";

	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_REFRESH_TOKEN = "refresh_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// If either argument is null, nothing is written and any token stored earlier stays as it
		// was.
		if (null == context || null == token) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// All four keys go in one edit. apply updates memory at once and writes to disk in the
		// background, so the caller is not blocked.
		pref.edit().putString(KEY_UID, token.getUid())
				.putString(KEY_ACCESS_TOKEN, token.getToken())
				.putString(KEY_REFRESH_TOKEN, token.getRefreshToken())
				.putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
				.apply();
	}
}
