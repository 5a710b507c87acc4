/*
 * Robolectric tests of FSDas. FSDas turns an FSDasReq and FSHttpParams into a URL on the backend
 * server and hands the answer to an FSHandler on the main looper: an SResp with the parsed entity
 * on success, or an EResp on failure. setUp initialises FSPreference, FSApp, FSDirMgmt and FSDas
 * in that order, then empties the CACHE_DAS folder so no cached answers are left over. The tests
 * cover entity types, the client parameters added to each request, two kinds of failure, and the
 * cache mode. In cache mode FSDas answers from a saved file first, then fetches again once that
 * file has aged.
 */
package com.obrilor.video.das;

import android.app.Application;
import android.os.Looper;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSHomePageEntity;
import com.obrilor.video.entity.FSMediaEntity;
import com.obrilor.video.entity.FSSearchMediaV6Entity;
import com.obrilor.video.fudid.FSAppType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSDasTest {
    private BackendServer server;

    /** Collects what FSDas hands over on the main thread. */
    private static class Result extends FSHandler {
        /**
         * Successes and failures are kept in separate lists so each test can see which path an
         * answer took.
         */
        final List<SResp> ok = new ArrayList<SResp>();
        final List<EResp> failed = new ArrayList<EResp>();

        @Override
        public void onSuccess(SResp sresp) {
            // Fails the test if a success is delivered on any thread other than the main one.
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            ok.add(sresp);
        }

        @Override
        public void onFailed(EResp eresp) {
            failed.add(eresp);
        }

        /**
         * Idles the main looper every 10 ms so queued callbacks run, until the expected number of
         * answers has arrived or 20 s have passed. It then asserts the exact count, so an extra
         * answer fails the test as well as a missing one.
         */
        Result await(int answers) throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (ok.size() + failed.size() < answers && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(answers, ok.size() + failed.size());
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        FSPreference.getInstance().init(app);
        FSApp.getInstance().init(app, FSAppType.APAD.getName(), "1.0.0.1", "fudid-test", "0");
        FSDirMgmt.getInstance().init(app, FSAppType.APAD);
        FSDas.getInstance().init(app, FSAppType.APAD.getName());
        // Deletes cached answers left by an earlier test, so the cache test's first answer must
        // come from the network; the loop condition also covers listFiles returning null.
        File[] cached = new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.CACHE_DAS)).listFiles();
        for (int i = 0; cached != null && i < cached.length; i++) {
            cached[i].delete();
        }
    }

    @Test
    public void homeMediaProfileAndSearchArriveAsTheirEntities() throws Exception {
        Result home = new Result();
        Result media = new Result();
        Result search = new Result();
        FSDas.getInstance().get(FSDasReq.PO_HOME_V7, FSHttpParams.newParams(), home);
        FSDas.getInstance().get(FSDasReq.PM_MEDIA, FSHttpParams.newParams().put("id", "101"), media);
        FSDas.getInstance().get(FSDasReq.PS_SEARCH_MEDIA, FSHttpParams.newParams().put("q", "星河"), search);

        // All three requests are sent before any await, so they may complete in any order; each
        // Result holds only its own answer.
        FSHomePageEntity homePage = (FSHomePageEntity) home.await(1).ok.get(0).getEntity();
        assertFalse(homePage.getBlocks().isEmpty());
        assertFalse(homePage.getBlocks().get(0).getContents().isEmpty());
        assertEquals("星河远航", ((FSMediaEntity) media.await(1).ok.get(0).getEntity()).getName());
        List<FSBaseEntity.MediaV6> found = ((FSSearchMediaV6Entity) search.await(1).ok.get(0).getEntity()).getMedias();
        assertEquals("101", found.get(0).getId());
        // Without the cache flag, the answer is marked NETWORK.
        assertEquals(FSHandler.SResp.Type.NETWORK, search.ok.get(0).getType());

        // The server's log shows that FSDas sends the client name as cl and the app version as ve
        // alongside the caller's id.
        BackendServer.Request sent = lastRequest("/v5/media/profile");
        assertEquals("101", sent.param("id"));
        assertEquals(FSAppType.APAD.getName(), sent.param("cl"));
        assertEquals("1.0.0.1", sent.param("ve"));
    }

    @Test
    public void errorAnswersReachOnFailed() throws Exception {
        Result unknown = new Result();
        Result noRoute = new Result();
        FSDas.getInstance().get(FSDasReq.PM_MEDIA, FSHttpParams.newParams().put("id", "999999"), unknown);
        // This form takes a full URL and the entity class to parse into; the server answers
        // requests to this host with 404.
        FSDas.getInstance().get("http://nohost.videoapp.example/v5/media/profile?id=101", FSMediaEntity.class, 1, noRoute, false);

        FSHandler.EResp refused = unknown.await(1).failed.get(0);
        // The two failures get different error codes although both carry HTTP status 404, so
        // getErrCode, not the status, tells them apart.
        assertEquals(103, refused.getErrCode());
        assertEquals(404, refused.getStatusCode());
        // The reported URL is the request path with the caller's id first and the added parameters
        // after it.
        assertTrue(refused.getUrl().startsWith(FSDasReq.PM_MEDIA.getPath() + "?id=999999&"));
        FSHandler.EResp http = noRoute.await(1).failed.get(0);
        assertEquals(102, http.getErrCode());
        assertEquals(404, http.getStatusCode());
    }

    @Test
    public void cachedAnswerComesFirstAndAnExpiredOneIsFetchedAgain() throws Exception {
        FSHttpParams params = FSHttpParams.newParams().put("id", "101");
        server.clearRequests();
        Result first = new Result();
        // The fourth argument turns on the cache mode, and the returned URL is kept to compare
        // with the later refetch.
        String url = FSDas.getInstance().get(FSDasReq.PM_MEDIA, params, first, true);
        assertEquals(FSHandler.SResp.Type.NETWORK, first.await(1).ok.get(0).getType());

        Result second = new Result();
        FSDas.getInstance().get(FSDasReq.PM_MEDIA, params, second, true);
        FSHandler.SResp cached = second.await(1).ok.get(0);
        assertEquals(FSHandler.SResp.Type.CACHE, cached.getType());
        assertFalse(cached.isExpired());
        assertEquals("星河远航", ((FSMediaEntity) cached.getEntity()).getName());
        // Only one request reached the server, so the fresh cached answer was given without a
        // refetch.
        assertEquals(1, server.requests().size());

        File[] files = new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.CACHE_DAS)).listFiles();
        // The two calls with equal params left exactly one cache file.
        assertEquals(1, files.length);
        // Dating the file back 24 hours is expected to make it expired.
        assertTrue(files[0].setLastModified(System.currentTimeMillis() - 24 * 3600 * 1000L));
        Result third = new Result();
        FSDas.getInstance().get(FSDasReq.PM_MEDIA, params, third, true);
        // Two answers are expected: first the cached one, now flagged isExpired, then a NETWORK
        // one from a new request.
        third.await(2);
        assertEquals(FSHandler.SResp.Type.CACHE, third.ok.get(0).getType());
        assertTrue(third.ok.get(0).isExpired());
        assertEquals(FSHandler.SResp.Type.NETWORK, third.ok.get(1).getType());
        assertEquals(2, server.requests().size());
        // The refetch reports the same URL as the first call made with the same params.
        assertEquals(url, third.ok.get(1).getUrl());
    }

    /**
     * Searches from the newest request back, so the latest request to path is returned; throws
     * AssertionError when no request matches.
     */
    private BackendServer.Request lastRequest(String path) {
        List<BackendServer.Request> all = server.requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.equals(path)) {
                return all.get(i);
            }
        }
        throw new AssertionError("no request to " + path);
    }
}
