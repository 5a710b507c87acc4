/*
 * Runs QrcodeScanActivity as the system would. startScanner sets the activity up, calls
 * surfaceCreated on its preview holder by hand, then reads CameraManager's private camera field to
 * confirm the camera was opened. scan builds an NV21 frame with frame(), feeds it to the shadow
 * camera's preview callback, then polls the main looper for a started activity. The tests expect a
 * media share link to open the media page with its ids, an empty frame to start nothing, and any
 * other link to open the browser.
 */
package com.obrilor.qrcodescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obrilor.fqrcodescan.R;
import com.obrilor.video.entity.FSEnterMediaEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;

/**
 * The scanner screen as the system runs it: its preview surface is created, the camera hands a
 * preview frame (NV21) to the decode path, and the screen acts on what the code says.
 */
@RunWith(RobolectricTestRunner.class)
public class QrcodeScanActivityTest {

    private QrcodeScanActivity activity;
    private Camera camera;

    private void startScanner() throws Exception {
        ActivityController<QrcodeScanActivity> controller = Robolectric.buildActivity(QrcodeScanActivity.class).setup();
        activity = controller.get();
        SurfaceView preview = (SurfaceView) activity.findViewById(R.id.preview_view);
        // Robolectric does not create the preview surface on its own, so the callback is called
        // directly; the camera check that follows depends on it.
        activity.surfaceCreated(preview.getHolder());
        // CameraManager keeps the camera in a private field, so it is read by reflection.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        camera = (Camera) field.get(activity.getCameraManager());
        assertNotNull("the scanner opens the camera", camera);
    }

    /** Hands one preview frame to the camera's callback and waits for the decode thread's answer. */
    private Intent scan(String text) throws Exception {
        // The frame is sized from the camera's own preview size, so its byte layout matches what
        // the decode path expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
        ShadowApplication app = shadowOf(activity.getApplication());
        // A frame without a code gets 25 tries, about half a second, because nothing is expected.
        // A real code gets 250 tries, about 5 s, for the decode thread to answer. The first
        // started Intent is returned, or null if none appears.
        for (int i = 0; i < (text == null ? 25 : 250); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = app.getNextStartedActivity();
            if (started != null) {
                return started;
            }
            // The real-time sleep gives the decode thread time to work between looper passes.
            Thread.sleep(20);
        }
        return null;
    }

    /** A grey NV21 frame with the code drawn black on white in its middle (or no code for null). */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // NV21 is a full-size Y plane followed by interleaved V and U at quarter resolution, 1.5
        // bytes per pixel. For example, 640×480 gives 307200 + 153600 = 460800 bytes.
        byte[] data = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(data, 0, width * height, (byte) 200);
        // Chroma 128 is neutral, so the whole frame is grey (luma 200) with no colour.
        java.util.Arrays.fill(data, width * height, data.length, (byte) 128);
        if (text != null) {
            // With width and height 0, QRCodeWriter returns its smallest matrix, one element per
            // module including the quiet zone.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
            // The scale makes the code about a third of the shorter side, with a minimum of 1. For
            // example, a 480-pixel side and a 33-wide matrix give 480 / 3 / 33 = 4, a 132-pixel
            // code.
            int scale = Math.max(1, Math.min(width, height) / 3 / matrix.getWidth());
            int size = matrix.getWidth() * scale;
            int left = (width - size) / 2;
            int top = (height - size) / 2;
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    boolean black = matrix.get(x / scale, y / scale);
                    // Only the Y plane is written, black 0 and white 255, which is all a
                    // luminance-based decoder reads.
                    data[(top + y) * width + left + x] = (byte) (black ? 0 : 255);
                }
            }
        }
        return data;
    }

    @Test
    public void codeOfAMediaOpensItsMediaPage() throws Exception {
        startScanner();
        // The assertions below expect the link's mid, eid and tm parameters to become the entity's
        // id, episode id and play time.
        Intent intent = scan("http://m.video.example/share?src=fun&mid=1024&eid=7&tm=90&malliance=12");

        assertNotNull("the decoded code opens a page", intent);
        assertEquals(QrcodeScanActivity.ACTION, intent.getAction());
        assertTrue(intent.hasCategory(QrcodeScanActivity.CATEGORY));
        FSEnterMediaEntity entity = (FSEnterMediaEntity) intent.getSerializableExtra("enterEntity");
        assertEquals("1024", entity.getId());
        assertEquals("7", entity.geteId());
        assertEquals(90, entity.getPlayTime());
        // Once it has opened the media page, the scanner closes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void frameWithoutCodeAsksForTheNextFrameAndOtherLinksOpenTheBrowser() throws Exception {
        startScanner();
        // A frame with no code starts nothing, and the scanner stays open.
        assertNull(scan(null));
        assertFalse(activity.isFinishing());

        // Scanning again in the same activity shows it accepted another frame after the empty one.
        Intent intent = scan("https://www.example.org/page?id=3");
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://www.example.org/page?id=3", intent.getDataString());
    }
}
