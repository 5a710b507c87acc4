/*
 * Stand-in for the halley download SDK (see com.tencent.halley.a_2): thrown when a download task
 * can't be created or resumed.
 */
package com.tencent.halley.downloader.e;

public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
