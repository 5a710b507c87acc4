package com.obrilor.video.util;

/**
 * 按名称查找资源
 */
public class FSResources {

    /**
     * The id of the drawable called name in the R class of packageName, or 0 when that package
     * has no such drawable.
     */
    public static int findDrawable(String packageName, String name) {
        try {
            Class<?> drawable = Class.forName(packageName + ".R$drawable");
            return drawable.getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }
}
