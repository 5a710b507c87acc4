/*
 * Stand-in for the Alimama (Taobao) ad SDK (a third-party ad network, not to be had here): its listener interfaces.
 */
package com.taobao.newxp.controller;

public class XpListenersCenter {

    public interface HandlerEventListener {
        void onHandlerShow();

        void onClick();

        void onAdShow();
    }
}
