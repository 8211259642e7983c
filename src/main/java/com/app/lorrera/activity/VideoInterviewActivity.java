/*
 * An incoming video-interview screen: it shows an invitation read from the launching intent while
 * a clip plays, and lets the user decline, accept or hang up. Accepting asks for camera and audio
 * permissions and confirms with the server. It then creates the RTC engine, starts the local
 * preview and joins the channel using credentials from the intent, after which a one-second timer
 * drives the duration label. Engine callbacks are moved onto the UI thread with runOnUiThread and
 * feed the user list adapter, which holds a CallInfo per remote user id. Exit paths tear down the
 * timer and engine before finishing, and endCall also notifies the server and the IM peer.
 */
package com.app.lorrera.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineNotify;
import com.alivc.rtc.AliRtcRemoteUserInfo;
import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.VideoInterviewUserAdapter;
import com.app.lorrera.net.CallInfo;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.MediaPlayerHelper;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.VideoStats;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.widget.ConfirmDialog;
import com.basic.permission.PermissionRequester;
import com.basic.permission.PermissionUtils;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.alirtcInterface.ALI_RTC_INTERFACE;
import org.webrtc.alirtcInterface.AliParticipantInfo;
import org.webrtc.alirtcInterface.AliStatusInfo;
import org.webrtc.alirtcInterface.AliSubscriberInfo;
import org.webrtc.sdk.SophonSurfaceView;

public class VideoInterviewActivity extends BaseActivity {
    /**
     * Static reference to the live screen, set in onCreate and cleared in exitRoom and onDestroy,
     * so null means no interview screen is open.
     */
    @SuppressLint("StaticFieldLeak")
    public static  VideoInterviewActivity instance;

