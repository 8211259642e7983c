package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
 * L3 and L6: a new listing is posted with pickers, the community from the map search and an SMS code, and
 * is found under its place of the rental home's 区域;
 * the real-name form of a broker needs a real name and keeps the edited one.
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
        FaBuFangYuanActivity next = Robolectric.buildActivity(FaBuFangYuanActivity.class).setup().get();
        assertEquals("您已发布1条,还可发布9条", ((TextView) next.findViewById(R.id.tv_releaseHouseNumber)).getText().toString());
        // and keeps the chosen 个人 ticked, 中介 hidden, and no code row for the checked phone
        TextView user = next.findViewById(R.id.tv_selectUser);
        assertEquals(R.mipmap.data_selected_icon + " 8 8", shadowOf(user.getCompoundDrawablesRelative()[2]).getCreatedFromResId()
                + " " + next.findViewById(R.id.ll_agency).getVisibility() + " " + next.findViewById(R.id.rl_verificationCode).getVisibility());

        // L1 区域: the listing is found under its place, 沙坪坝区 → 三峡广场, its row naming it, and 不限 keeps it with every other house
        RentalHouseActivity home = RentalHouseActivityTest.openHome();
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
        TestBackend.request("vali_rent_idcard", "is_check", "0", "user_name", "林晓", "id_card", "350503199001011234",
                "idcard_src", "http://127.0.0.1/files/card.jpg");
        RentHouseBrokerActivity form = Robolectric.buildActivity(RentHouseBrokerActivity.class).setup().get();
        EditText name = form.findViewById(R.id.et_baseName);
        assertTrue(TestBackend.waitFor(() -> "林晓".contentEquals(name.getText())));

        name.setText("");
        form.findViewById(R.id.tv_titleBarRight).performClick();
        assertEquals("请输入2-6个字真实姓名", dialogMessage());
        name.setText("林晓雨");
        form.findViewById(R.id.tv_titleBarRight).performClick();

        assertTrue(TestBackend.waitFor(form::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("林晓雨", TestBackend.request("vali_rent_idcard", "is_check", "1").getJSONObject("data").getString("user_name"));
    }
}
