/*
 * Runs a one-to-one recruitment chat screen. It builds the widgets, gives the message list to a
 * presenter, and reacts to IM callbacks, keyboard and panel changes, touches on the voice button
 * and results from child screens. onCreate creates and attaches the presenter, then initViews
 * finds the widgets and builds the soft-keyboard helper. initData then loads the phrase and job
 * lists, binds the presenter and registers the receipt, foreground, message, recorder and network
 * listeners, and onDestroy releases each of these. Incoming messages are kept only if they belong
 * to the current peer; they are then classified, appended and acknowledged with a read receipt,
 * which is deferred to onResume while the app is in the background. The bottom area switches
 * between text, common phrases, emoji, the more panel, the job list and the voice recorder through
 * step numbers sent to SoftKeyboardLayoutHelper, which answers through onStateUpdate.
 */
package com.lorrera.recruit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.basic.notification.NotificationSwitch;
import com.basic.permission.PermissionRequester;
import com.basic.permission.PermissionUtils;
import com.basic.tools.glide.BasicPictureHandle;
import com.lorrera.component.chat.observer.AppForegroundState;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ChatPresenter;
import com.lorrera.recruit.service.MessageObserver;
import com.lorrera.recruit.service.NetworkBroadcastReceiver;
import com.lorrera.recruit.support.ResultBean;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.utils.ExceptionLogger;
import com.lorrera.recruit.utils.ImManager;
import com.lorrera.recruit.utils.ImMessageClassifier;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.SoftKeyboardLayoutHelper;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.utils.VoiceRecorder;
import com.lorrera.recruit.view.adapater.ChatMessageAdapter;
import com.lorrera.recruit.view.contract.ProfileView;
import com.lorrera.recruit.widget.CommonDialog;
import com.app.lorrera.widget.CustomTextImageMix;
import com.lorrera.recruit.widget.EmojiManager;
import com.app.lorrera.widget.EnjoyViewPager;
import com.lorrera.recruit.widget.LorreRaRippleBackground;
import com.lorrera.recruit.widget.InputEditText;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天对话页
 */
