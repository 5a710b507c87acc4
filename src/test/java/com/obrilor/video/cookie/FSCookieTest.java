/*
 * Robolectric tests of FSCookie. Its init installs the process-wide CookieHandler, and cookies are
 * kept in the database behind FSLocal. A cookie with an expiry survives a second init, which the
 * tests treat as a restart, while a session cookie does not. A cookie the server deletes stays
 * gone after a restart. FSLocal is initialised before each test and destroyed after it, and the
 * handler in place before the test is put back.
 */
package com.obrilor.video.cookie;

import android.content.Context;

import com.obrilor.video.local.FSLocal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.CookieHandler;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FSCookieTest {
    private static final URI USER = URI.create("http://puser.videoapp.example/user/login");
    private CookieHandler original;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        FSLocal.getInstance().initi(context);
        // Saved so that tearDown can restore it, because the tests read and write through whatever
        // handler is the default after FSCookie.init.
        original = CookieHandler.getDefault();
    }

    @After
    public void tearDown() {
        FSLocal.getInstance().destroy();
        CookieHandler.setDefault(original);
    }

    /**
     * Hands Set-Cookie headers to the current default handler as if they came in a response from
     * USER, the login URI.
     */
    private static void serverSets(String... cookies) throws Exception {
        Map<String, List<String>> headers = new HashMap<String, List<String>>();
        headers.put("Set-Cookie", Arrays.asList(cookies));
        CookieHandler.getDefault().put(USER, headers);
    }

    /**
     * Builds an Expires value one hour ahead in the cookie date format, in GMT and with English
     * day and month names, so the format does not depend on the host locale.
     */
    private static String inAnHour() {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'",
                java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        return format.format(new java.util.Date(System.currentTimeMillis() + 3600000L));
    }

    /**
     * Asks the handler which cookies it would send to uri, splits combined headers at "; ", and
     * returns them as a sorted list string, so cookie order does not matter; with no cookies it
     * returns an empty string.
     */
    private static String sentWith(URI uri) throws Exception {
        List<String> cookie = CookieHandler.getDefault()
                .get(uri, Collections.<String, List<String>>emptyMap()).get("Cookie");
        if (cookie == null || cookie.isEmpty()) {
            return "";
        }
        List<String> sorted = new java.util.ArrayList<String>();
        for (String header : cookie) {
            sorted.addAll(Arrays.asList(header.split("; ")));
        }
        Collections.sort(sorted);
        return sorted.toString();
    }

    @Test
    public void cookiesWithALifetimeOutliveTheProcess() throws Exception {
        FSCookie.getInstance().init(null);
        serverSets("token=abc; Expires=" + inAnHour() + "; Path=/", "session=s1; Path=/");
        // Before the restart, both the session cookie and the cookie with an expiry are sent.
        assertEquals("[session=s1, token=abc]", sentWith(USER));

        // a new process: only what the database kept comes back
        FSCookie.getInstance().init(null);

        assertEquals("[token=abc]", sentWith(USER));
        // Cookies set by the puser host are not sent to a different host.
        assertEquals("", sentWith(URI.create("http://other.example/")));
    }

    @Test
    public void aCookieTheServerDeletesIsGoneAfterRestart() throws Exception {
        FSCookie.getInstance().init(null);
        serverSets("token=abc; Expires=" + inAnHour() + "; Path=/");
        // An Expires date in the past for the same name and path deletes the stored cookie, and
        // the deletion must reach the database too, as the check after the restart shows.
        serverSets("token=; Expires=Thu, 01 Jan 1970 00:00:00 GMT; Path=/");

        FSCookie.getInstance().init(null);

        assertEquals("", sentWith(USER));
    }
}
