/*
 * Tests AggregateH5PlayerActivity's two play methods with the aggregate config loaded in setUp.
 * For site 1, openAndParse opens episode 601101 and waits for the episode page to load. It then
 * calls onPageStarted and onLoadResource on the web view client, which makes the activity load its
 * parse script. The test itself then calls the JavaScript bridge with a result. A result with
 * addresses must start AggregatePlayerActivity and finish the page; a failed result must hide the
 * loader and keep the page. For site 2 no page events or bridge call are made, and the activity
 * finishes on its own with a crack result.
 */
package com.obrilor.video.pad.aggregate;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.entity.AggregateInfo;
import com.obrilor.video.entity.AggregateUrlListEntity;
import com.obrilor.video.entity.FSAggregateEpisodeEntity;
import com.obrilor.video.entity.FSChannelDetailEntity;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.BrowseTestEnv;
import com.obrilor.video.pad.utils.AggregateWebAppInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playing an aggregate episode by its source site's method (from the aggregate config of the
 * backend stand-in): site 1 "player" opens the episode page, runs the site's script in it and
 * hands the address found to the aggregate player, or lets the page play when nothing is found;
 * site 2 "crack" has the page cracked for the aggregate player. The test plays the page's script
 * part (Robolectric's web view runs no script).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AggregateH5PlayerActivityTest {

    @Before
    public void setUp() throws Exception {
        BrowseTestEnv.init();
        BrowseTestEnv.aggregateConfig();
    }

    /**
     * Builds an AggregateInfo for media 601 with only a site id and code and an episode numbered
     * 1. The tests vary only the site and the episode id.
     */
    private static AggregateInfo info(String siteId, String siteCode, String episodeId) {
        AggregateInfo info = new AggregateInfo();
        info.setMediaId("601");
        info.setMediaName("远山的回声");
        FSChannelDetailEntity.Site site = new FSChannelDetailEntity.Site();
        site.setId(siteId);
        site.setCode(siteCode);
        info.setSite(site);
        FSAggregateEpisodeEntity.Episode episode = new FSAggregateEpisodeEntity.Episode();
        episode.setId(episodeId);
        episode.setNum("1");
        episode.setName("第1集");
        info.setEpisode(episode);
        return info;
    }

    /**
     * Starts the activity with the info under aggregate_info, the same extra the detail page sends
     * when an episode is played.
     */
    private static AggregateH5PlayerActivity open(AggregateInfo info) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AggregateH5PlayerActivity.class);
        intent.putExtra("aggregate_info", info);
        return Robolectric.buildActivity(AggregateH5PlayerActivity.class, intent).setup().get();
    }

    /** The page's video address, as the site's script finds it. */
    private static String videoOf(String pageUrl) throws Exception {
        // Fetches the episode page over HTTP. The Scanner's \A delimiter reads the whole stream as
        // a single token.
        InputStream in = new URL(pageUrl).openStream();
        String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        // Takes the src attribute of the first video tag. assertTrue fails the test when the page
        // has none.
        Matcher m = Pattern.compile("<video[^>]+src=\"([^\"]+)\"").matcher(html);
        assertTrue(m.find());
        return m.group(1);
    }

    /**
     * The shadow of h5_webview records the last loaded URL, the web view client and the registered
     * JavaScript interfaces.
     */
    private static ShadowWebView pageOf(AggregateH5PlayerActivity activity) {
        return shadowOf((android.webkit.WebView) activity.findViewById(R.id.h5_webview));
    }

    /** Opens site 1's episode 601101 and runs the page up to the script's parse call. */
    private static AggregateH5PlayerActivity openAndParse() throws Exception {
        final AggregateH5PlayerActivity activity = open(info("1", "sitea", "601101"));
        final ShadowWebView page = pageOf(activity);
        // The episode page is not loaded at once, so the test waits for any loaded URL. Only then
        // does it check that the URL is the episode page and that the loader is visible.
        BrowseTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.getLastLoadedUrl() != null;
            }
        });
        assertEquals("http://sitea.videoapp.example/play/601101.html", page.getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.h5_loading).getVisibility());

        // the page loads: the script is run on its first resource that is no page
        android.webkit.WebView web = (android.webkit.WebView) activity.findViewById(R.id.h5_webview);
        // Robolectric's web view never calls its client, so the test calls the activity's client
        // itself, in the order a real load would.
        page.getWebViewClient().onPageStarted(web, page.getLastLoadedUrl(), null);
        page.getWebViewClient().onLoadResource(web, "http://sitea.videoapp.example/play/player.js");
        // The script arrives as a javascript: URL loaded into the same view. The call must define
        // parse and end by invoking it with 'false'.
        BrowseTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.getLastLoadedUrl().startsWith("javascript:");
            }
        });
        String call = page.getLastLoadedUrl();
        assertTrue(call.contains("function parse(removeAd)"));
        assertTrue(call.endsWith("; parse('false');"));
        return activity;
    }

    @Test
    public void aScriptSiteHandsTheAddressFoundInThePageToTheAggregatePlayer() throws Exception {
        AggregateH5PlayerActivity activity = openAndParse();
        // The address is read from the same page the activity opened, so the bridge result carries
        // that page's own video.
        String video = videoOf("http://sitea.videoapp.example/play/601101.html");

        AggregateWebAppInterface bridge = (AggregateWebAppInterface) pageOf(activity)
                .getJavascriptInterface(AggregateH5PlayerActivity.JS_INTERFACE);
        // The result holds two addresses, the second being the same URL with ?2 appended. The
        // assertions below require the player to receive one address, and it must be the first.
        bridge.resultCallback("{\"code\":\"ok\",\"msg\":\"\",\"addresses\":[{\"url\":\"" + video
                + "\",\"duration\":\"0\"},{\"url\":\"" + video + "?2\",\"duration\":\"0\"}]}");
        // The started intent is read only after the activity is finishing, since finishing follows
        // handing the result on.
        BrowseTestEnv.await(finishing(activity));

        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(AggregatePlayerActivity.class.getName(), player.getComponent().getClassName());
        AggregateInfo played = (AggregateInfo) player.getSerializableExtra("aggregate_info");
        // The info handed on keeps the episode page as its play entity URL and is marked with the
        // player crack type.
        assertEquals("player", played.getCrackType());
        assertEquals("http://sitea.videoapp.example/play/601101.html", played.getPlayEntity().getUrl());
        AggregateUrlListEntity urls = played.getJsResult();
        assertEquals(1, urls.getAddresses().size());
        assertEquals(video, urls.getAddresses().get(0).getUrl());
        assertEquals("601101", played.getEpisode().getId());
    }

    @Test
    public void aPageWithoutVideoForTheScriptPlaysItself() throws Exception {
        final AggregateH5PlayerActivity activity = openAndParse();
        AggregateWebAppInterface bridge = (AggregateWebAppInterface) pageOf(activity)
                .getJavascriptInterface(AggregateH5PlayerActivity.JS_INTERFACE);
        // A fail code with an empty address list must leave the activity running. The loader
        // hides, h5_content shows, and no activity is started.
        bridge.resultCallback("{\"code\":\"fail\",\"msg\":\"no video in the page of sitea\",\"addresses\":[]}");
        BrowseTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.h5_loading).getVisibility() == View.GONE;
            }
        });
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.h5_content).getVisibility());
    }

    @Test
    public void aCrackSitesPageIsCrackedForTheAggregatePlayer() throws Exception {
        // For site 2, opening the activity is enough: without page events or a bridge call it must
        // finish and hand on a cracked result.
        AggregateH5PlayerActivity activity = open(info("2", "siteb", "601201"));
        BrowseTestEnv.await(finishing(activity));

        Intent player = shadowOf(activity).getNextStartedActivity();
        assertNotNull(player);
        AggregateInfo played = (AggregateInfo) player.getSerializableExtra("aggregate_info");
        assertEquals("crack", played.getCrackType());
        // the page, cracked: its video in its definitions
        assertEquals("http://siteb.videoapp.example/play/601201.html", played.getPlayEntity().getUrl());
        // The crack result's formats must include normal, the same definition name the player test
        // passes when creating a download task.
        assertTrue(played.getCrackResult().getFormat().contains("normal"));
        // info() sets neither the app type nor fudid, so the activity fills both in before handing
        // the info on.
        assertEquals("apad", played.getAppType());
        assertEquals("udid-1", played.getFudid());
    }

    /**
     * Condition for BrowseTestEnv.await that holds once the activity is finishing.
     */
    private static Callable<Boolean> finishing(final AggregateH5PlayerActivity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }
}
