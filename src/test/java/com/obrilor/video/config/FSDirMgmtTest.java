/*
 * Robolectric tests of FSDirMgmt, which lays out the app's folders. init builds a work root named
 * after the app type under external storage, with the other WorkDir folders such as log inside it.
 * It also builds a media folder obrilor/media on a volume, and keeps both choices in FSPreference
 * as PREF_WORK_DIR and PREF_MEDIA_DIR. A later init reuses the stored paths, saveMediaDir accepts
 * a volume only if it is a usable folder, and clean removes cache files older than
 * CLEAN_EXPIRE_MILLIS. FSPreference is initialised before every use of FSDirMgmt.
 */
package com.obrilor.video.config;

import android.app.Application;
import android.os.Environment;

import com.obrilor.video.fudid.FSAppType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSDirMgmtTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private FSDirMgmt dirs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FSPreference.getInstance().init(app);
        // Each test calls init itself, because the cases differ in what is stored before it.
        dirs = FSDirMgmt.getInstance();
    }

    @Test
    public void initCreatesTheFoldersAndKeepsTheChoice() {
        dirs.init(app, FSAppType.APAD);

        String root = dirs.getPath(FSDirMgmt.WorkDir.ROOT);
        // With nothing stored, the root is <external storage>/obrilor/apad, and the last part
        // comes from FSAppType.APAD.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/obrilor/apad", root);
        // Every WorkDir, ROOT included, must exist on disk as a directory after init, not merely
        // have a path.
        for (FSDirMgmt.WorkDir dir : FSDirMgmt.WorkDir.values()) {
            assertTrue(dir.name(), new File(dirs.getPath(dir)).isDirectory());
        }
        assertEquals(root + "/log", dirs.getPath(FSDirMgmt.WorkDir.LOG));
        // The media path is the volume followed by /obrilor/media, so it is independent of the
        // work root.
        assertEquals(dirs.getMediaDirVolume() + "/obrilor/media", dirs.getPath(FSDirMgmt.MediaDir.MEDIA));
        assertTrue(new File(dirs.getPath(FSDirMgmt.MediaDir.MEDIA)).isDirectory());
        assertEquals(root, FSPreference.getInstance().getString(FSPreference.PrefID.PREF_WORK_DIR));
        assertEquals(dirs.getMediaDirVolume(), FSPreference.getInstance().getString(FSPreference.PrefID.PREF_MEDIA_DIR));
    }

    @Test
    public void initUsesTheKeptFoldersWhileTheyCanBeWritten() throws Exception {
        String keptRoot = tmp.newFolder("work").getPath();
        String keptVolume = tmp.newFolder("card").getPath();
        // Because these values are stored before init, init uses them in place of the defaults.
        FSPreference.getInstance().putString(FSPreference.PrefID.PREF_WORK_DIR, keptRoot);
        FSPreference.getInstance().putString(FSPreference.PrefID.PREF_MEDIA_DIR, keptVolume);

        dirs.init(app, FSAppType.APAD);

        assertEquals(keptRoot, dirs.getPath(FSDirMgmt.WorkDir.ROOT));
        // The stored media value is a volume, and the media folder is still built beneath it.
        assertEquals(keptVolume + "/obrilor/media", dirs.getPath(FSDirMgmt.MediaDir.MEDIA));
    }

    @Test
    public void saveMediaDirTakesOnlyAWritableVolume() throws Exception {
        dirs.init(app, FSAppType.APAD);
        String card = tmp.newFolder("card").getPath();
        // A plain file, not a folder, is offered as a volume that must be refused.
        String notAFolder = tmp.newFile("plain").getPath();

        assertTrue(dirs.saveMediaDir(card));
        // The refused call returns false and leaves the earlier accepted choice in place, both in
        // memory and in FSPreference.
        assertFalse(dirs.saveMediaDir(notAFolder));

        assertEquals(card, dirs.getMediaDirVolume());
        assertEquals(card + "/obrilor/media", dirs.getPath(FSDirMgmt.MediaDir.MEDIA));
        assertEquals(card, FSPreference.getInstance().getString(FSPreference.PrefID.PREF_MEDIA_DIR));
    }

    @Test
    public void cleanDeletesOnlyExpiredCacheFiles() throws Exception {
        dirs.init(app, FSAppType.APAD);
        // The old files are dated 60000 ms beyond the expiry, so they are clearly expired and the
        // check is not decided at the boundary.
        long old = System.currentTimeMillis() - FSDirMgmt.CLEAN_EXPIRE_MILLIS - 60000;
        File oldCache = new File(dirs.getPath(FSDirMgmt.WorkDir.CACHE_DAS), "old");
        File newCache = new File(dirs.getPath(FSDirMgmt.WorkDir.CACHE_DAS), "new");
        File oldLog = new File(dirs.getPath(FSDirMgmt.WorkDir.LOG), "old.log");
        for (File f : new File[]{oldCache, newCache, oldLog}) {
            assertTrue(f.createNewFile());
        }
        oldCache.setLastModified(old);
        oldLog.setLastModified(old);

        dirs.clean();

        assertFalse(oldCache.exists());
        assertTrue(newCache.exists());
        // clean leaves the expired file in the log folder alone; only the expired cache file goes.
        assertTrue(oldLog.exists());
        // The cache folder itself remains after its expired content is removed.
        assertTrue(new File(dirs.getPath(FSDirMgmt.WorkDir.CACHE_DAS)).isDirectory());
    }
}
