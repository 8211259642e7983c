package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lorrera.recruit.view.ResumeHomeTest.login;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lorrera.TestBackend;
import com.lorrera.component.weight.TabIndicator;
import com.basic.file.FileUtils;
import com.lorrera.recruit.R;
import com.lorrera.recruit.model.FastProcessContact;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.ReportChatDialog;
import com.lorrera.recruit.view.adapater.ChatMessageAdapter;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/** The recruiter's chats and interviews (jobs 6.1, 6.3, 8.1, 8.3, 8.4, 8.7, 8.9, 8.10, 8.11). */
@RunWith(RobolectricTestRunner.class)
public class RecruitChatTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    private static String stateOf(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_loading_first)).getText().toString();
    }

    @Test
    public void chatPositionListOpensTheChatAboutTheChosenJob() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResumeDetailChatJobActivity.class)
                .putExtra("targetId", "p_acc").putExtra("targetName", "林晓").putExtra("resumeId", "501").putExtra("jobId", "401").putExtra("applyId", "");
        ResumeDetailChatJobActivity jobs = Robolectric.buildActivity(ResumeDetailChatJobActivity.class, intent).setup().get();
        ListView list = jobs.findViewById(R.id.mListView);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));

        String jobId = ((JSONObject) list.getAdapter().getItem(list.getHeaderViewsCount())).optString("job_id");
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_chat).performClick();
        Intent chat = shadowOf(jobs).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        HashMap<String, String> params = (HashMap<String, String>) chat.getSerializableExtra("param_map");
        assertEquals("p_acc", params.get("im_targetUserId"));
        assertEquals(jobId, new JSONObject(params.get("cardInfo")).optString("job_id"));
        assertEquals(jobId, shadowOf(jobs).getResultIntent().getStringExtra("job_id"));
        assertTrue(jobs.isFinishing());
    }

    @Test
    public void blacklistAndInterviewListsLoadFromTheServer() {
        login();
        ChatBlackActivity black = Robolectric.buildActivity(ChatBlackActivity.class).setup().get();
        assertTrue(TestBackend.waitFor(() -> "暂无信息".equals(stateOf(black))));

        InterviewManagerActivity interviews = Robolectric.buildActivity(InterviewManagerActivity.class).setup().get();
        String loading = RuntimeEnvironment.getApplication().getString(R.string.enp_loading_text);
        assertTrue(TestBackend.waitFor(() -> !stateOf(interviews).isEmpty() && !loading.equals(stateOf(interviews))));
    }

    private static ChatActivity openChat() {
        login();
        HashMap<String, String> params = new HashMap<>();
        params.put("im_targetUserId", "p_acc");
        params.put("im_targetUserName", "林晓");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("param_map", params);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @Test
    public void chatSendsTypedTextButNotAnEmptyMessage() {
        ChatActivity chat = openChat();
        shadowOf(Looper.getMainLooper()).idle();
        ChatMessageAdapter messages = (ChatMessageAdapter) ((RecyclerView) chat.findViewById(R.id.rv_chatMessage)).getAdapter();
        int before = messages.getData().size();

        chat.findViewById(R.id.tv_send).performClick();
        assertEquals(before, messages.getData().size());

        EditText input = chat.findViewById(R.id.et_inputTextToChat);
        input.setText("你好");
        chat.findViewById(R.id.tv_send).performClick();
        assertEquals(before + 1, messages.getData().size());
        assertEquals("", input.getText().toString());
    }

    @Test
    public void quickProcessingCountsTheUnreadGreetingsAndTabsThePositions() {
        login();
        ArrayList<FastProcessContact> pending = new ArrayList<>();
        pending.add(new FastProcessContact("p_acc", "401", "Android开发工程师", "m1"));
        pending.add(new FastProcessContact("p_acc2", "", "", "m2"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FastProcessingAutoChatActivity.class)
                .putParcelableArrayListExtra("wait_process_contact_ids", pending);
        FastProcessingAutoChatActivity fast = Robolectric.buildActivity(FastProcessingAutoChatActivity.class, intent).setup().get();
        assertEquals("2人待处理", ((TextView) fast.findViewById(R.id.tv_number)).getText().toString());

        TabIndicator tabs = fast.findViewById(R.id.ti_advertisingJobTop);
        assertTrue(TestBackend.waitFor(() -> tabs.getTabTitles().size() > 1));
        assertEquals("全部", tabs.getTabTitles().get(0));
    }

    @Test
    public void messagesTabListsConversationsByPosition() {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MessageFragment messages = (MessageFragment) main.getSupportFragmentManager().findFragmentByTag("1");
        TabIndicator tabs = messages.getView().findViewById(R.id.ti_advertisingJob);
        assertTrue(TestBackend.waitFor(() -> tabs.getTabTitles().size() > 1));
        assertEquals("全部", tabs.getTabTitles().get(0));
    }

    @Test
    public void secretaryShowsTheSavedNoticesAndClearsTheirUnreadCount() throws Exception {
        login();
        Robolectric.buildActivity(MainActivity.class).setup();
        String path = UrlConfig.getMessageFilePath("2");
        new java.io.File(path).getParentFile().mkdirs();
        FileUtils.writeText(path, "{\"is_new\":2,\"data\":[{\"title\":\"职位审核通过\"},{\"title\":\"简历到达\"}]}");
        UrlConfig.screenWidth = 2;

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecruitSecretaryActivity.class).putExtra("which", "2");
        RecruitSecretaryActivity secretary = Robolectric.buildActivity(RecruitSecretaryActivity.class, intent).setup().get();
        ListView list = secretary.findViewById(R.id.mListView);
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(0, UrlConfig.screenWidth);
        assertEquals(0, new JSONObject(FileUtils.readText(path)).optInt("is_new"));
    }

    @Test
    public void videoInterviewFromTheChatOpensTheCallWithTheCandidate() throws Exception {
        ChatActivity chat = openChat();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chat.findViewById(R.id.tv_headVideoInterview).performClick();
        Intent call = TestBackend.nextStarted();
        assertEquals(VideoInterviewActivity.class.getName(), call.getComponent().getClassName());
        JSONObject room = new JSONObject(call.getStringExtra("data"));
        assertEquals("p_acc", room.optString("im_targetUserId"));
        assertEquals("林晓", room.optString("im_targetUserName"));
    }

    @Test
    public void reportOpensTheReasonsUnlessTheResumeWasReportedAlready() {
        ChatActivity chat = openChat();
        chat.findViewById(R.id.iv_report).setTag("1");
        chat.findViewById(R.id.iv_report).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReportChatDialog);

        chat.findViewById(R.id.iv_report).setTag("0");
        chat.findViewById(R.id.iv_report).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog);
    }
}
