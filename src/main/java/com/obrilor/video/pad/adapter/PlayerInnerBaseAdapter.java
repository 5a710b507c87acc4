/*
 * Base for the player's inner adapters that track one selected row; mPosition starts at -1, which
 * matches no row, and setting it redraws the list.
 */
package com.obrilor.video.pad.adapter;

import android.widget.BaseAdapter;

public abstract class PlayerInnerBaseAdapter extends BaseAdapter {
    protected int mPosition = -1; // 当前位置

    public void setCurrentPosition(int postion) {
        mPosition = postion;
        notifyDataSetChanged();
    }
}
