package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
 * L1, L2, L4, L5: the Find tab opens the rental home, where a posted house is listed (a price band
 * lists only its houses) and opens its detail, which calls, chats, shows the map and reports the
 * house; it shows among my listings, and a favourite shows in my favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class RentalHouseActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    private static String postHouse(String title) throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000061").getString("token"));
        JSONObject data = TestBackend.request("pub_rent", "rent_type", "2", "title", title, "fee_name", "1500元", "link_mobile", "13900000061").getJSONObject("data");
        return data.getString("out_flag");
    }

    private static boolean hasRows(ListView list) {
        return TestBackend.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
    }

    @Test
    public void listedHouseOpensItsDetail() throws Exception {
        postHouse("地铁口两室一厅");
        FindFragmentTest.findTab().findViewById(R.id.tv_rentalHouse).performClick();
        Intent home = TestBackend.nextStarted();
        assertEquals(RentalHouseActivity.class.getName(), home.getComponent().getClassName());
        RentalHouseActivity activity = Robolectric.buildActivity(RentalHouseActivity.class, home).setup().get();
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

    @Test
    public void detailCallsChatsShowsTheMapAndReports() throws Exception {
        String id = postHouse("近地铁单间");
        JSONObject viewer = TestBackend.seekerLogin("13900000075");
        UserPreferences.setTokens(viewer.getString("token"));
        UserPreferences.setNeteaseImUserId(viewer.getString("im_accid"));
        HashMap<String, String> params = new HashMap<>();
        params.put("rent_type", "2");
        params.put("out_flag", id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RentalHouseDetailActivity.class)
                .putExtra(CommonUtils.PARAM_MAP, params);
        RentalHouseDetailActivity detail = Robolectric.buildActivity(RentalHouseDetailActivity.class, intent).setup().get();
        TextView title = detail.findViewById(R.id.tv_houseTitleName);
        assertTrue(TestBackend.waitFor(() -> "近地铁单间".contentEquals(title.getText())));

        detail.findViewById(R.id.rl_callPhone).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:13900000061", call.getDataString());
        detail.findViewById(R.id.rl_chat).performClick();
        assertEquals(ChatActivity.class.getName(), TestBackend.nextStartedClass());
        detail.findViewById(R.id.rl_address).performClick();
        assertEquals(BaiDuNavigationActivity.class.getName(), TestBackend.nextStartedClass());

        detail.findViewById(R.id.iv_report).performClick();
        ZuFangJuBaoActivity report = Robolectric.buildActivity(ZuFangJuBaoActivity.class, TestBackend.nextStarted()).setup().get();
        GridView types = report.findViewById(R.id.gridView);
        types.getAdapter().getView(0, null, types).performClick();
        ((EditText) report.findViewById(R.id.et_phone)).setText("13900000075");
        report.findViewById(R.id.submit).performClick();
        assertTrue(TestBackend.waitFor(report::isFinishing));
    }

    @Test
    public void priceFilterListsTheHousesOfItsBand() throws Exception {
        postHouse("城东合租");
        TestBackend.request("pub_rent", "rent_type", "2", "title", "江滨三房", "fee", "2500", "house_type_room", "3");
        RentalHouseActivity activity = Robolectric.buildActivity(RentalHouseActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        assertTrue(hasRows(list));

        activity.findViewById(R.id.ll_price).performClick();
        LinearLayout bands = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_options);
        bands.getChildAt(5).performClick();

        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 1));
        TextView title = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_houseTitleName);
        assertEquals("江滨三房", title.getText().toString());
    }
}
