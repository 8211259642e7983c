/*
 * Checks that the report reason adapter reports the id of a tapped row, not its label, through its
 * callback and marks only that row selected. Labels and ids are parallel arrays matched by index,
 * so row 1 gives id 5.
 */
package com.app.lorrera.activity.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportTypeAdapterTest {

    @Test
    public void tappedReasonIsReportedByIdAndAloneChosen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda store the reported id, since captured locals must be
        // effectively final.
        String[] reported = {""};
        ReportTypeAdapter adapter = new ReportTypeAdapter(activity, type -> reported[0] = type);
        adapter.setData(new String[]{"假招聘转招生行为", "保险代理人", "其他"}, new String[]{"9", "5", "4"});
        FrameLayout parent = new FrameLayout(activity);

        adapter.getView(1, null, parent).performClick();
        assertEquals("5", reported[0]);
        // Views are rebuilt with no convertView after the click, so the selection has to be kept
        // by the adapter, not by the clicked view.
        View second = adapter.getView(1, null, parent);
        View first = adapter.getView(0, null, parent);
        assertTrue(second.isSelected());
        assertFalse(first.isSelected());
    }
}
