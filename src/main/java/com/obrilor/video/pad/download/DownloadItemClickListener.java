/*
 * Callbacks for a tap and a long press on a download item, given its view and position.
 */
package com.obrilor.video.pad.download;

import android.view.View;

public interface DownloadItemClickListener {
    public void onItemClick(View view, int position);

    public void onItemLongClick(View view, int position);
}