    private SophonSurfaceView selfSurfaceView;
    private AliRtcEngine rtcEngine;
    private TextView companyName,interviewPersonText,interviewPositionText,durationText,interviewTimeText;
    private ImageView companyLogo,receiveButton;
    private RelativeLayout incomingLayout;
    private MediaPlayerHelper videoPlayer;
    /**
     * Resource URI of the clip played while the call is ringing; it is parsed again on each play
     * call.
     */
    private String videoUri="android.resource://com.app.lorrera/2131689522";
    /**
     * True only when onPause stopped the clip during ringing, telling onResume to start it again.
     */
    private boolean clipPaused = false;
    /**
     * Null until startTimer runs; stopTimer nulls it again so any later start builds a fresh
     * Timer.
     */
    private Timer timer=null;
    /**
     * Seconds elapsed since joinChannel started the timer, incremented on the Timer thread and
     * read by updateTimerText on the handler thread; it is never reset.
     */
    private int inTimeCount=0;
    private VideoInterviewUserAdapter userAdapter;
    /**
     * Map attached as the remote extension of every outgoing text message.
     */
    private Map<String, Object> customElemData;
    /**
     * IM peer id from the intent, used as the message session id, as the filter for incoming
     * messages and as the rong_id query parameter.
     */
    private String targetUserId;
    /**
     * Invitation JSON parsed from the "data" extra; loadInterviewInfo and joinChannel finish the
     * screen when it is null.
     */
    private JSONObject interviewInfo;
    private LinearLayout answerTopLayout;
    /**
     * Only the error, subscribe and unsubscribe callbacks do any work; every other engine event is
     * ignored.
     */
    private AliRtcEngineEventListener rtcEventListener = new AliRtcEngineEventListener() {
        @Override
        public void onOccurError(final int error) {
            onEngineError(error);
        }

        @Override
        public void onSubscribeResult(String uid, int result, AliRtcEngine.AliRtcVideoTrack track, AliRtcEngine.AliRtcAudioTrack tracks) {
            // A nonzero result is a failed subscription, so the remote view is left as it was.
            if (result != 0) {
                return;
            }



            // The audio track arrives as the last callback parameter but is passed second,
            // matching updateRemoteView's audio-then-video order.
            updateRemoteView(uid, tracks, track);
        }

        @Override
        public void onUnsubscribeResult(int result, String uid) {

            // An unsubscribe is treated as the user having no tracks, which clears both canvases
            // in the adapter entry.
            updateRemoteView(uid, AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo);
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
        public void onJoinChannelResult(int result) {

        }

        @Override
        public void onOccurWarning(int warn) {

        }

        @Override
        public void onUpdateRoleNotify(ALI_RTC_INTERFACE.AliRTCSDK_Client_Role oldRole, ALI_RTC_INTERFACE.AliRTCSDK_Client_Role newRole) {

        }

        @Override
        public void onLeaveChannelResult(int result) {
        }

        @Override
        public void onNetworkQualityChanged(String s, AliRtcEngine.AliRtcNetworkQuality aliRtcNetworkQuality, AliRtcEngine.AliRtcNetworkQuality aliRtcNetworkQuality1) {
        }

        @Override
        public void onPublishResult(int result, String trackId) {
        }

        @Override
        public void onUnpublishResult(int result) {
        }
    };

    private AliRtcEngineNotify rtcNotify = new AliRtcEngineNotify() {
        @Override
        public void onRemoteTrackAvailableNotify(String rtmUid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {
            // A change in which tracks a remote user offers re-renders that user's camera and
            // screen canvases.
            updateRemoteView(rtmUid, audioTrack, videoTrack);
        }

        @Override
        public void onRemoteUserOnLineNotify(String rtmUid) {
            // A user coming online gets an adapter entry before any video track is known.
            onRemoteUserOnline(rtmUid);
        }

        @Override
        public void onRemoteUserOffLineNotify(String rtmUid) {
            // Any remote user going offline closes the whole screen.
            onRemoteUserOffline(rtmUid);
        }

        @Override
        public void onRemoteUserUnPublish(AliRtcEngine aliRtcEngine, String rtmUid) {
            // Unpublishing is handled the same way as an unsubscribe, with both tracks set to
            // none.
            updateRemoteView(rtmUid, AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo);
        }

        @Override
        public void onSubscribeChangedNotify(String s, AliRtcEngine.AliRtcAudioTrack aliRtcAudioTrack, AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack) {
        }

        @Override
        public void onAliRtcStats(ALI_RTC_INTERFACE.AliRtcStats aliRtcStats) {
        }

        @Override
        public void onBye(int i) {
        }

        @Override
        public void onParticipantUnsubscribeNotify(AliParticipantInfo[] aliParticipantInfo, int status) {

        }

        @Override
        public void onParticipantStatusNotify(AliStatusInfo[] aliStatusInfo, int i) {

        }

        @Override
        public void onParticipantSubscribeNotify(AliSubscriberInfo[] aliSubscriberInfo, int i) {

        }

        @Override
        public void onFirstPacketReceived(String s, String s1, String s2, int i) {

        }

        @Override
        public void onFirstPacketSent(String s, String s1, String s2, int i) {

        }

        @Override
        public void onFirstFramereceived(String s, String s1, String s2, int i) {

        }
    };
    /**
     * Callbacks from the user list items; viewType picks the camera or screen-share track of the
     * tapped user.
     */
    private VideoInterviewUserAdapter.UserActionListener userActionListener = new VideoInterviewUserAdapter.UserActionListener() {
        @Override
        public void showMediaInfo(String rtmUid, int viewType) {

            // The engine only exists after accepting, so taps before that do nothing.
            if (null != rtcEngine) {
                AliRtcEngine.AliRtcVideoTrack track = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo;
                // 1001 为摄像头画面，1002 为屏幕共享画面
                switch (viewType) {
                    case 1001:
                        track = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera;
                        break;
                    case 1002:
                        track = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen;
                        break;
                    // Any other viewType queries the stats with the no-video track.
                    default:
                        break;
                }

                // Builds a text of the statistics named in VideoStats.STAT_NAMES for that user and
                // track and shows it as a toast.
                String mediaInfo = rtcEngine.getMediaInfoWithUserId(rtmUid, track, VideoStats.STAT_NAMES);
                ToastUtil.showToast(mediaInfo);
            }
        }

        @Override
        public void setMirror(String rtmUid, int viewType, boolean isMirror) {
            // Mirroring reuses the canvas already registered for this user and track; if either
            // the user or the canvas is unknown, nothing changes.
            AliRtcRemoteUserInfo aliUser = rtcEngine.getUserInfo(rtmUid);
            AliRtcEngine.AliVideoCanvas canvas;
            switch (viewType) {
                case 1001:

                    if (aliUser != null) {
                        canvas = aliUser.getCameraCanvas();

                        if (canvas != null) {
                            // Re-submitting the same canvas with its new mirror mode is what
                            // applies the change to the rendered view.
                            canvas.mirrorMode = isMirror ? AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled : AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllDisable;
                            rtcEngine.setRemoteViewConfig(canvas, rtmUid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                        }
                    }
                    break;
                case 1002:
                    if (aliUser != null) {
                        canvas = aliUser.getScreenCanvas();

                        if (canvas != null) {
                            canvas.mirrorMode = isMirror ? AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled : AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllDisable;
                            rtcEngine.setRemoteViewConfig(canvas, rtmUid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };
    private RecyclerView.OnChildAttachStateChangeListener childAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(@NonNull View view) {
        }

        @Override
        public void onChildViewDetachedFromWindow(@NonNull View view) {

        }
    };
    /**
     * Bound to the looper of the thread that builds the activity, so ticks posted from the Timer
     * thread update the label there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                // 0x101 is the tick message sent once per second by startTimer.
                case 0x101:
                    updateTimerText();
                    break;

            }
            // Returning false lets Handler.handleMessage run as well, which is empty by default.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("Video---cx","oncreate");
        instance=this;
        setContentView(R.layout.activity_video_interview);
        // The content is drawn under a transparent status bar; initViews pads the top views by the
        // status bar height to make up for it.
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .statusBarColor(R.color.color_00000000)
                .init();
        videoPlayer = new MediaPlayerHelper();
        // Views must be looked up before loadInterviewInfo, which writes the invitation into them.
        initViews();
        loadInterviewInfo();
        ChatActivity.chatPageFlag=true;
    }

    /**
     * Parses the invitation and fills the ringing UI; a missing or unparsable "data" extra leaves
     * interviewInfo null and the screen finishes.
     */
    private void loadInterviewInfo() {
        try {
            String jsonData = getIntent().getStringExtra("data");
            if (!TextUtils.isEmpty(jsonData)) {
                interviewInfo = new JSONObject(jsonData);

            }
        }catch (Exception e){
            e.getLocalizedMessage();
        }
        if(null == interviewInfo) {
            finish();
            return;
        }
        // channel_time is in seconds and is cut to whole minutes by integer division, for example
        // 1800 gives 30 and 90 gives 1.
        interviewTimeText.setText(String.format("预计面试时间%1$d分钟",  interviewInfo.optInt("channel_time")/60));
        // Only the exact string "0" hides the top answer bar; any other value, including the empty
        // string that optString returns for a missing key, shows it.
        answerTopLayout.setVisibility(interviewInfo.optString("rtc_source").equals("0")?View.GONE:View.VISIBLE);
        targetUserId=getIntent().getStringExtra("im_targetUserId");
        // Unchecked cast of the serialized extra; it is null when the intent has no such extra.
        customElemData = (Map<String, Object>) getIntent().getSerializableExtra("timCustomElemData");
        Glide.with(this).load(interviewInfo.optString("company_logo")).placeholder(R.mipmap.details_icon_head).into(companyLogo);
        companyName.setText(interviewInfo.optString("company_name"));
        interviewPersonText.setText(interviewInfo.optString("invite_word"));
        interviewPositionText.setText("沟通职位："+interviewInfo.optString("station"));
        videoPlayer.play(this, Uri.parse(videoUri), true);
    }

    private void setupLocalView() {
        // Keeps the local preview above the remote surfaces, which ensureCanvas creates without
        // media-overlay ordering.
        selfSurfaceView.setZOrderMediaOverlay(true);
        selfSurfaceView.setZOrderOnTop(true);
        AliRtcEngine.AliVideoCanvas aliVideoCanvas = new AliRtcEngine.AliVideoCanvas();
        aliVideoCanvas.view = selfSurfaceView;
        aliVideoCanvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
        // The canvas is built either way but only handed to an existing engine; initEngine calls
        // this right after creating one.
        if (rtcEngine != null) {
            // 设置本地预览视图
            rtcEngine.setLocalViewConfig(aliVideoCanvas, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
        }
    }
    /**
     * Creates and wires the engine at most once, so repeated accepts reuse the first instance; the
     * listeners are set before the preview starts.
     */
    private void initEngine() {
        if (this.rtcEngine == null) {
            AliRtcEngine.setH5CompatibleMode(1);
            // Uses the application context, so the engine does not hold this activity through its
            // context.
            this.rtcEngine = AliRtcEngine.getInstance(this.getApplicationContext());
            this.rtcEngine.setRtcEngineEventListener(rtcEventListener);
            this.rtcEngine.setRtcEngineNotify(rtcNotify);
            AliRtcEngine.setH5CompatibleMode(1);
            rtcEngine.enableSpeakerphone(true);
            setupLocalView();
            startPreview();
        }
    }
    private void initViews() {
        selfSurfaceView = findViewById(R.id.surfaceView_self);
        companyName=findViewById(R.id.tv_companyName);
        interviewPersonText = findViewById(R.id.tv_companyInterviewPerson);
        interviewPositionText = findViewById(R.id.tv_companyInterviewPosition);
        // The hang-up button doubles as the duration label, so its text is both shown and sent in
        // the end-of-call message.
        durationText = findClickableView(R.id.tv_hangUp,true);
        interviewTimeText = findViewSafely(R.id.tv_interviewTime);
        companyLogo = findViewById(R.id.iv_companyLogo);
        incomingLayout = findViewSafely(R.id.rl_videoInterViewCome);
        findClickableView(R.id.iv_cancel, true);
        receiveButton = findClickableView(R.id.iv_receive, true);
        userAdapter = new VideoInterviewUserAdapter();

        RecyclerView userListView = findViewById(R.id.chart_content_userlist);
        userListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        userListView.setAdapter(userAdapter);
        userAdapter.setUserActionListener(userActionListener);
        userListView.addOnChildAttachStateChangeListener(childAttachListener);
        // Starts in the ringing state; joinChannel hides this layout, and onIncomingMessage and
        // onPause use its visibility to tell ringing from an active call.
        incomingLayout.setVisibility(View.VISIBLE);

        // For example, a 75 px status bar gives the answer bar 75 px of top padding, while the
        // incoming layout and self view get 112 px, since the cast truncates 112.5.
        int statusBarHeight=CommonUtils.getStatusBarHeight(this);
        answerTopLayout = findViewById(R.id.ll_answerTop);
        answerTopLayout.setPadding(0,statusBarHeight,0,0);
        incomingLayout.setPadding(0,(int)(statusBarHeight*1.5),0,0);
        selfSurfaceView.setPadding(0,(int)(statusBarHeight*1.5),0,0);
    }
    /**
     * Builds the auth info from the invitation JSON, joins the channel and switches the screen
     * from ringing to in-call.
     */
    private void joinChannel() {
        if (rtcEngine == null) {
            return;
        }

        if(null == interviewInfo) {
            finish();
            return;
        }
        // Copies the gslb JSON array into the String[] the auth info expects, converting each
        // entry with optString.
        JSONArray gslbArray = interviewInfo.optJSONArray("gslb");

        String[] gslb = new String[gslbArray.length()];
        for(int i=0;i<gslbArray.length();i++) gslb[i]=gslbArray.optString(i);
        AliRtcAuthInfo authInfo = new AliRtcAuthInfo();
        authInfo.setAppid(interviewInfo.optString("appid"));
        authInfo.setNonce(interviewInfo.optString("nonce"));
        authInfo.setTimestamp(interviewInfo.optLong("timestamp"));
        authInfo.setUserId(interviewInfo.optString("userid"));
        authInfo.setGslb(gslb);
        authInfo.setToken(interviewInfo.optString("token"));
        authInfo.setConferenceId(interviewInfo.optString("channel_id"));
        // Enables automatic publishing and subscribing, so remote tracks reach the notify
        // callbacks without explicit subscribe calls.
        rtcEngine.setAutoPublish(true, true);
        rtcEngine.joinChannel(authInfo, UserPreferences.getResumeUserName());
        // Once hidden, incoming IM messages are ignored and onPause no longer marks the clip for
        // replay.
        incomingLayout.setVisibility(View.GONE);

        // The duration count starts at the moment of joining, not when the server confirms the
        // accept.
        startTimer();

    }

    /**
     * A denial does nothing, so the screen stays ringing and the user can tap accept again.
     */
    private void onPermissionResult(boolean granted, List<String> permissionRequest) {
        if (granted) {
            acceptCall();
        }
    }

    /**
     * Stops both audio capture and playback on the engine; acceptCall calls it between initEngine
     * and joinChannel.
     */
    private void stopAudio() {
        rtcEngine.stopAudioCapture();
        rtcEngine.stopAudioPlayer();
    }

    private void onEngineError(int error) {
        // 超时类错误码，提示退出房间
        if ((error == 16908812) || (error == 33620229)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The dialog is shown from the UI thread; cancelling it leaves the session
                    // running.
                    ConfirmDialog confirmDialog = new ConfirmDialog(VideoInterviewActivity.this, "网络超时，请退出房间", "确定", "取消");
                    confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            exitRoom();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    confirmDialog.show();
                }
            });
        }
    }

    /**
     * Decline reports status 0 and hang-up reports status 2, while accept goes through the
     * permission request and then sends type 1 in acceptCall.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_cancel:
                endCall("已拒绝","0");
                break;
            case R.id.iv_receive:
                //请求权限
                PermissionRequester.Request request = getToolsComponent().newRequest();
                request.setPermissions(PermissionUtils.getCameraAndAudioPermissions());
                request.start((granted, deniedPermissions) -> onPermissionResult(granted, deniedPermissions));
                break;
            case R.id.tv_hangUp:
                // The sent text is the label plus the current timer text, for example 面试时长：03:25.
                endCall("面试时长："+durationText.getText().toString(),"2");
                break;

        }
    }

    /**
     * Asks the server to confirm the accept before touching the engine; a success response
     * initializes the engine, stops audio and joins, and any other response shows the server's msg
     * in a dialog whose confirm exits.
     */
    private void acceptCall() {
        //调用接口，确认对话
        receiveButton.setEnabled(false);
        showLoadingDialog("接收视频中...");
        // The clip stops before the request, so it stays silent even if the accept then fails.
        videoPlayer.stop();

        NetWorkRequest.request(this, "get_rtc_channel&rong_id=" + targetUserId+"&type=1", null, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {

                    JSONObject jsonObject=new JSONObject(response);
                    if(jsonObject.optBoolean("success")){
                        initEngine();
                        stopAudio();
                        joinChannel();

                    }else {
                        ConfirmDialog dialog = new ConfirmDialog(VideoInterviewActivity.this, jsonObject.optString("msg"),true);
                        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                exitRoom();

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        dialog.show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtil.showToast("接收视频失败");
                    exitRoom();
                }finally {
                    dismissLoadingDialog();
                    receiveButton.setEnabled(true);

                }
            }
        });


    }

    /**
     * Sends the server update with no context or callback and posts the IM message, then exits at
     * once without waiting for either result.
     */
    private void endCall(String message,String status) {
        NetWorkRequest.request(null, "get_rtc_channel&rong_id=" + targetUserId +"&type="+status, null, null);
        sendTextMessage(message);
        exitRoom();
    }

    private void startPreview() {
        if (this.rtcEngine == null)
            return;
        // A failing preview is only logged, so the accept path still goes on to join the channel.
        try {
                rtcEngine.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Reads the engine inside the Runnable, since it may have been destroyed by the time the UI
     * thread runs it; the audio track does not affect the result.
     */
    private void updateRemoteView(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rtcEngine == null) {
                    return;
                }

                AliRtcRemoteUserInfo remoteUserInfo = rtcEngine.getUserInfo(uid);
                if (null == remoteUserInfo) {
                    return;
                }

                AliRtcEngine.AliVideoCanvas cameraCanvas = remoteUserInfo.getCameraCanvas();
                AliRtcEngine.AliVideoCanvas shareCanvas = remoteUserInfo.getScreenCanvas();
                // A null video track is dropped without updating the adapter.
                if (videoTrack == null) {
                    return;
                }
                switch (videoTrack) {
                    // With no video, both canvases become null, so the CallInfo gets null views
                    // and false mirror flags.
                    case AliRtcVideoTrackNo:
                        cameraCanvas = null;
                        shareCanvas = null;
                        break;
                    case AliRtcVideoTrackCamera:
                        // ensureCanvas keeps an existing canvas that still has a view and builds a
                        // new one otherwise; the other track's canvas is cleared.
                        cameraCanvas = ensureCanvas(cameraCanvas);
                        rtcEngine.setRemoteViewConfig(cameraCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                        shareCanvas = null;
                        break;
                    case AliRtcVideoTrackScreen:
                        cameraCanvas = null;
                        shareCanvas = ensureCanvas(shareCanvas);
                        rtcEngine.setRemoteViewConfig(shareCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                        break;
                    case AliRtcVideoTrackBoth:
                        cameraCanvas = ensureCanvas(cameraCanvas);
                        rtcEngine.setRemoteViewConfig(cameraCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                        shareCanvas = ensureCanvas(shareCanvas);
                        rtcEngine.setRemoteViewConfig(shareCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                        break;
                    default:
                        // An unlisted enum value leaves the adapter untouched.
                        return;
                }

                CallInfo callInfo = buildParticipant(remoteUserInfo, cameraCanvas, shareCanvas);

                userAdapter.updateUser(callInfo, true);
            }
        });
    }
    /**
     * The uid is not used: any remote user leaving ends this screen.
     */
    private void onRemoteUserOffline(String uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
               exitRoom();
               }
            });
    }

    /**
     * Creates or refreshes the adapter entry with name and id only, leaving any existing views as
     * they were.
     */
    private void onRemoteUserOnline(String uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rtcEngine == null) {
                    return;
                }

                AliRtcRemoteUserInfo remoteUserInfo = rtcEngine.getUserInfo(uid);
                if (remoteUserInfo == null) {
                    return;
                }

                CallInfo info = buildAudioOnlyParticipant(remoteUserInfo);
                userAdapter.updateUser(info, true);
            }
        });
    }
    /**
     * Handles an IM message for this screen; it acts only while ringing, only for the target
     * peer's session, and only when the text contains 已取消 or 无应答, which closes the screen without
     * notifying the server.
     */
    public void onIncomingMessage(IMMessage messages) {
        if(null == messages) return;

        if(incomingLayout.getVisibility() == View.GONE){
            return;
        }
        if(! TextUtils.equals(targetUserId,messages.getSessionId())){
            return;
        }
        String msgContent=messages.getContent();
        if(TextUtils.isEmpty(msgContent)) return;
        if(msgContent.contains("已取消")||msgContent.contains("无应答")){
            exitRoom();
        }



    }





    /**
     * Fills the adapter's CallInfo for this user in place from the given canvases; a null canvas
     * gives a null view and a false mirror flag.
     */
    private CallInfo buildParticipant(AliRtcRemoteUserInfo info, AliRtcEngine.AliVideoCanvas cameraCanvas, AliRtcEngine.AliVideoCanvas screenCanvas) {
        String uid = info.getUserID();
        CallInfo callInfo = userAdapter.getCallInfo(uid);
        callInfo.userId = info.getUserID();
        callInfo.displayName = info.getDisplayName();

        callInfo.cameraView = cameraCanvas != null
                ? cameraCanvas.view : null;
        callInfo.cameraMirror = cameraCanvas != null
                && cameraCanvas.mirrorMode == AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled;
        callInfo.screenView = screenCanvas != null
                ? screenCanvas.view : null;
        callInfo.screenMirror = screenCanvas != null
                && screenCanvas.mirrorMode == AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled;

        return callInfo;
    }
    /**
     * Unlike buildParticipant, it leaves cameraView and screenView untouched and only resets both
     * mirror flags.
     */
    private CallInfo buildAudioOnlyParticipant(AliRtcRemoteUserInfo info) {
        String uid = info.getUserID();
        CallInfo callInfo = userAdapter.getCallInfo(uid);
        callInfo.userId = uid;
        callInfo.displayName = info.getDisplayName();
        callInfo.cameraMirror = false;
        callInfo.screenMirror = false;

        return callInfo;
    }

    /**
     * A canvas with no view gets a new surface, drawn without media-overlay ordering so the local
     * preview stays on top, and is filled in Fill mode rather than the local view's Auto mode.
     */
    private AliRtcEngine.AliVideoCanvas ensureCanvas(AliRtcEngine.AliVideoCanvas canvas) {
        if (canvas == null || canvas.view == null) {
            canvas = new AliRtcEngine.AliVideoCanvas();
            SophonSurfaceView surfaceView = new SophonSurfaceView(this);
            surfaceView.setZOrderMediaOverlay(false);
            canvas.view = surfaceView;
            canvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeFill;
        }

        return canvas;
    }


    private void startTimer() {
        if(null == timer) {
            timer =new Timer();
        }

        // Zero delay makes the first tick run at once, so the label reads 00:01 right after
        // joining and then advances every 1000 ms.
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               inTimeCount++;
                               handler.sendEmptyMessage(0x101);
                           }
                       }
                , 0L, 1000L);


    }

    /**
     * cancel stops future ticks, purge removes the cancelled task and nulling lets startTimer
     * build a new Timer later.
     */
    private void stopTimer() {
            if(null != timer) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
    }

    /**
     * Clears the static reference first; when an engine exists, the listeners are detached before
     * stopping the preview, leaving and destroying, so no callbacks arrive during teardown, and
     * the engine is nulled so onDestroy skips a second teardown.
     */
    private void exitRoom() {
        instance=null;

        if (rtcEngine != null) {
            stopTimer();
            rtcEngine.setRtcEngineNotify(null);
            rtcEngine.setRtcEngineEventListener(null);
            rtcEngine.stopPreview();
            rtcEngine.leaveChannel();
            rtcEngine.destroy();
            rtcEngine = null;
        }


        finish();
    }


    /**
     * The screen can only close through its buttons, a dialog or a call event.
     */
    @Override
    public void onBackPressed() {
        //屏蔽后退键
    }

    /**
     * Formats the elapsed seconds as mm:ss with zero padding, for example 125 gives 2 and 5, shown
     * as 02:05; minutes are not capped, so 6000 seconds shows 100:00. A count of zero leaves the
     * label unchanged.
     */
    private void updateTimerText() {

        if(inTimeCount>0){
            int minute=inTimeCount/60;
            int second=inTimeCount-minute*60;
            String minuteText=minute<10?("0"+minute):(minute+"");
            String secondText=second<10?("0"+second):(second+"");
            durationText.setText(minuteText+":"+secondText);
        }
    }
    /**
     * Sends a one-to-one text message to the target peer with the custom extension attached; the
     * false argument marks it as a new send rather than a resend, and the result is not observed.
     */
    private void sendTextMessage(String content) {
        if(TextUtils.isEmpty(content)) return;
        IMMessage message = MessageBuilder.createTextMessage(targetUserId, SessionTypeEnum.P2P, content);
        message.setRemoteExtension(customElemData);
        message.setStatus(MsgStatusEnum.sending);
        NIMClient.getService(MsgService.class)
                .sendMessage(message, false)
                .setCallback(null);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also reached without exitRoom, for example when the system destroys the activity, so the
        // engine teardown is repeated here when it still exists.
        instance=null;
        // The clip is released here on every path, including after exitRoom.
        videoPlayer.release();
        if (rtcEngine != null) {
            stopTimer();
            rtcEngine.setRtcEngineNotify(null);
            rtcEngine.setRtcEngineEventListener(null);
            rtcEngine.stopPreview();
            rtcEngine.leaveChannel();
            rtcEngine.destroy();
            rtcEngine = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume starts the clip again while the call still rings.
        clipPaused = incomingLayout.getVisibility() == View.VISIBLE && receiveButton.isEnabled();
        videoPlayer.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (clipPaused) {
            clipPaused = false;
            // The clip was stopped rather than paused, so it plays again from the start.
            videoPlayer.play(this, Uri.parse(videoUri), true);
        }
    }
}
