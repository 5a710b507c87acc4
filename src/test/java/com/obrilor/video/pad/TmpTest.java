package com.obrilor.video.pad;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class TmpTest {
  @Test public void t() {
    assertEquals("Video HD", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    assertEquals("Video HD", RuntimeEnvironment.getApplication().getString(com.obrilor.fwidget.R.string.app_name));
    android.app.Activity a = org.robolectric.Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
    assertNotNull(a);
  }
}
