/*
 * Checks how FSUdid makes and keeps the device id. When nothing is stored in the fs_udid
 * preferences it makes the id from the Args, and once an id is stored there it reads that back.
 */
package com.obrilor.video.fudid;

import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSUdidTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private String freshUdid(FSUdid.Args args) {
        // Clearing fs_udid first forces init to make a new id instead of reading back one that an
        // earlier call stored.
        app.getSharedPreferences("fs_udid", Context.MODE_PRIVATE).edit().clear().commit();
        FSUdid.getInstance().init(app, args);
        return FSUdid.getInstance().get();
    }

    @Test
    public void udidIsMadeFromTheDeviceIdentifiers() {
        String a = freshUdid(new FSUdid.Args(FSAppType.APAD, 0, "a0b1c2d3e4f5", "86000001", "f00dcafe"));
        String again = freshUdid(new FSUdid.Args(FSAppType.APAD, 0, "a0b1c2d3e4f5", "86000001", "f00dcafe"));
        // Differs from the first two calls only in the last character of the third argument.
        String other = freshUdid(new FSUdid.Args(FSAppType.APAD, 0, "a0b1c2d3e4f6", "86000001", "f00dcafe"));

        assertTrue(a, a.matches("[0-9a-f]{32}"));
        assertEquals(a, again);
        assertNotEquals(a, other);
    }

    @Test
    public void udidIsKeptWhenTheIdentifiersChange() {
        String first = freshUdid(new FSUdid.Args(FSAppType.APAD, 0, "000000000000", null, "f00dcafe"));

        // No clearing here, so the id stored by freshUdid wins over the new identifiers.
        FSUdid.getInstance().init(app, new FSUdid.Args(FSAppType.APAD, 0, "a0b1c2d3e4f5", "86000001", "f00dcafe"));

        assertEquals(first, FSUdid.getInstance().get());
    }

    @Test
    public void placeholderIdentifiersDoNotMakeADeviceId() {
        FSUdid.Args none = new FSUdid.Args(FSAppType.APAD, 0, "000000000000", "", "9774d56d682e549c");

        // With these arguments two fresh ids differ, so the id is not made from the identifiers
        // alone.
        assertNotEquals(freshUdid(none), freshUdid(none));
    }
}
