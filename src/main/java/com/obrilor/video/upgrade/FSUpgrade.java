package com.obrilor.video.upgrade;

import com.obrilor.video.logger.FSLogcat;

/**
 * 启动时的升级: runs each upgrade step once per start, in order. A failing step is logged and
 * the next one still runs.
 */
public class FSUpgrade {
    private static final String TAG = "FSUpgrade";

    public static void upgrade() {
        FSUpgradeBase[] steps = new FSUpgradeBase[]{
                new FSUpgradeP2pConfig()
        };
        for (FSUpgradeBase step : steps) {
            try {
                step.upgrade();
            } catch (Exception e) {
                FSLogcat.e(TAG, "upgrade " + step.getClass().getSimpleName() + " failed", e);
            }
        }
    }
}
