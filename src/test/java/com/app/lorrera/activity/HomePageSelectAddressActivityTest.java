/*
 * Robolectric tests that drive the home tab's filter screens and feed their results back into the
 * home list, with TestBackend started once for the whole class. Each test taps an entry on
 * MainActivity, takes the intent that tap started from TestBackend.nextStarted, and builds the
 * filter activity from that same intent. It then picks a label, confirms, and hands the filter's
 * result intent to MainActivity through receiveResult. Two helpers read views directly: withText
 * finds a label, and homeJobs lists the titles of the jobs the home list shows.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.activity.adapter.HomePageRecommendAdapter;
import com.app.lorrera.widget.CustomTextImageMix;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home list's area filter, opened from the home tab, hands back the business circle picked
 * and the list keeps its jobs; with nearby jobs shown it opens the map, which hands back a place near
 * the device, and the list shows the nearest job first; the category keywords the backend offers are
 * picked, and the list keeps the jobs that carry them.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageSelectAddressActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test in the class, and every test here depends on the backend it
        // starts.
        TestBackend.start();
    }

    /**
     * Depth-first, pre-order search that returns the first TextView whose text equals the given
     * string, or null if none matches. contentEquals compares the CharSequence, so styled text
     * still matches.
     */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // The instanceof test sits in the loop condition, so recursion stops at leaf views without
        // a cast failing.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Whether the home list's page came (its keyword entry, hidden while a page is asked for, shows
     * again): the home tab drops a reload asked for while a page is on its way.
     */
    private static boolean listLoaded(MainActivity main) {
        // Returns whatever TestBackend.waitFor reports for the keyword entry becoming visible
        // again. The callers assert on it before tapping, so a reload is not asked for while a
        // page is still on its way.
        return TestBackend.waitFor(() -> main.findViewById(R.id.rl_recommendKeyword).getVisibility() == View.VISIBLE);
    }

    /** The titles of the home list's jobs in order ("a,b,"), all its rows laid out. */
    static String homeJobs(View root) {
        // Only the first RecyclerView backed by HomePageRecommendAdapter that the depth-first
        // search reaches is read.
        if (root instanceof RecyclerView && ((RecyclerView) root).getAdapter() instanceof HomePageRecommendAdapter) {
            // Measures and lays out a 480 by 20000 pixel box so that rows below a normal screen
            // height become child views and get counted.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 20000);
            StringBuilder jobs = new StringBuilder();
            for (int i = 0; i < ((RecyclerView) root).getChildCount(); i++) {
                View name = ((RecyclerView) root).getChildAt(i).findViewById(R.id.customTextImageMix_positionName);
                // A child without the position-name view adds nothing, and each title gets a
                // trailing comma. For example, two jobs give "a,b,".
                jobs.append(name == null ? "" : ((CustomTextImageMix) name).getText() + ",");
            }
            return jobs.toString();
        }
        String jobs = "";
        // The search stops at the first subtree that returns a non-empty string, so a home list
        // with no rows reads as "".
        for (int i = 0; jobs.isEmpty() && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            jobs = homeJobs(((ViewGroup) root).getChildAt(i));
        }
        return jobs;
    }

    @Test
    public void pickedCircleGoesBackToTheHomeList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(listLoaded(main));
        main.findViewById(R.id.rl_recommendSelectAddress).performClick();
        // The same intent is passed later to receiveResult, so MainActivity gets the result for
        // the request it made.
        Intent intent = TestBackend.nextStarted();
        assertEquals(HomePageSelectAddressActivity.class.getName(), intent.getComponent().getClassName());
        HomePageSelectAddressActivity area = Robolectric.buildActivity(HomePageSelectAddressActivity.class, intent).setup().get();

        View district = withText(area.getWindow().getDecorView(), "沙坪坝区");
        // The label itself may carry no listener, so the walk climbs parents until it reaches the
        // clickable row. A label with no clickable ancestor ends in a NullPointerException.
        while (!district.hasOnClickListeners()) {
            district = (View) district.getParent();
        }
        district.performClick();
        // The circle labels are loaded only after a district is tapped, so the test waits for them
        // before searching.
        assertTrue(TestBackend.waitFor(() -> withText(area.getWindow().getDecorView(), "三峡广场") != null));
        View circle = withText(area.getWindow().getDecorView(), "三峡广场");
        while (!circle.hasOnClickListeners()) {
            circle = (View) circle.getParent();
        }
        circle.performClick();
        area.findViewById(R.id.btn_submit).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(area).getResultCode());
        ArrayList<String> picked = shadowOf(area).getResultIntent().getStringArrayListExtra("selectedAddressAndMetroData");
        // Entry 3 of the returned list holds the circle codes. The reopened test below stores them
        // there in the same comma-terminated form.
        assertTrue(picked.get(3).contains("030301"));
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(area).getResultIntent());
        // The result of the wait is ignored. The assertEquals after it reports the actual titles
        // if the list never narrowed.
        TestBackend.waitFor(() -> "车间主任,".equals(homeJobs(main.getWindow().getDecorView())));
        assertEquals("车间主任,", homeJobs(main.getWindow().getDecorView()));
    }

    /** The circle picked before is handed back when the reopened filter is confirmed before its row is drawn. */
    @Test
    public void reopenedPickIsHandedBack() {
        // A saved pick of seven entries in the layout the filter hands back, with the circle names
        // at index 2 and the codes at index 3.
        ArrayList<String> saved = new ArrayList<>(java.util.Arrays.asList("2", "0", "三峡广场,", "030301,", "1", "", "沙坪坝区"));
        // Stops after resume, without the visible step that setup would add, so the screen is
        // confirmed before its window is shown and its rows are drawn.
        HomePageSelectAddressActivity area = Robolectric.buildActivity(HomePageSelectAddressActivity.class,
                new Intent().putStringArrayListExtra("selectedAddressAndMetroData", saved)).create().start().resume().get();
        area.findViewById(R.id.btn_submit).performClick();
        ArrayList<String> picked = shadowOf(area).getResultIntent().getStringArrayListExtra("selectedAddressAndMetroData");
        assertEquals("三峡广场,", picked.get(2));
        assertEquals("030301,", picked.get(3));
    }

    @Test
    public void nearbyListPicksAMapPoint() {
        // Grants both location permissions up front, so the nearby list and the map run their
        // location paths without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(listLoaded(main));
        main.findViewById(R.id.tv_recommendNearPosition).performClick();
        // Tapping nearby reloads the list, so the test waits again before tapping the address
        // entry.
        assertTrue(listLoaded(main));
        main.findViewById(R.id.rl_recommendSelectAddress).performClick();
        Intent intent = TestBackend.nextStarted();
        // With nearby jobs shown, the same address entry starts the map screen instead of the area
        // filter.
        assertEquals(MapSelectAddressActivity.class.getName(), intent.getComponent().getClassName());
        MapSelectAddressActivity map = Robolectric.buildActivity(MapSelectAddressActivity.class, intent).setup().get();

        // The nearby place names arrive asynchronously, so the test waits for one before
        // confirming.
        assertTrue(TestBackend.waitFor(() -> withText(map.getWindow().getDecorView(), "解放碑步行街") != null));
        map.findViewById(R.id.tv_titleBarRight).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertTrue(shadowOf(map).getResultIntent().hasExtra("key_result_map_selected_address"));
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        // the Chongqing job before the Quanzhou ones, with its distance
        assertTrue(TestBackend.waitFor(() -> homeJobs(main.getWindow().getDecorView()).startsWith("车间主任,")
                && ((TextView) main.findViewById(R.id.tv_time)).getText().toString().matches("\\d+\\.\\dkm")));
    }

    @Test
    public void categoryKeywordsGoBackToTheHomeList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(listLoaded(main));
        main.findViewById(R.id.rl_recommendKeyword).performClick();
        Intent intent = TestBackend.nextStarted();
        HomePageCategoryKeywordActivity pick = Robolectric.buildActivity(HomePageCategoryKeywordActivity.class, intent).setup().get();

        assertTrue(TestBackend.waitFor(() -> withText(pick.getWindow().getDecorView(), "Android") != null));
        View tag = withText(pick.getWindow().getDecorView(), "Android");
        while (!tag.hasOnClickListeners()) {
            tag = (View) tag.getParent();
        }
        tag.performClick();
        pick.findViewById(R.id.btn_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // The result is a HashMap keyed by category code, and the value under "01" holds the
        // keywords that were picked.
        HashMap<?, ?> picked = (HashMap<?, ?>) shadowOf(pick).getResultIntent().getSerializableExtra("selectedPositionCategoryKeywordData");
        assertTrue(String.valueOf(picked.get("01")).contains("Android"));
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        // After the keyword result, only the one job carrying that keyword is expected to be left
        // in the list.
        assertTrue(TestBackend.waitFor(() -> "Android开发工程师,".equals(homeJobs(main.getWindow().getDecorView()))));
    }
}
