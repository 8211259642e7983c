/*
 * Robolectric tests that drive ChatActivity against TestBackend, which is started once for the
 * class. Each test logs an account into the IM service through NIMClient's AuthService and builds
 * the activity from a "param_map" extra naming the other account and an optional job card. It then
 * acts on the views and polls with TestBackend.waitFor until the screen or the backend shows the
 * result. A message from the other side is made by logging in as that account, sending, and
 * logging back in, so the order of logins in a test matters. State outlives a single test in
 * TestBackend, UserPreferences and the SDK, so most tests use account ids of their own.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.Manifest;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.activity.adapter.ChatMessageAdapter;
import com.app.lorrera.utils.CommonUtils;
import com.lorrera.recruit.view.RecruitChatTest;
import com.lorrera.recruit.widget.EmojiManager;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.app.lorrera.utils.ChatMessageFactory;
import com.app.lorrera.utils.UserPreferences;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;

/**
 * The seeker writes to an HR from the chat screen (an empty input sends nothing), delivers
 * a resume from its header and answers an interview invitation card.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * TestBackend.start() runs once, before the first test of the class, so every backend request
     * and poll in these tests finds the server running.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    /** The chat with an HR as a job's chat button opens it, the job given as the card. */
    public static ChatActivity openChat(String seeker, String hr, String cardInfo) {
        // setup() takes the activity through create, start and resume, so the returned chat has
        // its views laid out and its loading begun.
        return chat(seeker, hr, cardInfo).setup().get();
    }

    private static ActivityController<ChatActivity> chat(String seeker, String hr, String cardInfo) {
        // The login comes before the activity is built, so the chat opens with the seeker as the
        // current IM account; every test account uses the same password "t".
        NIMClient.getService(AuthService.class).login(new LoginInfo(seeker, "t"));
        HashMap<String, String> params = new HashMap<>();
        params.put("im_targetUserId", hr);
        // Every chat opened here gets this same target name, whichever HR id is passed.
        params.put("im_targetUserName", "王经理");
        // Tests without a job pass an empty string; the tests with a job pass JSON holding job_id
        // and job_flag.
        params.put("cardInfo", cardInfo);
        // ChatActivity takes all of its parameters from the one "param_map" extra, and a HashMap
        // is passed as a Serializable.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("param_map", params);
        // The controller is returned unbuilt so that callers choose the lifecycle steps; the voice
        // replay test needs it to pause and resume the activity.
        return Robolectric.buildActivity(ChatActivity.class, intent);
    }

    @Test
    public void textReachesTheHrAndEmptyInputIsNotSent() {
        ChatActivity chat = openChat("p_chat_1", "hr_chat_1", "");
        MsgService msgService = NIMClient.getService(MsgService.class);

        // The input is still untouched here, and the null recent contact checked right after shows
        // that this click sent nothing.
        chat.findViewById(R.id.tv_send).performClick();
        assertNull(msgService.queryRecentContact("hr_chat_1", SessionTypeEnum.P2P));

        EditText input = chat.findViewById(R.id.et_inputTextToChat);
        input.setText("您好，这个职位还招人吗");
        chat.findViewById(R.id.tv_send).performClick();

        // The recent contact is polled for rather than read once, then its content must be exactly
        // the typed text.
        assertTrue(TestBackend.waitFor(() -> msgService.queryRecentContact("hr_chat_1", SessionTypeEnum.P2P) != null));
        assertEquals("您好，这个职位还招人吗", msgService.queryRecentContact("hr_chat_1", SessionTypeEnum.P2P).getContent());
        // A successful send also empties the input box.
        assertEquals("", input.getText().toString());
    }

    /** A chat opened again shows its history oldest first, the newest message last. */
    @Test
    public void reopenedChatShowsTheNewestMessageLast() {
        // The HR logs in first and sends two messages to the seeker; openChat then logs in as the
        // seeker, so both messages arrive as history.
        NIMClient.getService(AuthService.class).login(new LoginInfo("hr_chat_5", "t"));
        MsgService msgService = NIMClient.getService(MsgService.class);
        msgService.sendMessage(MessageBuilder.createTextMessage("p_chat_5", SessionTypeEnum.P2P, "您好"), false);
        msgService.sendMessage(MessageBuilder.createTextMessage("p_chat_5", SessionTypeEnum.P2P, "明天来面试吧"), false);
        ChatActivity chat = openChat("p_chat_5", "hr_chat_5", "");
        ChatMessageAdapter adapter = (ChatMessageAdapter) ((RecyclerView) chat.findViewById(R.id.rv_chatMessage)).getAdapter();
        // The check is for at least two entries because p_chat_5 is also used by the voice test,
        // so other messages may share this chat.
        assertTrue(TestBackend.waitFor(() -> adapter.getDataCount() >= 2));
        // lastShown reads the adapter's final entry, so this passes only if the newest message
        // sits at the end of the data list.
        assertEquals("明天来面试吧", lastShown(chat).getContent());
    }

    /** The only message of a chat, taken back, shows as taken back. */
    @Test
    public void theOnlyMessageTakenBackShowsTheNotice() {
        // The stored IM user id is set to the same account the chat logs in with.
        UserPreferences.setNeteaseImUserId("p_chat_8");
        ChatActivity chat = openChat("p_chat_8", "hr_chat_8", "");
        ((EditText) chat.findViewById(R.id.et_inputTextToChat)).setText("您好");
        chat.findViewById(R.id.tv_send).performClick();
        assertTrue(TestBackend.waitFor(() -> "您好".equals(lastShown(chat).getContent())));

        // The message object revoked is the adapter's own last entry, so the revocation targets
        // the message just shown.
        NIMClient.getService(MsgService.class).revokeMessage(lastShown(chat));
        // This passes only if the revoked entry stays in the list, its content replaced by the
        // notice, rather than leaving the chat's list empty.
        assertTrue(TestBackend.waitFor(() -> "你撤回了一条消息".equals(lastShown(chat).getContent())));
    }

    /** The greeting a job's chat sends on opening shows that job as its card. */
    @Test
    public void greetingShowsTheJobAsItsCard() throws Exception {
        // The seeker is a real backend login; its token is stored so the activity's backend calls
        // run as this seeker, and its im_accid becomes the IM login.
        JSONObject seeker = TestBackend.seekerLogin("13900000773");
        UserPreferences.setTokens(seeker.getString("token"));
        NIMClient.getService(AuthService.class).login(new LoginInfo(seeker.getString("im_accid"), "t"));
        HashMap<String, String> params = new HashMap<>();
        params.put("im_targetUserId", "c201");
        // msg_template_content is the greeting the chat sends on opening, and c201 is the
        // recruiter that chatFromJob reaches through job 401.
        params.put("msg_template_content", "Hello, is this job open?");
        params.put("cardInfo", "{\"job_id\":\"401\",\"job_flag\":\"401\"}");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChatActivity.class).putExtra("param_map", params)).setup().get();
        RecyclerView rows = chat.findViewById(R.id.rv_chatMessage);
        // Only laid-out children are scanned; a row passes only if its tv_jobName is visible and
        // holds the title the backend gives job 401.
        assertTrue(TestBackend.waitFor(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView job = rows.getChildAt(i).findViewById(R.id.tv_jobName);
                if (job != null && job.isShown() && "Android开发工程师".contentEquals(job.getText())) {
                    return true;
                }
            }
            return false;
        }));
    }

    /** The header's resume button delivers the resume to the chat's job, once. */
    @Test
    public void resumeIsDeliveredToTheChatsJob() throws Exception {
        // The token is stored before save_resume, and the resume gets a basic part so that
        // delivery has a resume to send.
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000103").getString("token"));
        TestBackend.request("save_resume", "part", "basic", "user_name", "吴涛");
        ChatActivity chat = openChat("p_chat_2", "hr_chat_2", "{\"job_id\":\"88\",\"job_flag\":\"f88\"}");
        TextView sendResume = chat.findViewById(R.id.tv_headSendResume);
        // the header's buttons show once the chat's job is known
        assertTrue(TestBackend.waitFor(sendResume::isShown));

        sendResume.performClick();

        assertTrue(TestBackend.waitFor(() -> "已投递".contentEquals(sendResume.getText())));
        // apply_list must then hold exactly one application whose job_flag is the card's "f88" and
        // not its job_id "88".
        JSONArray applies = TestBackend.request("apply_list").getJSONArray("data");
        assertEquals(1, applies.length());
        assertEquals("f88", applies.getJSONObject(0).optString("job_flag"));
    }

    /** A chat from a job's 立即沟通, opened again after 发简历, reads 已投递 and shows its history with no 加载中 row. */
    @Test
    public void reopenedChatKeepsTheDeliveredResume() throws Exception {
        JSONObject seeker = newSeeker();
        LoginActivity.saveLoginData(seeker);
        TestBackend.request("save_resume", "part", "basic", "user_name", "吴涛");
        // chatFromJob logs the seeker in and opens the chat through the job detail screen, the way
        // a user reaches it.
        ChatActivity chat = chatFromJob(seeker);
        // The first chat's intent is kept so the second chat opens with exactly the same
        // parameters.
        Intent toHr = chat.getIntent();
        TextView sendResume = chat.findViewById(R.id.tv_headSendResume);
        assertTrue(TestBackend.waitFor(sendResume::isShown));
        sendResume.performClick();
        assertTrue(TestBackend.waitFor(() -> "已投递".contentEquals(sendResume.getText())));
        ((EditText) chat.findViewById(R.id.et_inputTextToChat)).setText("您好");
        chat.findViewById(R.id.tv_send).performClick();
        // The first chat is finished before the second is built, so the delivered state must be
        // read back in the new instance.
        chat.finish();

        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, toHr).setup().get();
        TextView resumeAgain = again.findViewById(R.id.tv_headSendResume);
        RecyclerView rows = again.findViewById(R.id.rv_chatMessage);
        // A non-null tv_content means at least one message row is bound, and both conditions are
        // awaited together.
        assertTrue(TestBackend.waitFor(() -> rows.findViewById(R.id.tv_content) != null && "已投递".contentEquals(resumeAgain.getText())));
        // The loading row must exist among the laid-out views but be hidden.
        assertFalse(rows.findViewById(R.id.tv_loadText).isShown());
    }

    /** An HR's interview invitation shows as a card in the chat, and agreeing answers it. */
    @Test
    public void invitationCardIsAgreedTo() throws Exception {
        // The backend creates the invitation record and returns its id, which is carried in the
        // message so the card can find its invitation.
        String inviteId = TestBackend.request("reply_invite", "company_name", "鲜果超市", "station", "面点师")
                .getJSONObject("data").getString("invite_id");
        NIMClient.getService(AuthService.class).login(new LoginInfo("hr_chat_3", "t"));
        IMMessage invite = MessageBuilder.createTextMessage("p_chat_3", SessionTypeEnum.P2P, "邀请您来面试");
        HashMap<String, Object> inviteInfo = new HashMap<>();
        // The step starts at 1; after agreeing, the factory's step for this id is expected to
        // become 2.
        inviteInfo.put("inviteStep", 1);
        inviteInfo.put("inviteId", inviteId);
        HashMap<String, Object> extension = new HashMap<>();
        extension.put("inviteInfo", inviteInfo);
        // The invitation rides in the message's remote extension under "inviteInfo", as a map
        // holding inviteStep and inviteId.
        invite.setRemoteExtension(extension);
        NIMClient.getService(MsgService.class).sendMessage(invite, false);
        RecyclerView messages = openChat("p_chat_3", "hr_chat_3", "").findViewById(R.id.rv_chatMessage);
        // A one-element array lets the lambda keep the found view, since a local captured by a
        // lambda must be effectively final.
        View[] agree = new View[1];
        assertTrue(TestBackend.waitFor(() -> {
            // The loop stops at the first laid-out row that holds an agree button.
            for (int i = 0; i < messages.getChildCount() && agree[0] == null; i++) {
                agree[0] = messages.getChildAt(i).findViewById(R.id.tv_agree);
            }
            return agree[0] != null;
        }));

        agree[0].performClick();

        assertTrue(TestBackend.waitFor(() -> ChatMessageFactory.getInstance().getInviteStep(inviteId) == 2));
        // Besides the local step, the backend's record of the invitation must read result "1".
        assertEquals("1", TestBackend.request("get_invite_detail", "invite_id", inviteId).getJSONObject("data").optString("result"));
    }

    /** The HR's first message into a new seeker's open, empty chat from a job shows with its time; the next, seconds later, needs none. */
    @Test
    public void hrsFirstMessageIntoTheEmptyChatShowsWithItsTime() throws Exception {
        // The seeker's IM login is kept so the test can log back in as the seeker after each
        // message the HR sends.
        JSONObject seeker = TestBackend.seekerLogin("13900004301");
        LoginInfo seekerIm = new LoginInfo(seeker.getString("im_accid"), "t");
        RecyclerView rows = chatFromJob(seeker).findViewById(R.id.rv_chatMessage);
        // The main looper is idled for a second of Robolectric time so that loading settles; a
        // data count of 0 confirms that the chat is empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ((ChatMessageAdapter) rows.getAdapter()).getDataCount());

        String[] texts = {"您好，简历已收到", "明天上午十点来面试吧"};
        for (int i = 0; i < texts.length; i++) {
            String text = texts[i];
            // For each text the recruiter c201 logs in, sends to the seeker, and the seeker logs
            // back in, so the open chat receives it as an incoming message.
            NIMClient.getService(AuthService.class).login(new LoginInfo("c201", "t"));
            IMMessage message = MessageBuilder.createTextMessage(seekerIm.getAccount(), SessionTypeEnum.P2P, text);
            NIMClient.getService(MsgService.class).sendMessage(message, false);
            NIMClient.getService(AuthService.class).login(seekerIm);
            // The last laid-out child must show this text in its tv_content.
            assertTrue(TestBackend.waitFor(() -> rows.getChildCount() > 0 && text.contentEquals(((TextView) rows
                    .getChildAt(rows.getChildCount() - 1).findViewById(R.id.tv_content)).getText())));
            TextView time = rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.tv_time);
            // a label marks the first message, then a gap of over five minutes
            assertEquals(i == 0 ? CommonUtils.formatDate("yyyy-MM-dd HH:mm", message.getTime()) : "", time.isShown() ? time.getText().toString() : "");
        }
    }

    /** The seeker logged in, in the chat with the demo recruiter that job 401's 立即沟通 opens, before it writes. */
    public static ChatActivity chatFromJob(JSONObject seeker) throws Exception {
        // The seeker's login data is stored before anything opens, and the resume flag is set
        // before the job detail is shown.
        LoginActivity.saveLoginData(seeker);
        UserPreferences.setResumeFlag(true);
        NIMClient.getService(AuthService.class).login(new LoginInfo(seeker.getString("im_accid"), "t"));
        // startJobDetail needs a host activity, so a bare Activity is built for it; Robolectric
        // does not launch the started activity, so its intent is taken from
        // TestBackend.nextStarted() and built by hand.
        JobDetailSlideActivity.startJobDetail(Robolectric.buildActivity(android.app.Activity.class).setup().get(), "test", "401");
        JobDetailSlideActivity detail = Robolectric.buildActivity(JobDetailSlideActivity.class, TestBackend.nextStarted()).setup().get();
        // The job detail has loaded once the recruiter name appears among the texts of its window.
        assertTrue(TestBackend.waitFor(() -> LoginActivityTest.texts(detail.getWindow().getDecorView()).contains("王经理")));
        detail.findViewById(R.id.tv_chat).performClick();
        // The chat button's started intent is built the same way, so the chat gets exactly what
        // the job detail passes.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, TestBackend.nextStarted()).setup().get();
        // The phone button's tag "0" is its first state; phoneExchangeIsAskedForAfterWriting shows
        // it turning "1" after a message and "2" after asking.
        assertTrue(TestBackend.waitFor(() -> "0".equals(chat.findViewById(R.id.tv_headExchangePhone).getTag()))); // the chat info came
        return chat;
    }

    /** The WeChat push tip shows until the seeker closes it, and the next chat opens without it. */
    @Test
    public void closedWeChatTipStaysClosed() throws Exception {
        ChatActivity chat = chatFromJob(newSeeker());
        // The tip is checked at once, with no waiting, right after the chat info has arrived.
        assertTrue(chat.findViewById(R.id.tv_chatTipsOpera).isShown());
        chat.findViewById(R.id.iv_chatTipsClose).performClick();
        chat.finish();

        // A new instance built from the same intent must read the closed state, so closing the tip
        // has to be stored outside the first activity.
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, chat.getIntent()).setup().get();
        // Waiting for the chat info first means a tip that appears only after that info loads
        // would still be caught.
        assertTrue(TestBackend.waitFor(() -> "0".equals(again.findViewById(R.id.tv_headExchangePhone).getTag())));
        assertFalse(again.findViewById(R.id.tv_chatTipsOpera).isShown());
    }

    /** A seeker of a number of the moment (a rerun makes a new one), logged in. */
    public static JSONObject newSeeker() throws Exception {
        // The number is "139" plus the current milliseconds modulo 10^8, zero-padded to eight
        // digits: 1700000012345 ms gives 12345, so "13900012345"; two calls in the same
        // millisecond get the same number.
        return TestBackend.seekerLogin("139" + String.format("%08d", System.currentTimeMillis() % 100000000L));
    }

    /** The shown row of either side's chat that holds this text, waiting for it; null when none comes. */
    public static View row(android.app.Activity chat, String text) {
        RecyclerView rows = chat.findViewById(R.id.rv_chatMessage);
        View[] found = new View[1];
        // waitFor's result is ignored here; when nothing matches before it gives up, found stays
        // null, which callers check with assertNotNull.
        TestBackend.waitFor(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                // Every laid-out child is scanned on each poll, so when several rows match, the
                // last one wins.
                found[0] = JobListActivityTest.shows(rows.getChildAt(i), text) ? rows.getChildAt(i) : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The seeker's 换手机 and 换微信 from a job's chat show on the recruiter's chat as cards, and a second
     * phone request while one waits is refused; the recruiter agrees to the phone with its number and refuses the
     * WeChat; the seeker then reads that number and the refusal, the recruiter the seeker's number.
     */
    @Test
    @Config(qualifiers = "w360dp-h1400dp-xhdpi")
    public void seekersExchangeRequestsAreAnsweredByTheRecruiter() throws Exception {
        // The tall screen qualifier lets the list lay out more rows at once, since row() scans
        // only laid-out children.
        JSONObject seeker = newSeeker();
        ChatActivity chat = chatFromJob(seeker);
        ((EditText) chat.findViewById(R.id.et_inputTextToChat)).setText("您好");
        chat.findViewById(R.id.tv_send).performClick();
        chat.findViewById(R.id.tv_headExchangePhone).performClick();
        // Both exchange requests are confirmed through the latest dialog's positive button, the
        // WeChat one after its id is typed into et_editInput.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        assertNotNull(row(chat, "交换联系方式请求已发送"));
        chat.findViewById(R.id.tv_headExchangeWeChat).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_editInput)).setText("wx_seeker");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        assertNotNull(row(chat, "交换微信请求已发送"));
        String card = "{\"job_id\":\"401\",\"job_flag\":\"401\"}";
        // The seeker opens a second chat with c201 carrying job 401's card; tag "1" shows the chat
        // info has come and the seeker has written.
        ChatActivity again = openChat(seeker.getString("im_accid"), "c201", card);
        assertTrue(TestBackend.waitFor(() -> "1".equals(again.findViewById(R.id.tv_headExchangePhone).getTag())));
        again.findViewById(R.id.tv_headExchangePhone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        // Asking for the phone again while the first request waits must end in the failure toast.
        assertTrue(TestBackend.waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast())));

        // The recruiter side of this chat is opened next, and both requests are answered there.
        android.app.Activity hr = RecruitChatTest.openChat(seeker.getString("im_accid"));
        row(hr, "我想和您交换联系电话，您是否同意").findViewById(R.id.tv_agree).performClick();
        Dialog phone = ShadowDialog.getLatestDialog();
        // Agreeing opens a dialog in which the mobile option is chosen and the recruiter's number
        // is typed before confirming.
        phone.findViewById(R.id.rb_mobilePhone).performClick();
        ((EditText) phone.findViewById(R.id.et_mobilePhone)).setText("13812345678");
        phone.findViewById(R.id.btn_ok).performClick();
        row(hr, "我想和您交换微信，您是否同意").findViewById(R.id.tv_reject).performClick();
        assertNotNull(row(hr, "对方的手机号：" + seeker.getString("mobile_phone")));
        assertNotNull(row(hr, "您已拒绝了对方交换微信的请求"));
        // Splitting on the request text yields one more piece than the occurrences it splits at:
        // "a X b" split on "X" gives two pieces, so one request row.
        assertEquals(1, LoginActivityTest.texts(hr.findViewById(R.id.rv_chatMessage)).split("我想和您交换联系电话").length - 1);

        // The seeker's login data is stored again after the recruiter side has run, before the
        // seeker's chat is reopened.
        LoginActivity.saveLoginData(seeker);
        ChatActivity answered = openChat(seeker.getString("im_accid"), "c201", card);
        assertNotNull(row(answered, "对方的手机号：13812345678"));
        assertNotNull(row(answered, "对方拒绝了您的交换微信的请求"));
    }

    /** The last message the chat shows, the one just sent. */
    private static IMMessage lastShown(ChatActivity chat) {
        // Nothing guards against an empty list, so callers use this only once a message is
        // expected; each data entry wraps the IMMessage returned.
        ChatMessageAdapter adapter = (ChatMessageAdapter) ((RecyclerView) chat.findViewById(R.id.rv_chatMessage)).getAdapter();
        return adapter.getData().get(adapter.getData().size() - 1).getMessage();
    }

    /**
     * A depth-first search that returns the first view, parent before children, whose tag equals
     * the given string; a view with a null tag never matches, and views that are not ViewGroups
     * end the loop at once.
     */
    public static View findTagged(View view, String tag) {
        if (tag.equals(view.getTag())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findTagged(((ViewGroup) view).getChildAt(i), tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The main screen loads the emojis; a tapped one goes into the input as its tag, drawn as an image, and is sent. */
    @Test
    public void emojiFromThePanelIsTypedAndSent() {
        // Building MainActivity makes it load the emojis into the EmojiManager singleton, and the
        // test waits until all eight are there.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(TestBackend.waitFor(() -> EmojiManager.getInstance().emojiList.size() == 8));
        ChatActivity chat = openChat("p_chat_4", "hr_chat_4", "");
        androidx.viewpager.widget.ViewPager pager = chat.findViewById(R.id.viewpager);
        // All eight emojis fit on one page of the panel's pager.
        assertEquals(1, pager.getAdapter().getCount());
        chat.findViewById(R.id.iv_biaoqin).performClick();
        // The main looper is idled so that work posted when the panel opens has run before the
        // emoji is looked for.
        shadowOf(Looper.getMainLooper()).idle();

        // The first view tagged "custom_enjoy" in depth-first order is clicked, which types
        // "[表情1]".
        findTagged(pager, "custom_enjoy").performClick();
        EditText input = chat.findViewById(R.id.et_inputTextToChat);
        assertEquals("[表情1]", input.getText().toString());
        // The tag text must be covered by exactly one ImageSpan, so it is drawn as a picture, not
        // as letters.
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
        chat.findViewById(R.id.tv_send).performClick();
        // The send is checked at once, with no waiting, against the last entry shown.
        assertEquals("[表情1]", lastShown(chat).getContent());
    }

    /** How many clips in the folder hold sound; the recorder writes them on its own thread. */
    public static long recorded(File clips) {
        // listFiles gives null when the folder is absent, which counts as 0; only files longer
        // than zero bytes are counted.
        File[] files = clips.listFiles();
        return files == null ? 0 : java.util.Arrays.stream(files).filter(f -> f.length() > 0).count();
    }

    /** Holding the microphone records through the MP3 recorder and sends the clip as a voice message. */
    @Test
    public void heldMicrophoneSendsAVoiceMessage() throws Exception {
        // RECORD_AUDIO is granted to the application first, so pressing the microphone can start
        // the recorder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatActivity chat = openChat("p_chat_5", "hr_chat_5", "");
        // tv_chatVoice switches the input to voice mode, where the microphone view is shown.
        chat.findViewById(R.id.tv_chatVoice).performClick();
        View microphone = chat.findViewById(R.id.iv_startRecordVoice);

        File clips = new File(com.app.lorrera.utils.AppPaths.voiceDir);
        // The count taken before the press means clips left by earlier tests don't count.
        long before = recorded(clips);
        // The press is a raw ACTION_DOWN at down and event time 0, sent straight to the view.
        microphone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(TestBackend.waitFor(() -> recorded(clips) > before));
        // The recorder thread runs in real time, so a real sleep lets it go on writing; the main
        // looper runs on Robolectric's paused clock and is advanced separately.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The release comes 1000 ms after the press, a one-second hold.
        microphone.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 0, 0, 0));

        // The last entry must be an audio message right after the release, with no waiting.
        assertEquals(MsgTypeEnum.audio, lastShown(chat).getMsgType());
    }

    /** A tap too short for a clip stops the recorder it started: the clips stop growing. */
    @Test
    public void shortTapOnTheMicrophoneStopsTheRecorder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatActivity chat = openChat("p_chat_6", "hr_chat_6", "");
        chat.findViewById(R.id.tv_chatVoice).performClick();
        View microphone = chat.findViewById(R.id.iv_startRecordVoice);
        microphone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The release comes only 100 ms after the press.
        microphone.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 0, 0));

        // The sum of all file lengths in the voice folder; here listFiles is not null-checked, so
        // the folder must exist.
        java.util.function.LongSupplier size = () -> java.util.Arrays.stream(
                new File(com.app.lorrera.utils.AppPaths.voiceDir).listFiles()).mapToLong(File::length).sum();
        // After one real second, two readings taken 500 ms apart must be equal, meaning no clip is
        // still growing.
        Thread.sleep(1000);
        long stopped = size.getAsLong();
        Thread.sleep(500);
        assertEquals(stopped, size.getAsLong());
    }

    /** A voice clip that leaving the chat stopped plays again on the next tap. */
    @Test
    public void voiceClipStoppedByLeavingPlaysAgainOnTap() throws Exception {
        // Every media source reports a 3000 ms duration, so playback works from the shadow's info
        // whatever bytes the file holds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp3");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[64]);
        }
        NIMClient.getService(AuthService.class).login(new LoginInfo("hr_chat_9", "t"));
        // The HR sends the seeker an audio message of that file with a 3000 ms duration, before
        // the seeker's chat is opened.
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createAudioMessage("p_chat_9", SessionTypeEnum.P2P, clip, 3000), false);
        // chat() is used instead of openChat so the controller stays at hand for the pause and
        // resume below.
        ActivityController<ChatActivity> controller = chat("p_chat_9", "hr_chat_9", "").setup();
        RecyclerView messages = controller.get().findViewById(R.id.rv_chatMessage);
        assertTrue(TestBackend.waitFor(() -> findVoice(messages) != null));
        findVoice(messages).performClick();
        // Right after the first tap, the row's play icon must be an AnimationDrawable.
        assertTrue(((ImageView) findVoice(messages).findViewById(R.id.iv_voicePlayAnimation)).getDrawable() instanceof AnimationDrawable);

        // Pausing and resuming the controller is the leaving and returning; idling then runs the
        // work it posted.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        findVoice(messages).performClick();
        Drawable playing = ((ImageView) findVoice(messages).findViewById(R.id.iv_voicePlayAnimation)).getDrawable();
        // After the second tap the icon's animation must be running again.
        assertTrue(playing instanceof AnimationDrawable && ((AnimationDrawable) playing).isRunning());
    }

    private static View findVoice(RecyclerView messages) {
        for (int i = 0; i < messages.getChildCount(); i++) {
            if (messages.getChildAt(i).findViewById(R.id.iv_voicePlayAnimation) != null) {
                // The row's ll_chatBackground view is returned, the view the tests tap to play.
                return messages.getChildAt(i).findViewById(R.id.ll_chatBackground);
            }
        }
        return null;
    }

    /** A small PNG in the app's cache, as a gallery would hand it back. */
    public static Uri galleryPhoto() throws Exception {
        // Each call overwrites the same photo.png in the cache folder.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8x8 ARGB_8888 bitmap is written as PNG; the quality of 100 has no effect on a
            // lossless format.
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(photo);
    }

    /** A photo picked from the gallery is previewed, then sent as an image message. */
    @Test
    public void pickedPhotoIsPreviewedThenSent() throws Exception {
        ChatActivity chat = openChat("p_chat_6", "hr_chat_6", "");
        ShadowActivity shadow = shadowOf(chat);
        // The picture button starts an activity for result, and the test hands back RESULT_OK with
        // the photo's uri for that same intent.
        chat.findViewById(R.id.tv_chatPicture).performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent().setData(galleryPhoto()));
        // The chat then starts IMUploadImageActivity for the preview, which is built from the
        // intent it started.
        Intent previewIntent = shadow.getNextStartedActivityForResult().intent;
        IMUploadImageActivity preview = Robolectric.buildActivity(IMUploadImageActivity.class, previewIntent).setup().get();

        preview.findViewById(R.id.send).performClick();
        assertTrue(TestBackend.waitFor(preview::isFinishing));
        // The preview's own result code and intent are passed back to the chat as the result of
        // the preview intent.
        shadow.receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

        // The last entry must be an image message right after the result comes back, with no
        // waiting.
        assertEquals(MsgTypeEnum.image, lastShown(chat).getMsgType());
    }

    /** The phone exchange opens once the seeker has written; asking for it waits on the HR. */
    @Test
    public void phoneExchangeIsAskedForAfterWriting() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000104").getString("token"));
        // c201 and job 401 are the pair for which the backend keeps chat info, so the phone button
        // gets its tag.
        ChatActivity chat = openChat("p_chat_7", "c201", "{\"job_id\":\"401\",\"job_flag\":\"401\"}");
        TextView phone = chat.findViewById(R.id.tv_headExchangePhone);
        assertTrue(TestBackend.waitFor(() -> "0".equals(phone.getTag())));

        ((EditText) chat.findViewById(R.id.et_inputTextToChat)).setText("您好");
        chat.findViewById(R.id.tv_send).performClick();
        // The tag must be "1" right after the send, with no waiting, so writing alone opens the
        // exchange.
        assertEquals("1", phone.getTag());
        phone.performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();

        // After confirming, the tag turns "2", and the backend's chat info for c201 and job 401
        // must read communicate_state "1".
        assertTrue(TestBackend.waitFor(() -> "2".equals(phone.getTag())));
        assertEquals("1", TestBackend.request("get_person_chat_info", "account_id", "c201", "job_id", "401")
                .getJSONObject("data").optString("communicate_state"));
    }
}
