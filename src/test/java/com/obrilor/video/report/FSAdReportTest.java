/*
 * Checks that FSAdReport sends ad exposure and click monitors to BackendServer. Before each test,
 * setUp starts the server, clears its recorded requests, and initialises the preference, config,
 * app and reporter singletons in that order. Reports go out in the background, so monitorQueries
 * polls the recorded requests and reduces each monitor request to its path, its at value and its t
 * value.
 */
package com.obrilor.video.report;

import android.app.Application;

import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.entity.FSAdEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSAdReportTest {
    private static final String MONITOR = "http://pub.videoapp.example/monitor/";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = BackendServer.start();
        server.clearRequests();
        FSPreference.getInstance().init(app);
        FSConfig.getInstance().init(app);
        FSApp.getInstance().init(app, "apad", "2.5.0", "udid-1", "0");
        FSAdReport.getInstance().init(app);
    }

    /**
     * point is the second at which the exposure is due. Points 0 and 5 match the report calls with
     * those times, and the -1 monitor is only expected to go out through reportExposesEnd.
     */
    private static FSAdEntity.View view(String provider, String at, int point) {
        FSAdEntity.View v = new FSAdEntity.View();
        v.setProvider(provider);
        v.setUrl(MONITOR + "view?ap=apd_opr_v1&ad=opr1&at=" + at);
        v.setPoint(point);
        return v;
    }

    private List<String> monitorQueries(int count) throws InterruptedException {
        List<String> seen = new ArrayList<String>();
        // Polls up to 200 times, 20 ms apart (about 4 s), and rebuilds the list each round until
        // count monitor requests are seen.
        for (int i = 0; i < 200 && seen.size() < count; i++) {
            Thread.sleep(20);
            seen.clear();
            for (BackendServer.Request r : server.requests()) {
                if ("pub.videoapp.example".equals(r.host) && r.path.startsWith("/monitor/")) {
                    seen.add(r.path + "?" + r.param("at") + "&t=" + r.param("t"));
                }
            }
        }
        // The extra wait lets any further, unexpected request arrive, so the exact size check can
        // catch duplicates.
        Thread.sleep(100);
        return seen;
    }

    @Test
    public void exposuresGoOutAtTheirPointAndClicksAtOnce() throws Exception {
        List<FSAdEntity.View> views = Arrays.asList(view("obrilor", "start", 0), view("general", "five", 5),
                view("OBRILOR", "end", -1));
        FSAdEntity.Click click = new FSAdEntity.Click();
        click.setProvider("obrilor");
        click.setUrl(MONITOR + "click?ap=apd_opr_v1&ad=opr1");

        FSAdReport.getInstance().reportExposes(views, 0);
        // No monitor has point 3, so this call is expected to send nothing.
        FSAdReport.getInstance().reportExposes(views, 3);
        FSAdReport.getInstance().reportExposes(views, 5);
        FSAdReport.getInstance().reportExposesEnd(views, 10);
        FSAdReport.getInstance().reportClicks(Arrays.asList(click));

        // Four requests are expected: the point-0 monitor, the point-5 monitor, the end monitor
        // and the click.
        List<String> seen = monitorQueries(4);
        assertEquals(4, seen.size());
        // obrilor monitors carry the time shown in milliseconds, others are sent as given
        assertTrue(seen.contains("/monitor/view?start&t=0"));
        assertTrue(seen.contains("/monitor/view?five&t=null"));
        // The end report's 10 seconds arrive as t=10000 for provider "OBRILOR", so the provider
        // match must ignore case.
        assertTrue(seen.contains("/monitor/view?end&t=10000"));
        assertTrue(seen.contains("/monitor/click?null&t=null"));
    }

    @Test
    public void providerNamesMatchUnderATurkishLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // Under a Turkish locale, lower-casing "I" gives a dotless i. A locale-dependent case
        // change would therefore miss the provider and send no t value.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            FSAdReport.getInstance().reportExposesEnd(Arrays.asList(view("OBRILOR", "end", -1)), 10);
        } finally {
            Locale.setDefault(locale);
        }
        // The monitor queries are read after the locale is restored, since the report may still be
        // in flight when the try block ends.
        assertEquals(Arrays.asList("/monitor/view?end&t=10000"), monitorQueries(1));
    }
}
