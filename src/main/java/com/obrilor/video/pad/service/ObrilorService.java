/*
 * Declares an Android service that cannot be bound, because onBind returns null for every intent.
 */
package com.obrilor.video.pad.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ObrilorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
