/*
 * Passes protocol log lines and their tag straight to Logger.log.
 */
package com.tencent.assistant.protocol;

import com.tencent.assistant.util.Logger;

public class Log2 {
	public static void log(String tag, String msg) {
		Logger.log(tag, msg);
	}
}
