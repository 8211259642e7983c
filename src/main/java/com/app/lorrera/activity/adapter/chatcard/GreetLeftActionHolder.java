/*
 * Adds reply buttons to the incoming greet job card and tracks the reply in the message's local
 * extension under "key_left_greet_click", where "1" and "2" are the two replies. convertBody reads
 * that value. A known reply hides the buttons, and "2" also shows a text line with a link to block
 * the company. An unknown reply keeps the buttons and asks the server for the state. Both the
 * server lookup and a button reply store the value and rebind the row, so the next convertBody
 * takes a decided branch.
 */
package com.app.lorrera.activity.adapter.chatcard;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ChatMessageAdapter;
import com.app.lorrera.utils.LinkSpan;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GreetLeftActionHolder extends GreetLeftHolder {

    public GreetLeftActionHolder(ChatMessageAdapter adapter) {
        super(adapter);

    }


    /**
     * The clicked link text is ignored; the whole wrapper is handed to the activity.
     */
    private void blockCompany(ChatMessageWrapper item, String s) {
        activity.confirmBlockJob(item);
    }


    private void onNotInterestedClick(BaseViewHolder helper, ChatMessageWrapper item, View v) {
        sendGreetReply(helper, item, "2");
    }

    private void onUnderstandClick(BaseViewHolder helper, ChatMessageWrapper item, View v) {
        sendGreetReply(helper, item, "1");
    }

    /**
     * Only a like_state of "1" or "2" is stored; any other value stores nothing, so the next bind
     * requests the state again. A parse error is printed, and the card keeps its buttons.
     */
    private void onGreetStateLoaded(IMMessage msg, BaseViewHolder helper, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.optBoolean("success")) {
                String clickState = jsonObject.optJSONObject("data").optString("like_state");
                if (TextUtils.equals("1", clickState)) {
                    putLocalExtension(msg, "key_left_greet_click", "1");
                    adapter.notifyItemChanged(helper.getAdapterPosition());
                } else if (TextUtils.equals("2", clickState)) {
                    putLocalExtension(msg, "key_left_greet_click", "2");
                    adapter.notifyItemChanged(helper.getAdapterPosition());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the reply only when the activity reports success, so a failed request keeps the
     * buttons for another try.
     */
    private void onGreetChanged(IMMessage msg, String value, BaseViewHolder helper, Boolean result) {
        if (result) {
            putLocalExtension(msg, "key_left_greet_click", value);
            adapter.notifyItemChanged(helper.getAdapterPosition());
        }
    }

    /**
     * Looks up the state by the wrapper's "id" extra, which is sent as history_id.
     */
    private void requestGreetInfo(BaseViewHolder helper, ChatMessageWrapper<IMMessage> item) {
        IMMessage msg = item.getData();
        Map<String, String> p = new HashMap<>();
        p.put("history_id", (String) item.getExtra("id"));
        NetWorkRequest.request(activity, "get_chat_batch_info", p, result -> onGreetStateLoaded(msg, helper, result));
    }

    private void sendGreetReply(BaseViewHolder helper, ChatMessageWrapper<IMMessage> item, String value) {


        IMMessage msg = item.getData();

        activity.setChatBatchStatus(item, value, (result) -> onGreetChanged(msg, value, helper, result));


    }

    @Override
    protected void convertBody(@NonNull BaseViewHolder helper, ChatMessageWrapper<IMMessage> item) {
        // Clears the extra views first because holders are recycled and may still show another
        // message's state.
        resetExtraViews(helper);

        IMMessage msg = item.getData();

        // The bottom line starts out visible, and both decided branches hide it again.
        helper.setGone(R.id.view_bottomLineHorizontal, true);
        TextView tvReject = helper.getView(R.id.tv_reject);
        TextView tvAgree = helper.getView(R.id.tv_agree);
        tvReject.setText("不感兴趣");
        tvAgree.setText("了解一下");
        tvAgree.setTextColor(ContextCompat.getColor(activity, R.color.base_color));

        String extraInfo = getLocalExtension(msg, "key_left_greet_click");

        if (TextUtils.equals("2", extraInfo)) {
            helper.setGone(R.id.ll_bottomButton, false);
            helper.setGone(R.id.view_bottomLineHorizontal, false);
            TextView tv_extraMessage = helper.getView(R.id.tv_extraMessage);
            tv_extraMessage.setVisibility(View.VISIBLE);
            LinkSpan.setClickableTextDefaultColor(tv_extraMessage, "已设置不感兴趣，若您不愿意收到类似企业的职位意向，请", "屏蔽企业", "", (s) -> blockCompany(item, s));
        } else if (TextUtils.equals("1", extraInfo)) {
            helper.setGone(R.id.view_bottomLineHorizontal, false);
            helper.setGone(R.id.ll_bottomButton, false);
        } else {
            // The buttons stay visible while the request runs; a result that arrives later rebinds
            // the row.
            requestGreetInfo(helper, item);
            helper.setGone(R.id.ll_bottomButton, true);
        }

        // Listeners are set on every bind, even when the buttons are hidden, so a recycled view
        // never keeps handlers for a previous item.
        tvReject.setOnClickListener(v -> onNotInterestedClick(helper, item, v));
        tvAgree.setOnClickListener(v -> onUnderstandClick(helper, item, v));


    }


}
