package com.obrilor.video.pad.play;

import android.view.ViewGroup;

import com.obrilor.video.entity.FSMediaEpisodeEntity;

import java.util.List;

/**
 * the call back interface given to {@link IPlayer}.
 * 
 */
public interface IPlayCallback {

  /**
   * display the small play window.
   */
  public void displaySmallScrnMode();

  /**
   * display full screen play view.
   */
  public void displayFullScrnMode();

  /**
   * Returns the player this callback was registered with through setMessager.
   */
  public IPlayer getmPlayer();

  /**
   * play the next video.
   * 
   * @param isAuto
   *          true when playback moves on by itself, false when the user asked for it.
   */
  public void playNext(boolean isAuto);

  public boolean hasNext();

  public String getNextTitleStr();

  /**
   * is lock screen.
   */
  public void lockScreen(boolean isLocked);

  public void addCollection();

  public boolean hasCollected();

  public void share();

  /**
   * specify parent view.
   */
  public void setParentView(ViewGroup currentView, ParentType currentType);

  public void finishActivity();

  public void praise();

  /**
   * Returns episode Definition entries, not the FSResolution list used by the full-screen
   * callback.
   */
  public List<FSMediaEpisodeEntity.Definition> getDefinitions();

  /**
   * Names the side list a parent view shows. Used by setParentView, clickLayout and the IPlayer
   * list methods.
   */
  public static enum ParentType {
    TYPE_RELATION, TYPE_EPISODE, TYPE_DOWNLOAD;
  }
}
