/*
 * Checks that ImageLoader.zoomBitmap reads an image file and returns a bitmap of exactly the
 * requested size, or null when the width is zero.
 */
package com.obrilor.video.image;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zoomBitmapScalesTheImageFileToTheGivenSize() throws Exception {
        File png = tmp.newFile("ad.png");
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(png);
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // 400×200 has a 2:1 ratio and 120×67 does not, so matching both sizes shows the image is
        // scaled to the given size rather than kept to its ratio.
        Bitmap zoomed = ImageLoader.zoomBitmap(null, png.getPath(), 120, 67);

        assertEquals(120, zoomed.getWidth());
        assertEquals(67, zoomed.getHeight());
        assertNull(ImageLoader.zoomBitmap(null, png.getPath(), 0, 67));
    }
}
