/*
 * Stand-in for the Alimama (Taobao) ad SDK (a third-party ad network, not to be had here): the request of an
 * interstitial video slot.
 */
package com.taobao.munion.controller.interstitial;

public class AdBaseInfo {

    public static AdBaseInfo getInsVideoInstance(String slotId, String title, String duration, String channel) {
        return new AdBaseInfo();
    }
}
