/*
 * Tests the file helpers on real files in a JUnit temporary folder. zip packs one file as the sole
 * entry, named after it. A missing source gives false and no archive. readAssets returns an
 * asset's text, or null when the asset is absent. FSDir.clear deletes what a filter accepts, or
 * everything when the filter is null, while the folder itself stays.
 */
package com.obrilor.video.util;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipPacksTheFileAsItsOnlyEntry() throws Exception {
        File log = tmp.newFile("fslog_1.log");
        FileWriter w = new FileWriter(log);
        w.write("E,tag,message\n");
        w.close();
        // The archive is written next to the log, as fslog_1.log.zip.
        File zip = new File(log.getPath() + ".zip");

        assertTrue(FSFile.zip(log, zip));

        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        ZipEntry entry = in.getNextEntry();
        // The entry name is the bare file name, without the temporary folder's path.
        assertEquals("fslog_1.log", entry.getName());
        // A ZipInputStream stops at the end of the current entry, so readAll returns exactly the
        // bytes that were written.
        assertEquals("E,tag,message\n", new String(FSFile.readAll(in), "UTF-8"));
        assertNull(in.getNextEntry());
        in.close();
    }

    @Test
    public void zipOfAMissingFileLeavesNoArchive() {
        File zip = new File(tmp.getRoot(), "none.zip");

        assertFalse(FSFile.zip(new File(tmp.getRoot(), "none.log"), zip));
        assertFalse(zip.exists());
    }

    @Test
    public void readAssetsReadsTheBuildSettings() {
        Application app = RuntimeEnvironment.getApplication();

        // Only one known key line is checked; a missing asset gives null rather than an exception.
        assertTrue(FSFile.readAssets(app, "settings.ini").contains("google_play_version=0"));
        assertNull(FSFile.readAssets(app, "missing.txt"));
    }

    @Test
    public void clearEmptiesTheFolderAsFiltered() throws Exception {
        File dir = tmp.newFolder("cache");
        new File(dir, "a.tmp").createNewFile();
        new File(dir, "keep.dat").createNewFile();
        new File(dir, "sub").mkdir();
        new File(dir, "sub/b.tmp").createNewFile();

        FSDir.clear(dir.getPath(), new FilenameFilter() {
            @Override
            public boolean accept(File d, String name) {
                return name.endsWith(".tmp");
            }
        });
        // Only top-level names are counted: keep.dat and sub remain and a.tmp is gone.
        assertEquals(2, dir.list().length);

        // A null filter removes everything, subfolder included, but the folder itself is kept.
        FSDir.clear(dir.getPath(), null);
        assertTrue(dir.isDirectory());
        assertEquals(0, dir.list().length);
    }
}
