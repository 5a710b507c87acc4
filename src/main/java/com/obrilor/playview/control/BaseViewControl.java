/*
 * Base for overlay controls that each own one view, mView, which a subclass must assign in
 * initView before show or hide is called. show and hide act only while openControler is true. The
 * list form of show makes mView visible only when its id appears in the given list.
 */
package com.obrilor.playview.control;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.obrilor.playview.BasePlayView;

import java.util.List;

public abstract class BaseViewControl {
    /**
     * String tags for the player events delivered to onEventMonitor.
     */
    public enum EventType {

        EVENT_TO_SMALL_SCREEN("smallScreen"),
        EVENT_TO_FULL_SCREEN("fullScreen"),
        EVENT_MEDIAPLAYER_PLAYING("playing"),
        EVENT_MEDIAPLAYER_ON_PAUSE("onPause");
        private String type;

        EventType(String type) {
            this.type = type;
        }

        public String getValue() {
            return this.type;
        }
    }
    protected static final String TAG = "BaseViewControl";
    protected View mView;
    protected boolean openControler = true;
    protected BasePlayView.ControlCallBack mControlCallBack;

    public abstract void initView(LayoutInflater inflater, RelativeLayout parent);

    public abstract void onEventMonitor(EventType event);

    public void show(List<View> list) {
        // A null or empty list changes nothing. Otherwise a matching id shows mView, and a list
        // without its id hides mView if it is visible.
        if (list != null && list.size() != 0) {
            for (View v : list) {
                if (v.getId() == mView.getId()) {
                    mView.setVisibility(View.VISIBLE);
                    return;
                }
            }
            if (mView.getVisibility() == View.VISIBLE) {
                mView.setVisibility(View.GONE);
            }
        }
    }

    public boolean isShowing() {
        return (mView != null && mView.getVisibility() == View.VISIBLE);
    }

    public void show() {
        if (openControler && mView.getVisibility() != View.VISIBLE) {
            mView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (openControler && mView.getVisibility() != View.GONE) {
            mView.setVisibility(View.GONE);
        }
    }
}
