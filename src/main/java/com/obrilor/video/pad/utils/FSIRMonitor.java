/*
 * Lazily created singleton around the IRMonitor tracker. init starts the tracker with the app key
 * string resource and the FSApp fudid, then rewrites two limits in the tracker's preferences file.
 * onResume and onPause forward lifecycle calls. Every method catches UnsatisfiedLinkError and
 * Exception without rethrowing, so a native library that fails to load or a tracker error never
 * reaches the caller.
 */
package com.obrilor.video.pad.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.iresearch.mapptracker.IRMonitor;

import com.obrilor.video.config.FSApp;
import com.obrilor.video.pad.R;

public class FSIRMonitor {
    
    private static FSIRMonitor instance = null;
    
    public static FSIRMonitor getInstance() {
        if (instance == null) {
            instance = new FSIRMonitor();
        }
        return instance;
    }
    
    public void init(Context context) {
        try {
            IRMonitor.getInstance(context).Init(context.getResources().getString(R.string.Appkey), FSApp.getInstance().getFudid(), false);

            SharedPreferences sp = context.getSharedPreferences("MATSharedPreferences", Context.MODE_PRIVATE);
            if (sp != null) {
                // Only keys already present are overwritten; an absent key is never created here.
                if (sp.contains("LimitInterval")) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("LimitInterval", 1);
                    // commit writes synchronously, so the new value is on disk before the next
                    // check.
                    editor.commit();
                }

                if (sp.contains("LimitCount")) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("LimitCount", 300);
                    editor.commit();
                }
            }

        } catch (UnsatisfiedLinkError e) {

        } catch (Exception e) {

        }
    }
    
    /**
     * Call this in pairs with onPause as the activity resumes and pauses.
     */
    public void onResume(Context context) {
        try {
            IRMonitor.getInstance(context).onResume();
        } catch (UnsatisfiedLinkError e) {

        } catch (Exception e) {

        }
    }
    
    public void onPause(Context context) {
        try {
            IRMonitor.getInstance(context).onPause();
        } catch (UnsatisfiedLinkError e) {

        } catch (Exception e) {

        }
    }
}
