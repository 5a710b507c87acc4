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
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSCacheTest {

    @Test
    public void theAnswerOfARequestIsKeptInTheDasCacheFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FSPreference.getInstance().init(app);
        FSDirMgmt.getInstance().init(app, FSAppType.APAD);
        FSCache cache = FSCache.getInstance();
        cache.init(app);
        String url = "http://po.videoapp.example/v7/config/homepage?cl=apad";
        long before = System.currentTimeMillis() - 1000;
        assertNull(cache.get(url));

        File file = cache.getFile(url);
        FileOutputStream out = new FileOutputStream(file);
        out.write("{\"retcode\":\"200\",\"blocks\":[]}".getBytes("UTF-8"));
        out.close();

        assertEquals(new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.CACHE_DAS)), file.getParentFile());
        FSCache.Entry entry = cache.get(url);
        assertEquals("{\"retcode\":\"200\",\"blocks\":[]}", entry.getContent());
        assertTrue(entry.getTime() >= before);
        assertFalse(entry.isExpired(60000));
        assertTrue(entry.isExpired(-1));
    }
}
