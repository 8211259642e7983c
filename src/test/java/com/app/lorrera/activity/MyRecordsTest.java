/*
 * Checks that the screens behind the my-center entries list what one seeker did: footprints,
 * delivery records, and favourites with their kept-job and followed-company pages. center logs
 * seeker 13900000077 in, saves a resume name and opens the tab. It then records a visit, a
 * delivery, a favourite and a company follow through direct backend requests. Each test clicks one
 * entry, builds the started activity from its intent, and waits for the first data row. A local
 * recursive shows searches the rows and skips views that are not VISIBLE.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The records the my-center tab opens list what the seeker viewed, delivered, kept and
 * followed.
 */
@RunWith(RobolectricTestRunner.class)
public class MyRecordsTest {


    @BeforeClass
    public static void seed() throws Exception {
        TestBackend.start();
    }

    /** A seeker with a resume views job 403, delivers to 403, keeps 402 and follows company 302. */
    private static View center() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000077").getString("token"));
        // The name is saved before the tab opens, so the seeker has a resume by the time
        // deliver_resume runs below.
        TestBackend.request("save_resume", "user_name", "陈晨");
        View root = MyCenterFragmentTest.openTab("13900000077");
        // These four actions go straight to the backend instead of through the UI; each test's
        // screen is built afterwards and loads them.
        TestBackend.request("set_jobvisit_history", "job_flag", "403");
        TestBackend.request("deliver_resume", "job_flag", "403");
        TestBackend.request("do_job_favour", "job_flag", "402");
        TestBackend.request("set_attention_company", "company_id", "302");
        return root;
    }

    /** Opens the screen the entry starts, with the intent it sends. */
    private static <T extends Activity> T open(View entry, Class<T> type) {
        entry.performClick();
        // The started class is asserted before setup, so clicking the wrong entry fails here with
        // a clear mismatch.
        Intent started = TestBackend.nextStarted();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Waits until the list's first row shows the text. */
    private static void firstRowShows(View root, String text) {
        ListView list = root.findViewById(R.id.listView);
        // Header rows come before data rows in the adapter. The count must therefore exceed the
        // header count, and the row at index getHeaderViewsCount() is the first data row, built
        // fresh through getView with no recycled view.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount()
                && shows(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), text)));
    }

    /** Whether the view or one of its visible children shows the text. */
    private static boolean shows(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree, so the method returns false before
        // checking its text or children.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        boolean found = view instanceof TextView && text.contentEquals(((TextView) view).getText());
        // Only ViewGroups enter the loop, and it stops at the first match. Example: in a group
        // whose second child matches, two children are checked.
        for (int i = 0; !found && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = shows(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    @Test
    public void footprintsListTheViewedJob() throws Exception {
        FootPrintActivity prints = open(center().findViewById(R.id.ll_browse), FootPrintActivity.class);
        // 7000-9000元 is the salary of job 403, the job that center recorded as viewed.
        firstRowShows(prints.getWindow().getDecorView(), "7000-9000元");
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
                // The kept job 402 shows 6000-8000元; the followed company 302 shows its name.
                firstRowShows(page.getView(), page instanceof MyCollectionJobFragment ? "6000-8000元" : "晋江鞋业制造有限公司");
                pages++;
                if (page instanceof MyCollectionJobFragment) {
                    // the row's delete button takes the job out of the favourites
                    ListView list = page.getView().findViewById(R.id.listView);
                    list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_hideCompany).performClick();
                    assertTrue(TestBackend.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
                    // The backend's favourites then come back empty, since 402 was the only kept
                    // job.
                    assertEquals(0, TestBackend.request("job_favourite").getJSONArray("data").length());
                }
            }
        }
        // Both pages must have been found among the fragments; without this check, a missing page
        // would let the test pass without checking its list.
        assertEquals(2, pages);
    }
}
