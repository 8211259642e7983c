package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * C5: the advanced search form hands its conditions to the job list and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSearchActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void formConditionsOpenTheJobList() {
        GroupSearchActivity form = Robolectric.buildActivity(GroupSearchActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_station)).setText("测试");

        form.findViewById(R.id.btn_search).performClick();

        assertTrue(form.isFinishing());
        Intent next = TestBackend.nextStarted();
        assertEquals(JobListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("测试", next.getStringExtra("keyword"));
        assertEquals(GroupSearchActivity.class.getSimpleName(), next.getStringExtra("comeFromThatActivity"));
    }
}
