/*
 * Drives the wall page's bridge calls through WallPage and checks what each handler does against
 * routes served by BackendServer. It covers downloads that are started, paused, continued,
 * cancelled or failed, installs handed to the installer, device data, signing, stored values, the
 * clipboard, the picture viewer and its spinner, and a reward task timed by the app monitor. Every
 * test starts from AppWallTestEnv.reset() in setUp, and tearDown stops the monitor. listen routes
 * SDK events into a shared list, and awaitEvent polls that list. awaitStarted polls the activities
 * that Robolectric's shadow application has seen started.
 */
package com.tencent.assistant.oem.superapp.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.assistant.AppWallTestEnv;
import com.tencent.assistant.SdkContext;
import com.tencent.assistant.database2.DownloadInfoTable;
import com.tencent.assistant.oem.superapp.activity.pictureprocessor.LoadingSpinnerView;
import com.tencent.assistant.oem.superapp.activity.pictureprocessor.ShowPictureActivity;
import com.tencent.assistant.oem.superapp.download.DownloadInfo;
import com.tencent.assistant.oem.superapp.download.DownloadProxy;
import com.tencent.assistant.oem.superapp.event.listener.UiEventListener;
import com.tencent.assistant.oem.superapp.install.InstallStateManager.InstallState;
import com.tencent.assistant.oem.superapp.localres.LocalResManager;
import com.tencent.assistant.oem.superapp.monitor.AppMonitor;
import com.tencent.assistant.oem.superapp.monitor.AppMonitorService;
import com.tencent.assistant.oem.superapp.utils.HexDigestUtils;
import com.tencent.assistant.supersdk.PrizeInfo;
import com.tencent.assistant.thumbnail.ThumbnailManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.backend.ApkRoute;
import standin.backend.AppWallRoute;
import standin.backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wall page's bridge calls reaching their handlers. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class WallPageTest {
    /**
     * Replaced in every setUp with the application that AppWallTestEnv.reset() returns.
     */
    private Application app;
    /**
     * Holds each received event as a {what, obj} pair in arrival order; a CopyOnWriteArrayList
     * lets eventOf iterate while listener callbacks append.
     */
    private final List<Object[]> events = new CopyOnWriteArrayList<Object[]>();
    private final UiEventListener eventLog = new UiEventListener() {
        @Override
        public void handleUIEvent(Message msg) {
            // Only the code and payload are kept; eventOf returns the first match, so a code
            // received twice yields its earliest payload.
            events.add(new Object[] {msg.what, msg.obj});
        }
    };

    @Before
    public void setUp() throws Exception {
        app = AppWallTestEnv.reset();
    }

    @After
    public void tearDown() throws Exception {
        AppWallTestEnv.stopMonitor();
    }

    /**
     * Registers the one eventLog listener for each code; it must run before the action whose event
     * is awaited, or that event never reaches the list.
     */
    private void listen(int... codes) {
        for (int code : codes) {
            SdkContext.getInstance().getSuperApp().addListener(code, eventLog);
        }
    }

    private Object awaitEvent(final int code) throws Exception {
        // Polls with a limit of 15 and fails with the message "event <code>" if nothing with that
        // code has arrived.
        assertTrue("event " + code, AppWallTestEnv.await(() -> eventOf(code) != null, 15));
        // Looks the event up again; the list only grows, so this finds the same first match the
        // predicate saw.
        return eventOf(code);
    }

    private Object eventOf(int code) {
        for (Object[] e : events) {
            // The stored code is an Integer because msg.what was autoboxed when it was added.
            if ((Integer) e[0] == code) {
                return e[1];
            }
        }
        return null;
    }

    /**
     * URL-encodes a value such as a JSON array, so its own characters can't split the page's & and
     * = argument string.
     */
    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** The page's arguments of an offer's download, as appwall.json describes it. */
    private static String offerArgs(long appId, String url) throws Exception {
        // Takes the offer's fields from AppWallRoute's JSON so the query matches what the server
        // serves; for appId 1001 the tests then expect apkid 5001. downloadUrls is a one-element
        // JSON array, passed through enc.
        JSONObject offer = new JSONObject(AppWallRoute.offer(appId).toJSONString());
        return "appid=" + appId + "&apkid=" + offer.getLong("apkId") + "&packageName=" + offer.getString("packageName")
                + "&versionCode=" + offer.getInt("versionCode") + "&versionName=" + offer.getString("versionName")
                + "&appName=" + offer.getString("name") + "&downloadUrls=" + enc(new JSONArray(Collections.singletonList(url)).toString());
    }

    private Intent awaitStarted(final String action) throws Exception {
        // One-element array lets the lambda hand the matching intent out, because a captured local
        // must be effectively final.
        final Intent[] found = new Intent[1];
        assertTrue("started " + action, AppWallTestEnv.await(() -> {
            Intent i;
            // Drains started activities in order and discards those with other actions; a matching
            // intent is consumed, so a second awaitStarted for the same action needs a second
            // start.
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (action.equals(i.getAction())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 10));
        return found[0];
    }

    @Test
    public void downloadIsQueriedInstalledAndCancelled() throws Exception {
        WallPage page = WallPage.open(app, "u-download");
        listen(1010, 1009);
        String apk = AppWallRoute.apkUrl(AppWallRoute.offer(1001));

        // startDownload answers with JSON that includes the apkid of the task it created.
        JSONObject created = new JSONObject(page.data("startDownload", offerArgs(1001, apk)));
        assertEquals(5001, created.getLong("apkid"));
        // The 1010 event's payload is the DownloadInfo whose save path is read below.
        DownloadInfo done = (DownloadInfo) awaitEvent(1010);
        File file = new File(done.getSavePath());
        // The saved file must equal, byte for byte, the APK that ApkRoute serves for this package.
        assertArrayEquals(ApkRoute.bytes("com.example.notes.apk"), Files.readAllBytes(file.toPath()));

        // queryDownload on the finished task reports state COMPLETE and 100 percent.
        JSONObject state = new JSONObject(page.data("queryDownload", "apkid=5001&packageName=com.example.notes&versioncode=12"));
        assertEquals("COMPLETE", state.getString("appstate"));
        assertEquals(100, state.getInt("downpercent"));

        // a finished download goes to the installer by itself; the page's install call does it again
        Intent auto = awaitStarted(Intent.ACTION_VIEW);
        assertEquals(Uri.parse("file://" + file.getPath()), auto.getData());
        // Starts a second VIEW intent, which awaitStarted can find only because the first was
        // already consumed.
        page.call("install", "apkid=5001");
        Intent install = awaitStarted(Intent.ACTION_VIEW);
        // The intent carries the APK MIME type alongside the file Uri.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.parse("file://" + file.getPath()), install.getData());

        page.data("cancelDownload", "apkid=5001");
        DownloadInfo cancelled = (DownloadInfo) awaitEvent(1009);
        // The cancel event carries error code -1001, and the downloaded file must already be
        // deleted.
        assertEquals(-1001, cancelled.errorInfo.code);
        assertFalse(file.exists());
        // After cancelling, a query for apkid 5001 answers result -1.
        JSONObject gone = page.call("queryDownload", "apkid=5001&packageName=com.example.notes&versioncode=99");
        assertEquals(-1, gone.getInt("result"));
    }

    @Test
    public void downloadIsPausedAndContinued() throws Exception {
        WallPage page = WallPage.open(app, "u-pause");
        listen(1005, 1010);
        // Holds the server's response so the download is still in flight when the pause is sent.
        final CountDownLatch hold = new CountDownLatch(1);
        final byte[] body = ApkRoute.bytes("slow.apk");
        // A host unique to this run keeps its route and request count apart from any other test's.
        String host = "slow" + System.nanoTime() + ".appwall.example";
        BackendServer.get().route(host, "/", req -> {
            // Blocks this request for at most 10 seconds, until the test counts the latch down.
            hold.await(10, TimeUnit.SECONDS);
            return BackendServer.Response.bytes("application/vnd.android.package-archive", body);
        });
        String url = "http://" + host + "/runner.apk";

        page.data("startDownload", offerArgs(1003, url));
        // Waits until the first request has reached the server, so the pause lands mid-transfer.
        assertTrue(AppWallTestEnv.await(() -> AppWallTestEnv.requestsTo(host) == 1, 10));
        page.data("pauseDownload", "apkid=5003");
        // Released only after the pause is sent, so the body arrives after it.
        hold.countDown();
        DownloadInfo paused = (DownloadInfo) awaitEvent(1005);
        // A paused download leaves no file at its save path.
        assertFalse(new File(paused.getSavePath()).exists());

        page.data("continueDownload", "apkid=5003");
        DownloadInfo done = (DownloadInfo) awaitEvent(1010);
        assertArrayEquals(body, Files.readAllBytes(new File(done.getSavePath()).toPath()));
        // Two requests: the one that was paused and the new one made by continueDownload; the
        // latch is already open, so the second is served at once.
        assertEquals(2, AppWallTestEnv.requestsTo(host));
    }

    @Test
    public void downloadKnownOnlyToTheDatabaseIsContinuedToItsEnd() throws Exception {
        WallPage page = WallPage.open(app, "u-stored");
        listen(1010);
        // a paused task of an earlier run, in the database but not among the tasks in memory
        DownloadInfo stored = new DownloadInfo();
        stored.appId = 1002;
        stored.apkId = 5002;
        // The task key equals the apk id; findByTicket("5002") below reads the same row.
        stored.taskKey = "5002";
        stored.packageName = "com.example.puzzle";
        stored.versionCode = 30;
        stored.appName = "Puzzle";
        stored.state = InstallState.PAUSED;
        stored.apkUrlList.add(AppWallRoute.apkUrl(AppWallRoute.offer(1002)));
        // Writes the task only to the download table, not to the download proxy's tasks.
        new DownloadInfoTable().save(stored);
        // Confirms the proxy has no such task, so continueDownload has only the stored row to go
        // on.
        assertNull(DownloadProxy.getInstance().findTask("com.example.puzzle", 30));

        page.data("continueDownload", "apkid=5002");
        DownloadInfo done = (DownloadInfo) awaitEvent(1010);
        assertArrayEquals(ApkRoute.bytes("com.example.puzzle.apk"), Files.readAllBytes(new File(done.getSavePath()).toPath()));
        // The stored row itself must end in state COMPLETE once the download finishes.
        assertEquals(InstallState.COMPLETE, new DownloadInfoTable().findByTicket("5002").state);
    }

    @Test
    public void failedDownloadIsStoredAsFailed() throws Exception {
        WallPage page = WallPage.open(app, "u-fail");
        listen(1007);
        String host = "gone" + System.nanoTime() + ".appwall.example";
        // Every path on this host answers not found, so the download can't succeed.
        BackendServer.get().route(host, "/", req -> BackendServer.Response.notFound());

        page.data("startDownload", offerArgs(1001, "http://" + host + "/notes.apk"));
        DownloadInfo failed = (DownloadInfo) awaitEvent(1007);
        // The failure event carries code -15, and the row stored under ticket 5001, offer 1001's
        // apk, is marked FAIL.
        assertEquals(-15, failed.errorInfo.code);
        assertEquals(InstallState.FAIL, new DownloadInfoTable().findByTicket("5001").state);
    }

    @Test
    public void installOfAMissingTaskAnswersThePage() throws Exception {
        WallPage page = WallPage.open(app, "u-install");
        // No task with apkid 5009 exists in the fresh environment; the page gets result -1 and
        // code -2.
        JSONObject answer = page.call("install", "apkid=5009");
        assertEquals(-1, answer.getInt("result"));
        assertEquals(-2, answer.getInt("code"));
    }

    @Test
    public void userAppListNamesEveryApp() throws Exception {
        // Installs two packages, each with a source dir and a signature, into Robolectric's
        // package manager.
        for (String pkg : new String[] {"com.example.notes", "com.example.puzzle"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.sourceDir = "/data/app/" + pkg + ".apk";
            info.signatures = new Signature[] {new Signature("0d0e0f")};
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        WallPage page = WallPage.open(app, "u-apps");
        // Waits until LocalResManager knows both apps before the page asks for the list.
        assertTrue(AppWallTestEnv.await(() -> LocalResManager.getInstance().getApp("com.example.notes") != null
                && LocalResManager.getInstance().getApp("com.example.puzzle") != null, 10));

        // packageName is a JSON array; the test only checks that its text contains both quoted
        // names.
        String names = new JSONObject(page.data("getUserAppList", "")).getJSONArray("packageName").toString();
        assertTrue(names, names.contains("\"com.example.notes\"") && names.contains("\"com.example.puzzle\""));
    }

    @Test
    public void pageReadsDeviceDataSignsStoresAndUsesTheClipboard() throws Exception {
        WallPage page = WallPage.open(app, "u-data");

        JSONObject agent = new JSONObject(page.data("getAgentData", ""));
        assertEquals(AppWallTestEnv.APP_KEY, agent.getString("appKey"));
        assertEquals("v3.0", agent.getString("versionName"));
        // Any positive window width passes, since the size comes from the Robolectric display.
        assertTrue(agent.getInt("windowWidth") > 0);

        // getSignature answers with a query string that carries n, t and sig.
        String signed = page.data("getSignature", "message=" + enc("taskId=9002&appId=1002"));
        // Prefixed with an arbitrary URL only so that Uri can parse the query parameters.
        Uri s = Uri.parse("http://page/?" + signed);
        // sig must be the SHA1 hex of the message, then random=n, appSecret and timeStamp=t,
        // joined with & in that order.
        String expected = HexDigestUtils.digestHex("SHA1", "taskId=9002&appId=1002&random=" + s.getQueryParameter("n")
                + "&appSecret=" + AppWallTestEnv.APP_SECRET + "&timeStamp=" + s.getQueryParameter("t"));
        assertEquals(expected, s.getQueryParameter("sig"));

        // saveData answers null through call; the second save of the same key must replace 7 with
        // 8.
        assertEquals(null, page.call("saveData", "key=level&value=7"));
        assertEquals("7", new JSONObject(page.data("getData", "key=level")).getString("level"));
        page.call("saveData", "key=level&value=8");
        assertEquals("8", new JSONObject(page.data("getData", "key=level")).getString("level"));

        // setClipboard writes the system clipboard, checked directly, and getClipboard reads the
        // same text back.
        page.data("setClipboard", "content=" + enc("invite-42"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("invite-42", new JSONObject(page.data("getClipboard", "")).getString("content"));
    }

    @Test
    public void picturesOpenTheViewerWhichLoadsThem() throws Exception {
        WallPage page = WallPage.open(app, "u-pics");
        List<String> urls = new ArrayList<String>();
        urls.add(AppWallRoute.imageUrl("com.example.puzzle_1"));
        urls.add(AppWallRoute.imageUrl("com.example.puzzle_2"));

        // position selects the page to show first; urls is an encoded JSON array.
        page.call("showPics", "position=1&urls=" + enc(new JSONArray(urls).toString()));
        // The viewer is started from the page's activity, so it is read from that activity's
        // shadow.
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(ShowPictureActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(urls, intent.getStringArrayListExtra("picUrls"));

        ShowPictureActivity viewer = Robolectric.buildActivity(ShowPictureActivity.class, intent).setup().get();
        // Finds the pager by the numeric view id the viewer gives it.
        ViewPager pager = (ViewPager) viewer.findViewById(100000001);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager opens on the item given as position 1.
        assertEquals(1, pager.getCurrentItem());
        // Waits until the second picture's thumbnail has been loaded.
        assertTrue(AppWallTestEnv.await(() -> ThumbnailManager.getInstance().getThumbnail(urls.get(1), 2, null) != null, 15));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void viewerSpinnerDrawsInItsOwnFrameOnly() throws Exception {
        LoadingSpinnerView spinner = new LoadingSpinnerView(app);
        // An exact 36 by 36 size puts the centre at pixel (18, 18), where the drawn frame must
        // match the asset icon.
        int exactly = View.MeasureSpec.makeMeasureSpec(36, View.MeasureSpec.EXACTLY);
        spinner.measure(exactly, exactly);
        spinner.layout(0, 0, 36, 36);
        Bitmap frame = Bitmap.createBitmap(36, 36, Bitmap.Config.ARGB_8888);
        spinner.draw(new Canvas(frame));
        Bitmap icon = BitmapFactory.decodeStream(app.getAssets().open("small_morefunction_installion.png"));
        assertEquals(icon.getPixel(18, 18), frame.getPixel(18, 18));

        // a step of the spinner thread leaves the finished frame as it was
        Bitmap drawn = frame.copy(Bitmap.Config.ARGB_8888, false);
        // Calls advanceRotation reflectively, as the spinner thread would, to show that a step
        // does not draw into a frame already drawn.
        Method step = LoadingSpinnerView.class.getDeclaredMethod("advanceRotation");
        step.setAccessible(true);
        step.invoke(spinner);
        assertTrue(frame.sameAs(drawn));
        // the next frame shows the icon turned about its centre
        Bitmap next = Bitmap.createBitmap(36, 36, Bitmap.Config.ARGB_8888);
        spinner.draw(new Canvas(next));
        // The centre pixel stays the same after the turn, since the icon turns about that point.
        assertEquals(icon.getPixel(18, 18), next.getPixel(18, 18));
    }

    @Test
    public void viewerSpinnerStopsOffItsWindowAndSpinsAgainBackOnIt() throws Exception {
        Activity viewer = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout page = new FrameLayout(viewer);
        viewer.setContentView(page);
        LoadingSpinnerView spinner = new LoadingSpinnerView(viewer);
        // The spinner is added while GONE and only then made VISIBLE, after which its spinThread
        // must be running.
        spinner.setVisibility(View.GONE);
        page.addView(spinner);
        spinner.setVisibility(View.VISIBLE);
        // Reads the private spinThread field to observe the thread directly.
        Field spinThread = LoadingSpinnerView.class.getDeclaredField("spinThread");
        spinThread.setAccessible(true);
        Thread first = (Thread) spinThread.get(spinner);
        assertTrue(first.isAlive());

        // the picture leaves the viewer while still loading: its spinner thread ends
        page.removeView(spinner);
        // Waits at most 2000 ms for the thread to end after the view leaves its window.
        first.join(2000);
        assertFalse(first.isAlive());

        // shown again, still loading: it spins again
        page.addView(spinner);
        // Adding the view back must leave a new, running thread in the field.
        Thread second = (Thread) spinThread.get(spinner);
        assertTrue(second != null && second.isAlive());
        // Hiding the view must end the second thread as well.
        spinner.setVisibility(View.GONE);
        second.join(2000);
        assertFalse(second.isAlive());
    }

    @Test
    public void rewardToastNamesAnAppWhoseLabelIsStyled() throws Exception {
        String pkg = "com.example.puzzle";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + ".apk";
        SpannableString label = new SpannableString("Puzzle");
        label.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), 0);
        // A bold span on the label makes it a styled CharSequence; getAppLabel must still return
        // the plain String "Puzzle", which is what assertEquals compares.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);

        assertEquals("Puzzle", AppMonitor.getInstance().getAppLabel(app, pkg));
    }

    @Test
    public void rewardTaskCompletesAfterItsPlayTime() throws Exception {
        String pkg = "com.example.puzzle";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Version 30 matches the versionCode that the open call passes.
        info.versionCode = 30;
        info.versionName = "3.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + ".apk";
        info.signatures = new Signature[] {new Signature("0d0e0f")};
        shadowOf(app.getPackageManager()).installPackage(info);
        // Gives the package a launcher activity so that opening it can resolve a main component.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        WallPage page = WallPage.open(app, "u-reward");
        // the page's monitor service, started by HomeActivity
        Intent service = shadowOf(app).getNextStartedService();
        // The first started service must be AppMonitorService; it is created by hand because
        // Robolectric only records services as started.
        assertEquals(AppMonitorService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AppMonitorService.class, service).create();

        // Opens the game as a reward task with setPlayTime=1; the reward fields are checked on the
        // prize below.
        page.data("open", "openType=1&packageName=" + pkg + "&appid=1002&taskId=9002&taskGroup=1&taskIndex=1"
                + "&versionCode=30&totalReward=50&moneyUnit=coins&setPlayTime=1");
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        // No prize is granted at launch time.
        assertTrue(page.host.prizes.isEmpty());

        // the game comes to the front and is played for its minute
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo(pkg, 4321, new String[] {pkg});
        // Marks the game's process as foreground; processState is set to 2 through reflection.
        game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager.RunningAppProcessInfo.class.getField("processState").setInt(game, 2);
        // Makes the game the only running process that the ActivityManager reports.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(game));

        // Waits with a limit of 15 for the monitor to grant the prize.
        assertTrue(AppWallTestEnv.await(() -> !page.host.prizes.isEmpty(), 15));
        PrizeInfo prize = page.host.prizes.get(0);
        assertEquals(1002, prize.appId);
        assertEquals(9002, prize.taskId);
        assertEquals(50, prize.reward);
        assertEquals("coins", prize.moneyUnit);
        // userId is the user the page was opened with.
        assertEquals("u-reward", prize.userId);
        assertNotNull(prize.signature);
        // Exactly one prize is granted for the task.
        assertEquals(1, page.host.prizes.size());
    }
}
