/*
 * Bottom-anchored reply box that opens with the soft keyboard shown and does not dim the screen.
 * Its send button works only while the text is non-empty. Each edit writes the whole text to the
 * draft cache under key. onClick hands the text to the OnSendListener without clearing the field
 * or dismissing, so the caller decides what happens after sending.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.app.lorrera.R;
import com.app.lorrera.utils.ApiUrls;

/**
 * Bottom input bar. A draft per key is kept in ApiUrls.draftCache, so reopening with the same key
 * restores the text.
 */
public class GossipInputDialog extends BaseDialog implements View.OnClickListener, TextWatcher {
    private Button sendButton;
    private EditText inputEdit;
    private String hintText = "";
    private String key;
    public GossipInputDialog.OnSendListener listener;

    public GossipInputDialog(Activity activity, String hint, String key) {
        super(activity, R.style.basic_Alert_Dialog);
        this.hintText = hint;
        this.key = key;
    }

    private void setupInput() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getWindow().setGravity(Gravity.BOTTOM); // 设置显示在底部
        sendButton =findViewById(R.id.send_btn);
        inputEdit = findViewById(R.id.bagua_edit);

        // setOnClickListener makes a view clickable, so the button can only be disabled after the
        // listener is set.
        sendButton.setOnClickListener(this);
        sendButton.setClickable(false);
        // Registered before any draft is restored, so the setText below triggers afterTextChanged,
        // which turns on the send button for the restored text.
        inputEdit.addTextChangedListener(this);
        boolean isHintEmpty = TextUtils.isEmpty(hintText);
        boolean isKeyEmpty = TextUtils.isEmpty(key);
        // A missing draft and an empty draft both become an empty string.
        String msg = TextUtils.isEmpty(ApiUrls.draftCache.get(key)) ? "" : ApiUrls.draftCache.get(key);
        // With no key, nothing is restored and no hint is set. With a key, a saved draft takes
        // precedence over the "回复…:" hint, which is used only when there is no draft and hintText
        // is non-empty.
        if (!isKeyEmpty) {
            if (!isHintEmpty) {
                if (!TextUtils.isEmpty(msg)) {
                    inputEdit.setText(msg);
                } else {
                    inputEdit.setHint("回复" + hintText + ":");
                }
            } else {
                if (!TextUtils.isEmpty(msg)) {
                    inputEdit.setText(msg);
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String msg = inputEdit.getText().toString();
        // Only a zero-length string counts as empty, so text made only of spaces still enables
        // send.
        if (!TextUtils.isEmpty(msg)) {
            sendButton.setClickable(true);
            sendButton.setTextColor(Color.parseColor("#ffffff"));
            sendButton.setBackgroundResource(R.drawable.bagua_send_edittext_bg);
        } else {
            sendButton.setClickable(false);
            sendButton.setTextColor(Color.parseColor("#2b3133"));
            sendButton.setBackgroundResource(R.drawable.bagua_send_edittext_huise_bg);
        }
        // Empty text is stored too, so clearing the box also clears the draft for the next time
        // the dialog opens.
        if (!TextUtils.isEmpty(key)) {
            ApiUrls.draftCache.put(key, s.toString());
        }
    }

    public void setOnSendListener(OnSendListener l) {
        listener = l;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_btn:
                if (listener != null) {
                    listener.onSend(inputEdit.getText().toString());
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gossip_input_content);
        // A dim amount of 0 means nothing behind the input bar is darkened.
        setFullWidth(0.0f);
        setupInput();
    }

    public interface OnSendListener {
        void onSend(String text);
    }
}
