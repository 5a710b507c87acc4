/*
 * Stand-in for the Alimama (Taobao) ad SDK (a third-party ad network, not to be had here): the request of an
 * interstitial video slot.
 */
package com.taobao.munion.controller.interstitial;

public class AdBaseInfo {

    private final String mSlotId;
    private final String mTitle;
    private final String mDuration;
    private final String mChannel;

    private AdBaseInfo(String slotId, String title, String duration, String channel) {
        mSlotId = slotId;
        mTitle = title;
        mDuration = duration;
        mChannel = channel;
    }

    public static AdBaseInfo getInsVideoInstance(String slotId, String title, String duration, String channel) {
        return new AdBaseInfo(slotId, title, duration, channel);
    }
}
