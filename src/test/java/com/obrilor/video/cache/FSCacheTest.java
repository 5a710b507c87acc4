/*
 * Checks that FSCache.init keeps files in the CACHE_DAS directory but deletes those ending in
 * ".tmp". An empty file of each kind is created after preferences and directories are initialised,
 * init runs, and the files' presence is checked.
 */
package com.obrilor.video.cache;

import android.app.Application;

import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.fudid.FSAppType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSCacheTest {

    @Test
    public void initKeepsTheCachedAnswersAndDropsHalfWrittenOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FSPreference.getInstance().init(app);
        FSDirMgmt.getInstance().init(app, FSAppType.APAD);
        File dir = new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.CACHE_DAS));
        File answer = new File(dir, "5f1b2c");
        File cutOff = new File(dir, "9a8e7d.tmp");
        // createNewFile returns true only when the file did not exist, so both files are known to
        // be new before init runs.
        assertTrue(answer.createNewFile());
        assertTrue(cutOff.createNewFile());

        FSCache.getInstance().init(app);

        assertTrue(answer.exists());
        assertFalse(cutOff.exists());
    }
}
