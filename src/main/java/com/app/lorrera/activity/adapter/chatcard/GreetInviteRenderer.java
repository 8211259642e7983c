/*
 * Renders a greeting card with two choices. The chosen code ("1" or "2") is kept in the message's
 * local extension. With no stored choice, both buttons are active and each bind asks the server
 * for the status through get_chat_msg_info. A click reports the choice through
 * activity.setChatMsgStatus. On success, either path stores the code and redraws the row, which
 * then takes the decided branch and shows only the chosen button, disabled.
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
import com.app.lorrera.callback.BiCallback;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招呼卡片（我感兴趣 / 不感兴趣）
 */
public class GreetInviteRenderer extends CardChatRenderer {

    public GreetInviteRenderer(ChatMessageAdapter adapter) {
        super(adapter);
    }

    @Override
    public void bind(@NonNull BaseViewHolder holder, ChatMessageWrapper<IMMessage> item) {
        bindCommon(holder, item);

        holder.setGone(R.id.tv_viewDetail, false);
        IMMessage message = item.getMessage();
        holder.setText(R.id.tv_content, message.getContent());

        String localExtension = getLocalExtension(message, "key_left_greet_click");

        // Go by the ids: tvNotInterested is tv_reject and carries "不感兴趣", while tvInterested is
        // tv_agree and carries "我感兴趣".
        TextView tvNotInterested = holder.getView(R.id.tv_reject);
        TextView tvInterested = holder.getView(R.id.tv_agree);
        tvNotInterested.setText("不感兴趣");
        tvInterested.setText("我感兴趣");

        // "1" means interested was chosen: only tv_agree stays, greyed with color_aaaaaa and
        // disabled, and the divider is hidden.
        if ("1".equals(localExtension)) {
            tvInterested.setVisibility(View.VISIBLE);
            tvNotInterested.setVisibility(View.GONE);
            holder.setGone(R.id.view_bottomLineVertical, false);
            tvInterested.setTextColor(ContextCompat.getColor(activity, R.color.color_aaaaaa));
            tvInterested.setEnabled(false);
        } else if ("2".equals(localExtension)) {
            tvInterested.setVisibility(View.GONE);
            tvNotInterested.setVisibility(View.VISIBLE);
            holder.setGone(R.id.view_bottomLineVertical, false);
            tvNotInterested.setTextColor(ContextCompat.getColor(activity, R.color.color_aaaaaa));
            tvNotInterested.setEnabled(false);
        } else {
            tvInterested.setVisibility(View.VISIBLE);
            tvNotInterested.setVisibility(View.VISIBLE);
            holder.setGone(R.id.view_bottomLineVertical, true);
            tvInterested.setTextColor(ContextCompat.getColor(activity, R.color.base_color));
            tvNotInterested.setTextColor(ContextCompat.getColor(activity, R.color.base_color));

            tvInterested.setEnabled(true);
            tvNotInterested.setEnabled(true);

            tvInterested.setOnClickListener(v -> onAgreeClick(item, message, holder, v));
            tvNotInterested.setOnClickListener(v -> onRejectClick(item, message, holder, v));

            // Only a status of "1" or "2" is stored and redrawn. Other answers, such as "0" or "",
            // leave the row undecided.
            loadGreetStatus(item, (success, status) -> onGreetStatusLoaded(message, holder, success, status));
        }

        bindHead(holder, item.getMessage());
    }

    private void onAgreeClick(ChatMessageWrapper<IMMessage> item, IMMessage message, BaseViewHolder holder, View v) {
        activity.setChatMsgStatus(item, "1", success -> onGreetResult(message, holder, success));
    }

    private void onRejectClick(ChatMessageWrapper<IMMessage> item, IMMessage message, BaseViewHolder holder, View v) {
        activity.setChatMsgStatus(item, "2", success -> onRejectResult(message, holder, success));
    }

    /**
     * A failed report stores nothing, so both buttons stay active and the user can tap again.
     */
    private void onGreetResult(IMMessage message, BaseViewHolder holder, Boolean success) {
        if (success) {
            putLocalExtension(message, "key_left_greet_click", "1");
            // notifyItemChanged triggers a rebind, which now reads "1" and shows the decided
            // layout.
            adapter.notifyItemChanged(holder.getAdapterPosition());
        }
    }

    private void onRejectResult(IMMessage message, BaseViewHolder holder, Boolean success) {
        if (success) {
            putLocalExtension(message, "key_left_greet_click", "2");
            adapter.notifyItemChanged(holder.getAdapterPosition());
        }
    }

    private void onGreetStatusLoaded(IMMessage message, BaseViewHolder holder, Boolean success, String status) {
        if (success) {
            if (TextUtils.equals("1", status)) {
                putLocalExtension(message, "key_left_greet_click", "1");
                adapter.notifyItemChanged(holder.getAdapterPosition());
            } else if (TextUtils.equals("2", status)) {
                putLocalExtension(message, "key_left_greet_click", "2");
                adapter.notifyItemChanged(holder.getAdapterPosition());
            }
        }
    }

    /**
     * 获取招呼状态
     */
    private void loadGreetStatus(ChatMessageWrapper<IMMessage> item, BiCallback<Boolean, String> callback) {
        // Sends the chat type and the wrapper's "id" extra. The callback gets (true, status) on
        // success, and (false, "") when the reply says not successful or cannot be parsed.
        Map params = new HashMap();
        params.put("chat_type", item.getChatType());
        params.put("id", (String) item.getExtra("id"));
        NetWorkRequest.request(activity, "get_chat_msg_info", params, result -> {
            try {
                JSONObject json = new JSONObject(result);
                if (json.optBoolean("success")) {
                    JSONObject data = json.optJSONObject("data");
                    String status = data.optString("status");
                    callback.onResult(true, status);
                } else {
                    callback.onResult(false, "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onResult(false, "");
            }
        });
    }
}
