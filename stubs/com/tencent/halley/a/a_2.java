/*
 * Stand-in for the halley download SDK (see com.tencent.halley.a_2): thrown when it can't be
 * initialised.
 */
package com.tencent.halley.a;

public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
