/*
 * Copies from a VideoParam the fields FSStreamer needs: subjectId is sent as the request id and
 * compared with the response, while mediaId and mediaName go to Transfer.
 */
package com.obrilor.video.pad.play;

/**
 * The params for every level.
 * 
 * 
 */
public class PlayParam {
  public String subjectId;
  public String mediaId;
  public String mediaName;
  public boolean isMedia;

  /**
   * A null argument leaves every field at its default: null strings and isMedia false.
   */
  public PlayParam(VideoParam data) {
    if (data != null) {
      subjectId = data.subjectVideoId;
      mediaId = data.mediaId;

      // Media takes mediaName; otherwise the subject video's name is used.
      if (data.isMedia) {
        mediaName = data.mediaName;
        isMedia = true;
      } else {
        isMedia = false;
        mediaName = data.subjectVideoName;
      }
    }
  }

  /**
   * Overwrites this object with the constructor's mapping and returns it; a null argument changes
   * nothing and returns null.
   */
  public PlayParam videoData2Curr(VideoParam data) {
    if (data == null)
      return null;

    subjectId = data.subjectVideoId;
    mediaId = data.mediaId;

    if (data.isMedia) {
      mediaName = data.mediaName;
      isMedia = true;
    } else {
      isMedia = false;
      mediaName = data.subjectVideoName;
    }

    return this;
  }
}
