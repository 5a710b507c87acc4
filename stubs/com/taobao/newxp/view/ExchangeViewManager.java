/*
 * Stand-in for the Alimama (Taobao) ad SDK (a third-party ad network, not to be had here): the exchange (app-wall) entry;
 * with no items it never shows the handler view it is given, so no event is raised.
 */
package com.taobao.newxp.view;

import android.content.Context;
import android.view.View;

import com.taobao.newxp.controller.ExchangeDataService;
import com.taobao.newxp.controller.XpListenersCenter;

public class ExchangeViewManager {

    private XpListenersCenter.HandlerEventListener mListener;
    private View mView;

    public ExchangeViewManager(Context context, ExchangeDataService service) {
    }

    public void setHandlerEventListener(XpListenersCenter.HandlerEventListener listener) {
        mListener = listener;
    }

    public void addView(int type, View view) {
        mView = view;
        view.setVisibility(View.GONE);
    }

    public void destroy() {
        mListener = null;
        mView = null;
    }
}
