package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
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
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * H2/H3: the seeker writes to an HR from the chat screen (an empty input sends nothing), delivers
 * a resume from its header and answers an interview invitation card.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    /** The chat with an HR as a job's chat button opens it, the job given as the card. */
    private static ChatActivity openChat(String seeker, String hr, String cardInfo) {
        NIMClient.getService(AuthService.class).login(new LoginInfo(seeker, "t"));
        HashMap<String, String> params = new HashMap<>();
        params.put("im_targetUserId", hr);
        params.put("im_targetUserName", "王经理");
        params.put("cardInfo", cardInfo);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("param_map", params);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @Test
    public void textReachesTheHrAndEmptyInputIsNotSent() {
        ChatActivity chat = openChat("p_chat_1", "hr_chat_1", "");
        MsgService msgService = NIMClient.getService(MsgService.class);

        chat.findViewById(R.id.tv_send).performClick();
        assertNull(msgService.queryRecentContact("hr_chat_1", SessionTypeEnum.P2P));

        EditText input = chat.findViewById(R.id.et_inputTextToChat);
        input.setText("您好，这个职位还招人吗");
        chat.findViewById(R.id.tv_send).performClick();

        assertTrue(TestBackend.waitFor(() -> msgService.queryRecentContact("hr_chat_1", SessionTypeEnum.P2P) != null));
        assertEquals("您好，这个职位还招人吗", msgService.queryRecentContact("hr_chat_1", SessionTypeEnum.P2P).getContent());
        assertEquals("", input.getText().toString());
    }

    /** H3: the header's resume button delivers the resume to the chat's job, once. */
    @Test
    public void resumeIsDeliveredToTheChatsJob() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000103").getString("token"));
        ChatActivity chat = openChat("p_chat_2", "hr_chat_2", "{\"job_id\":\"88\",\"job_flag\":\"f88\"}");
        TextView sendResume = chat.findViewById(R.id.tv_headSendResume);

        sendResume.performClick();

        assertTrue(TestBackend.waitFor(() -> "已投递".contentEquals(sendResume.getText())));
        JSONArray applies = TestBackend.request("apply_list").getJSONArray("data");
        assertEquals(1, applies.length());
        assertEquals("f88", applies.getJSONObject(0).optString("job_flag"));
    }

    /** H3: an HR's interview invitation shows as a card in the chat, and agreeing answers it. */
    @Test
    public void invitationCardIsAgreedTo() throws Exception {
        String inviteId = TestBackend.request("reply_invite", "company_name", "鲜果超市", "station", "面点师")
                .getJSONObject("data").getString("invite_id");
        NIMClient.getService(AuthService.class).login(new LoginInfo("hr_chat_3", "t"));
        IMMessage invite = MessageBuilder.createTextMessage("p_chat_3", SessionTypeEnum.P2P, "邀请您来面试");
        HashMap<String, Object> inviteInfo = new HashMap<>();
        inviteInfo.put("inviteStep", 1);
        inviteInfo.put("inviteId", inviteId);
        HashMap<String, Object> extension = new HashMap<>();
        extension.put("inviteInfo", inviteInfo);
        invite.setRemoteExtension(extension);
        NIMClient.getService(MsgService.class).sendMessage(invite, false);
        RecyclerView messages = openChat("p_chat_3", "hr_chat_3", "").findViewById(R.id.rv_chatMessage);
        View[] agree = new View[1];
        assertTrue(TestBackend.waitFor(() -> {
            for (int i = 0; i < messages.getChildCount() && agree[0] == null; i++) {
                agree[0] = messages.getChildAt(i).findViewById(R.id.tv_agree);
            }
            return agree[0] != null;
        }));

        agree[0].performClick();

        assertTrue(TestBackend.waitFor(() -> ChatMessageFactory.getInstance().getInviteStep(inviteId) == 2));
        assertEquals("1", TestBackend.request("get_invite_detail", "invite_id", inviteId).getJSONObject("data").optString("result"));
    }
}
