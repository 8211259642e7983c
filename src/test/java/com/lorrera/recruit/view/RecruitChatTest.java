/*
 * End-to-end Robolectric tests of the recruiter app's chat, message list, phrase and interview
 * screens, run against TestBackend, which startServer starts once for the whole class. Most tests
 * log in as the recruiter through ResumeHomeTest.login, build an activity with setup, click views
 * and then poll with TestBackend.waitFor until the server's asynchronous replies show up in views,
 * dialogs or toasts. Several tests first act as a seeker through the seeker app's classes and
 * token, then switch back to the recruiter. The stored tokens in UserPreferences and AppPrefs
 * therefore decide whose requests the backend sees at each step. The private helpers open chats,
 * find conversation rows, pick status filters, read the last message and load a resume page for
 * the other tests.
 */
package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.lorrera.recruit.view.ResumeHomeTest.login;
import static com.app.lorrera.activity.ChatActivityTest.findTagged;
import static com.app.lorrera.activity.ChatActivityTest.galleryPhoto;
import static com.app.lorrera.activity.ChatActivityTest.recorded;
import static com.app.lorrera.activity.ChatActivityTest.row;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.lorrera.TestBackend;
import com.lorrera.component.weight.TabIndicator;
import com.basic.file.FileUtils;
import com.lorrera.recruit.R;
import com.lorrera.recruit.model.FastProcessContact;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.FilePaths;
import com.lorrera.recruit.widget.EmojiManager;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.ExampleWordDialog;
import com.lorrera.recruit.widget.ExchangePhoneDialog;
import com.lorrera.recruit.widget.VirtualPhoneTipsDialog;
import com.lorrera.recruit.widget.XListView;
import com.app.lorrera.utils.UserPreferences;
import android.view.ViewGroup;
import com.lorrera.recruit.view.adapater.ChatMessageAdapter;
import com.daimajia.swipe.SwipeLayout;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

/** The recruiter's chats and interviews. */
@RunWith(RobolectricTestRunner.class)
public class RecruitChatTest {

    /**
     * Mixes spaces, digits, Latin and Chinese text, so a quick phrase that comes back equal to it
     * has survived saving and reloading unchanged.
     */
    private static final String PHRASE = "我们在 7 号码头 Pier 7 见";

    @BeforeClass
    public static void startServer() throws Exception {
        // @BeforeClass runs once, so every test shares one backend and its data; tests that create
        // seekers give each one its own phone number.
        TestBackend.start();
    }

    /** A chat opened by IM id shows the candidate's name; the candidates blocked in chats are the black list, and their chats know it. */
    @Test
    public void blacklistFromTheSettingsAndInterviewListsLoadFromTheServer() throws Exception {
        // Two fresh candidates, so the second one blocked becomes the newest row in the blacklist.
        String[] candidates = {newCandidate("13900000885", "Qian"), newCandidate("13900000886", "Sun")};
        for (String candidate : candidates) {
            ChatActivity chat = openChat(candidate, null);
            // The chat has only the IM id, no name extra, yet its title shows the name saved with
            // each candidate's resume.
            assertEquals(candidate.equals(candidates[0]) ? "Qian" : "Sun", ((TextView) chat.findViewById(R.id.tv_titleSearchMoreResume)).getText().toString());
            View block = chat.findViewById(R.id.iv_blackList);
            // The block icon's tag holds the block state as a string, "0" not blocked and "1"
            // blocked. Waiting for "0" makes sure the state has loaded before the click toggles
            // it.
            assertTrue(TestBackend.waitFor(() -> "0".equals(block.getTag())));
            block.performClick();
            // The click only opens a confirmation dialog; the block is sent when its OK button is
            // pressed.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            assertTrue(TestBackend.waitFor(() -> "1".equals(block.getTag())));
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_chatBlack).performClick();
        // The settings row starts ChatBlackActivity; the test builds it from the very intent the
        // click produced.
        Intent blacklist = TestBackend.nextStarted();
        assertEquals(ChatBlackActivity.class.getName(), blacklist.getComponent().getClassName());
        ChatBlackActivity black = Robolectric.buildActivity(ChatBlackActivity.class, blacklist).setup().get();
        ListView rows = black.findViewById(R.id.mListView);
        // A ListView's adapter count includes its header (and footer) views, so the threshold is
        // offset by getHeaderViewsCount to mean real rows have arrived.
        assertTrue(TestBackend.waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + 1));
        // The first position after the headers is the newest blacklist entry, the candidate
        // blocked last.
        View newest = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("Sun", ((TextView) newest.findViewById(R.id.tv_name)).getText().toString());
        int shown = rows.getAdapter().getCount();
        ((XListView) rows).notifyRefresh(); // pull-to-refresh reloads page 1
        // The refresh counts as done once getKeyword returns a non-empty value. The count must
        // then equal the count before, so the reload replaced page 1 instead of appending a copy
        // of it.
        assertTrue(TestBackend.waitFor(() -> !black.getKeyword().isEmpty()));
        assertEquals(shown, rows.getAdapter().getCount());
        // A new chat with the first candidate must read the block from the server and show tag
        // "1".
        View again = openChat(candidates[0], null).findViewById(R.id.iv_blackList);
        assertTrue(TestBackend.waitFor(() -> "1".equals(again.getTag())));

