/*
 * Opens the company search with a keyword and a company search type passed as a parameter map. The
 * test then waits until a matching backend company is rendered and its company-size icon has an
 * image.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ImageView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.CommonUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * The company library finds the companies the backend holds for a keyword.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchCompanyActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void keywordFindsTheCompany() {
        // Location permissions are granted before the activity is built, so it starts with them in
        // place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The screen reads its search parameters from this map under PARAM_MAP.
        HashMap<String, String> params = new HashMap<>();
        params.put("keyword", "鞋业");
        params.put("searchtype", "company");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchCompanyActivity.class)
                .putExtra(CommonUtils.PARAM_MAP, params);
        SearchCompanyActivity search = Robolectric.buildActivity(SearchCompanyActivity.class, intent).setup().get();

        // Results arrive asynchronously, so the test polls the whole view tree for the company
        // name.
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(search.getWindow().getDecorView(), "晋江鞋业")));
        assertNotNull(((ImageView) search.findViewById(R.id.iv_companySize)).getDrawable());
    }
}
