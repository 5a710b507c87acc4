/*
 * Carries one channel or navigation event as an integer type code plus an optional Bundle payload.
 * Callers pick a type from the constants below and read it back with getEventType and
 * getEventData. Some failure codes are the negated matching success code (5 and -5, 8 and -8), but
 * the channel request pair uses -1 for success and 1 for failure.
 */
package com.obrilor.video.pad.event;

import android.os.Bundle;

public class ChannelMessageEvent {

    public static final int REQUEST_CHANNEL_SUCCESS = -1;
    public static final int REQUEST_CHANNEL_FAILED = 1;
    public static final int CHANNEL_ITEM_CLICK = 2;
    public static final int NAVI_TAB_CLICK = 3;
    public static final int NAVI_FILTER_CLICK = 4;
    public static final int NAVI_SUB_REQ_SUCCESS = 5;
    public static final int REQ_DYNAMIC_SUBCHANNEL_LIST = 6;
    public static final int REQ_FILTER_CONFIG = 7;
    public static final int REQ_FILTER_SUCCESS = 8;
    public static final int NAVI_VIDEO_TAB_CLICK = 9;
    public static final int VIDEO_FILTER_BTN_CLICK = 10;
    public static final int NAVI_LIVE_TAB_CLICK = 11;
    public static final int LIVE_BOOK_EDIT_VIEW_VISIBLE = 12;
    public static final int LIVE_BOOK_EDIT_VIEW_DELETE = 13;
    public static final int LIVE_BOOK_EDIT_VIEW_ALL_TEXT = 14;
    public static final int LIVE_BOOK_EDIT_VIEW_ON_EDIT = 15;
    public static final int LIVE_BOOK_EDIT_VIEW_ON_DELETE = 16;
    public static final int LIVE_BOOK_EDIT_VIEW_ON_ALL = 17;
    public static final int LIVE_BOOK_EDIT_VIEW_ON_CANCEL = 18;
    public static final int CLICK_HOME_PAGE_MORE = 19;
    public static final int NAVI_SUB_REQ_FAILED = -5;
    public static final int REQ_FILTER_FAILED = -8;


    /**
     * Both constructors overwrite these defaults. The one-argument form stores no payload, so
     * getEventData then returns null.
     */
    private int mEventType = REQUEST_CHANNEL_SUCCESS;
    private Bundle mEventData = null;

    public ChannelMessageEvent(int eventType) {
        mEventType = eventType;
        mEventData = null;
    }

    public ChannelMessageEvent(int eventType, Bundle eventData) {
        mEventType = eventType;
        mEventData = eventData;
    }

    public int getEventType() {
        return mEventType;
    }

    public Bundle getEventData() {
        return mEventData;
    }

    /**
     * Builds a key from the numeric code with a fixed prefix. For example, type 19 gives
     * ChannelMessageEvent_19 and type -5 gives ChannelMessageEvent_-5.
     */
    public static String getTypeStringKey(final int type) {

        return String.format("ChannelMessageEvent_%d", type);
    }
}
