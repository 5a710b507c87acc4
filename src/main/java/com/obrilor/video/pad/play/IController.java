/*
 * Declares the operations a playback controller exposes: moving to the next item, switching
 * definition by code, full and small mode, seeking, screen lock, collecting, praise and share,
 * pause ads, play history and mobile-data consent. It holds no state or code; each implementation
 * decides what the calls do.
 */
package com.obrilor.video.pad.play;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * the interface of the controller.
 */
public interface IController {
  public void playNext(boolean isAuto);

  public boolean hasNext();

  public void switchDefinition(String definitionCode);

  public void expand2FullMode();

  public void back2SmallMode();

  public boolean isOnline();

  public boolean isOnlinePlaying();

  public void seek(int position);

  public void lockScreen(boolean isLocked);

  public boolean hasCollected();

  public void collect();

  public boolean isCollectable();

  public void praise();

  public void share();

  public VideoParam getVideoName();

  public void clickLayout(ViewGroup parentView, IPlayCallback.ParentType type);

  public boolean isFullScreen();

  public Activity getActivity();

  public int getBufferingRate();

  public void requestPausedAd();

  public void cancelPauseAd();

  public boolean isAdFinished();

  public void finish();

  public void complete();

  public void savePlayHistory();

  public String getNextTitleStr();

  public boolean isKeyLockedState();

  public boolean isNetworkSuccess();

  public void agree2useMobileData();

  public boolean isAvailMobileData();

}
