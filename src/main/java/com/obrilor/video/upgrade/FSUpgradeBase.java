package com.obrilor.video.upgrade;

/**
 * One step FSUpgrade runs at start to bring local data or configuration up to date.
 */
public interface FSUpgradeBase {
    void upgrade();
}
