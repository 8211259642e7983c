/*
 * Checks how a job row's label strip is filled. Each non-empty label becomes one text child in the
 * given order and empty ones are skipped. When no label is left, the strip has no children and is
 * hidden.
 */
package com.app.lorrera.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.widget.AutoLineFeedWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressUtilsTest {

    @Test
    public void jobRowShowsOnlyTheGivenLabels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoLineFeedWidget labels = new AutoLineFeedWidget(activity, null);

        // The empty middle label is dropped, so the third argument lands at index 1.
        AddressUtils.setLabels(activity, labels, "南岸区", "", "3-5年");
        assertEquals(View.VISIBLE, labels.getVisibility());
        assertEquals(2, labels.getChildCount());
        assertEquals("南岸区", ((TextView) labels.getChildAt(0)).getText().toString());
        assertEquals("3-5年", ((TextView) labels.getChildAt(1)).getText().toString());

        // Calling again on the same widget must remove the two earlier children, not add to them.
        AddressUtils.setLabels(activity, labels, "", "", "");
        assertEquals(0, labels.getChildCount());
        assertEquals(View.GONE, labels.getVisibility());
    }
}
