/*
 * Pins the text produced by the data and time format helpers, using fixed inputs and their
 * expected strings.
 */
package com.obrilor.video.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FSFormatTest {

    @Test
    public void mediaDisplayNameByKindOfEpisodeNumber() {
        // The number 3 gives the episode form 第3集. The eight-digit 20161231 is shown as is,
        // followed by the third argument. An empty number gives the name and the third argument.
        // Null for both gives the name alone.
        assertEquals("Show 第3集", FSDataFormat.getMediaDispName("Show", "3", "Show"));
        assertEquals("Show 20161231 Finale", FSDataFormat.getMediaDispName("Show", "20161231", "Finale"));
        assertEquals("Show Finale", FSDataFormat.getMediaDispName("Show", "", "Finale"));
        assertEquals("Show", FSDataFormat.getMediaDispName("Show", null, null));
    }

    @Test
    public void rateAndTimeFormats() {
        assertEquals("512B/s", FSDataFormat.getFormatRate(512));
        // 2500 bytes per second shows as 2KB/s, so kilobytes are whole numbers with the fraction
        // dropped. A negative rate shows as 0KB/s.
        assertEquals("2KB/s", FSDataFormat.getFormatRate(2500));
        assertEquals("0KB/s", FSDataFormat.getFormatRate(-1));
        // 3665000 ms is 3665 s, which is 1 h, 1 min and 5 s. A negative time shows as all zeros.
        assertEquals("01:01:05", FSTime.getFormatTimeStr(3665000L));
        assertEquals("00:00:00", FSTime.getFormatTimeStr(-5));
    }
}
