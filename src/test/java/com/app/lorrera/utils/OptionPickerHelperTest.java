package com.app.lorrera.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionPickerHelperTest {

    @Test
    public void codeTypesHaveTheirChoices() {
        String[][] payTypes = OptionPickerHelper.getOptions("21");
        assertEquals("3", payTypes[2][0]);
        assertEquals("押一付三", payTypes[2][1]);
        assertEquals(7, OptionPickerHelper.getOptions("12").length);
        assertEquals(0, OptionPickerHelper.getOptions("99").length);
    }

    @Test
    public void pickedDatesAreCutToTheMode() {
        assertEquals("1990-05-06", OptionPickerHelper.formatPicked("1990-05-06 ", 1));
        assertEquals("2019-03", OptionPickerHelper.formatPicked("2019-03-01 ", 2));
        assertEquals("170", OptionPickerHelper.formatPicked("170-01-01 ", 6));
        assertEquals("至今", OptionPickerHelper.formatPicked("至今", 2));
    }
}
