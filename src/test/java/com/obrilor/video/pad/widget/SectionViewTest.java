/*
 * Checks SectionView, a grid block of the home page. The first test inflates the block layout,
 * fills the grid with eight items through an item-loading callback, lays it out 800 pixels wide,
 * and taps an item and the header's more control. The second test checks that complete-row mode
 * trims the adapter to whole rows. init takes the list and the callback that turns each item into
 * a view, and the two listeners report the tapped item and the header item.
 */
package com.obrilor.video.pad.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obrilor.fwidget.adapter.FSBaseAdapter;
import com.obrilor.fwidget.widget.FSBlockHeaderView;
import com.obrilor.video.pad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SectionViewTest {

    /**
     * A block of the home page: the section fills its grid from the list, one view per item, and
     * hands on the tapped item and the header's "more".
     */
    @Test
    @SuppressWarnings("unchecked")
    public void blockFillsItsGridAndReportsClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View block = LayoutInflater.from(activity).inflate(R.layout.view_home_blocks, null, false);
        // The section is taken from the inflated home block layout, so the header views used by
        // the title and more checks exist.
        SectionView<String> section = (SectionView<String>) block.findViewById(R.id.section_view);
        section.setTitleText("Films");
        section.setNumColumns(4);
        List<String> items = Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h");
        section.init(items, new FSBaseAdapter.OnItemLoadingView<String>() {
            @Override
            public View getView(View convertView, String item) {
                // The callback reuses convertView when the grid offers one and otherwise builds a
                // TextView on the block's activity.
                TextView view = convertView == null ? new TextView(activityOf(block)) : (TextView) convertView;
                view.setText(item);
                return view;
            }
        });
        final List<String> clicked = new ArrayList<String>();
        section.setOnItemClickListener(new SectionView.OnBlockItemClickListener<String>() {
            @Override
            public void onItemClick(String s) {
                clicked.add(s);
            }
        });
        final List<SectionView.HeadItem> heads = new ArrayList<SectionView.HeadItem>();
        section.setOnClickListener(new FSBlockHeaderView.OnHeadClickListener() {
            @Override
            public void onClick(SectionView.HeadItem item) {
                heads.add(item);
            }
        });
        activity.setContentView(block);
        // Grid children exist only after measure and layout. With a fixed 800-pixel width and
        // unbounded height, all 8 items fit in 4 columns as two rows, so every child is created.
        block.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        block.layout(0, 0, 800, block.getMeasuredHeight());

        GridView grid = section.getGridView();
        assertEquals(8, grid.getChildCount());
        assertEquals("f", ((TextView) grid.getChildAt(5)).getText().toString());
        assertEquals("Films", ((TextView) section.findViewById(R.id.section_head_title)).getText().toString());

        // Position 5 is the sixth item, "f". The listener receives the item itself, not its
        // position.
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        assertEquals(Arrays.asList("f"), clicked);
        section.findViewById(R.id.section_head_more).performClick();
        assertSame(SectionView.HeadItem.MORE, heads.get(0));
    }

    /** The "guess you like" grid shows whole rows only: 7 items in 3 columns show 6. */
    @Test
    public void completeRowDropsTheUnfinishedRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SectionView<String> section = new SectionView<String>(activity);
        section.setCompleteRow(true);
        section.setNumColumns(3);
        section.init(Arrays.asList("1", "2", "3", "4", "5", "6", "7"), new FSBaseAdapter.OnItemLoadingView<String>() {
            @Override
            public View getView(View convertView, String item) {
                return new TextView(section.getContext());
            }
        });
        // 7 items in 3 columns fill two whole rows, which is 6 items, so the seventh is left out
        // of the adapter count.
        assertEquals(6, section.getGridView().getAdapter().getCount());
        section.setCompleteRow(false);
        // Turning complete-row off shows all 7 items at once, without calling init again.
        assertEquals(7, section.getGridView().getAdapter().getCount());
    }

    /**
     * The cast holds because the block was inflated from an activity's LayoutInflater.
     */
    private static Activity activityOf(View view) {
        return (Activity) view.getContext();
    }
}
