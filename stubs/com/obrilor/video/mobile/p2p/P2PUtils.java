/*
 * Stand-in for a helper of the native P2P engine (see FSP2P).
 */
package com.obrilor.video.mobile.p2p;

import java.io.File;

public class P2PUtils {
    /** Whether the file system holding path (or its nearest existing parent) has size bytes free. */
    public static boolean isSpaceAvailable(String path, long size) {
        if (path == null) {
            return false;
        }
        File f = new File(path).getAbsoluteFile();
        while (f != null && !f.exists()) {
            f = f.getParentFile();
        }
        return f != null && f.getUsableSpace() >= size;
    }
}
