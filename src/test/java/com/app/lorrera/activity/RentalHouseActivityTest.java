package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPreferences;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * L1, L2, L4, L5: a posted house is listed, opens its detail, shows among my listings, and a
 * favourite shows in my favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class RentalHouseActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    private static String postHouse(String title) throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000061").getString("token"));
        JSONObject data = TestBackend.request("pub_rent", "rent_type", "2", "title", title, "fee_name", "1500元").getJSONObject("data");
        return data.getString("rent_id");
    }

    private static boolean hasRows(ListView list) {
        return TestBackend.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
    }

    @Test
    public void listedHouseOpensItsDetail() throws Exception {
        postHouse("地铁口两室一厅");
        RentalHouseActivity activity = Robolectric.buildActivity(RentalHouseActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        assertTrue(hasRows(list));

        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();

        Intent detail = TestBackend.nextStarted();
        assertEquals(RentalHouseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("rent_type"));
    }

    @Test
    public void favouriteShowsInMyFavouriteHouses() throws Exception {
        String id = postHouse("江景一室");
        HashMap<String, String> params = new HashMap<>();
        params.put("rent_type", "2");
        params.put("out_flag", id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RentalHouseDetailActivity.class)
                .putExtra(CommonUtils.PARAM_MAP, params);
        RentalHouseDetailActivity detail = Robolectric.buildActivity(RentalHouseDetailActivity.class, intent).setup().get();

        detail.findViewById(R.id.iv_collectionHouse).performClick();
        assertTrue(TestBackend.waitFor(() -> detail.findViewById(R.id.iv_collectionHouse).isEnabled()));

        CollectionHouseActivity favourites = Robolectric.buildActivity(CollectionHouseActivity.class).setup().get();
        assertTrue(hasRows(favourites.findViewById(R.id.listView)));
    }

    @Test
    public void postedHouseShowsAmongMyListings() throws Exception {
        postHouse("学区房三室");
        MyAlreadyReleasedHouseActivity activity = Robolectric.buildActivity(MyAlreadyReleasedHouseActivity.class).setup().get();

        assertTrue(hasRows(activity.findViewById(R.id.listView)));
    }
}
