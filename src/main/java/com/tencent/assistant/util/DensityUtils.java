package com.tencent.assistant.util;

import android.content.Context;

public class DensityUtils {
    /** Rounds to the nearest pixel, e.g. 36dp at density 1.5 gives 54. */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
