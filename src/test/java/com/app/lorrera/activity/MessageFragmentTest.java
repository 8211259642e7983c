/*
 * Checks the message tab against the local backend and the NIM IM SDK. Most tests log a seeker in
 * to the backend, then use NIM to log in as an HR, send one text to the seeker and log back in as
 * the seeker before building MainActivity and opening the tab. tab waits until the tab's fragment
 * exists and its list holds exactly one conversation. The search, quick processing, WeChat banner,
 * secretary row and filter screens are then driven from that state. The controller field carries
 * each test's MainActivity to closeMain, which destroys it after every test.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.activity.adapter.ChatSearchAdapter;
import com.app.lorrera.activity.adapter.ChatUnReadFastProcessingAdapter;
import com.app.lorrera.activity.adapter.MessageFragmentAdapter;
import com.app.lorrera.utils.UserPreferences;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The message tab lists the HR who wrote to the seeker and counts the unread message on the
 * tab's badge; its search finds the conversation by the HR's name.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Going through LoginActivityTest's startup also sets its static server field, which
        // loginWithCode reads when it fetches an SMS code.
        LoginActivityTest.startServer();
    }

    /**
     * Every test must assign this before it ends, because closeMain runs after each one and uses
     * it.
     */
    private ActivityController<MainActivity> controller;

    /** Closes the main screen, so that its list does not follow the next test's messages. */
    @After
    public void closeMain() {
        // Runs the lifecycle down in Android's order, so that the screen stops listening for
        // messages.
        controller.pause().stop().destroy();
    }

    /** Logs the seeker in and lets the HR (with that name) write one message to it. */
    private MainActivity messagesFrom(String phone, String seeker, String hr, String hrName) throws Exception {
        // The backend token makes the app's own requests act as this seeker.
        UserPreferences.setTokens(TestBackend.seekerLogin(phone).getString("token"));
        // The HR's name is set while logged in as the HR, so the conversation and the search show
        // that name.
        NIMClient.getService(AuthService.class).login(new LoginInfo(hr, "t"));
        Map<UserInfoFieldEnum, Object> fields = new HashMap<>();
        fields.put(UserInfoFieldEnum.Name, hrName);
        NIMClient.getService(UserService.class).updateUserInfo(fields);
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage(seeker, SessionTypeEnum.P2P, "您的简历我们看过了"), false);
        // Logging back in as the seeker before the screen is built leaves the HR's message unread
        // for it.
        NIMClient.getService(AuthService.class).login(new LoginInfo(seeker, "t"));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.rl_tab2).performClick();
        return main;
    }

    private static MessageFragment tab(MainActivity main) {
        // The tab's fragment, tagged "1", is added after the tap, and its conversations load later
        // still.
        assertTrue(TestBackend.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("1") != null));
        MessageFragment tab = (MessageFragment) main.getSupportFragmentManager().findFragmentByTag("1");
        RecyclerView list = tab.getView().findViewById(R.id.listView);
        assertTrue(TestBackend.waitFor(() -> ((MessageFragmentAdapter) list.getAdapter()).getDataCount() == 1));
        return tab;
    }

    @Test
    public void tabListsTheHrConversationAndCountsItUnread() throws Exception {
        MainActivity main = messagesFrom("13900000102", "p_msg_1", "hr_msg_1", "王经理");

        TextView badge = main.findViewById(R.id.tv_messageNewMessage);
        // One sent message counts as one on the badge.
        assertTrue(TestBackend.waitFor(() -> "1".contentEquals(badge.getText())));
        tab(main);
    }

    /** Once the seeker logs in on the login screen, the tab shows what an HR wrote before, no chat opened. */
    @Test
    public void tabShowsWhatAnHrWroteBeforeTheLogin() throws Exception {
        // The seeker's IM account is taken from the backend login and used as the message's
        // target.
        String seeker = TestBackend.seekerLogin("13900000109").getString("im_accid");
        NIMClient.getService(AuthService.class).login(new LoginInfo("hr_msg_5", "t"));
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage(seeker, SessionTypeEnum.P2P, "请来面试"), false);
        // Both sessions are cleared, so the message waits for the seeker's later login instead of
        // arriving live.
        NIMClient.getService(AuthService.class).logout();
        UserPreferences.setTokens("");

        LoginActivityTest.loginWithCode("13900000109", null);
        Intent started = TestBackend.nextStarted();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Built from the intent the login started, as the app would open it after a real login.
        controller = Robolectric.buildActivity(MainActivity.class, started).setup();
        controller.get().findViewById(R.id.rl_tab2).performClick();
        tab(controller.get());
    }

    /** The banner's 开启 for WeChat notifications opens the WeChat steps page with the bind image. */
    @Test
    public void weChatBannerOpensTheStepsPage() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000188").getString("token"));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.rl_tab2).performClick();
        // The banner appears once the tab has loaded, and the test waits until its tag reads "2".
        assertTrue(TestBackend.waitFor(() -> controller.get().findViewById(R.id.tv_openChatNotify) != null
                && controller.get().findViewById(R.id.tv_openChatNotify).isShown() && "2".equals(controller.get().findViewById(R.id.tv_openChatNotify).getTag())));

        controller.get().findViewById(R.id.tv_openChatNotify).performClick();
        Intent steps = TestBackend.nextStarted();
        assertEquals(WeChatPublicServiceActivity.class.getName(), steps.getComponent().getClassName());
        // The steps page must receive the same image URL that the banner holds under
        // we_chat_img_url.
        assertEquals(controller.get().findViewById(R.id.tv_openChatNotify).getTag(R.id.we_chat_img_url), steps.getStringExtra("url"));
        ImageView qr = Robolectric.buildActivity(WeChatPublicServiceActivity.class, steps).setup().get().findViewById(R.id.iv_QRCode);
        // The QR image loads asynchronously from that URL.
        assertTrue(TestBackend.waitFor(() -> qr.getDrawable() != null));
    }

    /** The search of the message tab finds a conversation by the HR's name. */
    @Test
    public void searchFindsTheConversationByName() throws Exception {
        MessageFragment tab = tab(messagesFrom("13900000105", "p_msg_2", "hr_msg_2", "赵经理"));

        tab.getView().findViewById(R.id.iv_searchContact).performClick();

        Intent started = TestBackend.nextStarted();
        assertEquals(ChatSearchActivity.class.getName(), started.getComponent().getClassName());
        ChatSearchActivity search = Robolectric.buildActivity(ChatSearchActivity.class, started).setup().get();
        RecyclerView results = search.findViewById(R.id.rv_searchList);
        ((EditText) search.findViewById(R.id.et_chatTitleSearch)).setText("赵");
        assertTrue(TestBackend.waitFor(() -> ((ChatSearchAdapter) results.getAdapter()).getData().size() == 1));
        ((EditText) search.findViewById(R.id.et_chatTitleSearch)).setText("孙");
        assertTrue(TestBackend.waitFor(() -> ((ChatSearchAdapter) results.getAdapter()).getData().isEmpty()));
    }

    /** Quick processing lists the unread chat with its HR and marks all chats read. */
    @Test
    public void speedProcessMarksTheUnreadChatRead() throws Exception {
        MessageFragment tab = tab(messagesFrom("13900000107", "p_msg_3", "c202", "李主管"));

        tab.getView().findViewById(R.id.tv_speedProcess).performClick();

        Intent started = TestBackend.nextStarted();
        assertEquals(ChatUnReadFastProcessingActivity.class.getName(), started.getComponent().getClassName());
        ChatUnReadFastProcessingActivity fast = Robolectric.buildActivity(ChatUnReadFastProcessingActivity.class, started).setup().get();
        RecyclerView rows = fast.findViewById(R.id.recyclerView);
        assertTrue(TestBackend.waitFor(() -> ((ChatUnReadFastProcessingAdapter) rows.getAdapter()).getDataCount() == 1));
        // The title bar's right button marks every chat read, and the check reads c202's unread
        // count straight from the IM service.
        fast.findViewById(R.id.tv_titleBarRight).performClick();
        MsgService msgService = NIMClient.getService(MsgService.class);
        assertTrue(TestBackend.waitFor(() -> msgService.queryRecentContact("c202", SessionTypeEnum.P2P).getUnreadCount() == 0));
    }

    /** An application the company turned down comes to the tab as the job-hunting secretary's row. */
    @Test
    public void refusedApplicationComesAsTheSecretaryRow() throws Exception {
        JSONObject seeker = TestBackend.seekerLogin("13900000771");
        UserPreferences.setTokens(seeker.getString("token"));
        // The seeker saves a name and applies to job 402, which the company side then turns down.
        TestBackend.request("save_resume", "part", "basic", "user_name", "Lin");
        TestBackend.request("deliver_resume", "job_id", "402");
        // Returns the backend server, whose stored SMS code is needed for the company login.
        server.BackendServer server = TestBackend.start();
        String[] answer = new String[1];
        com.lorrera.recruit.utils.NetWorkRequestUtils.request(null, "send_auth_code", java.util.Collections.singletonMap("mobile_phone", "13800000001"), r -> answer[0] = r);
        assertTrue(TestBackend.waitFor(() -> answer[0] != null));
        Map<String, String> login = new HashMap<>();
        login.put("login_type", "2");
        login.put("mobile_phone", "13800000001");
        login.put("username", "13800000001");
        login.put("password", server.smsCode("13800000001"));
        // Each reply arrives through the callback, so the slot is emptied first and the wait sees
        // only the new answer.
        answer[0] = null;
        com.lorrera.recruit.utils.NetWorkRequestUtils.request(null, "company_login", login, r -> answer[0] = r);
        assertTrue(TestBackend.waitFor(() -> answer[0] != null));
        // The company token from the login reply authorises the refuse_apply request that follows.
        com.lorrera.recruit.utils.AppPrefs.setAccountToken(new JSONObject(answer[0]).getJSONObject("data").getString("token"));
        answer[0] = null;
        com.lorrera.recruit.utils.NetWorkRequestUtils.request(null, "refuse_apply", java.util.Collections.singletonMap("job_ids", "402"), r -> answer[0] = r);
        assertTrue(TestBackend.waitFor(() -> answer[0] != null));

        // The seeker logs in to IM only after the refusal, so the tab must list it when it loads.
        NIMClient.getService(AuthService.class).login(new LoginInfo(seeker.getString("im_accid"), "t"));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.rl_tab2).performClick();
        assertTrue(TestBackend.waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("1") != null));
        RecyclerView list = controller.get().getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.listView);
        // Scans the rows on screen until one reads both the secretary's name and the refusal line
        // for the job.
        assertTrue(TestBackend.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                String row = LoginActivityTest.texts(list.getChildAt(i));
                if (row.contains("求职小秘书") && row.contains("测试工程师 暂不合适")) {
                    return true;
                }
            }
            return false;
        }));
    }

    /** A job category and a keyword picked on the tab's filter screen are saved and show when the filter opens again. */
    @Test
    public void filterKeepsThePickedJobCategory() throws Exception {
        tab(messagesFrom("13900000108", "p_msg_4", "hr_msg_4", "周经理")).getView().findViewById(R.id.iv_setFilter).performClick();
        ChatFilterSettingActivity filter = Robolectric.buildActivity(ChatFilterSettingActivity.class, TestBackend.nextStarted()).setup().get();
        TextView jobs = filter.findViewById(R.id.tv_jobCategory);
        // The filter starts with no job category, shown as 不限.
        assertTrue(TestBackend.waitFor(() -> "不限".contentEquals(jobs.getText())));
        jobs.performClick();
        // The category picker is started for a result, and its intent is kept to hand the result
        // back below.
        Intent pickIntent = org.robolectric.Shadows.shadowOf(filter).getNextStartedActivityForResult().intent;
        CategorySelectWidgetActivity pick = Robolectric.buildActivity(CategorySelectWidgetActivity.class, pickIntent).setup().get();
        ((EditText) pick.findViewById(R.id.et_searchKey)).setText("Android");
        RecyclerView matches = pick.findViewById(R.id.recyclerView_categoryMatching);
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(matches, "Android开发")));
        // Picks the first match, 开发's Android entry, as the category.
        matches.getChildAt(0).performClick();
        ((EditText) pick.findViewById(R.id.et_searchKey)).setText("咖啡师"); // a keyword of one's own
        assertTrue(TestBackend.waitFor(pick.findViewById(R.id.btn_addMatchingKeyword)::isShown));
        // Adds the typed word as a keyword of its own; the search field then empties.
        pick.findViewById(R.id.btn_addMatchingKeyword).performClick();
        assertTrue(TestBackend.waitFor(() -> ((EditText) pick.findViewById(R.id.et_searchKey)).length() == 0));
        pick.findViewById(R.id.tv_titleBarRight).performClick();
        // Feeds the picker's result back to the filter screen, as Android would when the picker
        // closes.
        org.robolectric.Shadows.shadowOf(filter).receiveResult(pickIntent, android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(pick).getResultIntent());

        filter.findViewById(R.id.tv_save).performClick();
        assertTrue(TestBackend.waitFor(filter::isFinishing));
        // A new filter screen reads the saved choice back: the added keyword first, then the
        // category, joined by a comma.
        TextView saved = Robolectric.buildActivity(ChatFilterSettingActivity.class).setup().get().findViewById(R.id.tv_jobCategory);
        assertTrue(TestBackend.waitFor(() -> "咖啡师,Android开发".contentEquals(saved.getText())));
    }
}
