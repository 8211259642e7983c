/*
 * Runs a one-to-one video interview screen: it reads call parameters from the launching intent,
 * rings, starts the RTC engine with a local preview, joins the channel and shows a waiting view
 * until the other side comes online. A one-second timer drives both phases. While waiting, it
 * counts toward a 45-second timeout. Once connected, it shows elapsed time, reports each full
 * minute to the server and ends the call when the allowed room time runs out. Engine callbacks
 * feed remote users and their video tracks into a horizontal list adapter. Every exit path goes
 * through leaveRoom, which tears down the engine and reports the outcome to the caller or by chat
 * message.
 */
package com.lorrera.recruit.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioTrack;
import com.alivc.rtc.AliRtcEngine.AliRtcNetworkQuality;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoTrack;
import com.alivc.rtc.AliRtcEngine.AliVideoCanvas;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineNotify;
import com.alivc.rtc.AliRtcRemoteUserInfo;
import com.lorrera.recruit.R;
import com.lorrera.recruit.support.CallSession;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.StatsLabels;
import com.lorrera.recruit.utils.MediaPlayerHelper;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.MessageSender;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.view.adapater.VideoInterviewUserAdapter;
import com.lorrera.recruit.widget.CommonDialog;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.alirtcInterface.ALI_RTC_INTERFACE;
import org.webrtc.alirtcInterface.AliParticipantInfo;
import org.webrtc.alirtcInterface.AliStatusInfo;
import org.webrtc.alirtcInterface.AliSubscriberInfo;
import org.webrtc.sdk.SophonSurfaceView;

/**
 *  视频面试
 */
public class VideoInterviewActivity extends BaseActivity {

    private static final String TAG = VideoInterviewActivity.class.getName();
    /**
     * Public static pointer to the running screen so code outside it can reach it. It is set in
     * onCreate and cleared in both leaveRoom and onDestroy.
     */
    @SuppressLint("StaticFieldLeak")
    public static VideoInterviewActivity instance;
    /**
     * Raw resource URI built from the ringtone's resource id. initAndJoin and onResume play it on
     * loop.
     */
    private String ringtoneUri = "android.resource://com.app.lorrera/" + R.raw.phonering;

    private MediaPlayerHelper ringtonePlayer;

    /**
     * Call parameters parsed from the "data" extra. They hold the auth fields, channel_id,
     * room_time, is_show_handle and the target's IM id, name and head image. Most later steps
     * return or finish when it is null.
     */
    private JSONObject paramsJson;

    private TextView hangUpView, interviewTimeView, targetNameView, waitCountView, countdownView;
    private TextView extendTimeView;

    /* 我加入的对方可见的流 */
    private SophonSurfaceView selfSurfaceView;

    private AliRtcEngine rtcEngine;

    /**
     * Taken from channel_id while joining. It is later appended to every set_rtc_time and
     * set_rtc_end request.
     */
    private String channelId;

    private Timer timer = null;
    /**
     * Seconds counted by the timer, raised on the main thread before each tick. While waiting it
     * counts from the join. onRemoteUserOnline resets it to 0, so the connected phase counts from
     * the answer.
     */
    private int currentTime = 0;
    /**
     * isSpeek turns true when the remote user comes online and is never set back. showHandle stays
     * true unless a QR-scan launch reads is_show_handle as anything but "1". When false, the
     * hang-up button is hidden for the first 30 waiting seconds.
     */
    private boolean isSpeek = false, showHandle = true;
    private LinearLayout countdownTimeLayout, interviewTimeLayout;
    private RelativeLayout waitAnswerLayout;
    private ImageView targetHeadView;
    private JSONObject userInfoSecond, cardInfo;

    private VideoInterviewUserAdapter userAdapter;

    /**
     * resultMessage stays empty until hang-up, timeout or end of time sets it. leaveRoom sends or
     * returns it only when it is non-empty.
     */
    private String fromActivity, resultMessage = "", targetUserId;

    /**
     * Payload for QR-scan launches, holding our own user info, the other user's info and the card.
     * It is attached to both the invitation and the final result message.
     */
    private Map<String, Object> map = new HashMap<>();

    private boolean canExtend = false;

    /**
     * Allowed interview length in seconds, from room_time. A successful extension adds extent_time
     * to it. The countdown reads it on every tick.
     */
    private long roomTime = 0;

    /**
     * Set on every pause, even if ringing has already stopped. onResume restarts the ring only
     * while still waiting.
     */
    private boolean ringPaused = false;

