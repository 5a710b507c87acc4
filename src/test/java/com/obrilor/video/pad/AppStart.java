package com.obrilor.video.pad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrilor.video.pad.activity.MainActivity;
import com.obrilor.video.pad.activity.StartActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * The start command (README, "Start"): <code>mvn -B test -Dtest=AppStart</code>. Starts the backend
 * stand-in, boots the app (FSApadApp) with the launcher's Intent on a landscape tablet on Wi-Fi,
 * lets the splash hand over to the main screen, waits for the first answers, and for each activity
 * window it reaches (and each dialog over it) saves a PNG under target/screens/ and prints the
 * texts shown on it. Not a test of the suite (its name doesn't end in Test); the suite's tests of
 * the same path are in activity/StartActivityTest and activity/MainActivityTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FSApadApp.class, qualifiers = AppStart.TABLET)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /** a 10" tablet held in landscape, as the app assumes */
    public static final String TABLET = "w1280dp-h800dp-xlarge-land-mdpi";

    private static final File SCREENS = new File("target/screens");
    private int mShots = 0;

    @BeforeClass
    public static void startBackend() throws IOException {
        BackendServer.start();
    }

    @Test
    public void start() throws Exception {
        AppHost.network(true);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
        StartActivity splash = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        AppHost.idle(300);
        show(splash);
        Intent next = AppHost.nextStarted(30000);
        if (next == null) {
            System.out.println("The splash did not hand over within 30 s.");
            return;
        }
        System.out.println("The splash hands over to " + next.getComponent().getClassName());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // the first answers: the channels (tabs) and the home page's blocks, then their posters
        AppHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return homeBlocks(main) > 0;
            }
        }, 30000);
        AppHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        }, 2000);
        show(main);
    }

    /** Number of blocks the home page lists. */
    static int homeBlocks(Activity main) {
        View list = main.findViewById(R.id.home_listview);
        if (!(list instanceof PullToRefreshListView)) {
            return 0;
        }
        ListAdapter adapter = ((ListView) ((PullToRefreshListView) list).getRefreshableView()).getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    private void show(Activity activity) throws IOException {
        String name = activity.getClass().getSimpleName();
        print(name, AppHost.window(activity));
        Dialog dialog = AppHost.shownDialog();
        if (dialog != null) {
            print(name + "-dialog", dialog.getWindow().getDecorView());
        }
    }

    private void print(String name, View window) throws IOException {
        File png = AppHost.savePng(window, new File(SCREENS, String.format("%02d-%s.png", ++mShots, name)));
        System.out.println("== " + name + " (" + window.getWidth() + "x" + window.getHeight() + "): " + png.getPath());
        for (String text : AppHost.visibleTexts(window)) {
            System.out.println("   " + text.replace('\n', ' '));
        }
    }
}
