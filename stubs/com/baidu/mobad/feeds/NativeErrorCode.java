/*
 * Stand-in for the Baidu native-ad SDK (a third-party ad network, not to be had here): its error codes.
 */
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    NO_AD, LOAD_AD_FAILED
}
