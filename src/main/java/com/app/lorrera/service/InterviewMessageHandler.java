/*
 * Watches incoming NIM chat messages and turns video-interview invitations into a launch of the
 * interview screen. The single instance registers itself as the receive observer in its
 * constructor. For an invitation arriving while no interview screen exists, it keeps one pending
 * invitation and asks the server for RTC data for the message's session. It asks again 8 seconds
 * later if that session is still pending. A successful answer clears the pending invitation and
 * starts the interview screen, either directly or, when the app was in the background, through
 * bring-to-front retries on the shared Handler. Failed answers accumulate in the pending item and
 * are reported to the server after the second attempt.
 */
package com.app.lorrera.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.VideoInterviewActivity;
import com.app.lorrera.net.AppContextHolder;
import com.app.lorrera.net.MessageItem;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.NimChatManager;
import com.basic.appswitch.AppSwitchHelper;
import com.basic.notification.NotificationSwitch;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InterviewMessageHandler implements Observer<List<IMMessage>> {

	/**
	 * Set from outside through setBusy; while true, launchWithRetry defers 300 ms to
	 * launchInterview, which clears it without using up a retry.
	 */
	private boolean busy = false;
    /**
     * Created on the first invitation in handleIncomingMessage, before any fetch is started;
     * launchWithRetry posts to it and is only reached after that creation.
     */
    private Handler handler = null;

    // 接口
    public interface MessageListener{
        void onMessages(List<IMMessage> messages,boolean inBackgound);
    }

    /**
     * Created when the class loads, and the constructor registers the observer, so loading the
     * class starts listening for messages.
     */
    private static InterviewMessageHandler instance = new InterviewMessageHandler();
    /**
     * At most one invitation waits for RTC data at a time; it is null when none waits, and it is
     * cleared on a successful fetch, when an interview screen exists, or when its message is
     * missing.
     */
    private MessageItem pendingInterview = null;// 等待显示的面试消息
    private MessageListener listener;
    private JSONObject errorJson;
    /**
     * Counts bring-to-front attempts for a background launch; it is reset to 0 on each successful
     * fetch, and launching stops once it reaches 5.
     */
    private int retryCount = 0;// 重试次数
    private InterviewMessageHandler() {
        // The true argument registers this object for received-message batches, which arrive in
        // onEvent.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(this, true);
    }


    /**
     * Skips null or empty text. Brand and OS release are put into the JSON only once, and the
     * "result" key is overwritten on every call. The JSON is sent as error_data to set_error_log
     * with no callback.
     */
    private void reportError(String data){
        if(TextUtils.isEmpty(data)){
            return;
        }
        try {
            if(errorJson==null){
                errorJson = new JSONObject();
                errorJson.put("phone_brand", Build.BRAND);
                errorJson.put("system_version", Build.VERSION.RELEASE);
            }
            errorJson.put("result", data);
            Map<String, String> params = new HashMap<>();
            params.put("error_data", errorJson.toString());
            NetWorkRequest.request(MainActivity.instance, "set_error_log", params, null);
        }catch (JSONException ex){
            ex.printStackTrace();
        }
    }

    //第二次拉取数据后，上报累计的失败原因
    private void reportErrorIfNeeded(String reason,int number){
        // The reason argument is replaced whenever an invitation is still pending, and only
        // attempt 2 can report. Example: fetch 1 fails and appends an entry, then the 8-second
        // fetch fails too, so both entries are reported together; after a success the item is
        // null, the reason is "", and nothing is sent.
        if(pendingInterview!=null){
            reason = pendingInterview.getCheckFailReason();
        }
	    if(number==2&&!TextUtils.isEmpty(reason)){
           reportError(reason);
        }
    }

    //收到通知消息八秒后再检查是否仍在等待该会话的数据
    private void scheduleTimeoutCheck(String sessionId) {
        // The Handler uses the looper of the calling thread and fires once. It runs attempt 2 only
        // if the same session is still pending, meaning the first fetch did not succeed and no
        // newer invitation replaced it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isPendingSession(sessionId)) {
                    fetchRtcData(sessionId,2);
                }
            }
        }, 8000);
    }

    private void handleIncomingMessage(IMMessage imMessage) {
        if (imMessage == null) {
            return;
        }

        // Every message, invitation or not, goes first to a live interview screen that is not
        // finishing.
        if (VideoInterviewActivity.instance != null && !VideoInterviewActivity.instance.isFinishing()) {
            VideoInterviewActivity.instance.onIncomingMessage(imMessage);
        }
        if(!isInterviewInvite(imMessage.getContent())){
            return;
        }

        //////////////////如果界面实例不为空，说明在面试界面里
        if(VideoInterviewActivity.instance!=null){
            // An open interview screen drops any pending invitation, and this case is reported
            // instead of opening a second screen.
            pendingInterview = null;
            String reason = "当前用户正在进行视频面试";
            reportError(reason);
            return;
        }
        // 如果已有面试请求且30秒内，忽略新请求
        if (pendingInterview != null && (System.currentTimeMillis() - pendingInterview.getCreateTime() <= 30 * 1000)) {
            return;
	    }
        //// 清除旧的
        if (pendingInterview != null) {
            pendingInterview = null;
        }
        ////////////////创建临时对象
        if(handler==null){
            handler = new Handler();
        }

        // A fresh item gets its own creation time, which is what the 30-second window above
        // measures against.
        pendingInterview = new MessageItem();
        pendingInterview.setImMessage(imMessage);
        pendingInterview.setCreateTime(System.currentTimeMillis());

        fetchRtcData(imMessage.getSessionId(),1);

        scheduleTimeoutCheck(imMessage.getSessionId());
    }

    /**
     * Returns the shared instance, creating it again if the field is null.
     */
    public static InterviewMessageHandler getInstance() {
        if(instance==null){
            instance = new InterviewMessageHandler();
        }
        return instance;
    }

    /**
     * True only when no interview screen exists and the pending message's session equals the
     * non-empty id; as a side effect it clears the pending invitation if an interview screen
     * exists.
     */
    private boolean isPendingSession(String userId) {
        if(VideoInterviewActivity.instance!=null){
            pendingInterview = null;
            return false;
        }
        if(pendingInterview==null){
            return false;
        }

        IMMessage imMessage = pendingInterview.getImMessage();
        if(imMessage==null){
            return false;
        }

        return !TextUtils.isEmpty(userId) && userId.equals(imMessage.getSessionId());
    }

    /**
     * number is the attempt index (1 immediately, 2 after the timeout); it is written into failure
     * records and decides whether reporting happens. The request runs asynchronously.
     */
    private void fetchRtcData(String sessionId,int number) {
        if (pendingInterview == null) {
            return;
        }

        IMMessage imMessage = pendingInterview.getImMessage();
        if (imMessage == null) {
            //数据不正确
            pendingInterview = null;
            return;
        }

        // The session id is appended as the rong_id query value of the action string.
        NetWorkRequest.request(MainActivity.instance,"get_rtc_data&rong_id=" + sessionId, null, new StringCallback() {
            @Override
            public void onResult(String result) {
                try{
                    JSONObject json = new JSONObject(result);
                    if (json.optBoolean("success")) {
                        // 成功获取数据
                        JSONObject data = json.optJSONObject("data");
                        if( data!=null) {
                            // A response for a session that was cleared or replaced in the
                            // meantime is dropped. Clearing the item before launching stops the
                            // 8-second check from fetching again.
                            if (isPendingSession(sessionId)) {
	                            retryCount = 0;
                                //清除等待中的面试消息
                                pendingInterview = null;
                                //查看背景状态
                                if (!NotificationSwitch.getInstance().wasBackground) {
                                    // Foreground starts the screen at once; background goes
                                    // through the bring-to-front retries. The message's remote
                                    // extension is passed along as a Serializable extra.
                                    openVideoInterview(data.toString(),sessionId,(Serializable) imMessage.getRemoteExtension());
                                } else {
                                    launchWithRetry(data.toString(),sessionId,(Serializable) imMessage.getRemoteExtension());
                                }
                            }
                        }else{
                            String mistake = "获取数据成功,解析面试数据失败";
                           // success was true but no "data" object came back.
                           recordFailure(mistake,sessionId,number);
                        }
                    }else{
                        String mistake = "失败：" + json.optString("msg");
                        recordFailure(mistake,sessionId,number);
                    }
                }catch (Exception ex){
                    String mistake = "异常：" + ex.getLocalizedMessage();
                    // Covers unparseable JSON as well as any other exception raised while handling
                    // the response.
                    recordFailure(mistake,sessionId,number);
                    ex.getLocalizedMessage();
                }finally {
                    // Runs after every response, whatever its outcome.
                    reportErrorIfNeeded("",number);
                }
            }
        });
    }

    /**
     * Appends "targetId=…number=…reason=…," to the pending item's reason text; nothing is kept
     * when no invitation is pending.
     */
    private void recordFailure(String mistake,String sessionId,int number){
        if(TextUtils.isEmpty(mistake)){
            return;
        }
        if(pendingInterview!=null) {
            String reason = pendingInterview.getCheckFailReason();
            pendingInterview.setCheckFailReason(reason + "targetId=" + sessionId + "number=" + number + "reason=" + mistake + ",");
        }
    }

    /**
     * Example while in the background and not busy: retryCount goes from 0 to 1, the app is
     * brought forward, and 1500 ms later relaunchInterview checks again. The sixth call finds
     * retryCount at 5, reports, and gives up. The busy branch does not count toward the five.
     */
    private void launchWithRetry(String rtcData,String targetId,Serializable timCustomElemData) {
	    if (busy) {
            handler.postDelayed(() -> launchInterview(rtcData, targetId,timCustomElemData), 300);
        } else if (retryCount < 5) {
            retryCount++;
            bringAppToFront();
            handler.postDelayed(() -> relaunchInterview(rtcData, targetId,timCustomElemData), 1500);
        } else {
            String mistake = "正常获取视频数据，重复5次未能启动视频界面到前台";
            reportError(mistake);
        }
    }

    private void launchInterview(String rtcData,String targetId,Serializable timCustomElemData) {
	    // busy is cleared first, so the next pass through launchWithRetry counts as a real
	    // attempt.
	    busy = false;
        // 不在后台时直接打开
        if (!NotificationSwitch.getInstance().wasBackground) {
            openVideoInterview(rtcData,targetId,timCustomElemData);
        } else {
            // 在后台时重试
            launchWithRetry(rtcData,targetId,timCustomElemData);
        }
    }

    private void relaunchInterview(String rtcData,String targetId,Serializable timCustomElemData) {
        // Makes the same foreground or background choice as launchInterview, but leaves busy
        // unchanged.
        if(NotificationSwitch.getInstance().wasBackground) {
            launchWithRetry(rtcData,targetId,timCustomElemData);
        } else {
            openVideoInterview(rtcData,targetId,timCustomElemData);
        }
    }

    private void openVideoInterview(String rtcData,String targetId,Serializable timCustomElemData) {
        Log.v("Video---cx","startVideoInterviewActivity");
        // Does nothing if an interview screen instance already exists. NEW_TASK lets startActivity
        // run from a context that is not an Activity, and SINGLE_TOP reuses the screen if it is
        // already on top.
        if(VideoInterviewActivity.instance==null) {
            Intent intent = new Intent();
            intent.setClass(AppContextHolder.getContext(), VideoInterviewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("data", rtcData);
            intent.putExtra("im_targetUserId", targetId);
            intent.putExtra("timCustomElemData", timCustomElemData);
            AppContextHolder.getContext().startActivity(intent);
        }
    }

    public boolean isInterviewInvite(String content) {
        // Plain substring test on the message text; null or empty content is never an invitation.
        return !TextUtils.isEmpty(content) && content.contains("邀请你视频面试");
    }

    @Override
    public void onEvent(List<IMMessage> messages) {
        // The whole batch is ignored while AppSwitchHelper reports that the company app is
        // running.
        if(!AppSwitchHelper.getInstance().isCompanyAppRunning()) {
            if (messages != null && messages.size() > 0) {
                // Messages from muted senders only get their unread count cleared; they still
                // reach the listener and the invitation check.
                Collection<String> mutedAccounts = NimChatManager.getInstance().getMuteList();
                for (IMMessage message : messages) {
                    if (mutedAccounts.contains(message.getFromAccount()))
                        NimChatManager.getInstance().clearUnread(message.getFromAccount());
                }
            }
            // The listener receives the full batch and the background flag before any invitation
            // handling.
            if (this.listener != null)
                this.listener.onMessages(messages, NotificationSwitch.getInstance().wasBackground);
            if (messages != null && messages.size() > 0) {
                // Every message of a batch is checked for an invitation.
                for (IMMessage imMessage : messages) {
                    handleIncomingMessage(imMessage);
                }
            }
        }
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public void setBusy(boolean busy){
	    this.busy = busy;
    }

    /**
     * Acts only when the app was in the background. It scans up to 100 running tasks and moves the
     * first one whose top activity belongs to this package to the front, with home behind it.
     */
    public void bringAppToFront() {
        if (NotificationSwitch.getInstance().wasBackground) {
            ActivityManager manager = (ActivityManager) AppContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (manager == null) {
                return;
            }
            for (ActivityManager.RunningTaskInfo task : manager.getRunningTasks(100)) {
                if (task.topActivity.getPackageName().equals("com.app.lorrera")) {
                    manager.moveTaskToFront(task.id, ActivityManager.MOVE_TASK_WITH_HOME);
                    break;
                }
            }
        }
    }

    public void removeListener(MessageListener listener) {
        // Clears the listener only if the same object is registered, so an older caller cannot
        // remove a newer listener.
        if(this.listener==listener) {
            this.listener = null;
        }

    }
}
