/*
 * Exercises FSHttp's default client against the local backend. It covers a download that must land
 * at folder/name, a 404 download that must leave no file behind, and the escaping of characters a
 * URL may not hold raw. Recorder turns the handler's asynchronous callbacks into one recorded
 * outcome that the test thread waits for through a latch.
 */
package com.obrilor.http;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FSHttpClientTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Records the one final callback of a request. */
    private static class Recorder extends FSHttpHandler {
        /**
         * Count of one: the first of onSuccess, onFailed or onError releases await; a later call
         * would overwrite outcome and resp without blocking.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String outcome;
        FSHttpResponse resp;

        @Override
        public void onSuccess(FSHttpRequest req, FSHttpResponse resp) {
            finish("success", resp);
        }

        @Override
        public void onFailed(FSHttpRequest req, FSHttpResponse resp) {
            finish("failed", resp);
        }

        @Override
        public void onError(FSHttpRequest req, String errMsg) {
            finish("error " + errMsg, null);
        }

        /**
         * Retries are not final outcomes, so they are neither recorded nor counted down.
         */
        @Override
        public void onRetry(FSHttpRequest req, String reason) {
        }

        private void finish(String outcome, FSHttpResponse resp) {
            this.outcome = outcome;
            this.resp = resp;
            done.countDown();
        }

        Recorder await() throws InterruptedException {
            // Fails the test if no final callback arrives within 20 seconds; returning this lets
            // the caller read outcome in the same expression.
            assertTrue(done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void downloadsToTheLocalFileAndLeavesNothingOnFailure() throws Exception {
        BackendServer.start();
        String dir = new File(tmp.getRoot(), "config").getPath();

        Recorder ok = new Recorder();
        // The downloaded file must be named exactly folder/poster, as reported by the response's
        // local file path.
        FSHttp.defaultHttpClient().get("http://img.videoapp.example/poster/101.png", dir, "poster", false, ok);
        assertEquals("success", ok.await().outcome);
        File file = new File(ok.resp.getLocalFile());
        assertEquals(new File(dir, "poster").getAbsolutePath(), file.getPath());
        // The first four bytes, read as ISO-8859-1, must be the PNG signature, so the file holds
        // the image bytes unaltered.
        byte[] head = new byte[4];
        FileInputStream in = new FileInputStream(file);
        assertEquals(4, in.read(head));
        in.close();
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));

        Recorder missing = new Recorder();
        // This call uses the overload that takes an extra 2 before the handler; a 404 must end in
        // onFailed with the status in resp and no file under the name "missing".
        FSHttp.defaultHttpClient().get("http://img.videoapp.example/poster/none.gif", dir, "missing", false, 2, missing);
        assertEquals("failed", missing.await().outcome);
        assertEquals(404, missing.resp.getStatusCode());
        assertFalse(new File(dir, "missing").exists());
    }

    /** A URL with characters a URL may not hold raw (the default preload URL has a '|') still arrives whole. */
    @Test
    public void illegalCharactersOfAUrlAreSentEscaped() throws Exception {
        BackendServer server = BackendServer.start();
        // Clearing earlier requests makes requests().get(0) the one this test sends.
        server.clearRequests();
        Recorder r = new Recorder();
        FSHttp.defaultHttpClient().get("http://stat.videostat.example/ecom_mobile/test?ap=a|b&k=%7C", r);
        r.await();
        BackendServer.Request req = server.requests().get(0);
        // Both the raw '|' and the already escaped %7C must decode to '|' on the server, so
        // illegal characters are escaped and existing percent escapes are not escaped a second
        // time.
        assertEquals("a|b", req.param("ap"));
        assertEquals("|", req.param("k"));
    }
}
