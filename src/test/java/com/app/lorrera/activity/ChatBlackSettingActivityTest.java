package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.utils.chat.model.ChatJobCompany;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.friend.FriendService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * H4: the chat settings of one HR, reached with the HR that ChatActivity hands on, block and
 * unblock the HR and keep a remark on it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatBlackSettingActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    /** The settings as ChatActivity opens them for its HR. */
    private static ChatBlackSettingActivity open() {
        ChatJobCompany hr = new ChatJobCompany();
        hr.hrAccountId = "c202";
        hr.hrName = "李主管";
        hr.companyName = "鲜果超市";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatBlackSettingActivity.class).putExtra("key_target_hr_info", hr);
        return Robolectric.buildActivity(ChatBlackSettingActivity.class, intent).setup().get();
    }

    @Test
    public void blockSwitchPutsTheHrOnTheBlackList() {
        NIMClient.getService(AuthService.class).login(new LoginInfo("p_black_1", "t"));
        ChatBlackSettingActivity settings = open();
        FriendService friends = NIMClient.getService(FriendService.class);
        assertEquals("李主管", ((TextView) settings.findViewById(R.id.tv_hrName)).getText().toString());

        CompoundButton blackSwitch = settings.findViewById(R.id.switch_addToBlack);
        blackSwitch.setChecked(true);
        assertTrue(TestBackend.waitFor(() -> friends.isInBlackList("c202")));

        blackSwitch.setChecked(false);
        assertTrue(TestBackend.waitFor(() -> !friends.isInBlackList("c202")));
    }

    /** H4: a remark written on the label and remark screen shows in the settings of that HR. */
    @Test
    public void remarkIsKeptForTheHr() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000110").getString("token"));
        open().findViewById(R.id.tv_setLabelRemarkTitle).performClick();
        Intent started = TestBackend.nextStarted();
        ChatAddLabelAndRemarksActivity remarks = Robolectric.buildActivity(ChatAddLabelAndRemarksActivity.class, started).setup().get();
        ((EditText) remarks.findViewById(R.id.et_inputRemarks)).setText("只谈薪资");

        remarks.findViewById(R.id.tv_titleBarRight).performClick();

        assertTrue(TestBackend.waitFor(remarks::isFinishing));
        TextView remark = open().findViewById(R.id.tv_hrRemark);
        assertTrue(TestBackend.waitFor(() -> "只谈薪资".contentEquals(remark.getText())));
    }
}
