/*
 * Drives the rental screens in Robolectric against the local test backend. Each tap that opens a
 * screen is captured as an Intent through TestBackend.nextStarted, and the next activity is built
 * from that same Intent. Data that loads asynchronously is polled with TestBackend.waitFor.
 * hasRows, row and text read a ListView through its adapter and skip header views, so row index 0
 * is always the first data row. openHome, band2000To3000, filteredBy and pickArea reach the home
 * from the Find tab and apply its popups, and other test classes reuse them. Tests that need an
 * account first log in a seeker by phone.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;
import com.lorrera.recruit.view.ResumeInboxTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Find tab opens the rental home, whose listings show their names, price and
 * rooms, and a price band or a source (agency, private) lists only its houses; a house's detail calls, chats, shows the map, reports and lists its landlord's other houses;
 * my listings are refreshed, edited and deleted (then listed under 已删除 alone); a favourite shows in my favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class RentalHouseActivityTest {

    /**
     * Runs once before the first test of the class, not before each test.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    /**
     * Waits until the adapter exists and its count is exactly headers + footers + rows, so a count
     * that is too high fails as well as one that is too low. For example, with 1 header, 1 footer
     * and rows = 2, it waits for a count of 4; hasRows(list, 0) holds only when no data row is
     * left. The result is returned so that callers can assert it.
     */
    static boolean hasRows(ListView list, int rows) {
        return TestBackend.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + rows);
    }

    /**
     * Builds a new view for the data row from the adapter, with a null convertView. The index is
     * shifted past any header views, so index 0 is the first row after them.
     */
    static View row(ListView list, int index) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    /**
     * Throws a ClassCastException if the view with this id is not a TextView.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The rental home, opened from the Find tab's 租房 row, with its first houses listed. */
    static RentalHouseActivity openHome() {
        // Tapping the 租房 row is expected to start RentalHouseActivity; the Intent is captured
        // rather than launched.
        FindFragmentTest.findTab().findViewById(R.id.tv_rentalHouse).performClick();
        Intent home = TestBackend.nextStarted();
        assertEquals(RentalHouseActivity.class.getName(), home.getComponent().getClassName());
        // The activity is built from the captured Intent, so it gets whatever extras the Find tab
        // put in it.
        RentalHouseActivity activity = Robolectric.buildActivity(RentalHouseActivity.class, home).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // Waits for at least one data row, meaning a count greater than the headers plus the
        // footers.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        return activity;
    }

    /** The rental home, opened from the Find tab, filtered to the houses of 2000 to 3000 a month. */
    private static ListView band2000To3000() {
        RentalHouseActivity activity = openHome();
        ListView list = activity.findViewById(R.id.listView);
        activity.findViewById(R.id.ll_price).performClick();
        // The price bands are in the most recent PopupWindow the app has shown; child 5 of
        // ll_options is the band that this helper's name refers to.
        LinearLayout bands = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_options);
        bands.getChildAt(5).performClick();
        // The backend data has exactly one house in this band.
        assertTrue(hasRows(list, 1));
        return list;
    }

    @Test
    public void priceBandListsItsHousesByName() {
        View house = row(band2000To3000(), 0);

        assertEquals("东海湾 合租 3室1厅2卫", text(house, R.id.tv_houseTitleName));
        assertEquals("2600元/月", text(house, R.id.tv_price));
        assertEquals("丰泽区", text(house, R.id.tv_addressAndSize));
    }

    /** Opens the rental home from the Find tab and filters it by sex (chip index, -1 for none) and source. */
    private static ListView filteredBy(int sex, int source) {
        RentalHouseActivity activity = openHome();
        ListView list = activity.findViewById(R.id.listView);
        activity.findViewById(R.id.ll_source).performClick();
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // A negative sex leaves the sex chips as the popup opened them.
        if (sex >= 0) {
            ((LinearLayout) filter.findViewById(R.id.ll_sex)).getChildAt(sex).performClick();
        }
        ((LinearLayout) filter.findViewById(R.id.ll_agentType)).getChildAt(source).performClick();
        // Returns without waiting, so callers must call hasRows before they read rows.
        filter.findViewById(R.id.tv_confirm).performClick();
        return list;
    }

    @Test
    public void sourceListsOnlyItsHouses() {
        ListView list = filteredBy(-1, 1); // 中介
        assertTrue(hasRows(list, 1));
        assertEquals("丰泽花园 整租 2室1厅1卫", text(row(list, 0), R.id.tv_houseTitleName));
    }

    @Test
    public void sexNoLimitKeepsTheWomenOnlyHouses() {
        ListView list = filteredBy(0, 0); // 不限, 个人
        // With 不限 as the sex and 个人 as the source, both personal houses are kept, including the
        // one limited to women.
        assertTrue(hasRows(list, 2));
        assertEquals("东海湾 合租 3室1厅2卫", text(row(list, 0), R.id.tv_houseTitleName)); // 限女生
    }

    /** Taps a row of the area popup's left list (a district, 0 for 不限), then the first row of its right list. */
    static void pickArea(RentalHouseActivity activity, int district) {
        activity.findViewById(R.id.ll_selectAddress).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView districts = popup.findViewById(R.id.lv_left);
        // The left list is indexed directly, with no header offset, and the view built for the row
        // is clicked.
        districts.getAdapter().getView(district, null, districts).performClick();
        ListView places = popup.findViewById(R.id.lv_right);
        // Always takes the first place listed under the chosen district.
        places.getAdapter().getView(0, null, places).performClick();
    }

    /** 区域: 不限 (sent as 重庆's 0300, which the rental home shows as no choice) keeps every house. */
    @Test
    public void areaNoLimitKeepsEveryHouse() {
        RentalHouseActivity activity = openHome();
        // Index 2 of the relative compound drawables is the end drawable; the mode label must have
        // one.
        assertNotNull(((TextView) activity.findViewById(R.id.tv_mode)).getCompoundDrawablesRelative()[2]);
        ListView list = activity.findViewById(R.id.listView);
        // The house count before any area is chosen, compared again after 不限.
        int houses = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        pickArea(activity, 3); // 南岸区 南坪: none of them
        assertTrue(hasRows(list, 0));
        pickArea(activity, 0); // 不限
        assertTrue(hasRows(list, houses));
    }

    @Test
    public void detailShowsTheHouseAndTheLandlordsOtherHouses() throws Exception {
        // The call, chat and report actions below run as this logged-in seeker with this IM user
        // id.
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000075").getString("token"));
        UserPreferences.setNeteaseImUserId("p_viewer");
        row(band2000To3000(), 0).performClick();
        // The detail is built from the Intent started by tapping the band's only row.
        RentalHouseDetailActivity detail = Robolectric.buildActivity(RentalHouseDetailActivity.class, TestBackend.nextStarted()).setup().get();
        TextView title = detail.findViewById(R.id.tv_houseTitleName);
        // The title loads asynchronously, so the test waits for the exact text.
        assertTrue(TestBackend.waitFor(() -> "东海湾 合租 3室1厅2卫".contentEquals(title.getText())));

        detail.findViewById(R.id.rl_callPhone).performClick();
        // The call button starts an Intent whose data is a tel: URI holding the landlord's phone.
        assertEquals("tel:13900000600", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.rl_chat).performClick();
        assertEquals(ChatActivity.class.getName(), TestBackend.nextStartedClass());
        detail.findViewById(R.id.rl_address).performClick();
        assertEquals(BaiDuNavigationActivity.class.getName(), TestBackend.nextStartedClass());

        detail.findViewById(R.id.tv_rentHouseNumberInfo).performClick();
        // The landlord's other houses open from the house-count line of the detail.
        RentalHouseRecentlyReleaseActivity others = Robolectric.buildActivity(RentalHouseRecentlyReleaseActivity.class,
                TestBackend.nextStarted()).setup().get();
        ListView landlords = others.findViewById(R.id.listView);
        assertTrue(hasRows(landlords, 2));
        assertEquals("丰泽花园 整租 2室1厅1卫", text(row(landlords, 1), R.id.tv_houseTitleName)); // the latest first

        detail.findViewById(R.id.iv_report).performClick();
        ZuFangJuBaoActivity report = Robolectric.buildActivity(ZuFangJuBaoActivity.class, TestBackend.nextStarted()).setup().get();
        GridView types = report.findViewById(R.id.gridView);
        // Chooses the first report type before the phone is entered and the report submitted.
        types.getAdapter().getView(0, null, types).performClick();
        ((EditText) report.findViewById(R.id.et_phone)).setText("13900000075");
        report.findViewById(R.id.submit).performClick();
        // The report screen finishing shows that the submit succeeded.
        assertTrue(TestBackend.waitFor(report::isFinishing));
    }

    /**
     * Joins title, address and size, price, and source and time with single spaces, so that a row
     * can be compared whole across screens.
     */
    private static String shown(View row) {
        return text(row, R.id.tv_houseTitleName) + " " + text(row, R.id.tv_addressAndSize) + " " + text(row, R.id.tv_price) + " " + text(row, R.id.tv_sourceAndReleaseTime);
    }

    /** Also: the tabs are named by the list each holds, and the chosen 已发布 is drawn readable on its indicator. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myListingIsRefreshedEditedAndDeleted() throws Exception {
        // This seeker owns exactly one published listing in the backend data.
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000601").getString("token"));
        MyAlreadyReleasedHouseActivity screen = Robolectric.buildActivity(MyAlreadyReleasedHouseActivity.class).setup().get();
        ListView mine = screen.findViewById(R.id.listView);
        assertTrue(hasRows(mine, 1));
        View bar = screen.getWindow().getDecorView();
        assertEquals("已发布 未通过 已删除", text(bar, R.id.tv_alreadyReleased) + " " + text(bar, R.id.tv_noThrough) + " " + text(bar, R.id.tv_alreadyDelete));
        TextView chosen = screen.findViewById(R.id.tv_alreadyReleased);
        // The chosen tab is drawn into a bitmap; NATIVE graphics mode is needed for real pixels.
        Bitmap tab = Bitmap.createBitmap(chosen.getWidth(), chosen.getHeight(), Bitmap.Config.ARGB_8888);
        chosen.draw(new Canvas(tab));
        assertEquals(screen.getColor(R.color.base_color), chosen.getCurrentTextColor());
        // The pixel 2 px from the left, at mid height, must differ from the text colour. If the
        // indicator behind the tab were drawn in base_color, the base_color text on it would be
        // unreadable and this check would fail.
        assertNotEquals(chosen.getCurrentTextColor(), tab.getPixel(2, tab.getHeight() / 2));
        View house = row(mine, 0);
        assertEquals("鲤城公寓 整租 1室0厅1卫", text(house, R.id.tv_houseTitleName));
        house.findViewById(R.id.rl_alreadyReleasedRefresh).performClick();
        assertTrue(TestBackend.waitFor(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast())));

        house.findViewById(R.id.rl_alreadyReleasedModify).performClick();
        // The Intent is kept so that the form's result can be handed back to this screen later.
        Intent edit = TestBackend.nextStarted();
        FaBuFangYuanActivity form = Robolectric.buildActivity(FaBuFangYuanActivity.class, edit).setup().get();
        EditText price = form.findViewById(R.id.et_rentPrice);
        // The form loads the listing's current price of 1200 asynchronously.
        assertTrue(TestBackend.waitFor(() -> "1200".contentEquals(price.getText())));
        assertEquals("整租", text(form.getWindow().getDecorView(), R.id.tv_rentStyle));
        price.setText("1300");
        form.findViewById(R.id.btn_releaseHouse).performClick();
        // The form finishing means the edit was saved.
        assertTrue(TestBackend.waitFor(form::isFinishing));
        // only the price changed: the listing keeps its district
        assertEquals("350502", TestBackend.stored("rents").stream().filter(r -> r.optString("out_flag").equals("803")).findFirst().get().optString("area_id"));
        // the list that opened the form shows the edited row at once, as it lists it
        shadowOf(screen).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        String edited = shown(row(mine, 0));
        // The title, district, size line, new price and 个人 are matched, followed by a release time
        // of two two-digit groups. The message on failure is the shown text.
        assertTrue(edited, edited.matches("鲤城公寓 整租 1室0厅1卫 鲤城区\\|1室0厅1卫40m2 1300 个人/\\d\\d-\\d\\d"));

        // A freshly built screen reloads from the backend, and its row must match the row that was
        // updated in place.
        ListView after = Robolectric.buildActivity(MyAlreadyReleasedHouseActivity.class).setup().get().findViewById(R.id.listView);
        assertTrue(hasRows(after, 1));
        assertEquals(edited, shown(row(after, 0)));
        row(after, 0).findViewById(R.id.rl_alreadyReleasedDelete).performClick();
        // Deleting needs the confirm button of the dialog that opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(TestBackend.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        MyAlreadyReleasedHouseActivity reopened = Robolectric.buildActivity(MyAlreadyReleasedHouseActivity.class).setup().get();
        ListView emptied = reopened.findViewById(R.id.listView);
        // Once deleted, the listing is gone from the default 已发布 list.
        assertTrue(hasRows(emptied, 0));
        reopened.findViewById(R.id.tv_alreadyDelete).performClick();
        // The 已删除 tab reuses the same ListView and shows the deleted listing as its single row.
        assertTrue(hasRows(emptied, 1));
        assertEquals("鲤城公寓 整租 1室0厅1卫", text(row(emptied, 0), R.id.tv_houseTitleName));
        ListView homes = openHome().findViewById(R.id.listView);
        // Goes through every data row of the home, between the headers and the footers, so the
        // deleted listing is checked against all listed houses.
        for (int i = homes.getHeaderViewsCount(); i < homes.getAdapter().getCount() - homes.getFooterViewsCount(); i++) {
            assertNotEquals("鲤城公寓 整租 1室0厅1卫", text(homes.getAdapter().getView(i, null, homes), R.id.tv_houseTitleName));
        }
    }

    @Test
    public void favouriteShowsInMyFavouriteHouses() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000061").getString("token"));
        row(band2000To3000(), 0).performClick();
        RentalHouseDetailActivity detail = Robolectric.buildActivity(RentalHouseDetailActivity.class, TestBackend.nextStarted()).setup().get();
        TextView title = detail.findViewById(R.id.tv_houseTitleName);
        // Any non-empty title shows that the detail has loaded.
        assertTrue(TestBackend.waitFor(() -> title.getText().length() > 0));

        detail.findViewById(R.id.iv_collectionHouse).performClick();
        assertTrue(TestBackend.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));

        // A new favourites screen loads the saved favourite from the backend.
        ListView favourites = Robolectric.buildActivity(CollectionHouseActivity.class).setup().get().findViewById(R.id.listView);
        assertTrue(hasRows(favourites, 1));
        assertEquals("东海湾 合租 3室1厅2卫", text(row(favourites, 0), R.id.tv_houseTitleName));
        // a left drag on the row shows 删除, which takes the favourite off the list
        ResumeInboxTest.tapMenuButton(favourites, favourites.getHeaderViewsCount(), R.id.tv_deleteItem, "东海湾");
        assertTrue(TestBackend.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        // Once the favourite is removed, the same list has no data rows.
        assertTrue(hasRows(favourites, 0));
    }
}