        // Seeds an interview invitation on the server, so the interview list has at least one data
        // row to wait for.
        TestBackend.request("reply_invite", "station", "Android开发工程师", "user_name", "林晓");
        InterviewManagerActivity interviews = Robolectric.buildActivity(InterviewManagerActivity.class).setup().get();
        ListView list = interviews.findViewById(R.id.mListView);
        // Data rows exist once the count exceeds the header and footer views together.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
    }

    private static ChatActivity openChat() {
        // Default target "p_acc" for tests that need any chat, opened without a name, as the
        // Messages tab does.
        return openChat("p_acc");
    }

    public static ChatActivity openChat(String imId) {
        // Opens the chat as a resume would, with a fixed name extra.
        return openChat(imId, "林晓");
    }

    /** The chat with this IM id, as a row of the Messages tab (no name) or a resume (its name) opens it. */
    private static ChatActivity openChat(String imId, String name) {
        // Logs in first, so the chat acts as the recruiter whatever identity an earlier step of
        // the test left stored.
        login();
        HashMap<String, String> params = new HashMap<>();
        params.put("im_targetUserId", imId);
        // Without the name extra the chat has to fetch the name itself, which is what the
        // blacklist test checks.
        if (name != null) {
            params.put("im_targetUserName", name);
        }
        // param_map travels as a Serializable HashMap extra holding the target id and, if given,
        // the name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("param_map", params);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @Test
    public void chatSendsTypedTextButNotAnEmptyMessage() {
        ChatActivity chat = openChat();
        // Idles the main looper so work posted during setup, such as loading the history, finishes
        // before the row count is taken.
        shadowOf(Looper.getMainLooper()).idle();
        ChatMessageAdapter messages = (ChatMessageAdapter) ((RecyclerView) chat.findViewById(R.id.rv_chatMessage)).getAdapter();
        int before = messages.getData().size();

        // Send with an empty input must add no message row.
        chat.findViewById(R.id.tv_send).performClick();
        assertEquals(before, messages.getData().size());

        EditText input = chat.findViewById(R.id.et_inputTextToChat);
        input.setText("你好");
        chat.findViewById(R.id.tv_send).performClick();
        // A typed text adds one row and the input is cleared after sending.
        assertEquals(before + 1, messages.getData().size());
        assertEquals("", input.getText().toString());
    }

    @Test
    public void quickProcessingCountsTheUnreadGreetingsAndTabsThePositions() {
        login();
        ArrayList<FastProcessContact> pending = new ArrayList<>();
        // Two pending contacts, the second with empty position and message fields; the header
        // counts both, "2人待处理".
        pending.add(new FastProcessContact("p_acc", "401", "Android开发工程师", "m1"));
        pending.add(new FastProcessContact("p_acc2", "", "", "m2"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FastProcessingAutoChatActivity.class)
                .putParcelableArrayListExtra("wait_process_contact_ids", pending);
        FastProcessingAutoChatActivity fast = Robolectric.buildActivity(FastProcessingAutoChatActivity.class, intent).setup().get();
        assertEquals("2人待处理", ((TextView) fast.findViewById(R.id.tv_number)).getText().toString());

        TabIndicator tabs = fast.findViewById(R.id.ti_advertisingJobTop);
        // Position tabs come from the server; the test waits for more than one and expects 全部 as
        // the first.
        assertTrue(TestBackend.waitFor(() -> tabs.getTabTitles().size() > 1));
        assertEquals("全部", tabs.getTabTitles().get(0));
    }

    @Test
    public void messagesTabListsConversationsByPositionAndFiltersThemByStatus() {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // MainActivity adds the Messages fragment under the tag "1", which the test uses to reach
        // its views.
        MessageFragment messages = (MessageFragment) main.getSupportFragmentManager().findFragmentByTag("1");
        TabIndicator tabs = messages.getView().findViewById(R.id.ti_advertisingJob);
        assertTrue(TestBackend.waitFor(() -> tabs.getTabTitles().size() > 1));
        assertEquals("全部", tabs.getTabTitles().get(0));

        TextView filter = messages.getView().findViewById(R.id.tv_filterStatus);
        // With no status filter the label uses the base font colour; after a status is confirmed
        // it turns white, marking an active filter.
        assertEquals(filter.getContext().getColor(R.color.enp_color_base_font), filter.getCurrentTextColor());
        filter.performClick();
        PopupWindow statuses = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(statuses.isShowing());
        // Picks one status view, then OK applies it and closes the popup.
        statuses.getContentView().findViewById(R.id.tv_statusInvited).performClick();
        statuses.getContentView().findViewById(R.id.btn_ok).performClick();
        assertFalse(statuses.isShowing());
        assertEquals(Color.WHITE, filter.getCurrentTextColor());
    }

    /** The row of the conversation with this IM id in the Messages list, or null (also while the list is hidden). */
    private static View conversation(ListView list, String imId) {
        // The visibility test sits in the loop condition, so a hidden list returns null without
        // reading its adapter. getView builds a new row view for position i rather than returning
        // an on-screen child, and items that are not RecentContact are skipped.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof RecentContact && imId.equals(((RecentContact) item).getContactId())) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    /** Picks one status in the Messages tab's status filter (a second pick of it clears it). */
    private static void filterStatus(MessageFragment messages, int status) {
        // Opens the status popup, toggles one status view and confirms. Since a second pick clears
        // it, calling this twice with the same status brings back the unfiltered list.
        messages.getView().findViewById(R.id.tv_filterStatus).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(status).performClick();
        popup.findViewById(R.id.btn_ok).performClick();
    }

    /** A seeker's message about a position is listed under it, by its status, and waits in quick processing. */
    @Test
    public void seekersMessageIsListedByPositionAndStatusAndWaitsForQuickProcessing() throws Exception {
        // Acts as the seeker: its token signs the HTTP requests, a basic resume gives it a name,
        // and the IM login uses its account id.
        JSONObject seeker = TestBackend.seekerLogin("13900000131");
        UserPreferences.setTokens(seeker.getString("token"));
        TestBackend.request("save_resume", "part", "basic", "user_name", "Zhou");
        String imId = seeker.getString("im_accid");
        NIMClient.getService(AuthService.class).login(new LoginInfo(imId, "t"));
        HashMap<String, String> hr = new HashMap<>();
        hr.put("im_targetUserId", "c201");
        hr.put("im_targetUserName", "王经理");
        // cardInfo ties the chat to job 401; this is why the recruiter later sees the conversation
        // under that position's name.
        hr.put("cardInfo", "{\"job_id\":\"401\",\"job_flag\":\"401\"}");
        Intent toHr = new Intent(RuntimeEnvironment.getApplication(), com.app.lorrera.activity.ChatActivity.class).putExtra("param_map", hr);
        com.app.lorrera.activity.ChatActivity chat = Robolectric.buildActivity(com.app.lorrera.activity.ChatActivity.class, toHr).setup().get();
        ((EditText) chat.findViewById(com.app.lorrera.R.id.et_inputTextToChat)).setText("hello");
        chat.findViewById(com.app.lorrera.R.id.tv_send).performClick();
        ((EditText) chat.findViewById(com.app.lorrera.R.id.et_inputTextToChat)).setText("still there?");
        chat.findViewById(com.app.lorrera.R.id.tv_send).performClick();
        // Idling one second of looper time lets delayed sends and their callbacks run before the
        // identity switches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Back to the recruiter, whose Messages tab should now list the seeker's conversation.
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MessageFragment messages = (MessageFragment) main.getSupportFragmentManager().findFragmentByTag("1");
        ListView list = messages.getView().findViewById(R.id.mListView);
        // Waits for the row and for its job name view to show the position, Android开发工程师.
        assertTrue(TestBackend.waitFor(() -> conversation(list, imId) != null
                && "Android开发工程师".contentEquals(((TextView) conversation(list, imId).findViewById(R.id.tv_jobName)).getText())));
        // The refuse status does not match the fresh greeting, so the row disappears. Picking it
        // again clears the filter, and the greet status shows the row again.
        filterStatus(messages, R.id.tv_statusRefuse);
        assertTrue(TestBackend.waitFor(() -> conversation(list, imId) == null));
        filterStatus(messages, R.id.tv_statusRefuse);
        filterStatus(messages, R.id.tv_statusGreet);
        assertTrue(TestBackend.waitFor(() -> conversation(list, imId) != null));

        // ll_reply starts quick processing with the waiting contacts as a parcelable list, which
        // must contain this seeker's account.
        messages.getView().findViewById(R.id.ll_reply).performClick();
        Intent quick = shadowOf(main).getNextStartedActivity();
        ArrayList<FastProcessContact> waiting = quick.getParcelableArrayListExtra("wait_process_contact_ids");
        assertTrue(waiting.stream().anyMatch(contact -> imId.equals(contact.getAccountId())));
        FastProcessingAutoChatActivity fast = Robolectric.buildActivity(FastProcessingAutoChatActivity.class, quick).setup().get();
        ListView greetings = fast.findViewById(R.id.listView);
        // The greeting appears in the quick-processing list under the seeker's saved resume name.
        assertTrue(TestBackend.waitFor(() -> lists(greetings, "Zhou")));
        // under another position, where none of the waiting greetings is, the list is empty
        TabIndicator tabs = fast.findViewById(R.id.ti_advertisingJobTop);
        // The tabs hold the recruiter's positions; the test waits for 测试工程师, a position the
        // greeting was not about.
        assertTrue(TestBackend.waitFor(() -> tabs.getTabTitles().contains("测试工程师")));
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(tabs.getTabTitles().indexOf("测试工程师")).performClick();
        // Under that position the list is empty, which shows as 暂无信息 in the loading view.
        assertTrue(TestBackend.waitFor(() -> "暂无信息".contentEquals(((TextView) fast.findViewById(R.id.tv_loading_first)).getText())));
        assertFalse(lists(greetings, "Zhou"));
    }

    private static boolean lists(ListView greetings, String name) {
        // Builds each row with getView and compares its android.R.id.text1 with the name; rows
        // without such a TextView are skipped, and no match gives false.
        for (int i = 0; i < greetings.getAdapter().getCount(); i++) {
            View shown = greetings.getAdapter().getView(i, null, greetings).findViewById(android.R.id.text1);
            if (shown instanceof TextView && name.contentEquals(((TextView) shown).getText())) {
                return true;
            }
        }
        return false;
    }

    /** A seeker's read receipt marks only that seeker's conversation as read. */
    @Test
    public void readReceiptMarksOnlyTheReadersConversation() throws Exception {
        // Both seekers open a chat from a job, so each has a conversation with the recruiter.
        JSONObject reader = com.app.lorrera.activity.ChatActivityTest.newSeeker();
        com.app.lorrera.activity.ChatActivityTest.chatFromJob(reader);
        JSONObject other = com.app.lorrera.activity.ChatActivityTest.newSeeker();
        com.app.lorrera.activity.ChatActivityTest.chatFromJob(other);
        String readerId = reader.getString("im_accid"), otherId = other.getString("im_accid");
        // The recruiter writes to the other seeker first and then to the reader, so both
        // conversations end with a message from the recruiter.
        for (String imId : new String[]{otherId, readerId}) {
            ChatActivity chat = openChat(imId);
            ((EditText) chat.findViewById(R.id.et_inputTextToChat)).setText("你好");
            chat.findViewById(R.id.tv_send).performClick();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.mListView);
        // The Messages list is polled until the other seeker's row appears.
        assertTrue(TestBackend.waitFor(() -> conversation(list, otherId) != null));

        // the reader opens the chat, which reads the message, and answers
        com.app.lorrera.activity.LoginActivity.saveLoginData(reader);
        // Opens the seeker-side chat with the recruiter account c201 and an empty card. Opening it
        // reads the recruiter's message before the reply is sent.
        Activity mine = com.app.lorrera.activity.ChatActivityTest.openChat(readerId, "c201", "");
        ((EditText) mine.findViewById(com.app.lorrera.R.id.et_inputTextToChat)).setText("收到");
        mine.findViewById(com.app.lorrera.R.id.tv_send).performClick();
        // Switches back to the recruiter; the same list is polled until the reader's row shows the
        // reply 收到 as its content.
        login();
        assertTrue(TestBackend.waitFor(() -> conversation(list, readerId) != null
                && "收到".contentEquals(((TextView) conversation(list, readerId).findViewById(R.id.tv_content)).getText())));
        // The other seeker never opened the chat, so its row still shows [送达] rather than a read
        // mark.
        assertEquals("[送达]", ((TextView) conversation(list, otherId).findViewById(R.id.tv_unread)).getText().toString());
    }

    /** A chat opened again shows its history with no 加载中 row above it. */
    @Test
    public void reopenedChatShowsNoLoadingRow() {
        // The first chat sends a message so there is history; after finish, a new ChatActivity for
        // the same id must load it.
        ChatActivity chat = openChat("p_acc3");
        ((EditText) chat.findViewById(R.id.et_inputTextToChat)).setText("你好");
        chat.findViewById(R.id.tv_send).performClick();
        chat.finish();
        RecyclerView rows = openChat("p_acc3").findViewById(R.id.rv_chatMessage);
        // Waits until a message row is laid out; findViewById returns the first matching
        // descendant.
        assertTrue(TestBackend.waitFor(() -> rows.findViewById(R.id.tv_content) != null));
        // isShown is false if the loading view or any of its parents is not visible.
        assertFalse(rows.findViewById(R.id.tv_loadText).isShown());
    }

    /** A position published on the My tab's page comes back as a secretary notice. */
    @Test
    public void aPositionPublishedFromTheMyTabComesBackAsASecretaryNotice() throws Exception {
        // The My tab's release button opens the position web form; after a successful submit the
        // form screen finishes itself.
        MainActivity main = CompanyCenterTest.myTab();
        main.findViewById(R.id.tv_releasePosition).performClick();
        X5WebViewActivity web = Robolectric.buildActivity(X5WebViewActivity.class, TestBackend.nextStarted()).setup().get();
        PositionsTest.submitPage(web, "station", "Go开发工程师");
        assertTrue(web.isFinishing());

        main.findViewById(R.id.rl_tab2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.mListView);
        // A one-element array lets the lambda keep the matching row. The adapter is null-checked
        // because it may not be set yet, and a later match overwrites an earlier one.
        View[] notice = new View[1];
        assertTrue(TestBackend.waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                TextView content = row.findViewById(R.id.tv_content);
                notice[0] = content != null && content.getText().toString().contains("Go开发工程师") ? row : notice[0];
            }
            return notice[0] != null;
        }));
        ((SwipeLayout) notice[0].findViewById(R.id.swipe)).getSurfaceView().performClick();
        RecruitSecretaryActivity secretary = Robolectric.buildActivity(RecruitSecretaryActivity.class, TestBackend.nextStarted()).setup().get();
        ListView notices = secretary.findViewById(R.id.mListView);
        // The first position after the headers holds the newest notice, the one about the position
        // just published.
        View first = notices.getAdapter().getView(notices.getHeaderViewsCount(), null, notices);
        assertTrue(((TextView) first.findViewById(R.id.tv_content)).getText().toString().contains("Go开发工程师"));
    }

    @Test
    public void videoInterviewFromTheChatOpensTheCallWithTheCandidate() throws Exception {
        ChatActivity chat = openChat("p101");
        // CAMERA is granted before the click, so the video call starts without asking for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chat.findViewById(R.id.tv_headVideoInterview).performClick();
        Intent call = TestBackend.nextStarted();
        assertEquals(VideoInterviewActivity.class.getName(), call.getComponent().getClassName());
        // The data extra is the room as JSON: the target's id and name, the channel id and token,
        // and a one-entry gslb array.
        JSONObject room = new JSONObject(call.getStringExtra("data"));
        assertEquals("p101", room.optString("im_targetUserId"));
        assertEquals("林晓", room.optString("im_targetUserName"));
        // the room the server keeps: a channel with its token and servers, 30 minutes long
        assertTrue(room.optString("channel_id").length() > 0 && room.optString("token").length() > 0);
        assertEquals(1, room.getJSONArray("gslb").length());
        ActivityController<VideoInterviewActivity> controller = Robolectric.buildActivity(VideoInterviewActivity.class, call).setup();
        VideoInterviewActivity screen = controller.get();
        // The screen stays open when it is given a complete room.
        assertTrue(!screen.isFinishing());
        assertEquals("林晓", ((TextView) screen.findViewById(R.id.tv_targetName)).getText().toString());
        controller.destroy(); // its waiting timer would end the call with a 连接超时 toast in a later test
    }

    /** A call screen opened without its room closes. */
    @Test
    public void callScreenWithoutItsRoomCloses() {
        ActivityController<VideoInterviewActivity> controller = Robolectric.buildActivity(VideoInterviewActivity.class).setup();
        // Without the data extra the screen finishes during setup; destroy then releases it.
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void blockingIsConfirmedAndUndone() {
        ChatActivity chat = openChat("p_acc2");
        View block = chat.findViewById(R.id.iv_blackList);
        block.performClick();
        // The same confirmation dialog guards both blocking and unblocking.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(TestBackend.waitFor(() -> "1".equals(block.getTag())));
        // After the first confirm the IM library's blacklist also holds the account, not just the
        // tag.
        assertTrue(NIMClient.getService(FriendService.class).isInBlackList("p_acc2"));
        block.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // A second click and confirm undoes the block and returns the tag to "0".
        assertTrue(TestBackend.waitFor(() -> "0".equals(block.getTag())));
    }

    /** A new seeker with a resume, made through the seeker app's requests; its IM id. */
    private static String newCandidate(String phone) throws Exception {
        // Uses a fixed resume name for callers that do not check it.
        return newCandidate(phone, "Zhao");
    }

    private static String newCandidate(String phone, String name) throws Exception {
        // Logs the seeker in with the given phone, saves a resume under the name, then clears the
        // token. The recruiter-side IM id is "p" plus person_id, so person_id 42 would give "p42".
        JSONObject seeker = TestBackend.seekerLogin(phone);
        UserPreferences.setTokens(seeker.getString("token"));
        assertTrue(TestBackend.request("save_resume", "user_name", name).optBoolean("success"));
        UserPreferences.setTokens(""); // the seeker's token outlives the test otherwise
        return "p" + seeker.getString("person_id");
    }

    /** The report button lists the reasons by name; a report is kept, and a second one is declined. */
    @Test
    public void reportListsTheReasonsAndIsKept() throws Exception {
        String candidate = newCandidate("13900000882");
        ChatActivity chat = openChat(candidate);
        View report = chat.findViewById(R.id.iv_report);
        // Tag "1" on the report icon means a report can still be filed; the test waits for it
        // before clicking.
        assertTrue(TestBackend.waitFor(() -> "1".equals(report.getTag())));
        report.performClick();
        ViewGroup reasons = ShadowDialog.getLatestDialog().findViewById(R.id.ll_addReportItem);
        TextView first = reasons.getChildAt(0).findViewById(R.id.tv_reportName);
        // The reasons dialog lists reasons by name, with 虚假简历 first; picking it files the report
        // and turns the tag to "0".
        assertEquals("虚假简历", first.getText().toString());
        first.performClick();
        assertTrue(TestBackend.waitFor(() -> "0".equals(report.getTag())));

        View again = openChat(candidate).findViewById(R.id.iv_report);
        // A reopened chat reads "0" from the server, since the report was kept.
        assertTrue(TestBackend.waitFor(() -> "0".equals(again.getTag())));
        again.performClick();
        // Clicking then gives a CommonDialog instead of the reasons, which is how the second
        // report is declined.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog);
    }

    /** Calling a candidate who has not applied goes through a temporary number the server binds. */
    @Test
    public void callingACandidateDialsATemporaryNumber() throws Exception {
        ChatActivity chat = openChat(newCandidate("13900000881"));
        assertTrue(TestBackend.waitFor(() -> chat.findViewById(R.id.iv_report).getTag() != null)); // the candidate's resume is known
        chat.findViewById(R.id.tv_headCall).performClick();
        // The click leads to a VirtualPhoneTipsDialog once the server has bound a number; its OK
        // button dials.
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VirtualPhoneTipsDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent dial = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialled URI must be tel: followed by 170 and eight more digits, eleven digits in
        // all.
        assertTrue(dial.getData().toString().matches("tel:170\\d{8}"));
    }

    @Test
    public void invitationCardOpensTheInterviewDetails() throws Exception {
        login();
        // reply_invite returns the new invitation, whose invite_id is the only extra the detail
        // screen gets.
        String inviteId = TestBackend.request("reply_invite", "company_name", "泉州海湾科技有限公司", "audition_address", "东海大街1号")
                .getJSONObject("data").getString("invite_id");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterviewNoteDetailActivity.class).putExtra("invite_id", inviteId);
        InterviewNoteDetailActivity detail = Robolectric.buildActivity(InterviewNoteDetailActivity.class, intent).setup().get();
        TextView address = detail.findViewById(R.id.tv_interviewAddress);
        assertTrue(TestBackend.waitFor(() -> "东海大街1号".contentEquals(address.getText())));
        // No remark was given, so the remark view is GONE instead of showing empty.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_interviewRemark).getVisibility());
    }

    @Test
    public void searchListsTheConversationsMatchingTheKeyword() {
        ChatActivity chat = openChat();
        ((EditText) chat.findViewById(R.id.et_inputTextToChat)).setText("你好");
        chat.findViewById(R.id.tv_send).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.iv_searchContact).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ChatSearchActivity search = Robolectric.buildActivity(ChatSearchActivity.class, intent).setup().get();
        RecyclerView results = search.findViewById(R.id.rv_searchList);
        EditText keyword = search.findViewById(R.id.et_chatTitleSearch);
        // Typing and then clearing makes the empty keyword an actual text change, and an empty
        // keyword must list conversations.
        keyword.setText("没有这个人");
        keyword.setText("");
        assertTrue(TestBackend.waitFor(() -> results.getAdapter().getItemCount() > 0));
        keyword.setText("没有这个人");
        // A keyword that matches no one empties the results.
        assertTrue(TestBackend.waitFor(() -> results.getAdapter().getItemCount() == 0));
    }

    /** The phone exchange asks for a number, sends the request once and refuses a second while it waits. */
    @Test
    public void phoneExchangeNeedsANumberThenSendsTheRequestOnce() {
        ChatActivity chat = openChat("p101");
        chat.findViewById(R.id.tv_exchangePhone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExchangePhoneDialog);
        // OK with no number shows 请输入电话号码.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());

        // After picking the mobile option and entering a number, the dialog closes once the
        // request succeeds.
        dialog.findViewById(R.id.rb_mobilePhone).performClick();
        ((EditText) dialog.findViewById(R.id.et_mobilePhone)).setText("13800000001");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(TestBackend.waitFor(() -> !dialog.isShowing()));
        assertEquals("交换联系方式请求已发送", ShadowToast.getTextOfLatestToast());
        // A second request while the first waits must get the 已发送过交换请求，请等待对方回复 toast.
        chat.findViewById(R.id.tv_exchangePhone).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.rb_mobilePhone).performClick();
        ((EditText) again.findViewById(R.id.et_mobilePhone)).setText("13800000001");
        again.findViewById(R.id.btn_ok).performClick();
        assertTrue(TestBackend.waitFor(() -> "已发送过交换请求，请等待对方回复".equals(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * The recruiter's 换电话 and 换微信 reach the chat a seeker opened from a job as cards; the seeker
     * refuses the phone and agrees to the WeChat with its id; the seeker then reads the recruiter's WeChat id, the
     * recruiter the seeker's and the refusal.
     */
    @Test
    @Config(qualifiers = "w360dp-h1400dp-xhdpi")
    public void recruitersExchangeRequestsAreAnsweredByTheSeeker() throws Exception {
        JSONObject seeker = com.app.lorrera.activity.ChatActivityTest.newSeeker();
        String imId = seeker.getString("im_accid");
        // The seeker opens the chat from a job first, so the conversation exists before the
        // recruiter writes.
        com.app.lorrera.activity.ChatActivityTest.chatFromJob(seeker);
        ChatActivity chat = openChat(imId);
        chat.findViewById(R.id.tv_exchangePhone).performClick();
        Dialog phone = ShadowDialog.getLatestDialog();
        phone.findViewById(R.id.rb_mobilePhone).performClick();
        ((EditText) phone.findViewById(R.id.et_mobilePhone)).setText("13812345678");
        phone.findViewById(R.id.btn_ok).performClick();
        // Each request adds its own sent notice as a row in the recruiter's chat.
        assertNotNull(row(chat, "交换联系方式请求已发送"));
        chat.findViewById(R.id.tv_exchangeWechat).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_editInput)).setText("wx_hr201");
        // The 换微信 request takes the recruiter's id from an input dialog and sends on its positive
        // button.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        assertNotNull(row(chat, "交换微信请求已发送"));

        // Switches to the seeker, whose chat with c201 is opened with the job 401 card.
        com.app.lorrera.activity.LoginActivity.saveLoginData(seeker);
        Activity mine = com.app.lorrera.activity.ChatActivityTest.openChat(imId, "c201", "{\"job_id\":\"401\",\"job_flag\":\"401\"}");
        // The seeker sees both requests as cards with reject and agree buttons; rejecting the
        // phone card marks it 已拒绝.
        row(mine, "我想和您交换联系电话，您是否同意").findViewById(R.id.tv_reject).performClick();
        assertNotNull(row(mine, "已拒绝"));
        // Agreeing to the 换微信 card asks for the seeker's own id before the card shows 已同意.
        row(mine, "我想和您交换微信，您是否同意").findViewById(R.id.tv_agree).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_editInput)).setText("wx_seeker");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        assertNotNull(row(mine, "已同意"));
        // Reopening without a card reloads the history: the refusal notice, the recruiter's id
        // from the agreed exchange, and a header button that now reads 看微信.
        Activity reopened = com.app.lorrera.activity.ChatActivityTest.openChat(imId, "c201", "");
        assertNotNull(row(reopened, "您已拒绝了对方交换联系方式的请求"));
        assertNotNull(row(reopened, "对方的微信号：wx_hr201"));
        assertTrue(TestBackend.waitFor(() -> "看微信".contentEquals(((TextView) reopened.findViewById(R.id.tv_headExchangeWeChat)).getText())));

        // openChat logs the recruiter in again, whose chat shows the seeker's id and the refusal
        // notice.
        ChatActivity answered = openChat(imId);
        assertNotNull(row(answered, "对方的微信号：wx_seeker"));
        assertNotNull(row(answered, "对方拒绝了您的交换联系方式的请求"));
    }

    @Test
    public void candidateIsMarkedUnsuitableAndTheResumeOpensFromTheChat() {
        ChatActivity chat = openChat("p101");
        chat.findViewById(R.id.tv_headInappropriate).performClick();
        // Marking the candidate unsuitable goes through a confirmation; the server's reply shows
        // as a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(TestBackend.waitFor(() -> "已设置为不合适".equals(ShadowToast.getTextOfLatestToast())));

        chat.findViewById(R.id.tv_headLookResume).performClick();
        // The head button opens the candidate's resume in ResumeDetailSlideActivity.
        Intent resume = shadowOf(chat).getNextStartedActivity();
        assertEquals(ResumeDetailSlideActivity.class.getName(), resume.getComponent().getClassName());
    }

    @Test
    public void autoGreetingIsSwitchedOnAndItsPhraseRewritten() {
        login();
        ChatCommonPhrasesActivity phrases = Robolectric.buildActivity(ChatCommonPhrasesActivity.class).setup().get();
        TextView first = phrases.findViewById(R.id.tv_phrasesOne);
        assertTrue(TestBackend.waitFor(() -> first.getText().length() > 0));
        // The switch flips the stored flag whichever way it stood, so the test compares with the
        // value read before the click.
        boolean auto = AppPrefs.getAutoPhrasesFlag();
        phrases.findViewById(R.id.iv_switch).performClick();
        assertTrue(TestBackend.waitFor(() -> AppPrefs.getAutoPhrasesFlag() != auto));

        phrases.findViewById(R.id.tv_editPhrasesOne).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExampleWordDialog);
        ((EditText) dialog.findViewById(R.id.et_appealContent)).setText("");
        dialog.findViewById(R.id.tv_sure).performClick();
        assertEquals("添加内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_appealContent)).setText("您好，欢迎来面试");
        dialog.findViewById(R.id.tv_sure).performClick();
        // A non-empty text replaces the first phrase once the server has saved it.
        assertTrue(TestBackend.waitFor(() -> "您好，欢迎来面试".contentEquals(first.getText())));
    }

    @Test
    public void interviewResultIsRecordedOnceOnAPendingInvitation() throws Exception {
        login();
        // status "0" seeds a pending invitation; the id in the response identifies its row in the
        // interview list.
        String id = TestBackend.request("reply_invite", "station", "测试工程师", "user_name", "林晓", "status", "0")
                .getJSONObject("data").getString("id");
        InterviewManagerActivity interviews = Robolectric.buildActivity(InterviewManagerActivity.class).setup().get();
        ListView list = interviews.findViewById(R.id.mListView);
        // Holds the matching adapter position from inside the lambda; adapter positions include
        // the header views.
        int[] at = {-1};
        assertTrue(TestBackend.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof JSONObject && id.equals(((JSONObject) list.getAdapter().getItem(i)).optString("id"))) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        }));
        // setSelection scrolls the row into view; the child index on screen is its adapter
        // position minus the first visible position.
        list.setSelection(at[0]);
        assertTrue(TestBackend.waitFor(() -> list.getFirstVisiblePosition() <= at[0] && at[0] <= list.getLastVisiblePosition()));
        list.getChildAt(at[0] - list.getFirstVisiblePosition()).findViewById(R.id.rl_interview_resulet).performClick();
        // Submits the result popup as it opens, with its default choice.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_submit).performClick();
        assertTrue(TestBackend.waitFor(() -> "设置面试结果成功".equals(ShadowToast.getTextOfLatestToast())));
        // The server now keeps status "1" for the invitation.
        assertEquals("1", TestBackend.request("get_invite_detail", "invite_id", id).getJSONObject("data").optString("status"));

        // A row built afresh reflects the set result, and its click is refused with a toast
        // instead of opening the popup again.
        list.getAdapter().getView(at[0], null, list).findViewById(R.id.rl_interview_resulet).performClick();
        assertEquals("面试结果已设置,不能修改", ShadowToast.getTextOfLatestToast());
    }

    /** A row whose interview ended as 面试爽约 offers to delete it instead of opening the resume. */
    @Test
    public void noShowInterviewOffersDeletionInsteadOfTheResume() throws Exception {
        login();
        // status "3" seeds an invitation that ended as 面试爽约.
        TestBackend.request("reply_invite", "station", "测试工程师", "user_name", "Zhou", "status", "3");
        InterviewManagerActivity interviews = Robolectric.buildActivity(InterviewManagerActivity.class).setup().get();
        ListView list = interviews.findViewById(R.id.mListView);
        assertTrue(TestBackend.waitFor(() -> ResumeInboxTest.rowShowing(list, R.id.tv_name, "Zhou |") != null));
        ResumeInboxTest.rowShowing(list, R.id.tv_name, "Zhou |").performClick();
        // The row click starts no activity; a dialog explains why the resume cannot open.
        assertEquals(null, shadowOf(interviews).getNextStartedActivity());
        assertEquals("对方已经面试爽约,无法查看简历详情",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString());
    }

    @Test
    public void quickPhraseIsSavedAndItsPickFillsTheChatInput() {
        ChatActivity chat = openChat();
        // The add-phrase button starts ChatExampleWordActivity, which the test builds from that
        // intent so its result can go back to the chat.
        chat.findViewById(R.id.tv_addCommonWord).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        ChatExampleWordActivity words = Robolectric.buildActivity(ChatExampleWordActivity.class, intent).setup().get();
        ListView list = words.findViewById(R.id.listView);
        // the user adds a phrase once the saved ones are shown
        assertTrue(TestBackend.waitFor(() -> list.isShown()
                || com.app.lorrera.activity.LoginActivityTest.texts(words.getWindow().getDecorView()).contains("暂无数据")));
        // The title's right button opens the add dialog; tv_sure saves the phrase.
        words.findViewById(R.id.tv_title_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_appealContent)).setText(PHRASE);
        dialog.findViewById(R.id.tv_sure).performClick();
        // The new phrase must be the last item, compared by its content field.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getCount() > 0
                && PHRASE.equals(((JSONObject) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).optString("content"))));

        // A second instance built from the same intent must also list the phrase last.
        ListView stored = Robolectric.buildActivity(ChatExampleWordActivity.class, intent).setup().get().findViewById(R.id.listView);
        assertTrue(TestBackend.waitFor(() -> stored.getAdapter().getCount() > 0
                && PHRASE.equals(((JSONObject) stored.getAdapter().getItem(stored.getAdapter().getCount() - 1)).optString("content"))));

        // Tapping the phrase sets the words screen's result, and receiveResult hands it to the
        // chat as onActivityResult would, filling the input.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.tv_exampleWord).performClick();
        shadowOf(chat).receiveResult(intent, shadowOf(words).getResultCode(), shadowOf(words).getResultIntent());
        assertEquals(PHRASE, ((EditText) chat.findViewById(R.id.et_inputTextToChat)).getText().toString());
    }

    /** A phrase with an ampersand and a hash sign is saved whole. */
    @Test
    public void phraseWithAmpersandIsSavedWhole() {
        String phrase = "五险一金&双休 #急招";
        login();
        ChatExampleWordActivity words = Robolectric.buildActivity(ChatExampleWordActivity.class).setup().get();
        words.findViewById(R.id.tv_title_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_appealContent)).setText(phrase);
        dialog.findViewById(R.id.tv_sure).performClick();
        // phraseList is a static list shared by every instance of the screen.
        java.util.List<JSONObject> saved = ChatExampleWordActivity.phraseList;
        java.util.function.BooleanSupplier last = () -> saved.size() > 0 && phrase.equals(saved.get(saved.size() - 1).optString("content"));
        assertTrue(TestBackend.waitFor(last));
        // Clearing it before building a new screen means the phrase can only come back by loading
        // from the server, where it must still be whole.
        saved.clear();
        Robolectric.buildActivity(ChatExampleWordActivity.class).setup();
        assertTrue(TestBackend.waitFor(last));
    }

    /** A phrase list that failed to load (not logged in yet) loads when retried after login. */
    @Test
    public void failedPhraseLoadLoadsAgainOnRetry() {
        // Clears the static list so no earlier result is on screen before the load runs.
        ChatExampleWordActivity.phraseList.clear();
        ChatExampleWordActivity words = Robolectric.buildActivity(ChatExampleWordActivity.class).setup().get();
        TextView state = words.findViewById(R.id.tv_loading_first);
        // Without a login the load fails and the state view shows 请先登录.
        assertTrue(TestBackend.waitFor(() -> "请先登录".contentEquals(state.getText())));
        login();
        // After login a click on the loading-or-fail area retries; it ends with the list shown or
        // the empty text 暂无数据.
        words.findViewById(R.id.rl_loading_or_fail).performClick();
        assertTrue(TestBackend.waitFor(() -> words.findViewById(R.id.listView).isShown() || "暂无数据".contentEquals(state.getText())));
    }

    /** The last message the chat shows, the one just sent. */
    private static IMMessage lastShown(ChatActivity chat) {
        ChatMessageAdapter adapter = (ChatMessageAdapter) ((RecyclerView) chat.findViewById(R.id.rv_chatMessage)).getAdapter();
        // Reads the last item of the adapter's data; a chat with no rows would throw
        // IndexOutOfBoundsException here.
        return adapter.getData().get(adapter.getData().size() - 1).getMessage();
    }

    /** The main screen loads the emojis; a tapped one goes into the input as its tag, drawn as an image, and is sent. */
    @Test
    public void emojiFromThePanelIsTypedAndSent() {
        login();
        // Building MainActivity is what loads the emoji set; the test waits for eight entries.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(TestBackend.waitFor(() -> EmojiManager.getInstance().emojiList.size() == 8));
        ChatActivity chat = openChat();
        ViewPager pager = chat.findViewById(R.id.viewpager);
        // The eight emojis fit on a single pager page.
        assertEquals(1, pager.getAdapter().getCount());
        chat.findViewById(R.id.iv_biaoqin).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The view tagged custom_enjoy inserts the text [表情1], drawn by one ImageSpan over it.
        findTagged(pager, "custom_enjoy").performClick();
        EditText input = chat.findViewById(R.id.et_inputTextToChat);
        assertEquals("[表情1]", input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
        chat.findViewById(R.id.tv_send).performClick();
        // The message sent carries the plain tag as its content.
        assertEquals("[表情1]", lastShown(chat).getContent());
    }

    /** Holding the microphone records through the MP3 recorder and sends the clip as a voice message. */
    @Test
    public void heldMicrophoneSendsAVoiceMessage() throws Exception {
        // RECORD_AUDIO is granted so holding the microphone records without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatActivity chat = openChat();
        chat.findViewById(R.id.tv_chatVoice).performClick();
        View microphone = chat.findViewById(R.id.iv_startRecordVoice);
        File clips = new File(FilePaths.voiceDir);
        // Counts recorded clips in the voice directory before pressing, so a new file proves
        // recording started.
        long before = recorded(clips);

        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState; the down and
        // up events are 1000 ms apart in event time.
        microphone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(TestBackend.waitFor(() -> recorded(clips) > before));
        // Lets 600 ms of real time and one second of looper time pass, so the clip runs on both
        // clocks before the press ends.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        microphone.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 0, 0, 0));

        // Releasing sends the clip, and the last message in the chat is of audio type.
        assertEquals(MsgTypeEnum.audio, lastShown(chat).getMsgType());
    }

    /** A photo picked from the gallery is previewed, then sent as an image message. */
    @Test
    public void pickedPhotoIsPreviewedThenSent() throws Exception {
        ChatActivity chat = openChat();
        ShadowActivity shadow = shadowOf(chat);
        chat.findViewById(R.id.tv_chatPicture).performClick();
        // The picture button starts a gallery pick for result; handing back the galleryPhoto URI
        // makes the chat start the preview for result.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(galleryPhoto()));
        Intent previewIntent = shadow.getNextStartedActivityForResult().intent;
        IMUploadImageActivity preview = Robolectric.buildActivity(IMUploadImageActivity.class, previewIntent).setup().get();

        // Send finishes the preview once the upload path is ready; its result is then handed back
        // to the chat.
        preview.findViewById(R.id.send).performClick();
        assertTrue(TestBackend.waitFor(preview::isFinishing));
        shadow.receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

        // The chat sends the picked photo, and the last message is of image type.
        assertEquals(MsgTypeEnum.image, lastShown(chat).getMsgType());
    }

    /** Back on the photo preview answers like its cancel: OK with an empty path, set before the screen finishes. */
    @Test
    public void backOnThePhotoPreviewAnswersAnEmptyPath() throws Exception {
        // The preview takes the photo URI under the choosephoto extra.
        Intent previewIntent = new Intent().putExtra("choosephoto", galleryPhoto());
        FinishedPreview preview = Robolectric.buildActivity(FinishedPreview.class, previewIntent).setup().get();
        preview.onBackPressed();
        assertEquals(Activity.RESULT_OK, preview.code);
        // Back must set RESULT_OK with an empty imagePath before the screen finishes.
        assertEquals("", preview.data.getStringExtra("imagePath"));
    }

    /** Keeps the result that stands at the first finish(), the one a device hands back; -2 if back had finished the screen already. */
    public static class FinishedPreview extends IMUploadImageActivity {
        /**
         * -2 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so it shows that finish was never
         * reached.
         */
        int code = -2;
        Intent data;

        @Override
        public void finish() {
            // Only the first call records, since a later call finds the activity already finishing
            // and keeps the earlier values.
            if (!isFinishing()) {
                code = shadowOf(this).getResultCode();
                data = shadowOf(this).getResultIntent();
            }
            super.finish();
        }
    }

    /** A seeker asks the company for its products on the company page; the recruiter finds it among its notices. */
    @Test
    public void seekersProductRequestComesAmongTheNotices() throws Exception {
        // A seeker token drives the company page for company_flag 301.
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000774").getString("token"));
        java.util.HashMap<String, String> page = new java.util.HashMap<>();
        page.put("company_flag", "301");
        com.app.lorrera.activity.CompanyDetailActivity company = Robolectric.buildActivity(com.app.lorrera.activity.CompanyDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.app.lorrera.activity.CompanyDetailActivity.class).putExtra("param_map", page)).setup().get();
        View ask = company.findViewById(com.app.lorrera.R.id.tv_wantToSeeCompanyProject);
        // the page knows its company once it has loaded: a remind sent before names none
        assertTrue(TestBackend.waitFor(() -> ask.isShown() && com.app.lorrera.activity.JobListActivityTest.shows(company.getWindow().getDecorView(), "互联网")));
        // The remind request's success shows as the 提醒成功 toast.
        ask.performClick();
        assertTrue(TestBackend.waitFor(() -> "提醒成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));

        // Back as the recruiter, whose Messages tab must contain 产品介绍 somewhere in its views.
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab2).performClick();
        assertTrue(TestBackend.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("1") != null
                && com.app.lorrera.activity.LoginActivityTest.texts(main.getSupportFragmentManager().findFragmentByTag("1").getView()).contains("产品介绍")));
    }

    /** A seeker with the auto-greeting on greets the HR of a new chat from a job with its default phrase, which the recruiter's chat shows. */
    @Test
    public void seekersAutoGreetingReachesTheRecruiter() throws Exception {
        JSONObject seeker = TestBackend.seekerLogin("13900003301");
        // saveLoginData stores the seeker's login, and the resume flag marks the seeker as having
        // a resume.
        com.app.lorrera.activity.LoginActivity.saveLoginData(seeker);
        UserPreferences.setResumeFlag(true);
        // Adds a greeting template as the seeker; it is then marked default and the auto-greeting
        // switch is turned on.
        TestBackend.request("add_qroud_template_msg", "content", "Hi, greet 33 here");
        com.app.lorrera.activity.ChatCommonPhrasesActivity settings = Robolectric.buildActivity(com.app.lorrera.activity.ChatCommonPhrasesActivity.class).setup().get();
        RecyclerView rows = settings.findViewById(com.app.lorrera.R.id.rv_chatCommonPhrase);
        assertTrue(TestBackend.waitFor(() -> com.app.lorrera.activity.LoginActivityTest.texts(rows).contains("Hi, greet 33 here")));
        rows.getChildAt(0).findViewById(com.app.lorrera.R.id.tv_setDefault).performClick();
        // Tag "1" on tv_setDefault marks the first template row as the default.
        assertTrue(TestBackend.waitFor(() -> "1".equals(rows.getChildAt(0).findViewById(com.app.lorrera.R.id.tv_setDefault).getTag())));
        settings.findViewById(com.app.lorrera.R.id.iv_switch).performClick();
        assertTrue(TestBackend.waitFor(UserPreferences::getAutoPhrasesFlag));

        // startJobDetail needs an activity to start from, so a bare one is built just for it.
        com.app.lorrera.activity.JobDetailSlideActivity.startJobDetail(Robolectric.buildActivity(Activity.class).setup().get(), "test", "401");
        com.app.lorrera.activity.JobDetailSlideActivity detail = Robolectric.buildActivity(com.app.lorrera.activity.JobDetailSlideActivity.class, TestBackend.nextStarted()).setup().get();
        assertTrue(TestBackend.waitFor(() -> com.app.lorrera.activity.LoginActivityTest.texts(detail.getWindow().getDecorView()).contains("王经理")));
        detail.findViewById(com.app.lorrera.R.id.tv_chat).performClick();
        Robolectric.buildActivity(com.app.lorrera.activity.ChatActivity.class, TestBackend.nextStarted()).setup();
        // Building and idling the chat sends the auto-greeting for this new chat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the chat now exists: the job greets no more
        assertEquals("", TestBackend.request("query_job_info", "job_id", "401").getJSONObject("data").getString("msg_template_content"));

        // The recruiter's chat with the seeker's IM id must contain the greeting among its
        // messages.
        ChatMessageAdapter messages = (ChatMessageAdapter) ((RecyclerView) openChat(seeker.getString("im_accid")).findViewById(R.id.rv_chatMessage)).getAdapter();
        assertTrue(TestBackend.waitFor(() -> messages.getData().stream().anyMatch(row -> "Hi, greet 33 here".equals(row.getMessage().getContent()))));
    }

    /** The recruiter's first chat from a resume greets with its default phrase, drawn at the seeker's as the greet card; the resume then says 继续沟通. */
    @Test
    public void recruitersAutoGreetingIsTheSeekersGreetCard() throws Exception {
        JSONObject seeker = TestBackend.seekerLogin("13900003302");
        UserPreferences.setTokens(seeker.getString("token"));
        // The seeker saves a resume and applies to job 401, which gives the resume and apply ids
        // the recruiter's page needs.
        String resumeId = TestBackend.request("save_resume", "user_name", "Feng").getJSONObject("data").getString("id");
        String applyId = TestBackend.request("deliver_resume", "job_id", "401").getJSONObject("data").getString("apply_id");
        login();
        ChatCommonPhrasesActivity phrases = Robolectric.buildActivity(ChatCommonPhrasesActivity.class).setup().get();
        TextView second = phrases.findViewById(R.id.tv_phrasesTwo);
        assertTrue(TestBackend.waitFor(() -> second.getText().length() > 0));
        // The switch toggles, so it is clicked only when the flag is off.
        if (!AppPrefs.getAutoPhrasesFlag()) {
            phrases.findViewById(R.id.iv_switch).performClick();
            assertTrue(TestBackend.waitFor(AppPrefs::getAutoPhrasesFlag));
        }
        // Makes the second phrase the default; its text is what the chat should send.
        phrases.findViewById(R.id.tv_setDefaultTwo).performClick();
        assertTrue(TestBackend.waitFor(() -> "1".equals(phrases.findViewById(R.id.tv_setDefaultTwo).getTag())));
        String greeting = second.getText().toString();

        TextView chatButton = resume(resumeId, applyId).findViewById(R.id.tv_chat);
        // Before any chat the button reads 立即沟通, and its intent carries the default phrase as
        // msg_template_content.
        assertEquals("立即沟通", chatButton.getText().toString());
        chatButton.performClick();
        Intent chat = TestBackend.nextStarted();
        assertEquals(greeting, ((HashMap<?, ?>) chat.getSerializableExtra("param_map")).get("msg_template_content"));
        Robolectric.buildActivity(ChatActivity.class, chat).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A freshly loaded resume page learns from the server that the chat exists and reads 继续沟通.
        TextView again = resume(resumeId, applyId).findViewById(R.id.tv_chat);
        assertTrue(TestBackend.waitFor(() -> "继续沟通".contentEquals(again.getText())));

        // Switches to the seeker and opens its chat with the recruiter account c201.
        com.app.lorrera.activity.LoginActivity.saveLoginData(seeker);
        HashMap<String, String> hr = new HashMap<>();
        hr.put("im_targetUserId", "c201");
        com.app.lorrera.activity.ChatActivity seekerChat = Robolectric.buildActivity(com.app.lorrera.activity.ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.app.lorrera.activity.ChatActivity.class).putExtra("param_map", hr)).setup().get();
        RecyclerView rows = seekerChat.findViewById(com.app.lorrera.R.id.rv_chatMessage);
        // The last laid-out row must show the greeting and a visible job name view, and its view
        // type must be typeGreetLeft.
        assertTrue(TestBackend.waitFor(() -> rows.getChildCount() > 0 && greeting.contentEquals(((TextView) rows.getChildAt(rows.getChildCount() - 1)
                .findViewById(com.app.lorrera.R.id.tv_content)).getText()) && rows.getChildAt(rows.getChildCount() - 1).findViewById(com.app.lorrera.R.id.tv_jobName).isShown()));
        assertEquals(com.app.lorrera.activity.adapter.ChatMessageAdapter.typeGreetLeft, rows.getAdapter().getItemViewType(rows.getAdapter().getItemCount() - 1));
        // Clears the seeker token so it does not carry over into later tests.
        UserPreferences.setTokens("");
    }

    /** For a recruiter registered in the app: its 打招呼设置 starts with the two default phrases, which it edits and greets a seeker with. */
    @Test
    public void newRecruitersGreetingPhrasesAreSetAndGreetASeeker() throws Exception {
        // Registers a new company through the login screen's web form, then logs in with the new
        // account.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("intent_key_login_type", 1)).setup().get();
        login.findViewById(R.id.tv_notice).performClick();
        X5WebViewActivity web = Robolectric.buildActivity(X5WebViewActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        PositionsTest.submitPage(web, "company_name", "Phrase 33 Co", "account_user_name", "hr_phrases33", "password", "abc123", "user_name", "Qin");
        Robolectric.buildActivity(LoginActivity.class, TestBackend.nextStarted()).setup().get().findViewById(R.id.btn_login).performClick();
        // Takes the activity started after login, which the test does not build.
        TestBackend.nextStarted();
        Robolectric.buildActivity(PositionManagementActivity.class).setup().get().findViewById(R.id.tv_title_right).performClick();
        // Publishes a position, which a seeker then finds by its station name and applies to.
        PositionsTest.submitPage(Robolectric.buildActivity(X5WebViewActivity.class, TestBackend.nextStarted()).setup().get(), "station", "Qin 33 job");
        JSONObject seeker = TestBackend.seekerLogin("13900003311");
        UserPreferences.setTokens(seeker.getString("token"));
        String resumeId = TestBackend.request("save_resume", "user_name", "Qiu").getJSONObject("data").getString("id");
        String jobId = TestBackend.request("job_list_new", "keyword", "Qin 33 job").getJSONArray("data").getJSONObject(0).getString("job_id");
        String applyId = TestBackend.request("deliver_resume", "job_id", jobId).getJSONObject("data").getString("apply_id");

        ChatCommonPhrasesActivity phrases = Robolectric.buildActivity(ChatCommonPhrasesActivity.class).setup().get();
        TextView first = phrases.findViewById(R.id.tv_phrasesOne);
        // A new recruiter starts with the first default phrase shown and marked default with tag
        // "1".
        assertTrue(TestBackend.waitFor(() -> "您好，看了您的简历，方便聊聊吗？".contentEquals(first.getText())));
        assertEquals("1", phrases.findViewById(R.id.tv_setDefaultOne).getTag());
        phrases.findViewById(R.id.tv_editPhrasesTwo).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_appealContent)).setText("Qin greets 33");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertTrue(TestBackend.waitFor(() -> "Qin greets 33".contentEquals(((TextView) phrases.findViewById(R.id.tv_phrasesTwo)).getText())));
        phrases.findViewById(R.id.tv_setDefaultTwo).performClick();
        assertTrue(TestBackend.waitFor(() -> "1".equals(phrases.findViewById(R.id.tv_setDefaultTwo).getTag())));
        // Turns the auto-greeting on after the edited second phrase is made default.
        phrases.findViewById(R.id.iv_switch).performClick();
        assertTrue(TestBackend.waitFor(AppPrefs::getAutoPhrasesFlag));

        resume(resumeId, applyId).findViewById(R.id.tv_chat).performClick();
        Intent chat = TestBackend.nextStarted();
        assertEquals("Qin greets 33", ((HashMap<?, ?>) chat.getSerializableExtra("param_map")).get("msg_template_content"));
        Robolectric.buildActivity(ChatActivity.class, chat).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        com.app.lorrera.activity.LoginActivity.saveLoginData(seeker);
        HashMap<String, String> hr = new HashMap<>();
        // The seeker's chat target is "c" plus the recruiter's account id, the same form as c201.
        hr.put("im_targetUserId", "c" + AppPrefs.getAccountId());
        RecyclerView rows = Robolectric.buildActivity(com.app.lorrera.activity.ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                com.app.lorrera.activity.ChatActivity.class).putExtra("param_map", hr)).setup().get().findViewById(com.app.lorrera.R.id.rv_chatMessage);
        assertTrue(TestBackend.waitFor(() -> com.app.lorrera.activity.LoginActivityTest.texts(rows).contains("Qin greets 33")));
        UserPreferences.setTokens("");
    }

    /** The recruiter's page of this resume and application, as a resume list opens it, once loaded. */
    private static View resume(String resumeId, String applyId) {
        // Builds the slide screen as a resume list would: a one-row list holding resume_id and
        // apply_id, plus the same ids as extras.
        HashMap<String, String> row = new HashMap<>();
        row.put("resume_id", resumeId);
        row.put("apply_id", applyId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResumeDetailSlideActivity.class)
                .putExtra("resumeSlideDataList", new ArrayList<>(java.util.Collections.singletonList(row))).putExtra("resume_id", resumeId).putExtra("apply_id", applyId);
        ResumeDetailSlideActivity detail = Robolectric.buildActivity(ResumeDetailSlideActivity.class, intent).setup().get();
        View[] page = new View[1];
        // Polls the fragments for one whose view holds a scrollview, keeping the last match, and
        // returns it once that scrollview is visible, which means the page has loaded.
        assertTrue(TestBackend.waitFor(() -> {
            for (androidx.fragment.app.Fragment shown : detail.getSupportFragmentManager().getFragments()) {
                page[0] = shown.getView() != null && shown.getView().findViewById(R.id.scrollview) != null ? shown.getView() : page[0];
            }
            return page[0] != null && page[0].findViewById(R.id.scrollview).getVisibility() == View.VISIBLE;
        }));
        return page[0];
    }
}
