/*
 * Checks that FSPlayView registers one sensor listener when initPlayView runs and removes it on
 * onDestroy. The shadow SensorManager is given an accelerometer before the activity and view are
 * built. Its listener count is read before and after destruction.
 */
package com.obrilor.playview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.local.FSLocal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

/**
 * The player view with its ad overlay: the player follows the device's rotation while the screen
 * lives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSPlayViewTest {

    @Test
    public void theRotationSensorIsLetGoWhenTheScreenIsDestroyed() {
        Application app = RuntimeEnvironment.getApplication();
        FSPreference.getInstance().init(app);
        FSLocal.getInstance().initi(app);
        // The device's part: it has an accelerometer.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Adds an accelerometer to the shadow SensorManager, so code that looks up that sensor
        // type finds one.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FSPlayView view = new FSPlayView(activity);
        activity.setContentView(view);

        view.initPlayView(new FSPlayView.PlayBaseData());
        // Asserting exactly one listener also catches duplicate registrations.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        view.onDestroy();

        assertEquals(0, shadowOf(sensors).getListeners().size());
    }
}
