package com.tencent.assistant.oem.superapp.utils;

import android.content.res.Resources;
import android.view.View;

public class ViewLocationUtil {
	public static int dpToPx(float dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The view's position on screen, or relative to the ancestor when one is given, into
	 * location[0] and location[1].
	 */
	public static void getLocation(View view, View ancestor, int[] location) {
		view.getLocationOnScreen(location);
		if (ancestor != null) {
			int[] base = new int[2];
			ancestor.getLocationOnScreen(base);
			location[0] -= base[0];
			location[1] -= base[1];
		}
	}
}