public class ChatActivity extends BaseActivity implements NetworkBroadcastReceiver.NetworkChangeListener, SoftKeyboardLayoutHelper.StateChangeListener, InputEditText.OnHeightChangedListener,
        View.OnTouchListener, VoiceRecorder.VoiceRecordListener, ProfileView, VoiceRecorder.VoicePlayListener, MessageObserver.MessageListener, AppForegroundState.NimObserverListener, Observer<List<MessageReceipt>> {


    /**
     * Its view tag is read in onClick: a tag of "0" shows the already-reported dialog instead of
     * opening the report flow.
     */
    private ImageView reportIcon;           // 举报
    private ImageView blackListIcon;        // 拉黑

    /**
     * Created in onCreate before initViews, because initRecyclerView hands it to the adapter and
     * initData calls into it right away.
     */
    private ChatPresenter chatPresenter;

    private RecyclerView recyclerView;
    private ChatMessageAdapter messageAdapter;
    private TextView titleResumeText;
    private TextView titleJobNameText;
    private LinearLayout mainContainer;

    // 右侧快捷发布职位
    private LinearLayout releasePositionListLayout;                     // 主列表
    /**
     * Registered for connectivity broadcasts once in initData, and unregistered and set back to
     * null in onDestroy.
     */
    private NetworkBroadcastReceiver networkReceiver;                   // 网络监听
    /**
     * Set only by parseJobList, and only when the response reports success; once it is non-empty,
     * loadJobList reuses it without a new request.
     */
    private JSONArray jobArray;                                         // 职位数组
    private ImageView commonWordKeyboardIcon;

    // 底部快捷回复
    private LinearLayout commonWordContainer;                           // 快捷回复列表容器
    /**
     * The "more" panel: shown for bottom mode 4, and hidden when the job list or the voice
     * recorder is opened from it.
     */
    private LinearLayout pictureLayout;

    private TextView commonWordText;                                    // 点击这个弹出快捷回复
    private InputEditText inputEditText;                                // 输入框
    private ImageView moreButton;
    private ImageView emojiButton;
    private TextView sendButton;
    private LinearLayout headButtonLayout;
    /**
     * Built last in initViews because it needs the bottom entry, input and edit layouts. Step
     * numbers passed to onStepChanged pick the bottom state, and this file uses 5 wherever the
     * panel and keyboard should be collapsed.
     */
    private SoftKeyboardLayoutHelper chatBottomPanel;       // 底部-监听软键盘
    private RelativeLayout bottomEntryLayout;
    private EnjoyViewPager viewPager;
    /**
     * Replaced in initData by the emoji pages. ViewPagerAdapter reads this field on every call, so
     * the adapter must be set only after the new list is assigned.
     */
    private List<View> pagerViews = new ArrayList<>();

    // 加载常用语-动画
    private ProgressBar commonWordLoadingBar;
    private LinearLayout commonWordLoadingLayout;
    private TextView commonWordLoadingText;

    // 发布职位-动画
    private ProgressBar releaseLoadingBar;
    private TextView releaseLoadingText;
    private LinearLayout releasePositionLoadingLayout;
    private LinearLayout releasePositionLayout;

    // 录音
    private RelativeLayout recordVoiceLayout;
    private ImageView recordVoiceIcon;
    private LorreRaRippleBackground recordRippleBackground;
    private TextView voiceCancelText;
    private TextView voiceTipsText;
    /**
     * Horizontal cancel threshold for voice recording. A MOVE whose x, relative to the record
     * icon, goes below minus this value marks the recording cancelled; if this were 30 px, x = -31
     * cancels and x = -30 does not.
     */
    private final int touchSlop = AppUtils.dip2px(15.0F);

    // 电话
    private TextView phoneCallText;
    // 交换电话
    private TextView exchangePhoneText;

    /**
     * Runs callbacks on the looper of the thread that constructs the activity. Message 265 resizes
     * the edit layout to arg1 pixels, and 513 is posted once from initData, one second after
     * setup, to make the presenter send its template message. Any other code is ignored but still
     * reported as handled.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 265:         // 键盘高度变化
                    adjustEditLayoutHeight(message.arg1);
                    break;
                case 513:
                    chatPresenter.sendTemplateMessage();
                    break;

            }
            return true;
        }
    });

    public ChatActivity() {
        // Starts the IM login as soon as the activity object exists, before onCreate;
        // onNetworkChanged repeats the same call.
        ImManager.getInstance().login();
    }

    /**
     * 加载常用语
     */
    private void loadCommonWords() {
        // The phrase list is static on ChatExampleWordActivity, so a list already filled earlier
        // or by that screen is rendered directly without a request.
        List<JSONObject> list = ChatExampleWordActivity.phraseList;
        if (list != null && list.size() > 0) {
            updateCommonWordView(2);
        } else {
            updateCommonWordView(1);
            // In the response the shared list is replaced only on success with a non-empty data
            // array. A failure, an empty array or a JSON error keeps the old contents, and the
            // finally block re-renders in every case.
            NetWorkRequestUtils.request(this, "get_template_list", null, new NetWorkRequestUtils.ResponseCallback() {
                @Override
                public void onResponse(String responseJson) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseJson);
                        if (jsonObject.optBoolean("success")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                // Cleared only after a non-empty array is confirmed, so an empty
                                // reply never wipes phrases that are already cached.
                                ChatExampleWordActivity.phraseList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ChatExampleWordActivity.phraseList.add(jsonArray.optJSONObject(i));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        updateCommonWordView(2);
                    }
                }
            });
        }
    }

    /**
     * 加载职位列表
     */
    private void loadJobList() {
        // Same caching rule as the phrases: a non-empty jobArray is rendered at once, and
        // otherwise the loading state is shown while the list is requested.
        if (jobArray != null && jobArray.length() > 0) {
            updateJobListView(2);
        } else {
            updateJobListView(1);
            // parseJobList always ends by rendering, so the loading state is replaced even when
            // parsing fails.
            NetWorkRequestUtils.request(this, "get_search_job", null, response -> parseJobList(response));
        }
    }

    /**
     * Last message accepted by onMessagesReceived; onResume sends a read receipt for it again,
     * covering messages that arrived while the app was in the background.
     */
    private IMMessage lastMessage = null;

    private void showRecordTooShort() {
        ToastUtils.showToast("录制时间太短！");
    }

    /**
     * 更新容器高度
     */
    private void adjustEditLayoutHeight(int height) {
        // Reached through handler message 265, with the height computed in onHeightChanged as
        // heightOffset plus the input height.
        if (editLayout != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editLayout.getLayoutParams();
            params.height = height;
            editLayout.setLayoutParams(params);
        }
    }


    /**
     * 开始录音时的震动
     */
    private Vibrator vibrator = null;

    private void vibrateOnVoice() {
        // The vibrator service is looked up once and cached. The pattern {0, 30} with repeat -1
        // means no delay and one 30 ms buzz, played once.
        if (vibrator == null) vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.vibrate(new long[]{0, 30}, -1);
    }

    /**
     * 是否已超过最长录音时间
     */
    private boolean voiceOverLimit = false;

    @Override
    public void onRecordTimeout() {
        // Runs when the recorder hits its time limit. voiceOverLimit stops the following ACTION_UP
        // from sending the same clip a second time, and clearing voiceCancelled lets the clip go
        // out even if the finger was past the cancel threshold.
        voiceCancelled = false;
        voiceOverLimit = true;
        ToastUtils.showToast("最多输入60s语音,超过内容不保存");
        // Nothing is sent when the recorder holds no file.
        if (VoiceRecorder.getInstance().getRecordFile() == null) return;
        chatPresenter.sendAudio();
    }

    @Override
    public void onRecordError() {
        // Stops the recorder and clears both flags so the next press starts from a clean state.
        // recordStartTime is left as it is, so the later ACTION_UP still checks for a record file
        // before sending.
        showConfirmDialog("语音出现异常，请检查您是否关闭了录音权限，如果关闭请您到设置页面手动授权，否则功能无法正常使用！");
        handler.removeMessages(263);
        VoiceRecorder.getInstance().stopRecording();
        // 每次初始化
        voiceOverLimit = false;
        voiceCancelled = false;
    }

    /**
     * 创建视频面试房间并发起
     */
    private void createVideoInterviewRoom() {
        // Called only after camera permission is granted. On success with a data object, it first
        // sends a text invitation over IM, then adds the target id, name and head to the data and
        // opens the video screen with request 769. A missing data object returns silently, and
        // JSON errors are logged.
        NetWorkRequestUtils.request(this, "create_rtc_room", chatPresenter.buildBaseParams(), new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String responseJson) {
                try {
                    JSONObject jsonObj = new JSONObject(responseJson);
                    if (jsonObj.optBoolean("success")) {
                        JSONObject jsonData = jsonObj.optJSONObject("data");
                        if (jsonData == null) return;
                        // 通过IM发送视频邀请消息
                        chatPresenter.sendText(chatPresenter.getUserName() + "邀请你视频面试");
                        Intent intent = new Intent();
                        intent.setClass(ChatActivity.this, VideoInterviewActivity.class);
                        jsonData.put("im_targetUserId", chatPresenter.getTargetAccountId());
                        jsonData.put("im_targetUserName", chatPresenter.getTargetUserName());
                        jsonData.put("im_targetUserHead", chatPresenter.getUserHead());
                        intent.putExtra("data", jsonData.toString());
                        // onActivityResult case 769 forwards the screen's "result" extra as a chat
                        // text.
                        startActivityForResult(intent, 769);
                    } else {
                        showConfirmDialog(jsonObj.optString("msg"));
                    }
                } catch (Exception e) {
                    ExceptionLogger.logException(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * 更新常用语Loading状态
     */
    private void updateCommonWordView(int type) {
        // Type 1 shows the loading spinner and "loading" text; type 2 renders from the shared
        // phrase list; any other value changes nothing.
        if (type == 1) {
            commonWordLoadingLayout.setVisibility(View.VISIBLE);
            commonWordLoadingBar.setVisibility(ProgressBar.VISIBLE);
            commonWordLoadingText.setText("加载中...");
            return;
        }

        boolean isOk = false;
        List<JSONObject> list = ChatExampleWordActivity.phraseList;

        if (type == 2) {
            if (list != null && list.size() > 0) {
                isOk = true;
            } else {
                isOk = false;
            }
            // When the list is empty, the loading layout stays visible with the spinner hidden and
            // the "no phrases" text, and no items are built.
            commonWordLoadingLayout.setVisibility(isOk ? View.GONE : View.VISIBLE);
            commonWordLoadingBar.setVisibility(ProgressBar.GONE);
            commonWordLoadingText.setText("暂无常用语...");

            if (!isOk) return;
            // Items are inflated only into an empty container, so repeated type-2 calls do not
            // duplicate them. To rebuild, a caller must clear the container first, as
            // onActivityResult case 257 does.
            if (commonWordContainer.getChildCount() > 0) return;
            commonWordContainer.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.enp_layout_chat_bottom_common_word_item, null);
                final TextView phraseView = itemView.findViewById(R.id.tv_commonWord);
                phraseView.setText(list.get(i).optString("content"));
                // Tapping a phrase copies it into the input, puts the cursor at its end and
                // switches the panel to step 2.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inputEditText.setText(phraseView.getText().toString());
                        inputEditText.setSelection(phraseView.getText().length());
                        chatBottomPanel.onStepChanged(2);
                    }
                });
                commonWordContainer.addView(itemView);
            }

        }
    }

    /**
     * 更新职位列表
     */
    private void updateJobListView(int type) {
        // Same loading and render scheme as updateCommonWordView, driven by jobArray instead of
        // the phrase list.
        if (type == 1) {
            releasePositionLoadingLayout.setVisibility(View.VISIBLE);
            releaseLoadingBar.setVisibility(ProgressBar.VISIBLE);
            releaseLoadingText.setText("加载中...");
            return;
        }
        boolean isOk = false;
        if (type == 2) {
            if (jobArray != null && jobArray.length() > 0) {
                isOk = true;
            } else {
                isOk = false;
            }
            releasePositionLoadingLayout.setVisibility(isOk ? View.GONE : View.VISIBLE);
            releaseLoadingBar.setVisibility(ProgressBar.GONE);
            releaseLoadingText.setText("暂无发布职位...");

            if (!isOk) return;
            // This container is cleared only in initViews, so the first job list built stays for
            // the life of the screen.
            if (releasePositionListLayout.getChildCount() > 0) return;

            releasePositionListLayout.removeAllViews();

            for (int i = 0; i < jobArray.length(); i++) {
                final JSONObject job = jobArray.optJSONObject(i);
                View itemView = LayoutInflater.from(this).inflate(R.layout.enp_popup_resume_detail_chat_item, null);
                CustomTextImageMix positionNameText = itemView.findViewById(R.id.tv_position_name);
                TextView chatButton = itemView.findViewById(R.id.tv_recommend);

                final String station = job.optString("station");
                positionNameText.setText(station);
                chatButton.setText("聊一聊");
                // "Chat about this" tells the presenter the new job id and station, and sends a
                // text with type "3" announcing the switch. It then updates the title and
                // collapses the panel with step 5.
                chatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ToastUtils.showToast("更换成功");
                        chatPresenter.updateJobInfo(job.optString("job_id"), "", station);
                        chatPresenter.sendTextMessage("我已将沟通职位切换成“" + positionNameText.getText() + "”", "3");
                        titleJobNameText.setText(station);
                        chatBottomPanel.onStepChanged(5);
                    }
                });

                releasePositionListLayout.addView(itemView);
            }

        }
    }

    /**
     * 更新录制状态
     */
    private void updateVoiceState(boolean isStop, boolean isInit) {
        // isInit restores the idle prompt and stops the ripple, ignoring isStop. Otherwise the
        // ripple runs, and isStop picks the red cancel icon, darker text and the "release to
        // cancel" prompt over the "slide left to cancel" one.
        if (isInit) {
            voiceTipsText.setText("按住开始说话");
            voiceCancelText.setVisibility(View.GONE);
            recordRippleBackground.stopRipple();
        } else {
            recordRippleBackground.startRipple();
            voiceTipsText.setText(isStop ? "松开手指，取消发送" : "手指左滑，取消发送");
            voiceCancelText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, isStop ? R.mipmap.enp_chat_record_voice_cancel_red : R.mipmap.enp_chat_record_voice_cancel, 0, 0);
            voiceCancelText.setTextColor(ContextCompat.getColor(this, isStop ? R.color.enp_color_base_font : R.color.enp_color_base_font_secondary));
            voiceCancelText.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        // 常用语
        loadCommonWords();
        // 发布职位
        loadJobList();
        // Resets the shared classifier's invite steps before the presenter is bound and
        // initialised for this chat.
        ImMessageClassifier.getInstance().clearInviteSteps();
        // The presenter gets the list and adapter before init, so messages it loads can be placed
        // into them.
        chatPresenter.bindViews(recyclerView, messageAdapter);
        chatPresenter.init();

        // 设置消息已读监听
        ImManager.getInstance().observeMessageReceipt(this, true);

        // 添加应用进入前台状态监听
        AppForegroundState.getInstance().register(this);

        MessageObserver.getInstance().setListener(this);
        VoiceRecorder.getInstance().setTimeoutListener(this);
        VoiceRecorder.getInstance().setErrorListener(this);
        // 网络监听
        if (networkReceiver == null) {
            networkReceiver = new NetworkBroadcastReceiver();
            networkReceiver.setListener(this);
            // 注册广播接受者NetworkBroadcastReceiver
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, intentFilter);
        }

        // 表情数据
        pagerViews.clear();
        // The emoji builder receives this activity as a click target; emoji taps arrive in onClick
        // marked by the "custom_enjoy" tag.
        pagerViews = EmojiManager.getInstance().buildEmojiPages(this, this, viewPager);
        // The pager gets an adapter only when at least one emoji page was built.
        if (!pagerViews.isEmpty()) {
            ViewPagerAdapter pagerAdapter = new ViewPagerAdapter();
            viewPager.setAdapter(pagerAdapter);
        }

        // 更新用户信息
        titleResumeText.setText(chatPresenter.getTargetUserName());
        // 黑名单检测
        chatPresenter.checkBlacklist(blackListIcon);

        // The job title is hidden when the presenter has no job name.
        titleJobNameText.setVisibility(TextUtils.isEmpty(chatPresenter.getJobName()) ? View.GONE : View.VISIBLE);
        titleJobNameText.setText(chatPresenter.getJobName());

        // Delays the template message by 1000 ms, leaving time for presenter.init to start; the
        // handler's case 513 performs the send.
        handler.sendEmptyMessageDelayed(513, 1000);

    }

    @SuppressLint("ClickableViewAccessibility")
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.rv_chatMessage);
        // The adapter starts with an empty list; the presenter fills it after bindViews in
        // initData.
        List<ChatMessageWrapper<IMMessage>> chatMessageWrappers = new ArrayList<>();
        messageAdapter = new ChatMessageAdapter(this, chatMessageWrappers, chatPresenter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(messageAdapter);
        messageAdapter.setUpFetchEnable(true);

        // The adapter's up-fetch hook calls loadMoreMessages to page in older history.
        messageAdapter.setUpFetchListener(() -> loadMoreMessages());
        messageAdapter.setItemCallback((isAudition, item) -> onItemStateChange(isAudition, item));

        recyclerView.setOnTouchListener((view, motionEvent) -> onRecyclerTouch(view, motionEvent));
        // 布局高度变化时控制RecyclerView的显示位置
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom < oldBottom) {
                    recyclerView.scrollBy(0, oldBottom - bottom);
                } else {
                    if (layoutManager.findLastCompletelyVisibleItemPosition() != messageAdapter.getItemCount() - 1) {
                        recyclerView.scrollBy(0, oldBottom - bottom);
                    }
                }
            }
        });

    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        editLayout = findViewById(R.id.rl_edit);
        // Views whose ids are handled in onClick are fetched through findClickableView.
        inputEditText = findClickableView(R.id.et_inputTextToChat, true);
        moreButton = findClickableView(R.id.iv_more, true);
        bottomEntryLayout = findViewById(R.id.rl_chatBottomEntry);
        viewPager = findViewById(R.id.viewpager);
        pictureLayout = findViewById(R.id.ll_tupian);
        commonWordLayout = findViewById(R.id.rl_commonWord);
        commonWordKeyboardIcon = findView(R.id.iv_commonWordSoftKeyboard);
        emojiButton = findClickableView(R.id.iv_biaoqin, true);
        sendButton = findClickableView(R.id.tv_send, true);

        // 拍照、相册
        findClickableView(R.id.tv_chatCamera, true);
        findClickableView(R.id.tv_chatPicture, true);

        // 左上角
        titleResumeText = findView(R.id.tv_titleSearchMoreResume);
        titleJobNameText = findView(R.id.tv_titleJobName);
        blackListIcon = findClickableView(R.id.iv_blackList, true);
        reportIcon = findClickableView(R.id.iv_report, true);
        mainContainer = findViewById(R.id.rl_chatMainContainer);
        commonWordText = findView(R.id.tv_commonWord);
        voiceCancelText = findView(R.id.tv_voiceCancel);
        voiceTipsText = findView(R.id.tv_voiceTips);

        findClickableView(R.id.iv_back, true);

        // 发送地址
        findClickableView(R.id.tv_chatAddress, true);
        // 头部
        phoneCallText = findClickableView(R.id.tv_headCall, true);
        findClickableView(R.id.tv_headLookResume, true);
        findClickableView(R.id.tv_headVideoInterview, true);
        findClickableView(R.id.tv_headInviteInterview, true);
        findClickableView(R.id.tv_headInappropriate, true);

        // 常用语
        findClickableView(R.id.rl_commonWordLeft, true);
        findClickableView(R.id.tv_closeReleasePositionLayout, true);
        findClickableView(R.id.tv_autoChatSetting, true);
        findClickableView(R.id.tv_quickReleasePositionEntry, true);
        // 交换微信
        findClickableView(R.id.tv_exchangeWechat, true);
        // 交换电话
        exchangePhoneText = findClickableView(R.id.tv_exchangePhone, true);
        findClickableView(R.id.tv_addCommonWord, true);
        findClickableView(R.id.tv_editCommonWord, true);

        // 语音
        findClickableView(R.id.tv_chatVoice, true);

        // 常用语-Loading
        commonWordLoadingBar = findView(R.id.pb_loadCommonWordAnim);
        commonWordLoadingText = findView(R.id.tv_loadCommonWordMessage);
        commonWordLoadingLayout = findClickableView(R.id.ll_loadCommonWord, true);
        commonWordContainer = findView(R.id.ll_addCommonWord);

        // 录音
        recordVoiceLayout = findView(R.id.rl_startRecordVoice);
        headButtonLayout = findView(R.id.ll_headButton);
        recordRippleBackground = findView(R.id.rb_startRecordVoice);
        recordVoiceIcon = findView(R.id.iv_startRecordVoice);
        // 发布职位
        releaseLoadingBar = findView(R.id.pb_loadReleasePositionAnim);
        releaseLoadingText = findView(R.id.tv_loadReleasePositionMessage);
        releasePositionLayout = findClickableView(R.id.ll_releasePosition, true);
        releasePositionLoadingLayout = findView(R.id.ll_loadReleasePosition);
        releasePositionListLayout = findView(R.id.ll_addReleasePosition);

        // Hides the job panel and empties both lists so the child-count checks in the update
        // methods start from nothing.
        releasePositionLayout.setVisibility(View.GONE);
        commonWordContainer.removeAllViews();
        releasePositionListLayout.removeAllViews();

        // Touches on the record icon go to onTouch, which delegates to onRecorderTouch.
        recordVoiceIcon.setOnTouchListener(this);

        inputEditText.setInputEditTextListener(this);

        // Shows the send button while there is text and the more button when the input is empty;
        // onStateUpdate repeats the same check after each panel change.
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    moreButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    moreButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }
        });

        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Re-enables the cursor whenever the input gains focus.
                if (hasFocus) ((EditText) v).setCursorVisible(true);
            }
        });

        bottomEntryLayout.setVisibility(View.GONE);

        // 初始化消息列表
        initRecyclerView();

        // 监听软键盘弹出事件
        chatBottomPanel = new SoftKeyboardLayoutHelper(this, bottomEntryLayout, inputEditText, editLayout);
        chatBottomPanel.setListener(this);
    }

    /**
     * 历史消息记录加载
     */
    private void loadMoreMessages() {
        // Older history is requested only once at least 20 messages are loaded. With 12 messages,
        // up-fetching is simply switched off and no request is made.
        if (messageAdapter.getDataCount() >= 20) {
            chatPresenter.loadHistoryMessages();
        } else {
            messageAdapter.setUpFetching(false);
        }
    }

    private void onItemStateChange(boolean isAudition, ChatMessageWrapper<IMMessage> item) {
        // Passes the audition choice with the wrapper's invite id to the presenter.
        chatPresenter.setAuditionResult(isAudition, item.getInviteId());
    }

    private boolean onRecyclerTouch(View view, MotionEvent event) {
        // A touch-down on the list collapses an open panel or keyboard with step 5. Returning
        // false lets the list still scroll.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 收起底部面板或软键盘
                if (chatBottomPanel.isPanelVisible() || chatBottomPanel.isKeyboardVisible()) {
                    chatBottomPanel.onStepChanged(5);
                }
                break;
        }
        return false;
    }

    /**
     * 录音开始时间-用于判断录音是否过短
     */
    private long recordStartTime = 0L;

    /**
     * 解析职位列表
     */
    private void parseJobList(String response) {
        // getBoolean throws when "success" is missing, which lands in the catch. A non-success
        // reply keeps the previous jobArray, and the finally block always renders.
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                jobArray = jsonObject.optJSONArray("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            updateJobListView(2);
        }
    }

    /**
     * 滑动取消录音标记
     */
    private boolean voiceCancelled = false;

    private boolean onRecorderTouch(View view, MotionEvent event) {
        // Drives the record button. DOWN shows the recording UI at once and asks for audio
        // permission; the start time is set only when permission is granted, so a refusal leaves
        // it at 0.
        switch (event.getAction()) {
            // 开始录音
            case MotionEvent.ACTION_DOWN:
                updateVoiceState(false, false);
                PermissionRequester.Request request = getToolsComponent().newRequest();
                request.setPermissions(PermissionUtils.getAudioPermissions());
                request.request(new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onResult(boolean success, List<String> grantedPermissions) {
                        if (success) {
                            recordStartTime = System.currentTimeMillis();
                            // 震动一下
                            vibrateOnVoice();
                            VoiceRecorder.getInstance().startRecording(recordVoiceIcon, 3);
                        } else {
                            recordStartTime = 0L;
                        }
                    }
                });
                break;
            // 结束录音
            case MotionEvent.ACTION_UP:
            // UP and CANCEL both stop recording. A clip is sent only when recording started, was
            // not slid to cancel, lasted at least 500 ms, and was not already sent by the timeout.
            // For example, a press at t=1000 released at t=1400 gives 400 ms and only shows the
            // too-short toast.
            case MotionEvent.ACTION_CANCEL:
                // 松开显示正常
                updateVoiceState(false, true);
                // 结束录制
                VoiceRecorder.getInstance().stopRecording();
                // 处理录完的音频片段
                if (recordStartTime > 0 && !voiceCancelled) {
                    // 录音过短时使用toast提示
                    if (System.currentTimeMillis() - recordStartTime < 500) {
                        showRecordTooShort();
                    } else {
                        if (!voiceOverLimit && VoiceRecorder.getInstance().getRecordFile() != null) {
                            chatPresenter.sendAudio();
                        }
                    }
                }
                // 每次初始化
                voiceOverLimit = false;
                voiceCancelled = false;
                break;
            // 滑动取消
            case MotionEvent.ACTION_MOVE:
                // x is relative to the record icon, so only a drag left of its edge by more than
                // touchSlop cancels. The phone vibrates only when the state first switches into
                // cancel, not on every move.
                boolean hasCancel = event.getX() < -touchSlop;
                if (hasCancel && !voiceCancelled) vibrateOnVoice();
                voiceCancelled = hasCancel;
                updateVoiceState(hasCancel, false);
                break;
        }
        // Consuming every event keeps MOVE and UP coming to this view after DOWN.
        return true;
    }

    @Override
    public void updateHeadButtons(String resumeId) {
        // Head buttons show only for a non-empty resume id other than "0".
        headButtonLayout.setVisibility(!TextUtils.isEmpty(resumeId) && !TextUtils.equals("0", resumeId) ? View.VISIBLE : View.GONE);
    }

    // 返回举报控件
    @Override
    public ImageView getReportIcon() {
        // Exposed to the presenter through ProfileView.
        return reportIcon;
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public void onMessageRevoked(RevokeMsgNotification notification, IMMessage revokeMsg) {
        // 只处理当前会话双方撤回的消息
        if (TextUtils.equals(notification.getRevokeAccount(), chatPresenter.getTargetAccountId()) || TextUtils.equals(notification.getRevokeAccount(), chatPresenter.getUserId())) {
            messageAdapter.updateMessage(notification.getMessage(), revokeMsg);
        }
    }

    /**
     * 软键盘高度-首次计算偏移量的状态
     */
    int heightInitState = 0;
    private int heightOffset = 0;

    /**
     * 高度变化
     */
    @Override
    public void onHeightChanged(int len) {
        // On the first call with editLayout present, heightOffset becomes the layout height minus
        // the input height, and the layout is later set to offset plus the new height. With layout
        // 400 and len 100, the offset is 300, so len 160 later gives 460. If editLayout is still
        // null, the offset is computed on a later call.
        if (heightInitState == 0) {
            if (editLayout != null) {
                int layoutHeight = editLayout.getHeight();           // 编辑框和底部互动布局
                heightOffset = layoutHeight - len;
                heightInitState = -1;
            }
        }
        // Only a real change in height posts message 265, so repeated equal heights do not
        // re-layout.
        if (lastKeyboardHeight != len) {

            Message message = new Message();
            message.what = 265;
            message.arg1 = heightOffset + len;
            handler.sendMessage(message);
            lastKeyboardHeight = len;
        }
    }

    /**
     * Starts at 0, so a first report of 0 posts no resize.
     */
    private int lastKeyboardHeight = 0;
    private RelativeLayout editLayout;                              // 一级菜单输入框控件
    private RelativeLayout commonWordLayout;                        // 快捷回复控件

    /**
     * 底部互动状态变化
     */
    @Override
    public void onStateUpdate(String initState, String emojiState, String sendBtnText, int mode) {
        // 固定
        recordVoiceLayout.setVisibility(View.GONE);
        // Every state update hides the voice recorder and job panels; they are reopened only from
        // onClick.
        releasePositionLayout.setVisibility(View.GONE);

        // 更新底部互动界面
        pictureLayout.setVisibility(mode == 4 ? View.VISIBLE : View.GONE);
        // Mode 4 shows the more panel, 1 the phrases and 3 the emoji pager. Any other mode hides
        // all three.
        commonWordLayout.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        viewPager.setVisibility(mode == 3 ? View.VISIBLE : View.GONE);
        // "1" shows the phrase label; "1-1" and "1-2" replace it with the keyboard or the news
        // icon. Any other string leaves both views unchanged.
        if (TextUtils.equals(initState, "1")) {
            commonWordText.setVisibility(View.VISIBLE);
            commonWordKeyboardIcon.setVisibility(View.GONE);
        } else if (TextUtils.equals(initState, "1-1")) {
            commonWordText.setVisibility(View.GONE);
            commonWordKeyboardIcon.setVisibility(View.VISIBLE);
            commonWordKeyboardIcon.setImageResource(R.mipmap.enp_keyboard);
        } else if (TextUtils.equals(initState, "1-2")) {
            commonWordText.setVisibility(View.GONE);
            commonWordKeyboardIcon.setVisibility(View.VISIBLE);
            commonWordKeyboardIcon.setImageResource(R.mipmap.enp_news);
        }
        // "2" shows the smiley with the plus icon on the more button, and "2-1" switches the emoji
        // button to a keyboard icon.
        if (TextUtils.equals(emojiState, "2")) {
            emojiButton.setVisibility(View.VISIBLE);
            moreButton.setImageResource(R.mipmap.enp_jia);
            emojiButton.setImageResource(R.mipmap.enp_xiaolian);
        } else if (TextUtils.equals(emojiState, "2-1")) {
            emojiButton.setVisibility(View.VISIBLE);
            emojiButton.setImageResource(R.mipmap.enp_jianpan);
        }
        // "3" shows the more button with the plus icon, and "3-1" gives it the close icon.
        if (TextUtils.equals(sendBtnText, "3")) {
            moreButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
            moreButton.setImageResource(R.mipmap.enp_jia);
        } else if (TextUtils.equals(sendBtnText, "3-1")) {
            sendButton.setVisibility(View.GONE);
            moreButton.setImageResource(R.mipmap.enp_shut_down);
        }

        // 根据输入内容切换发送/更多按钮
        if (TextUtils.isEmpty(inputEditText.getText().toString())) {
            // This final text check decides send-versus-more visibility, overriding whatever the
            // sendBtnText branch set above.
            sendButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
        }
    }

    private long lastReceiptTime = 0;

    @Override
    public void onEvent(List<MessageReceipt> messageReceipts) {
        // Keeps the newest receipt time seen, which never decreases: receipts at 100, 250 and 180
        // with a stored 200 leave 250. The whole list is then redrawn with that time.
        for (int i = 0; i < messageReceipts.size(); i++) {
            long receiptTime = messageReceipts.get(i).getTime();
            if (receiptTime > lastReceiptTime) {
                lastReceiptTime = receiptTime;
            }
        }
        messageAdapter.setSessionTime(lastReceiptTime);
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMessagesReceived(List<IMMessage> messages, boolean delete) {
        for (int i = 0; i < messages.size(); i++) {
            IMMessage message = messages.get(i);
            // 只处理当前会话双方的单聊消息
            if (message.getSessionType() == SessionTypeEnum.P2P && TextUtils.equals(message.getSessionId(), chatPresenter.getTargetAccountId())
                    && (message.getFromAccount().equals(chatPresenter.getTargetAccountId()) || message.getFromAccount().equals(chatPresenter.getUserId()))) {
                // Each message is classified, refreshed by the presenter, appended, and given an
                // updated time label before the redraw.
                ChatMessageWrapper<IMMessage> messageObj = ImMessageClassifier.getInstance().classifyMessage(message);
                chatPresenter.refreshOnItemType(messageObj);
                messageAdapter.addData(messageObj);
                // 更新时间标签
                chatPresenter.updateTimeLabel(false, message);
                messageAdapter.setSessionTime(lastReceiptTime);
                messageAdapter.notifyDataSetChanged();
                // 定位到最新消息
                recyclerView.scrollToPosition((messageAdapter.getDataCount() + messageAdapter.getHeaderLayoutCount()) - 1);
                lastMessage = message;
                // 应用在后台时不发送回执,在onResume方法发送回执消息
                if (!NotificationSwitch.getInstance().wasBackground) {
                    // 发送消息已读回执
                    ImManager.getInstance().sendReceipt(chatPresenter.getTargetAccountId(), message);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 257:
                // After the phrase editor returns, the container is emptied so the shared list is
                // rendered again, but only when that list is non-empty.
                commonWordContainer.removeAllViews();
                List<JSONObject> list = ChatExampleWordActivity.phraseList;
                if (list != null && list.size() > 0) {
                    updateCommonWordView(2);
                }
                // A chosen phrase comes back as the "message" extra and is placed in the input.
                if (resultCode == RESULT_OK && data != null) {
                    String message = data.getStringExtra("message");
                    if (!TextUtils.isEmpty(message)) {
                        inputEditText.setText(message);
                        inputEditText.requestFocus();
                    }
                }
                break;
            case 258:
                // An address picked on the address screen is sent as a plain text message, and the
                // bottom entry is hidden.
                if (resultCode == RESULT_OK && data != null) {
                    // 获取地理位置
                    String address = data.getStringExtra("address");
                    // 发送消息
                    if (!TextUtils.isEmpty(address)) {
                        chatPresenter.sendText(address);
                        bottomEntryLayout.setVisibility(View.GONE);
                        inputEditText.setText("");
                        inputEditText.requestFocus();
                    }
                }
                break;
            case 769:
                if (resultCode == RESULT_OK && data != null) {
                    String result = data.getStringExtra("result");
                    chatPresenter.sendText(result);
                }
                break;
            default:
                break;
        }


    }

    @Override
    public void onBackPressed() {
        // The first back press collapses an open panel or keyboard. Only with both closed does the
        // screen finish, returning RESULT_OK with the peer id.
        if (!chatBottomPanel.isPanelVisible() && !chatBottomPanel.isKeyboardVisible()) {
            Intent intent = new Intent();
            intent.putExtra("im_targetUserId", chatPresenter.getTargetAccountId());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            chatBottomPanel.onStepChanged(5);
        }
    }

    @Override
    public void onClick(View view) {

        // Emoji page items carry the "custom_enjoy" tag and a ResultBean. Its code and message
        // become a span sized to the input's text size, and it is appended at the end of the text.
        if (view.getTag() != null) {
            // 插入表情
            if (view.getTag().toString().equals("custom_enjoy")) {
                ResultBean resultBean = (ResultBean) view.getTag(R.id.enp_chat_enjoy_id);
                SpannableString spannableString = EmojiManager.getInstance().createEmojiSpan(this, resultBean.getCode(), resultBean.getMessage(), (int) inputEditText.getTextSize());
                inputEditText.append(spannableString);
            }
        }

        int id = view.getId();
        // Opens the phrase panel with step 1 and reloads; a cached non-empty list is reused
        // without a request.
        if (id == R.id.rl_commonWordLeft) {
            chatBottomPanel.onStepChanged(1);
            // 重新获取常用语
            loadCommonWords();
        } else if (id == R.id.et_inputTextToChat) {
            chatBottomPanel.onStepChanged(2);
        } else if (id == R.id.iv_biaoqin) {
            chatBottomPanel.onStepChanged(3);
        } else if (id == R.id.iv_more) {
            chatBottomPanel.onStepChanged(4);
        } else if (id == R.id.tv_send) {
            // Empty input sends nothing. After sending, the input is cleared and the buttons go
            // back to the more state.
            if (!TextUtils.isEmpty(inputEditText.getText().toString())) {
                chatPresenter.sendText(inputEditText.getText().toString());
                inputEditText.setText("");
                sendButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.tv_chatCamera) {
            // 拍照
            BasicPictureHandle handle = getToolsComponent().getPictureHandle();
            handle.withPreview(IMUploadImageActivity.class, "choosephoto", "ImagePath");
            handle.setSingleResultCallback((success, path) -> onCameraPhotoResult(success, path));
            handle.takePhoto();
        } else if (id == R.id.tv_chatPicture) {
            // 单独相册选取
            BasicPictureHandle pictureHandle = getToolsComponent().getPictureHandle();
            pictureHandle.withPreview(IMUploadImageActivity.class, "choosephoto", "ImagePath");
            pictureHandle.setSingleResultCallback((success, path) -> onGalleryPhotoResult(success, path));
            pictureHandle.pick();
        } else if (id == R.id.tv_chatAddress) {
            // Request code 258 is handled in onActivityResult, which sends the returned address.
            AppUtils.openActivityForResult(this, ChatAddressActivity.class, 258);
        } else if (id == R.id.tv_headCall) {
            // 拨打电话
            chatPresenter.requestPhoneCall();
        } else if (id == R.id.tv_headInviteInterview) {
            // 面试邀请
            chatPresenter.openInvite();
        } else if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.iv_blackList) {
            chatPresenter.toggleBlacklist(blackListIcon);
        } else if (id == R.id.iv_report) {
            // A report tag of "0" shows the already-reported dialog instead of opening the report
            // dialog.
            if (TextUtils.equals("0", AppUtils.getTagString(reportIcon))) {
                new CommonDialog(this, "您已举报过该简历了,我们会仔细核实", 1).show();
            } else
                // 举报
                chatPresenter.showReportDialog();
        } else if (id == R.id.tv_headLookResume) {
            // 查看简历
            chatPresenter.openResumeDetailWithApply();
        } else if (id == R.id.tv_headVideoInterview) {
            // 视频面试
            PermissionRequester.Request request = getToolsComponent().newRequest();
            request.setPermissions(PermissionUtils.getCameraPermissions());
            request.request(new PermissionRequester.PermissionCallback() {

                @Override
                public void onResult(boolean success, List<String> grantedPermissions) {
                    if (!success) return;
                    createVideoInterviewRoom();
                }
            });
        } else if (id == R.id.tv_headInappropriate) {
            // 不合适
            chatPresenter.reportUnsuitable();
        } else if (id == R.id.tv_closeReleasePositionLayout) {
            // Closing the job panel brings the more panel back.
            pictureLayout.setVisibility(View.VISIBLE);
            releasePositionLayout.setVisibility(View.GONE);
        } else if (id == R.id.tv_quickReleasePositionEntry) {
            pictureLayout.setVisibility(View.GONE);
            // Opening the job panel swaps out the more panel and loads or reuses the job list.
            releasePositionLayout.setVisibility(View.VISIBLE);
            // 展开职位列表
            loadJobList();
        } else if (id == R.id.tv_autoChatSetting) {
            // 自动沟通
            AppUtils.startActivity(this, ChatCommonPhrasesActivity.class);
        } else if (id == R.id.tv_addCommonWord || id == R.id.tv_editCommonWord) {
            // Both adding and editing phrases open the same screen with code 257.
            AppUtils.openActivityForResult(this, ChatExampleWordActivity.class, 257);
        } else if (id == R.id.tv_chatVoice) {
            // 语音入口
            pictureLayout.setVisibility(View.GONE);
            // The voice entry swaps the more panel for the recorder.
            recordVoiceLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.tv_exchangePhone) {
            // 交换电话
            chatPresenter.requestWechatExchange();
        } else if (id == R.id.tv_exchangeWechat) {
            // 交换微信
            chatPresenter.onWechatExchangeClick();
        }
        // The base class's onClick runs after this dispatch for every click.
        super.onClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_chat);
        // The presenter is created and attached before initViews, because the adapter and initData
        // both use it.
        chatPresenter = DataFactory.getInstance().createChatPresenter();
        chatPresenter.attach(this, this);
        // Keeps the keyboard hidden when the screen opens; the input takes focus only on a tap.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initViews();
        initData();
        // 设置状态栏颜色,状态栏文字黑色
        setStatusBarColorKeyboard(R.color.white, true);
    }

    @Override
    protected void onDestroy() {
        // Undoes each registration made in initData, then stores the IM unread count globally and
        // asks MainActivity to refresh its badges.
        AppForegroundState.getInstance().unregister(this);

        // 解绑监听回调
        ImManager.getInstance().observeMessageReceipt(this, false);

        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        // 全局设置未读消息数量并更新至MainActivity
        UrlConfig.chatUnreadCount = ImManager.getInstance().getUnreadCount();
        MainActivity.instance.refreshBadges(2);

        MessageObserver.getInstance().removeListener(this);

        VoiceRecorder.getInstance().setTimeoutListener(null);
        VoiceRecorder.getInstance().setErrorListener(null);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 页面退到后台清除未读
        ImManager.getInstance().clearUnread(chatPresenter.getTargetAccountId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the read receipt held back while the app was in the background, if a message
        // arrived and the peer id is set.
        if (lastMessage != null && !TextUtils.isEmpty(chatPresenter.getTargetAccountId())) {
            ImManager.getInstance().sendReceipt(chatPresenter.getTargetAccountId(), lastMessage);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return onRecorderTouch(v, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Passes the main container's visible area to the keyboard helper on every focus change.
        Rect visibleRect = new Rect();
        mainContainer.getGlobalVisibleRect(visibleRect);
        chatBottomPanel.onWindowVisible(hasFocus, visibleRect);
    }

    @Override
    public void showProfile(JSONObject jsonObject) {
        // 是否已交换过联系方式
        boolean isExchangeMobile = TextUtils.equals("1", jsonObject.optString("is_exchange_mobile"));

        exchangePhoneText.setVisibility(isExchangeMobile ? View.GONE : View.VISIBLE);
        // 显示电话按钮
        boolean hasPhone = jsonObject.optBoolean("show_true_phone");
        String mobileType = jsonObject.optString("mobile_type");
        // mobile_type "2" always shows the temporary-number label. Otherwise show_true_phone picks
        // the call label, falling back to the temporary one.
        phoneCallText.setText(TextUtils.equals("2", mobileType) ? "临时号" : hasPhone ? "打电话" : "临时号");

    }

    @Override
    public TextView getNameView() {
        return phoneCallText;
    }

    @Override
    public void onNetworkChanged(boolean status) {
        // Runs on every connectivity broadcast whatever the status: it logs in again and reloads
        // the chat's base info.
        ImManager.getInstance().login();
        chatPresenter.loadChatBaseInfo();
    }

    @Override
    public void showLoading(String text) {
        showLoadingDialog(this, text);
    }

    /**
     * Serves the emoji views built in initData. instantiateItem adds the existing view and returns
     * it as its own key, which is what the identity check in isViewFromObject expects, and
     * destroyItem removes that same view.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(pagerViews.get(position));

        }

        @Override
        public int getCount() {

            return pagerViews.size();

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            container.addView(pagerViews.get(position));
            return pagerViews.get(position);
        }

    }

    /**
     * Camera and gallery results are handled the same way: a successful pick sends the path as an
     * image message, and a failure does nothing.
     */
    private void onCameraPhotoResult(boolean isOk, String path) {
        if (isOk)
            chatPresenter.sendImageMessage(path);
    }

    private void onGalleryPhotoResult(boolean isOk, String path) {
        if (isOk)
            chatPresenter.sendImageMessage(path);
    }

}
