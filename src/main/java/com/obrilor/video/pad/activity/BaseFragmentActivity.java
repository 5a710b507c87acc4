/*
 * Base for activities that supply their layout through setContentView, called right after
 * super.onCreate, and their cleanup through destroy, called in onDestroy. Resume and pause are
 * reported to FSIRMonitor.
 */
package com.obrilor.video.pad.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.obrilor.video.pad.utils.FSIRMonitor;

public abstract class BaseFragmentActivity extends ActionBarActivity {
    public static String TAG = "BaseFragmentActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FSIRMonitor.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        // The monitor is notified before super.onPause runs.
        FSIRMonitor.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Subclass cleanup runs before the GC request and super.onDestroy.
        destroy();
        System.gc();
        super.onDestroy();
    }

    protected abstract void setContentView();

    public abstract void destroy();
}
