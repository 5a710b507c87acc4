/*
 * Closes a possibly null resource and discards any IOException, so that exception never escapes
 * cleanup in finally blocks.
 */
package com.tencent.assistant.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
