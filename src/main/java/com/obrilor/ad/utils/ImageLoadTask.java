/*
 * The subclass supplies onRecived. execute starts one AsyncTask that opens the URL with 10-second
 * connect and read timeouts and decodes the stream into a Drawable. Back on the main thread it
 * passes on only a non-null result.
 */
package com.obrilor.ad.utils;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台下载一张图片，成功后在主线程上交给 onRecived；失败时不回调
 */
public abstract class ImageLoadTask {

    private final String mUrl;

    public ImageLoadTask(String url) {
        mUrl = url;
    }

    public abstract void onRecived(Drawable result);

    public void execute() {
        new AsyncTask<String, Void, Drawable>() {
            @Override
            protected Drawable doInBackground(String... urls) {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(urls[0]).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream in = conn.getInputStream();
                    try {
                        // createFromStream returns null when the bytes cannot be decoded, and that
                        // null is treated like a failure.
                        return Drawable.createFromStream(in, urls[0]);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    // Any error, including a malformed URL or a timeout, becomes null, so
                    // onPostExecute stays silent.
                    return null;
                } finally {
                    if (conn != null) {
                        // The disconnect runs on every path, after the inner finally has closed
                        // the stream.
                        conn.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(Drawable result) {
                if (result != null) {
                    onRecived(result);
                }
            }
        }.execute(mUrl);
    }
}
