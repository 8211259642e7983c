package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A new listing is posted with pickers, the community from the map search and an SMS code, and
 * is found under its place of the rental home's 区域; the identity and checked phones stay through 我的 and come back
 * from the rental home on a new install (another seeker's none);
 * the real-name form opened from the rental home's 去认证 needs a real name and keeps it, and the bar then reads it in review.
 */
@RunWith(RobolectricTestRunner.class)
public class RentalPostTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString();
    }

    private static void submitPicker() {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_submit).performClick();
    }

    /** The 其他要求 choices drawn chosen, in white. */
    private static String chosenChips(ViewGroup chips) {
        StringBuilder chosen = new StringBuilder();
        for (int i = 0; i < chips.getChildCount(); i++) {
            TextView chip = chips.getChildAt(i).findViewById(R.id.textView);
            chosen.append(chip.getCurrentTextColor() == Color.WHITE ? chip.getText() : "");
        }
        return chosen.toString();
    }

    /** A new 发布房源 form: its count of listings, 个人's tick, and whether 中介 and the code row show. */
    private static String newForm() {
        FaBuFangYuanActivity form = Robolectric.buildActivity(FaBuFangYuanActivity.class).setup().get();
        TextView user = form.findViewById(R.id.tv_selectUser);
        return ((TextView) form.findViewById(R.id.tv_releaseHouseNumber)).getText() + " " + shadowOf(user.getCompoundDrawablesRelative()[2])
                .getCreatedFromResId() + " " + form.findViewById(R.id.ll_agency).getVisibility() + " " + form.findViewById(R.id.rl_verificationCode).getVisibility();
    }

    @Test
    public void postsANewListingWithItsCommunity() throws Exception {
        String phone = "13900000076";
        UserPreferences.setTokens(TestBackend.seekerLogin(phone).getString("token"));
        FaBuFangYuanActivity form = Robolectric.buildActivity(FaBuFangYuanActivity.class).setup().get();
        // 其他要求 reads 不限 chosen at first, and a tapped 不吸烟 in its place
        ViewGroup chips = form.findViewById(R.id.al_otherRequest);
        String first = chosenChips(chips);
        chips.getChildAt(4).findViewById(R.id.textView).performClick();
        assertEquals("不限 不吸烟", first + " " + chosenChips(chips));
        ((EditText) form.findViewById(R.id.et_rentPrice)).setText("1200");
        form.findViewById(R.id.rl_rentStyle).performClick();
        submitPicker();
        // the area fields take digits only, as typed on a device: a title leaves 出租面积 empty
        EditText rentSize = form.findViewById(R.id.et_rentSizeTitle), houseSize = form.findViewById(R.id.et_totalHouseSize);
        rentSize.getText().append("大坪天街旁朝南一室一厅");
        form.findViewById(R.id.btn_releaseHouse).performClick();
        assertEquals("请填写出租面积", dialogMessage());
        rentSize.getText().append("约30平");
        form.findViewById(R.id.tv_rentRoom).performClick();
        submitPicker();
        houseSize.getText().append("整套60平方米");
        assertEquals("30 60", rentSize.getText() + " " + houseSize.getText());
        form.findViewById(R.id.tv_rentFloor).performClick();
        submitPicker();
        form.findViewById(R.id.btn1).performClick();
        ((EditText) form.findViewById(R.id.et_linkman)).setText("林先生");
        ((EditText) form.findViewById(R.id.et_linkPhone)).setText(phone);
        form.findViewById(R.id.tv_selectUser).performClick();
        form.findViewById(R.id.tv_signWithLandlord).performClick();

        // the community comes from the map search
        form.findViewById(R.id.tv_estate).performClick();
        Intent search = TestBackend.nextStarted();
        assertEquals(PoiSearchActivity.class.getName(), search.getComponent().getClassName());
        PoiSearchActivity poi = Robolectric.buildActivity(PoiSearchActivity.class, search).setup().get();
        EditText address = poi.findViewById(R.id.et_address);
        View clear = poi.findViewById(R.id.iv_clearAddress);
        String clearShown = clear.isShown() + " ";
        address.setText("重庆大学");
        ViewGroup found = poi.findViewById(R.id.ll_addressArea);
        assertTrue(TestBackend.waitFor(() -> found.getChildCount() > 0
                && found.getChildAt(0).findViewById(R.id.tv_houseAddress).getTag(R.id.rental_house_area) != null));
        // the clear control shows only over typed text, and empties the field
        clearShown += clear.isShown() + " ";
        clear.performClick();
        assertEquals("false true false ", clearShown + clear.isShown() + " " + address.getText());
        found.getChildAt(0).performClick();
        shadowOf(form).receiveResult(search, shadowOf(poi).getResultCode(), shadowOf(poi).getResultIntent());
        assertEquals("沙坪坝区-三峡广场-重庆大学A区", ((TextView) form.findViewById(R.id.tv_estate)).getText().toString());
        // a very long area is held to nine digits, so the form reads both and goes on to ask for the code
        rentSize.getText().replace(0, 2, "35000000000");
        houseSize.getText().replace(0, 2, "64000000000");
        form.findViewById(R.id.btn_releaseHouse).performClick();
        assertEquals("请填写验证码 350000000 640000000", dialogMessage() + " " + rentSize.getText() + " " + houseSize.getText());
        rentSize.getText().replace(0, 9, "30");
        houseSize.getText().replace(0, 9, "60");

        form.findViewById(R.id.tv_getVerificationCode).performClick();
        assertTrue(TestBackend.waitFor(() -> "发送验证码成功！".equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) form.findViewById(R.id.et_verificationCode)).setText(TestBackend.start().smsCode(phone));
        form.findViewById(R.id.btn_releaseHouse).performClick();

        assertTrue(TestBackend.waitFor(form::isFinishing));
        JSONObject mine = TestBackend.request("get_myrent_list").getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("重庆大学A区 030301", mine.getString("court") + " " + mine.getString("area_id"));
        assertEquals("1200", mine.getString("fee"));
        assertEquals("1", mine.getString("house_type_room"));
        assertEquals("30 60", mine.getString("rentout_acreage") + " " + mine.getString("acreage"));
        // a new form, after 我的 has loaded the account, keeps the chosen 个人 ticked, 中介 hidden, and no code row for the checked phone
        MyCenterFragmentTest.openTab(phone);
        String posted = "您已发布1条,还可发布9条 " + R.mipmap.data_selected_icon + " 8 8";
        assertEquals(posted, newForm());
        // another seeker on this install gets their own profile (none) from the rental home; a new install the first one's
        UserPreferences.setTokens(TestBackend.seekerLogin("13900006501").getString("token"));
        RentalHouseActivityTest.openHome();
        assertEquals("您已发布0条,还可发布10条 " + R.mipmap.data_unselected_icon + " 0 0 []", newForm() + " " + UserPreferences.getZufangPhone());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        UserPreferences.setTokens(TestBackend.seekerLogin(phone).getString("token"));
        RentalHouseActivity home = RentalHouseActivityTest.openHome();
        assertEquals(posted + " [\"" + phone + "\"]", newForm() + " " + UserPreferences.getZufangPhone());

        // 区域: the listing is found under its place, 沙坪坝区 → 三峡广场, its row naming it, and 不限 keeps it with every other house
        ListView list = home.findViewById(R.id.listView);
        int houses = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        RentalHouseActivityTest.pickArea(home, 4);
        assertTrue(RentalHouseActivityTest.hasRows(list, 1));
        View row = RentalHouseActivityTest.row(list, 0);
        assertEquals("重庆大学A区 整租 1室0厅1卫 三峡广场", RentalHouseActivityTest.text(row, R.id.tv_houseTitleName)
                + " " + RentalHouseActivityTest.text(row, R.id.tv_addressAndSize));
        RentalHouseActivityTest.pickArea(home, 0);
        assertTrue(RentalHouseActivityTest.hasRows(list, houses));
    }

    @Test
    public void brokerFormNeedsARealNameAndKeepsIt() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000072").getString("token"));
        UserPreferences.setUsername("13900000072"); // as a login keeps it: 去认证 asks for one
        RentalHouseActivity home = RentalHouseActivityTest.openHome();
        TextView notice = home.findViewById(R.id.tv_identificationNotice), identify = home.findViewById(R.id.tv_identification);
        String bar = notice.getText() + " " + identify.getText() + " ";
        identify.performClick();
        Intent started = TestBackend.nextStarted();
        RentHouseBrokerActivity form = Robolectric.buildActivity(RentHouseBrokerActivity.class, started).setup().get();
        EditText name = form.findViewById(R.id.et_baseName);
        form.findViewById(R.id.tv_titleBarRight).performClick();
        assertEquals("请输入2-6个字真实姓名", dialogMessage());
        name.setText("林晓雨");
        ((EditText) form.findViewById(R.id.et_identityNumber)).setText("350503199001011234");
        form.findViewById(R.id.iv_identityCard).performClick();
        UploadAlbumActivityTest.pickPhoto(form);
        form.findViewById(R.id.tv_titleBarRight).performClick();

        assertTrue(TestBackend.waitFor(form::isFinishing));
        shadowOf(home).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("未进行实名认证，发布房源将不会对外展示 去认证 实名认证中，请耐心等候 " + View.GONE, bar + notice.getText() + " " + identify.getVisibility());
        // 去认证's form reads the values back
        EditText again = Robolectric.buildActivity(RentHouseBrokerActivity.class).setup().get().findViewById(R.id.et_baseName);
        assertTrue(TestBackend.waitFor(() -> "林晓雨".contentEquals(again.getText())));
    }

    @Test
    public void realNameFormOpenedLoggedOutShowsAfterLogin() throws Exception {
        RentHouseBrokerActivity form = Robolectric.buildActivity(RentHouseBrokerActivity.class).setup().get();
        Intent login = TestBackend.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // started for a result, which Android delivers only to a request code of 0 or more
        assertTrue(shadowOf(form).getNextStartedActivityForResult().requestCode >= 0);
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000078").getString("token"));
        shadowOf(form).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(TestBackend.waitFor(() -> form.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE));
    }
}
