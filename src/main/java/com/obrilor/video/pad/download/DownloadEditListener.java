/*
 * Receives the number of items currently selected for deletion each time it changes.
 */
package com.obrilor.video.pad.download;

public interface DownloadEditListener {
    public void onDeleteViewSelect(int num);
}
