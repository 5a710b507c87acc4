/*
 * Stand-in for the Alimama (Taobao) ad SDK (a third-party ad network, not to be had here): one feed ad; the stand-in never fills, so
 * nothing creates one.
 */
package com.taobao.newxp.view.feed;

public class Feed {

    public void cleanReportFlag() {
    }
}
