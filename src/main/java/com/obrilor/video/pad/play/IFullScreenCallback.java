package com.obrilor.video.pad.play;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.List;

/**
 * The call back interface for full screen module.
 * 
 */
public interface IFullScreenCallback {
  /**
   * slide gesture.
   * 
   * @param offset
   *          milliseconds to move the play position by.
   */
  public void slide(int offset);

  /**
   * Toggles between playing and paused.
   */
  public void playOrPause();

  /**
   * get the play position of current full screen.
   */
  public int getCurrentPos();

  /**
   * the new definition.
   * 
   * @param resol
   *          the resolution.
   */
  public void changeCurrDefinition(FSResolution resol);

  public void seek(int position);

  public int getDuration();

  public boolean isOnline();

  public boolean isPlaying();

  public boolean hasNext();

  public void playNext();

  public List<FSResolution> getDefinitions();

  /**
   * clickIndex is a position in the list returned by getDefinitions().
   */
  public void switchDefinition(int clickIndex);

  public void expand2FullMode();

  /**
   * Counterpart of expand2FullMode(), returning to the small window.
   */
  public void back2SmollMode();

  public void lockScreen(boolean isLocked);

  public VideoParam getVideoName();

  public boolean isCollectable();

  public boolean hasCollected();

  /**
   * add or remove collection.
   */
  public void collect();

  public void praise();

  public void share();

  public void finish();

  /**
   * Tells whether the advert before playback has ended.
   */
  public boolean isAdFinished();

  public Activity getActivity();

  public void clickLayout(ViewGroup parentView, IPlayCallback.ParentType type);

}
