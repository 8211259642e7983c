package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * M2-M4: the records the my-center tab opens list what the seeker viewed, delivered, kept and
 * followed.
 */
@RunWith(RobolectricTestRunner.class)
public class MyRecordsTest {


    @BeforeClass
    public static void seed() throws Exception {
        TestBackend.start();
    }

    /** The seeker with a resume views job 401, delivers to 403, keeps 402 and follows company 302. */
    private static View center() throws Exception {
        View root = MyCenterFragmentTest.openTab("13900000002");
        TestBackend.request("set_jobvisit_history", "job_flag", "401");
        TestBackend.request("deliver_resume", "job_flag", "403");
        TestBackend.request("do_job_favour", "job_flag", "402");
        TestBackend.request("set_attention_company", "company_id", "302");
        return root;
    }

    /** Opens the screen the entry starts, with the intent it sends. */
    private static <T extends Activity> T open(View entry, Class<T> type) {
        entry.performClick();
        Intent started = TestBackend.nextStarted();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Waits until the list's first row shows the text. */
    private static void firstRowShows(View root, String text) {
        ListView list = root.findViewById(R.id.listView);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount()
                && JobListActivityTest.shows(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), text)));
    }

    @Test
    public void footprintsListTheViewedJob() throws Exception {
        FootPrintActivity prints = open(center().findViewById(R.id.ll_browse), FootPrintActivity.class);
        firstRowShows(prints.getWindow().getDecorView(), "8000-12000元");
    }

    @Test
    public void deliveryRecordsListTheDeliveredJob() throws Exception {
        ResumeDeliveryRecordActivity records = open(center().findViewById(R.id.ll_deliver), ResumeDeliveryRecordActivity.class);
        firstRowShows(records.getWindow().getDecorView(), "生产主管");
    }

    @Test
    public void favouritesListTheKeptJobAndTheFollowedCompany() throws Exception {
        FavoriteActivity favourites = open(center().findViewById(R.id.ll_favorite), FavoriteActivity.class);
        int pages = 0;
        for (Fragment page : ((FragmentActivity) favourites).getSupportFragmentManager().getFragments()) {
            if (page instanceof MyCollectionJobFragment || page instanceof AttentionEnterpriseFragment) {
                firstRowShows(page.getView(), page instanceof MyCollectionJobFragment ? "6000-8000元" : "晋江鞋业制造有限公司");
                pages++;
            }
        }
        assertEquals(2, pages);
    }
}
