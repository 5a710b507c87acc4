/*
 * Builds FSNoContentView from an attribute set and checks its text, detail line and picture, first
 * from the attributes and then after setImageAndText.
 */
package com.obrilor.fwidget.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.video.pad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FSNoContentViewTest {

    /**
     * An empty list's placeholder: the text and detail line come from the layout's attributes,
     * and a page can set its own picture and text (as the play history does).
     */
    @Test
    public void showsTheLayoutTextThenThePagesPictureAndText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The custom attributes are given directly rather than through a layout file, so the
        // constructor must read the text, the detail text and the detail visibility from attrs.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.default_text, "No bookings yet")
                .addAttribute(R.attr.default_detail_text, "Book a live programme to see it here")
                .addAttribute(R.attr.detail_text_visibility, "visible")
                .build();
        FSNoContentView view = new FSNoContentView(activity, attrs);
        TextView text = (TextView) view.findViewById(R.id.default_text);
        TextView detail = (TextView) view.findViewById(R.id.default_detail_text);
        ImageView image = (ImageView) view.findViewById(R.id.default_image);
        assertEquals("No bookings yet", text.getText().toString());
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("Book a live programme to see it here", detail.getText().toString());

        // Clearing the picture first means the later non-null check proves that setImageAndText
        // set a drawable, rather than one left over from the layout.
        image.setImageDrawable(null);
        assertNull(image.getDrawable());
        view.setImageAndText(R.drawable.icon_no_data, R.string.no_data);
        // The expected text is looked up through getString, so the check holds whatever the string
        // resource contains.
        assertEquals(activity.getString(R.string.no_data), text.getText().toString());
        assertNotNull(image.getDrawable());
    }
}
