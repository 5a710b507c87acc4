/*
 * Runs the crack_a3_0.lua asset script through FSLuaParser against the local backend and checks
 * the result handed to ParseCallback. setUp starts the backend, reads the whole asset, initialises
 * the parser and then gives it the script. parse builds a task for site sitea and vid 601101 and
 * polls until the callback fires. The callback stores the result, the outcome and the request
 * object into one-element arrays that the tests read afterwards.
 */
package com.obrilor.fslua;

import android.app.Application;
import android.os.Looper;

import com.obrilor.video.entity.FSCrackEntity;
import com.obrilor.video.entity.FSCrackResultEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.Scanner;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSLuaParserTest {
    /**
     * Stays null until either callback runs, which is what parse polls on.
     */
    private final FSCrackResultEntity[] result = new FSCrackResultEntity[1];
    /**
     * True only when parseComplete was the callback that ran; parseFailed sets it to false.
     */
    private final boolean[] complete = new boolean[1];
    private final Object[] request = new Object[1];

    private final ParseCallback callback = new ParseCallback() {
        @Override
        public void parseComplete(FSCrackResultEntity r, Object reqParam) {
            result[0] = r;
            complete[0] = true;
            request[0] = reqParam;
        }

        @Override
        public void parseFailed(FSCrackResultEntity r, Object reqParam) {
            result[0] = r;
            complete[0] = false;
            request[0] = reqParam;
        }
    };

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer.start();
        InputStream in = app.getAssets().open("crack_a3_0.lua");
        // The "\\A" delimiter matches only at the start of input, so next returns the whole stream
        // as one token.
        String script = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        FSLuaParser.getInstance().init(app);
        FSLuaParser.getInstance().setLuaScript(script);
    }

    private void parse(String url) throws InterruptedException {
        FSCrackEntity entity = new FSCrackEntity();
        entity.setUrl(url);
        entity.setSite("sitea");
        entity.setVid("601101");
        FSLuaParser.getInstance().addParseTask(entity, callback);
        // Polls up to 250 rounds of 20 ms, about 5 s, idling the main looper each round in case
        // the callback is posted there; the identity check confirms the same entity came back as
        // reqParam.
        for (int i = 0; i < 250 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result[0]);
        assertTrue(request[0] == entity);
    }

    @Test
    public void theScriptFindsTheVideoOfASitePage() throws Exception {
        parse("http://sitea.videoapp.example/play/601101.html");

        assertTrue(complete[0]);
        // A found page must yield a "normal" format whose first segment URL is on the media host,
        // with the vid echoed back.
        assertEquals("normal", result[0].getFormat().get(0));
        assertTrue(result[0].getSeg().getNormal().get(0).getUrl().startsWith("http://media.videoapp.example/"));
        assertEquals("601101", result[0].getVid());
    }

    @Test
    public void aPageThatIsNotThereFails() throws Exception {
        parse("http://sitea.videoapp.example/play/999999.html");

        // A page the backend does not have must go to parseFailed, with "404" carried as the
        // result's return code.
        assertTrue(!complete[0]);
        assertEquals("404", result[0].getRetCode());
    }
}
