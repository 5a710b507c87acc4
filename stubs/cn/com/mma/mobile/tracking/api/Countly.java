/*
 * Stand-in for the MMA ad-measurement SDK (third-party ad measurement, not to be had here): init
 * has nothing to set up; each exposure and click is sent as a GET of its monitor URL, on a thread
 * of its own.
 */
package cn.com.mma.mobile.tracking.api;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;

public class Countly {

    private static Countly sInstance;

    private Countly() {
    }

    public static synchronized Countly sharedInstance() {
        if (sInstance == null) {
            sInstance = new Countly();
        }
        return sInstance;
    }

    public void init(Context context, String configUrl) {
    }

    public void onExpose(String url) {
        send(url);
    }

    public void onClick(String url) {
        send(url);
    }

    private static void send(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.getResponseCode();
                    c.disconnect();
                } catch (Exception e) {
                    // a monitor that can't be reached is not sent again
                }
            }
        }).start();
    }
}
