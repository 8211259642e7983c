/*
 * Binds a dialog-style chat item that carries a phone number in its extras under personPhone.
 * "Dial" passes the number to IntentUtils.dial. "Copy" puts it on the clipboard and shows a
 * "copied" toast.
 */
package com.lorrera.recruit.view.adapater.agreement;

import android.view.View;

import androidx.annotation.NonNull;

import com.basic.device.DeviceUtils;
import com.basic.device.IntentUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.adapater.ChatMessageAdapter;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

public class PhoneMessageHolder extends DialogMessageItem {
    public PhoneMessageHolder(ChatMessageAdapter adapter) {
        super(adapter);
    }

    /**
     * The transfer is handed to the DialogMessageItem base; the single-argument constructor leaves
     * that choice to the base.
     */
    public PhoneMessageHolder(ChatMessageAdapter adapter, TextTransfer transfer) {
        super(adapter, transfer);
    }

    private void callPhone(Map map, View v) {
        // String.valueOf turns a missing personPhone entry into the text "null".
        IntentUtils.dial(this.adapter.getActivity(), String.valueOf(map.get("personPhone")));
    }

    @Override
    public void bindItem(@NonNull BaseViewHolder holder, ChatMessageWrapper<IMMessage> item) {
        bindContent(holder, item);
        // The extras map is captured at bind time and read again on each button press.
        Map map = item.getExtras();
        bindTwoButtons(holder, "拨打", "复制", v -> callPhone(map, v), v -> {
            DeviceUtils.copyToClipboard(String.valueOf(map.get("personPhone")));
            ToastUtils.showToast("复制成功");
        });
    }
}
