package com.obrilor.video.pad.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 媒体页的提示
 */
public class MediaToast {

	public static void show(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