    /**
     * Binds the views and sets up the remote-user list with a horizontal, reversed layout. The
     * hang-up and extend views are registered for clicks that arrive in onClick.
     */
    private void initViews() {

        selfSurfaceView = (SophonSurfaceView) findViewById(R.id.surfaceView_self);

        hangUpView = (TextView) findClickableView(R.id.tv_hangUp, true);
        interviewTimeView = (TextView) findView(R.id.tv_interviewTime);
        targetNameView = (TextView) findView(R.id.tv_targetName);
        targetHeadView = (ImageView) findView(R.id.iv_targetHead);
        interviewTimeLayout = (LinearLayout) findView(R.id.ll_InterviewTime);
        waitAnswerLayout = (RelativeLayout) findView(R.id.rl_waitAnswer);
        waitCountView = (TextView) findView(R.id.tv_waitCount);
        countdownView = (TextView) findView(R.id.tv_countdown);
        extendTimeView = (TextView) findClickableView(R.id.tv_extendTime, true);
        countdownTimeLayout = (LinearLayout) findView(R.id.ll_countdownTime);

        userAdapter = new VideoInterviewUserAdapter();
        RecyclerView userListView = findViewById(R.id.chart_content_userlist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        linearLayoutManager.setReverseLayout(true);
        userListView.setLayoutManager(linearLayoutManager);
        userListView.setAdapter(userAdapter);
        userAdapter.setUserItemListener(userItemListener);
        userListView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {

            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });
    }

    /**
     * Compares the launching screen's simple name against the QR-scan activity. This choice
     * selects the invitation message, the countdown UI and the way results are delivered.
     */
    private boolean isFromQrScan() {

        return ErWeiMaScanActivity.class.getSimpleName().equals(fromActivity);

    }

    /**
     * The layout must be set before initViews finds views, and the ringtone player must exist
     * before initAndJoin plays it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_video_interview);
        instance = this;
        ringtonePlayer = new MediaPlayerHelper();

        initViews();
        initAndJoin();
    }

    /**
     * 解析参数、响铃、初始化引擎并加入频道
     */
    private void initAndJoin() {

        // The order matters. The params must be parsed before anything reads paramsJson.
        // initEngine must run before stopAudio, which uses rtcEngine without a null check, and
        // before joinRtcChannel, which returns early on a null engine.
        parseIntent();
        if (paramsJson == null) {
            return;
        }

        // 响铃（对方上线后停止）
        if (ringtonePlayer != null) {
            ringtonePlayer.play(this, Uri.parse(ringtoneUri), true);
        }
        updateViewState();
        initEngine();
        stopAudio();
        joinRtcChannel();
    }

