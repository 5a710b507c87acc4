/*
 * Holds what is needed to play a downloaded episode; FSStreamer.requestDownload reads the hash,
 * size, definition and media fields from it.
 */
package com.obrilor.video.pad.play;

import android.text.TextUtils;

import com.obrilor.video.logger.FSLogcat;

import java.io.Serializable;

public class PlayDownloadData extends DataForPlay implements Serializable {

  private static final long serialVersionUID = 8754056910998887666L;

  private final String TAG = "PlayDownloadData";

  public String mediaName;
  public String mediaId;
  public String episodeName;
  public String episodeId;
  public String localPath;
  public String infoHash;
  public String definitionCode;
  public String definitionName;
  public String episodeNumber;
  public String finfoHash;
  public int downloadProgress;
  public long fileSize;
  public boolean existPre;
  public boolean existNext;
  /**
   * Picks Transfer.playMedia or playVideo in FSStreamer.requestDownload; finfoHash is used only on
   * the video path.
   */
  public boolean isMedia;

  @Override
  public boolean isLegal() {
    if (TextUtils.isEmpty(mediaName) || TextUtils.isEmpty(mediaId) ||
        TextUtils.isEmpty(episodeId) || TextUtils.isEmpty(episodeName) ||
        TextUtils.isEmpty(definitionCode) || TextUtils.isEmpty(localPath) ||
        TextUtils.isEmpty(definitionName) || TextUtils.isEmpty(infoHash)) {
      printSelf();
      return false;
    }
    return true;
  }

  public void printSelf() {
    FSLogcat.d(TAG, "mediaName=" + mediaName + ", mediaId=" + mediaId + ",episodeId=" +
        episodeId + ",episodeName=" + episodeName + ", definitionCode=" +
        definitionCode + ",localPath=" + localPath + ",definitionName=" +
        definitionName + ",infoHash=" + infoHash + ", existPre=" + existPre
        + ",existNext=" + existNext);
  }
}
