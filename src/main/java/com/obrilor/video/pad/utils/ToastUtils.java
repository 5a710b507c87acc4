package com.obrilor.video.pad.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	/**
	 * Shows the string resource as a short toast.
	 */
	public static void show(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
