/*
 * Robolectric tests of ChatBlackSettingActivity against TestBackend, each test building the screen
 * from a ChatJobCompany passed as the "key_target_hr_info" extra. They flip the black-list switch
 * and check FriendService, save a remark or a label through ChatAddLabelAndRemarksActivity and
 * read it back in a fresh settings screen, follow a label through the chat search screens, and
 * open the report screen. Robolectric does not launch started activities, so each started intent
 * is taken from TestBackend.nextStarted() and built by hand.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
 * The chat settings of one HR, reached with the HR that ChatActivity hands on, block and
 * unblock the HR and keep a remark on it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatBlackSettingActivityTest {

    /**
     * The server is started once, before any test of the class sends a backend request.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    /** The settings as ChatActivity opens them for its HR. */
    private static ChatBlackSettingActivity open() {
        ChatJobCompany hr = new ChatJobCompany();
        // Only the HR's account id, name and company are filled; c202 is the account the
        // black-list test looks up.
        hr.hrAccountId = "c202";
        hr.hrName = "李主管";
        hr.companyName = "鲜果超市";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatBlackSettingActivity.class).putExtra("key_target_hr_info", hr);
        return Robolectric.buildActivity(ChatBlackSettingActivity.class, intent).setup().get();
    }

    @Test
    public void blockSwitchPutsTheHrOnTheBlackList() {
        // The seeker logs in before the screen opens, so the black list changed is this account's.
        NIMClient.getService(AuthService.class).login(new LoginInfo("p_black_1", "t"));
        ChatBlackSettingActivity settings = open();
        FriendService friends = NIMClient.getService(FriendService.class);
        assertEquals("李主管", ((TextView) settings.findViewById(R.id.tv_hrName)).getText().toString());

        CompoundButton blackSwitch = settings.findViewById(R.id.switch_addToBlack);
        // setChecked fires the switch's change listener just as a tap would, so no click is
        // needed.
        blackSwitch.setChecked(true);
        assertTrue(TestBackend.waitFor(() -> friends.isInBlackList("c202")));

        // Unchecking must take c202 off the black list again, also polled for.
        blackSwitch.setChecked(false);
        assertTrue(TestBackend.waitFor(() -> !friends.isInBlackList("c202")));
    }

    /** A remark written on the label and remark screen shows in the settings of that HR. */
    @Test
    public void remarkIsKeptForTheHr() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000110").getString("token"));
        open().findViewById(R.id.tv_setLabelRemarkTitle).performClick();
        Intent started = TestBackend.nextStarted();
        ChatAddLabelAndRemarksActivity remarks = Robolectric.buildActivity(ChatAddLabelAndRemarksActivity.class, started).setup().get();
        ((EditText) remarks.findViewById(R.id.et_inputRemarks)).setText("只谈薪资");

        // The title bar's right button saves, and the remarks screen finishes once the save is
        // done.
        remarks.findViewById(R.id.tv_titleBarRight).performClick();

        assertTrue(TestBackend.waitFor(remarks::isFinishing));
        // A new settings instance must load the remark, so it has to be stored, not only kept by
        // the first screen.
        TextView remark = open().findViewById(R.id.tv_hrRemark);
        assertTrue(TestBackend.waitFor(() -> "只谈薪资".contentEquals(remark.getText())));
    }

    /** A label typed for the HR shows in its settings, and the chat search finds the HR under it. */
    @Test
    public void labelIsKeptAndFindsTheHr() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000111").getString("token"));
        open().findViewById(R.id.tv_setLabelRemarkTitle).performClick();
        ChatAddLabelAndRemarksActivity labels = Robolectric.buildActivity(ChatAddLabelAndRemarksActivity.class, TestBackend.nextStarted()).setup().get();
        ((EditText) labels.findViewById(R.id.et_inputLabel)).setText("老乡");
        // Adding the typed label must put exactly one child into the al_inputLabel layout.
        labels.findViewById(R.id.tv_addAndInputLabel).performClick();
        android.view.ViewGroup added = labels.findViewById(R.id.al_inputLabel);
        assertTrue(TestBackend.waitFor(() -> added.getChildCount() == 1));

        ChatBlackSettingActivity settings = open();
        TextView label = settings.findViewById(R.id.tv_hrLabel);
        assertTrue(TestBackend.waitFor(() -> "老乡".contentEquals(label.getText())));
        // The search screen's static contactManager is set before it is built, with the settings
        // activity as the loader's context.
        ChatSearchActivity.contactManager = new com.app.lorrera.utils.chatfilter.RecentContactLoader(settings);
        RecyclerView groups = Robolectric.buildActivity(ChatSearchActivity.class).setup().get().findViewById(R.id.rv_hasLabel);
        View[] group = new View[1];
        assertTrue(TestBackend.waitFor(() -> {
            for (int i = 0; i < groups.getChildCount(); i++) {
                TextView name = groups.getChildAt(i).findViewById(R.id.tv_labelName);
                // The last laid-out group whose name reads "老乡" is kept as the one to tap.
                group[0] = name != null && "老乡".contentEquals(name.getText()) ? groups.getChildAt(i) : group[0];
            }
            return group[0] != null;
        }));
        group[0].performClick();
        // The label detail opened from the group must list exactly one HR.
        RecyclerView hrs = Robolectric.buildActivity(ChatSearchLabelDetailActivity.class, TestBackend.nextStarted()).setup().get().findViewById(R.id.recyclerView);
        assertEquals(1, ((com.app.lorrera.activity.adapter.ChatSearchLabelDetailAdapter) hrs.getAdapter()).getDataCount());
    }

    /** The report entry of the settings opens the report of the chat's company. */
    @Test
    public void reportOpensForTheChatsCompany() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000112").getString("token"));
        open().findViewById(R.id.tv_delateHr).performClick();
        Intent report = TestBackend.nextStarted();
        // The report entry must start JobAndCompanyReportActivity with the company name of the HR
        // passed in.
        assertEquals(JobAndCompanyReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("鲜果超市", report.getStringExtra("company_name"));
    }
}
