/*
 * Inflates the buffering layout, keeps play_buffering_view as mView, starts it hidden and ignores
 * all events.
 */
package com.obrilor.playview.control;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.obrilor.playview.R;

public class BufferingControl extends BaseViewControl {

    @Override
    public void initView(LayoutInflater inflater, RelativeLayout parent) {
        // Inflating with a parent attaches the layout and returns the parent, so the id lookup
        // searches the parent's tree.
        View v = inflater.inflate(R.layout.play_buffering_view, parent);
        mView = v.findViewById(R.id.play_buffering_view);
        mView.setVisibility(View.GONE);
    }

    @Override
    public void onEventMonitor(EventType event) {
    }

}