    /**
     * 设置本地预览视图
     */
    private void setLocalView() {
        // Binds the self surface view as the camera-track local view in auto render mode.
        // initEngine calls it before startPreview so the preview has a target.
        AliVideoCanvas canvas = new AliVideoCanvas();
        canvas.view = selfSurfaceView;
        // 显示模式(按需)
        canvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
        // 视图类型(摄像头 屏幕共享)
        if (rtcEngine != null) {
            rtcEngine.setLocalViewConfig(canvas, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
        }

    }

    /**
     * 解析获取
     * 登录通行证
     * 加入房间所需参数
     * 等必要参数
     */
    private void parseIntent() {

        final Intent intent = getIntent();
        if (intent != null) {
            try {

                // canExtend is true only for the exact string "1". Any other value or a missing
                // extra hides the extend button.
                fromActivity = intent.getStringExtra("fromActivity");
                canExtend = "1".equals(intent.getStringExtra("canExtend"));
                String data = intent.getStringExtra("data");
                String userInfoJson = intent.getStringExtra("userInfoSecond");
                String cardInfoJson = intent.getStringExtra("cardInfo");

                if (!TextUtils.isEmpty(data)) {
                    paramsJson = new JSONObject(data);
                }

                // A missing or empty "data" extra leaves paramsJson null. The screen then
                // finishes, and initAndJoin stops on the same null check.
                if (paramsJson == null) {
                    finish();
                    return;
                }

                targetUserId = paramsJson.optString("im_targetUserId");
                if (isFromQrScan()) {
                    if (!TextUtils.isEmpty(userInfoJson)) {
                        userInfoSecond = new JSONObject(userInfoJson);
                    }

                    if (!TextUtils.isEmpty(cardInfoJson)) {
                        cardInfo = new JSONObject(cardInfoJson);
                    }

                    // A QR-scan launch needs both the second user's info and the card. If either
                    // is missing or empty, the screen finishes.
                    if (userInfoSecond == null || cardInfo == null) {
                        finish();
                        return;
                    }

                    JSONObject userInfoMe = new JSONObject();
                    String loginName = AppPrefs.getLoginUserName();
                    userInfoMe.put("name", loginName);
                    userInfoMe.put("url", AppPrefs.getAccountPhoto());
                    userInfoMe.put("id", AppPrefs.getAccountId());
                    map.put("userInfoFirst", userInfoMe);
                    map.put("userInfoSecond", userInfoSecond);
                    map.put("cardInfo", cardInfo);

                    showHandle = "1".equals(paramsJson.optString("is_show_handle"));
                    // Sends the invitation text to the target with the info map attached. This is
                    // only sent for QR-scan launches.
                    MessageSender.sendTextMessage(targetUserId, loginName + "邀请你视频面试", map, null);
                }

                // optInt yields 0 for a missing key, so an absent room_time also reaches the
                // finish below.
                roomTime = paramsJson.optInt("room_time", 0);
                if (roomTime <= 0) {
                    finish();
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
                finish();
            }
        }
    }

    /**
     * step2 join channel
     */
    private void joinRtcChannel() {

        if (rtcEngine == null) {
            return;
        }

        if (paramsJson == null) {
            finish();
            return;
        }

        // Copies the gslb JSON array element by element into the String[] that the auth info
        // expects. For example, ["a","b"] becomes {"a","b"}.
        JSONArray gslbJson = paramsJson.optJSONArray("gslb");
        String[] gslb = new String[gslbJson.length()];
        for (int i = 0; i < gslbJson.length(); i++) {
            gslb[i] = gslbJson.optString(i);
        }

        AliRtcAuthInfo rtcParams = new AliRtcAuthInfo();
        rtcParams.setAppid(paramsJson.optString("appid"));
        rtcParams.setNonce(paramsJson.optString("nonce"));
        rtcParams.setTimestamp(paramsJson.optLong("timestamp"));
        rtcParams.setUserId(paramsJson.optString("userid"));
        rtcParams.setGslb(gslb);
        rtcParams.setToken(paramsJson.optString("token"));
        // The assignment also stores channelId for the later set_rtc_time and set_rtc_end
        // requests.
        rtcParams.setConferenceId(channelId = paramsJson.optString("channel_id"));

        // Auto-publish is configured before joinChannel so it applies to this join. The account
        // user name is passed as the display name.
        rtcEngine.setAutoPublish(true, true);
        rtcEngine.joinChannel(rtcParams, AppPrefs.getAccountUserName());
        // The timer starts right after join, so the 15-second hint and 45-second timeout are
        // measured from joining.
        startTimer();
    }

    /**
     * 设置RTC持续时间
     */
    private void onSetRtcTimeResult(String response) {

        try {
            // Callback for the per-minute set_rtc_time report. A response without success=true
            // shows the server message and ends the call. A parse error is only logged.
            JSONObject object = new JSONObject(response);
            if (!object.optBoolean("success")) {
                showConfirmDialog(object.optString("msg"));
                endInterview(isSpeek);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 延时结果
     */
    private void onExtendTimeResult(String response) {

        try {
            // getBoolean throws when "success" is missing, which falls into the failure toast
            // below. finally always closes the loading dialog opened by extendTime.
            JSONObject json = new JSONObject(response);
            if (json.getBoolean("success")) {
                // On success the extend button is hidden, so it can be used once per screen.
                // Example: roomTime 600 with extent_time 300 becomes 900, and the next tick counts
                // down from that.
                extendTimeView.setVisibility(View.GONE);
                JSONObject object = json.optJSONObject("data");
                if (object != null) {
                    roomTime += object.optInt("extent_time");
                }
                ToastUtils.showToastWithGravity("延时成功", Gravity.CENTER);
            } else {
                ToastUtils.showToastWithGravity(json.optString("msg"), Gravity.CENTER);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            ToastUtils.showToastWithGravity("延长时间失败", Gravity.CENTER);
        } finally {
            dismissLoadingDialog();
        }
    }

    /**
     * 延时
     */
    private void extendTime() {
        showLoadingDialog(this, "正在延长时间");
        // Posts rtc_extend for this channel. onExtendTimeResult handles the reply.
        Map<String, String> params = new HashMap<>();
        params.put("channel_id", paramsJson.optString("channel_id"));
        NetWorkRequestUtils.request(this, "rtc_extend", params, this::onExtendTimeResult);
    }

    /**
     * 处理引擎错误，网络超时时提示退出房间
     *
     * @param errCode 错误码
     */
    private void onEngineError(int errCode) {
        // Only these two engine error codes show the exit dialog. All others are ignored. The
        // dialog is posted to the main thread because it touches views.
        if(errCode == 16908812 || errCode == 33620229) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonDialog dialog = new CommonDialog(VideoInterviewActivity.this, "网络超时，请退出房间", 2);
                    dialog.setCallback(new CommonDialog.ButtonCallback() {

                        @Override
                        public void onConfirm() {
                            // Confirm leaves the room. Cancel keeps the call running.
                            leaveRoom();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * 处理对方退出事件，对方退出时同时退出房间
     *
     * @param uid 掉线用户id
     */
    private void onRemoteUserOffline(String uid) {
        // Any remote user going offline ends the call for this side. The uid is not checked.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                leaveRoom();
            }
        });
    }

    /**
     * 停止音频采集和播放
     */
    private void stopAudio() {
        // Stops local audio capture and playback on the engine right after it is created, before
        // joining.
        rtcEngine.stopAudioCapture();
        rtcEngine.stopAudioPlayer();

    }

    /**
     * 远端用户上线通知
     *
     * @param uid uid
     */
    private void onRemoteUserOnline(final String uid) {

        // Posted to the main thread because it updates the list and views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (rtcEngine == null) {
                    return;
                }

                AliRtcRemoteUserInfo auc = rtcEngine.getUserInfo(uid);
                if (auc != null) {
                    userAdapter.updateItem(buildUserItemNoCanvas(auc), true);
                }

                // Switching to the connected state hides the waiting view and shrinks the self
                // preview. Resetting currentTime makes the call duration start from zero. Stopping
                // the ring here is what onResume's !isSpeek check relies on.
                isSpeek = true;
                updateViewState();

                currentTime = 0;
                if (ringtonePlayer != null) {
                    ringtonePlayer.stop();
                }
            }
        });
    }

    /**
     * 更新音视频画面
     */

    private void updateRemoteTrack(String userId, AliRtcAudioTrack audioTrack, AliRtcVideoTrack videoTrack) {

        // Maps the reported video track to canvases. The camera track keeps only a camera canvas
        // and the screen track only a screen canvas. Both keeps two canvases, and "No" clears
        // both. Each kept canvas is registered with the engine before the list item is rebuilt. An
        // unrecognised track value returns without touching the list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (rtcEngine == null) {
                    return;
                }
                AliRtcRemoteUserInfo auc = rtcEngine.getUserInfo(userId);
                // Users the engine no longer knows are skipped.
                if (auc == null) {
                    return;
                }

                AliVideoCanvas cameraCanvas = auc.getCameraCanvas();
                AliVideoCanvas screenCanvas = auc.getScreenCanvas();

                if (videoTrack == AliRtcVideoTrack.AliRtcVideoTrackNo) {
                    cameraCanvas = null;
                    screenCanvas = null;
                } else if (videoTrack == AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                    cameraCanvas = ensureCanvas(cameraCanvas);
                    rtcEngine.setRemoteViewConfig(cameraCanvas, userId, AliRtcVideoTrack.AliRtcVideoTrackCamera);
                    screenCanvas = null;
                } else if (videoTrack == AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                    cameraCanvas = null;
                    screenCanvas = ensureCanvas(screenCanvas);
                    rtcEngine.setRemoteViewConfig(screenCanvas, userId, AliRtcVideoTrack.AliRtcVideoTrackScreen);
                } else if (videoTrack == AliRtcVideoTrack.AliRtcVideoTrackBoth) {
                    cameraCanvas = ensureCanvas(cameraCanvas);
                    rtcEngine.setRemoteViewConfig(cameraCanvas, userId, AliRtcVideoTrack.AliRtcVideoTrackCamera);
                    screenCanvas = ensureCanvas(screenCanvas);
                    rtcEngine.setRemoteViewConfig(screenCanvas, userId, AliRtcVideoTrack.AliRtcVideoTrackScreen);
                } else {
                    return;
                }

                CallSession item = buildUserItem(auc, cameraCanvas, screenCanvas);
                userAdapter.updateItem(item, true);
            }
        });
    }

    /**
     * 构造视频item
     *
     * @param auc                aliyunUserInfo
     * @param cameraCanvas       摄像头画布
     * @param screenShareCanvas  屏幕共享画布
     * @return 列表项
     */

    private CallSession buildUserItem(AliRtcRemoteUserInfo auc, AliRtcEngine.AliVideoCanvas cameraCanvas, AliRtcEngine.AliVideoCanvas screenShareCanvas) {
        // Reuses the adapter's item for this user id and fills its views from the given canvases.
        // A null canvas gives a null view and a false flag.
        String userId = auc.getUserID();
        CallSession item = userAdapter.obtainItem(userId);

        item.sessionId = auc.getUserID();
        item.url = auc.getDisplayName();
        item.localView = cameraCanvas != null ? cameraCanvas.view : null;
        item.muted = cameraCanvas != null ? cameraCanvas.mirrorMode == AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled : false;
        item.remoteView = screenShareCanvas != null ? screenShareCanvas.view : null;
        item.cameraOn = screenShareCanvas != null ? screenShareCanvas.mirrorMode == AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled : false;
        return item;
    }

    /**
     * Used when a user first comes online, before any track is known. It sets id and name and
     * clears both flags but leaves the views as they were.
     */
    private CallSession buildUserItemNoCanvas(AliRtcRemoteUserInfo auc) {
        String userId = auc.getUserID();
        CallSession item = userAdapter.obtainItem(userId);

        item.sessionId = auc.getUserID();
        item.url = auc.getDisplayName();
        item.muted = false;
        item.cameraOn = false;
        return item;
    }

    /**
     * 画布或其视图为空时新建一个填充模式的画布
     */
    private AliRtcEngine.AliVideoCanvas ensureCanvas(AliRtcEngine.AliVideoCanvas canvas) {
        // Reuses a canvas that already has a view. Otherwise it builds a new surface view in fill
        // mode, not set as a media overlay, so the self preview configured on top in
        // updateViewState stays visible above it.
        if (canvas == null || canvas.view == null) {
            canvas = new AliRtcEngine.AliVideoCanvas();
            SophonSurfaceView surfaceView = new SophonSurfaceView(this);
            canvas.view = surfaceView;
            surfaceView.setZOrderMediaOverlay(false);
            canvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeFill;
        }
        return canvas;
    }

    /**
     * 开始预览
     */
    private void startPreview() {
        // Copies the field to a local first. Any exception from startPreview is printed and
        // swallowed, so a failed preview does not stop the join.
        AliRtcEngine engine = rtcEngine;
        if (engine == null) {
            return;
        }
        try {
            // 开始预览
            engine.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新视图状态
     */
    private void updateViewState() {

        // In the connected state, the self preview becomes a 200 dp square with a 30 dp top margin
        // and is raised above the remote video.
        if (isSpeek) {
            waitAnswerLayout.setVisibility(View.GONE);
            // 本地预览置于顶层
            selfSurfaceView.setZOrderMediaOverlay(true);
            selfSurfaceView.setZOrderOnTop(true);
            int size = AppUtils.dip2px(200.0F);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selfSurfaceView.getLayoutParams();
            params.height = size;
            params.width = size;
            params.topMargin = AppUtils.dip2px(30.0F);
            selfSurfaceView.setLayoutParams(params);
            if (isFromQrScan()) {
                waitCountView.setVisibility(View.GONE);
                hangUpView.setVisibility(View.VISIBLE);
                // QR-scan launches show a seconds countdown, while others show the total length in
                // whole minutes. Example: roomTime 1800 gives "面试时长30分钟", and 90 gives 1 because
                // of integer division.
                if (roomTime <= 0) {
                    countdownTimeLayout.setVisibility(View.GONE);
                } else {
                    countdownTimeLayout.setVisibility(View.VISIBLE);
                    countdownView.setText(MessageFormat.format("面试倒计时：{0}秒", roomTime));
                    extendTimeView.setVisibility(canExtend ? View.VISIBLE : View.GONE);
                }

            } else {

                if (roomTime <= 0) {
                    interviewTimeLayout.setVisibility(View.GONE);
                } else {
                    interviewTimeLayout.setVisibility(View.VISIBLE);
                    interviewTimeView.setText("面试时长" + roomTime / 60 + "分钟");
                }
            }

        } else {

            // The waiting state shows the target's name and head image from the params, falling
            // back to the default avatar image.
            countdownTimeLayout.setVisibility(View.GONE);
            interviewTimeLayout.setVisibility(View.GONE);
            waitAnswerLayout.setVisibility(View.VISIBLE);
            targetNameView.setText(paramsJson.optString("im_targetUserName"));
            ImageLoader.getInstance().display(this, paramsJson.optString("im_targetUserHead"), targetHeadView, R.mipmap.enp_chat_user_default);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_hangUp) {
            // Once connected, the hang-up view's text is the mm:ss elapsed time written by
            // onTimerTick, so the result reads like "面试时长：02:05". Before that, it reports a
            // cancellation.
            resultMessage = isSpeek ? "面试时长：" + hangUpView.getText().toString() : "已取消";
            endInterview(isSpeek);

        } else if (id == R.id.tv_extendTime) {
            extendTime();
        }
    }

    /**
     * 结束面试
     *
     * @param success 是否已接通，否则按取消结束
     */
    private void endInterview(boolean success) {
        // Tells the server the call ended, or was cancelled when it never connected, and then
        // leaves at once. No callback is passed, so the outcome is not checked.
        if (success) {
            NetWorkRequestUtils.request(null, "set_rtc_end&channel_id=" + channelId, null, null);
        } else {
            NetWorkRequestUtils.request(null, "set_rtc_end&channel_id=" + channelId + "&type=cancel", null, null);
        }
        leaveRoom();
    }

    /**
     * Only sets RESULT_OK and does not call super, so the back key does not close the screen.
     */
    @Override
    public void onBackPressed() {

        setResult(RESULT_OK);

    }

    /**
     * The shared exit path. After it runs, rtcEngine is null, so onDestroy returns early and every
     * other engine handler does nothing.
     */
    private void leaveRoom() {

        instance = null;
        AliRtcEngine engine = rtcEngine;
        if (engine != null) {
            if (ringtonePlayer != null) {
                ringtonePlayer.stop();
            }

            cancelTimer();
            // Listeners are detached before leaving and destroying, so no engine callback reaches
            // this screen after teardown.
            engine.setRtcEngineNotify(null);
            engine.setRtcEngineEventListener(null);
            engine.stopPreview();
            engine.leaveChannel();
            engine.destroy();
            rtcEngine = null;
        }

        // QR-scan launches send the result to the target as a chat message with the info map.
        // Other launches return it to the caller under the "result" extra.
        if (!TextUtils.isEmpty(resultMessage)) {
            if (isFromQrScan()) {
                MessageSender.sendTextMessage(targetUserId, resultMessage, map, null);
            } else {
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("result", resultMessage);
                setResult(RESULT_OK, intent);
            }
        }
        finish();
    }

    /**
     * Engine event callbacks. Only subscribe, unsubscribe and error events do anything here.
     */
    private AliRtcEngineEventListener engineEventListener = new AliRtcEngineEventListener() {

        @Override
        public void onSubscribeResult(String uid, int result, AliRtcVideoTrack videoTrack, AliRtcAudioTrack audioTrack) {
            // Only a result of 0 updates the tracks. A failed subscribe leaves the list as it was.
            if (result == 0) {
                // 订阅成功
                updateRemoteTrack(uid, audioTrack, videoTrack);
            }
        }

        @Override
        public void onUnsubscribeResult(int errCode, String uid) {
            // Any unsubscribe, whatever errCode it carries, clears both canvases for the user.
            updateRemoteTrack(uid, AliRtcAudioTrack.AliRtcAudioTrackNo, AliRtcVideoTrack.AliRtcVideoTrackNo);
        }

        @Override
        public void onOccurError(int error) {
            onEngineError(error);
        }

        @Override
        public void onPublishResult(int i, String s) {

        }

        @Override
        public void onUnpublishResult(int i) {

        }

        @Override
        public void onJoinChannelResult(int result) {
        }

        @Override
        public void onLeaveChannelResult(int i) {
        }

        @Override
        public void onConnectionLost() {
        }

        @Override
        public void onTryToReconnect() {

        }

        @Override
        public void onConnectionRecovery() {
        }

        @Override
        public void onPerformanceLow() {
        }

        @Override
        public void onPermormanceRecovery() {
        }

        @Override
        public void onOccurWarning(int i) {
        }

        @Override
        public void onUpdateRoleNotify(ALI_RTC_INTERFACE.AliRTCSDK_Client_Role aliRTCSDK_client_role, ALI_RTC_INTERFACE.AliRTCSDK_Client_Role aliRTCSDK_client_role1) {

        }

        @Override
        public void onNetworkQualityChanged(String s, AliRtcNetworkQuality aliRtcNetworkQuality, AliRtcNetworkQuality aliRtcNetworkQuality1) {

        }

    };

    /**
     * Handles list item actions. actionId 1001 means the camera track and 1002 the screen track.
     */
    private VideoInterviewUserAdapter.UserItemListener userItemListener = new VideoInterviewUserAdapter.UserItemListener() {

        @Override
        public void onShowMediaInfo(String user, int actionId) {
            // Any other actionId falls back to the "No" track when querying media info.
            AliRtcVideoTrack videoTrack = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo;
            if (actionId == 1001) {
                videoTrack = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera;
            } else if (actionId == 1002) {
                videoTrack = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen;
            }

            if (rtcEngine != null) {
                ToastUtils.showToast(rtcEngine.getMediaInfoWithUserId(user, videoTrack, StatsLabels.labels));
            }
        }

        @Override
        public void onMirrorChanged(String user, int actionId, boolean enableMirror) {
            AliRtcRemoteUserInfo aliyunUserInfo = rtcEngine.getUserInfo(user);
            if (actionId == 1001) {
                // actionId是摄像头，设置RemoteCameraViewConfig
                if (aliyunUserInfo != null) {
                    AliVideoCanvas cameraCanvas = aliyunUserInfo.getCameraCanvas();
                    if (cameraCanvas != null) {
                        // The new mirror mode is written onto the engine's own canvas and
                        // re-applied so it takes effect.
                        cameraCanvas.mirrorMode = (enableMirror ? AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled : AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllDisable);
                        rtcEngine.setRemoteViewConfig(cameraCanvas, user, AliRtcVideoTrack.AliRtcVideoTrackCamera);
                    }
                }
            } else if (actionId == 1002) {
                // actionId是屏幕流，设置RemoteScreenViewConfig

                if (aliyunUserInfo != null) {
                    AliVideoCanvas screenCanvas = aliyunUserInfo.getScreenCanvas();
                    if (screenCanvas != null) {
                        screenCanvas.mirrorMode = (enableMirror ? AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled : AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllDisable);
                        rtcEngine.setRemoteViewConfig(screenCanvas, user, AliRtcVideoTrack.AliRtcVideoTrackScreen);
                    }
                }
            }
        }
    };

    // 未接通时收到对方的拒绝消息则退出房间
    public void onImMessage(IMMessage im) {

        // Lets a rejection end the call, but only while still waiting and only for messages from
        // the target's session. resultMessage is still empty at that point, so leaveRoom reports
        // nothing.
        if (im == null) {
            return;
        }
        if (isSpeek) {
            return;
        }
        if (!TextUtils.equals(targetUserId, im.getSessionId())) {
            return;
        }
        String content = im.getContent();
        if (!TextUtils.isEmpty(content) && content.contains("已拒绝")) {
            leaveRoom();
        }
    }

    /**
     * Created with the activity, so messages are handled on the main thread, where currentTime and
     * the views are safely touched.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0x101:
                    currentTime = currentTime + 1;
                    onTimerTick();
                    break;
            }
            return false;
        }
    });

    /**
     * In the connected phase it reports every 60th second, shows mm:ss and updates the countdown.
     * Example: currentTime 125 shows "02:05", and with roomTime 600 the countdown shows 475. At 0
     * or below it ends the call as completed.
     */
    private void onTimerTick() {
        if (currentTime <= 0) {
            return;
        }

        if (isSpeek) {
            if (currentTime % 60 == 0) {
                NetWorkRequestUtils.request(this, "set_rtc_time&channel_id=" + channelId, null, this::onSetRtcTimeResult);
            }
            int min = currentTime / 60, second = currentTime - (min * 60);
            String minuteText = min < 10 ? "0" + min : String.valueOf(min);
            String secondText = second < 10 ? "0" + second : String.valueOf(second);
            hangUpView.setText(minuteText + ":" + secondText);
            long secondsLeft = roomTime - currentTime;
            countdownView.setText(MessageFormat.format("面试倒计时：{0}秒", secondsLeft));
            if (secondsLeft <= 0) {
                resultMessage = "面试时长：" + hangUpView.getText().toString();
                endInterview(isSpeek);
            }
        } else {

            // For QR-scan launches without showHandle, hang-up is hidden for the first 30 seconds.
            // The hint counts from 29 down to 1, and hang-up comes back at 30.
            if (isFromQrScan() && !showHandle) {
                if (currentTime <= 1) {
                    waitCountView.setVisibility(View.VISIBLE);
                    hangUpView.setVisibility(View.GONE);
                }

                if (currentTime < 30) {
                    waitCountView.setText(MessageFormat.format("请耐心等待{0}s", 30 - currentTime));
                }

                if (currentTime == 30) {
                    waitCountView.setVisibility(View.GONE);
                    hangUpView.setVisibility(View.VISIBLE);
                }
            }

            // Non-QR launches get a hint at 15 seconds. At 45 seconds, every launch ends the call
            // as a cancellation with "无应答".
            if (currentTime == 15) {
                if (!isFromQrScan()) {
                    ToastUtils.showToastWithGravity("对方未接听，可尝试先电话联系", Gravity.CENTER);
                }
            } else if (currentTime == 45) {
                resultMessage = "无应答";
                ToastUtils.showToastWithGravity("连接超时", Gravity.CENTER);
                endInterview(false);
            }
        }
    }

    /**
     * Reuses an existing Timer, but a new task is scheduled on each call.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        // No initial delay with a 1000 ms period, so the first tick arrives at once with
        // currentTime 1. The handler brings the work back to the main thread, where the increment
        // runs.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0x101);
            }
        }, 0, 1000);
    }

    /**
     * purge and the null reset let a later startTimer create a fresh Timer.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Repeats leaveRoom's teardown for screens closed another way. It returns early when leaveRoom
     * already ran.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        instance = null;

        AliRtcEngine engine = rtcEngine;
        if (engine == null) {
            return;
        }
        cancelTimer();
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
        }
        engine.setRtcEngineNotify(null);
        engine.setRtcEngineEventListener(null);
        engine.stopPreview();
        engine.leaveChannel();
        engine.destroy();
        rtcEngine = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ringtonePlayer != null) {
            ringtonePlayer.pause();
            ringPaused = true;
        }

    }

    /**
     * Restarts the ring only if it was paused, the call is still waiting and the engine is alive.
     * After an answer or an exit, it stays silent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The ringtone starts again on return while still waiting for the other side.
        if (ringPaused && !isSpeek && rtcEngine != null && ringtonePlayer != null) {
            ringPaused = false;
            ringtonePlayer.play(this, Uri.parse(ringtoneUri), true);
        }
    }

    /**
     * Creates the engine only once, then attaches both listeners, turns on the speaker and starts
     * the local preview before joinRtcChannel runs.
     */
    private void initEngine() {
        AliRtcEngine engine = rtcEngine;
        if (engine == null) {
            // 第一步
            AliRtcEngine.setH5CompatibleMode(1);
            engine = AliRtcEngine.getInstance(getApplicationContext());
            rtcEngine = engine;
            // 第二步
            engine.setRtcEngineEventListener(engineEventListener);
            engine.setRtcEngineNotify(engineNotify);
            AliRtcEngine.setH5CompatibleMode(1);
            engine.enableSpeakerphone(true);
            setLocalView();

            startPreview();
        }
    }

    /**
     * Notifications about remote users. Online, offline, track-available and unpublish events
     * drive the call. The rest only log.
     */
    private AliRtcEngineNotify engineNotify = new AliRtcEngineNotify() {

        @Override
        public void onRemoteUserOnLineNotify(String uid) {
            Log.v(TAG, "onRemoteUserOnLineNotify: 远端用户上线通知");
            onRemoteUserOnline(uid);
        }

        @Override
        public void onRemoteTrackAvailableNotify(String uid, AliRtcAudioTrack aliRtcAudioTrack, AliRtcVideoTrack aliRtcVideoTrack) {
            Log.v(TAG, "onRemoteTrackAvailableNotify: 远端用户发布音视频流变化通知");
            updateRemoteTrack(uid, aliRtcAudioTrack, aliRtcVideoTrack);
        }

        @Override
        public void onParticipantSubscribeNotify(AliSubscriberInfo[] aliSubscriberInfos, int aliSubscriberInfoCount) {
            Log.v(TAG, "onParticipantSubscribeNotify: 订阅自己这边流的user信息");
        }

        @Override
        public void onSubscribeChangedNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrackStatus, AliRtcEngine.AliRtcVideoTrack videoTrackStatus) {
            Log.v(TAG, "onSubscribeChangedNotify: 订阅流回调，可以做UI及数据的更新");
        }

        @Override
        public void onAliRtcStats(ALI_RTC_INTERFACE.AliRtcStats aliRtcStats) {

        }

        @Override
        public void onFirstPacketReceived(String uid, String s, String s2, int i) {

        }

        @Override
        public void onParticipantStatusNotify(AliStatusInfo[] aliStatusInfos, int i) {

        }

        @Override
        public void onParticipantUnsubscribeNotify(AliParticipantInfo[] aliParticipantInfos, int i) {
            Log.v(TAG, "aliParticipantInfos: 取消订阅信息回调");
        }

        @Override
        public void onFirstFramereceived(String s, String s1, String s2, int i) {
            Log.v(TAG, "onFirstFramereceived: 首帧的接收回调");
        }

        @Override
        public void onFirstPacketSent(String s, String s1, String s2, int i) {
            Log.v(TAG, "onFirstPacketSent: 首包的发送回调");
        }

        @Override
        public void onRemoteUserOffLineNotify(String uid) {
            Log.v(TAG, "onRemoteUserOffLineNotify: 远端用户下线通知");
            // Routes to onRemoteUserOffline, which ends the call for this side.
            onRemoteUserOffline(uid);
        }

        @Override
        public void onRemoteUserUnPublish(AliRtcEngine aliRtcEngine, String uid) {
            Log.v(TAG, "onRemoteUserUnPublish: 远端用户停止发布通知，处于OB（observer）状态");
            //远端uid执行不发布
            updateRemoteTrack(uid, AliRtcAudioTrack.AliRtcAudioTrackNo, AliRtcVideoTrack.AliRtcVideoTrackNo);

        }

        @Override
        public void onBye(int i) {
            Log.v(TAG, "被服务器踢出或者频道关闭时回调");
        }
    };

}
