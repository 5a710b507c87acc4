/*
 * Collects distinct storage root paths from the external files directories the app context
 * reports, cutting each path before its "/Android/" segment. An empty list comes back when there
 * is no context or no directories.
 */
package com.tencent.assistant.util;

import android.content.Context;

import com.tencent.assistant.SdkContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The roots of the mounted external storages (primary and removable), from the app's external
 * files directories.
 */
class ExternalStorageRoots {
    static List<String> getRoots() {
        List<String> roots = new ArrayList<String>();
        Context context = SdkContext.getInstance().getContext2();
        if (context == null) {
            return roots;
        }
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs == null) {
            return roots;
        }
        for (File dir : dirs) {
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int cut = path.indexOf("/Android/");
            // For example, /storage/emulated/0/Android/data/pkg/files gives /storage/emulated/0. A
            // path without the segment, or with it at index 0, is kept whole.
            String root = cut > 0 ? path.substring(0, cut) : path;
            if (!roots.contains(root)) {
                roots.add(root);
            }
        }
        return roots;
    }
}
