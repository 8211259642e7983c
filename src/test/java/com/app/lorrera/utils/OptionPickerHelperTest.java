/*
 * Drives the option picker popups under Robolectric. Each popup test makes a text view the
 * activity's content and opens a picker against it. It then presses the submit button in the
 * newest popup window and checks what was written back or passed to the callback. The last test
 * checks the static trimming of picked text by mode, with no popup.
 */
package com.app.lorrera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.lorrera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class OptionPickerHelperTest {

    /**
     * The view is made the activity's content so that it is attached to the window when a popup is
     * shown against it.
     */
    private static TextView shownView(Activity activity) {
        TextView view = new TextView(activity);
        activity.setContentView(view);
        return view;
    }

    private static void submitLatestPopup() {
        // Robolectric records each popup window shown, and the latest is the one just opened.
        // Submitting it accepts the picker's current selection unchanged.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void codePickerWritesNameAndCodeOfTheChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView payType = shownView(activity);
        // The tag holds the current code. Submitting without moving writes back that same code
        // along with its name, and runs the callback.
        payType.setTag("3");
        boolean[] told = {false};
        OptionPickerHelper.getInstance().showPickerWithCallback(activity, payType, "21", "付款方式", () -> told[0] = true);
        submitLatestPopup();
        assertEquals("押一付三", payType.getText().toString());
        assertEquals("3", payType.getTag());
        assertTrue(told[0]);
        // getOptions returns an empty array, not null, for a list code it does not know.
        assertEquals(7, OptionPickerHelper.getOptions("12").length);
        assertEquals(0, OptionPickerHelper.getOptions("99").length);
    }

    @Test
    public void linkedPickerReportsBothLevels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView jobState = shownView(activity);
        String[] result = new String[4];
        OptionPickerHelper.getInstance().showLinkedPicker(activity, jobState, "求职状态", "26", "在职，打算近期换工作", "三个月内",
                (stateId, state, timeId, time) -> {
                    result[0] = stateId;
                    result[1] = state;
                    result[2] = timeId;
                    result[3] = time;
                });
        submitLatestPopup();
        // The callback gets the id and name of both levels; the expected ids follow from the names
        // the picker was opened with.
        assertEquals("2,在职，打算近期换工作,04,三个月内", String.join(",", result));
    }

    @Test
    public void monthPickerKeepsTheShownMonth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView startTime = shownView(activity);
        startTime.setText("2019-03");
        // Submitting unchanged keeps the month already in the view, so the picker starts from the
        // view's text.
        OptionPickerHelper.getInstance().showNumberPicker(activity, startTime, 2, "2", "入职时间");
        submitLatestPopup();
        assertEquals("2019-03", startTime.getText().toString());
    }

    @Test
    public void pickedDatesAreCutToTheMode() {
        // Picked text arrives with a trailing space, and each mode cuts it to its own form: a full
        // date, a year and month, or only the leading number for mode 6. Non-date text such as the
        // ongoing marker passes through unchanged.
        assertEquals("1990-05-06", OptionPickerHelper.formatPicked("1990-05-06 ", 1));
        assertEquals("2019-03", OptionPickerHelper.formatPicked("2019-03-01 ", 2));
        assertEquals("170", OptionPickerHelper.formatPicked("170-01-01 ", 6));
        assertEquals("至今", OptionPickerHelper.formatPicked("至今", 2));
    }
}
