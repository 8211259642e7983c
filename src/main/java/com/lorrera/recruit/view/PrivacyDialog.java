/*
 * Shows a full-width privacy consent dialog whose text carries two coloured links, each opening
 * PrivacyContentActivity with the "privacy_type" extra set to "service" or "privacy". The agree
 * button reports onChoice(true) to the registered listener, and any other click reports
 * onChoice(false). setCancelable(false), disabled outside touches and an empty onBackPressed keep
 * the back key and outside taps from closing it. onCreate sets the layout before setupPrivacyTips,
 * because that method looks up the text view and both buttons.
 */
package com.lorrera.recruit.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.LinkSpan;
import com.lorrera.recruit.widget.BaseDialog;

public class PrivacyDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Kept from the constructor; both link handlers start their activity from this context rather
     * than from getContext().
     */
    private Context context;
    /**
     * May stay null, in which case button clicks do nothing.
     */
    private PrivacyChoiceListener listener;
    public interface PrivacyChoiceListener {
        void onChoice(boolean isAgree);
    }
    public PrivacyDialog(@NonNull Context context) {
        super(context, R.style.enp_Alert_Dialog);
        this.context = context;
    }


    private void setupPrivacyTips() {
        TextView tv = (TextView) findViewById(R.id.tv_privacyTips);
        String text = getContext().getString(R.string.enp_privacy_dialog_content);
        SpannableString ss = new SpannableString(text);
        // This is a resource id, not a colour value, so each span resolves it through
        // ContextCompat.getColor.
        int color = R.color.enp_base_color;
        // 服务协议
        LinkSpan serviceSpan = new LinkSpan(ContextCompat.getColor(getContext(), color));
        serviceSpan.setClickListener(() -> openServiceAgreement());
        int serviceStart = text.indexOf("《服务协议》");
        // indexOf returns -1 when the string resource lacks the marker, so the text must contain
        // it. The length of 6 covers the whole marker, including its two bracket characters.
        ss.setSpan(serviceSpan, serviceStart, serviceStart + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // 隐私政策
        LinkSpan privacySpan = new LinkSpan(ContextCompat.getColor(getContext(), color));
        privacySpan.setClickListener(()->openPrivacyPolicy());
        int privacyStart = text.indexOf("《隐私政策》");
        ss.setSpan(privacySpan, privacyStart, privacyStart + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tv.setText(ss);
        // LinkMovementMethod routes taps inside the text to the clickable spans; without it the
        // links would not react.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.tv_refuse).setOnClickListener(this);
        findViewById(R.id.tv_agree).setOnClickListener(this);
    }

    private void openServiceAgreement() {
        // 跳转到协议内容页
        Intent intent = new Intent(context, PrivacyContentActivity.class);
        intent.putExtra("privacy_type", "service");
        context.startActivity(intent);
    }

    private void openPrivacyPolicy() {
        // 跳转到协议内容页
        Intent intent = new Intent(context, PrivacyContentActivity.class);
        intent.putExtra("privacy_type", "privacy");
        context.startActivity(intent);
    }

    public void setPrivacyChoiceListener(PrivacyChoiceListener listener) {
        this.listener = listener;
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed() {
        
    }

    @Override
    public void onClick(View view) {
        // Every click other than tv_agree, including tv_refuse, counts as a refusal.
        if (view.getId() == R.id.tv_agree) {
            // 同意隐私协议
            if (listener != null) {
                listener.onChoice(true);
            }
        } else {
            // 拒绝隐私协议 / 取消
            if (listener != null) {
                listener.onChoice(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupPrivacyTips calls findViewById, so it has to run after the layout is set.
        setContentView(R.layout.enp_dialog_privacy);
        applyFullWidth();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setupPrivacyTips();
    }
}
