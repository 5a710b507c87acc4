package com.obrilor.video.pad.play;

import android.app.Activity;

/**
 * the interface for player. It is the main module in the view tier.
 */
public interface IPlayer {

  /**
   * play the file.
   * 
   * @param video
   *          the video data.
   * @throws Exception if the video data is invalidate.
   */
  public void playMedia(VideoParam video) throws Exception;

  /**
   * play the file.
   * 
   * @param video
   *          the video data.
   * @throws Exception if the video data is invalidate.
   */
  public void playVideo(VideoParam video) throws Exception;

  /**
   * play the local file.
   * 
   * @param localFile
   *          the local file.
   * @throws Exception if the video data is invalidate.
   */
  public void playLocal(String localFile) throws Exception;

  /**
   * play the local online file.
   * 
   * @param localFile
   *          the local file.
   * @throws Exception if the video data is invalidate.
   */
  public void playLocalDownloadVideo(String localFile) throws Exception;

  /**
   * play the local file.
   * 
   * @param data
   *          the data.
   * @throws Exception if the video data is invalidate.
   */
  public void playDownload(PlayDownloadData data) throws Exception;

  /**
   * Lifecycle hooks, forwarded from the hosting activity.
   */
  public void onDestroy();

  public void onResume();

  public void onPause();

  /**
   * Pauses playback on request, apart from the onPause lifecycle hook.
   */
  public void pause();

  /**
   * set the screen miscellaneous.the small screen size.
   * 
   * @param width
   *          the small screen width.
   * @param height
   *          the small screen height.
   */
  public void setSmallScrnSize(int width, int height);

  /**
   * set the play screen.
   * 
   * @param isFullScrn
   *          true is full screen.
   */
  public void setScreenMode(boolean isFullScrn);

  /**
   * Registers the callback used for window mode changes, next episode, collection, sharing and
   * finishing.
   */
  public void setMessager(IPlayCallback callback);

  /**
   * 是否显示特殊按钮，如，片头，快退，后退，倍播，倍退以及片尾
   * 
   * @param isOnline
   *          whether the play is online; the praise and share buttons show only then
   * @param isCollect
   *          whether the collect button shows
   */
  public void setSpecialBtnVisible(boolean isOnline, boolean isCollect);

  /**
   * 隐藏显示视频列表，剧集列表，或下载列表
   */
  public void dismissParentView(IPlayCallback.ParentType type);

  /**
   * 设置视频列表，剧集列表，或下载列表是否显示
   * 
   * @param visible
   */
  public void setParentViewVisible(IPlayCallback.ParentType type, boolean visible);

  /**
   * 增大音量
   */
  public void increaceVolume();

  /**
   * 减小音量
   */
  public void reduceVolume();

  /**
   * 是否锁屏了
   */
  public boolean isLockedScreen();

  /**
   * 停止广告
   */
  public void stopAD();

  /**
   * The activity the player runs in, used by callers that need an Activity context.
   */
  public void setActivity(Activity act);
}
