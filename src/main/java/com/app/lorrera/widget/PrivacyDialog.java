/*
 * A privacy consent dialog that shows text with two clickable agreement titles opening web pages,
 * plus agree and refuse buttons whose choice goes to a listener. initView finds each title in the
 * string resource and wraps it in a LinkSpan that launches X5WebView with the matching URL. It
 * then enables link clicks on the text view. Back presses, outside taps and cancel are all
 * blocked, and onClick does not dismiss, so the listener decides what follows either choice.
 */
package com.app.lorrera.widget;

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

import com.app.lorrera.R;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.activity.X5WebView;
import com.app.lorrera.utils.ApiUrls;
import com.app.lorrera.utils.LinkSpan;

/**
 * 隐私弹窗
 */

public class PrivacyDialog extends BaseDialog implements View.OnClickListener {

    public interface PrivacyListener {
        void onResult(boolean privacy);
    }

    private PrivacyListener listener;

    private Context context;

    public PrivacyDialog(@NonNull Context context) {
        super(context, R.style.basic_Alert_Dialog);
        this.context = context;
    }

    private void initView() {
        TextView tvPrivacyTipsContent = findViewById(R.id.tv_privacyTips);
        String privacyDialogString = getContext().getString(R.string.privacy_dialog_content1);
        SpannableString privacyDialogSpannable = new SpannableString(privacyDialogString);

        // 设置解析跳转《用户服务协议》
        LinkSpan linkSpanClickUser;
        linkSpanClickUser = new LinkSpan(ContextCompat.getColor(getContext(), R.color.base_color));
        linkSpanClickUser.setListener(this::openUserAgreement);
        // indexOf finds only the first occurrence, and no link is added if the title is missing
        // from the resource text. The +8 end offset is the title's length including both brackets.
        int indexOfUserAgreement = privacyDialogString.indexOf("《用户服务协议》");
        if (indexOfUserAgreement >= 0) {
            privacyDialogSpannable.setSpan(linkSpanClickUser, indexOfUserAgreement, indexOfUserAgreement + 8, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        // 设置解析跳转《隐私协议》
        LinkSpan linkSpanClickPrivacy;
        linkSpanClickPrivacy = new LinkSpan(ContextCompat.getColor(getContext(), R.color.base_color));
        linkSpanClickPrivacy.setListener(this::openPrivacyPolicy);
        int indexOfPrivacyPolicy = privacyDialogString.indexOf("《隐私协议》");
        if (indexOfPrivacyPolicy >= 0) {
            // The +6 end offset likewise covers this title's six characters, brackets included.
            privacyDialogSpannable.setSpan(linkSpanClickPrivacy, indexOfPrivacyPolicy, indexOfPrivacyPolicy + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        tvPrivacyTipsContent.setText(privacyDialogSpannable);
        // Without LinkMovementMethod the spans are drawn but taps on them are not delivered to the
        // LinkSpan listeners.
        tvPrivacyTipsContent.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.tv_refuse).setOnClickListener(this);
        findViewById(R.id.tv_agree).setOnClickListener(this);
    }

    /* 打开用户服务协议 */
    private void openUserAgreement() {
        Intent intent = new Intent(context, X5WebView.class);
        intent.putExtra("url", ApiUrls.buildBaseUrl() + "lorrera_protocol");
        intent.putExtra("show_top", "1");
        // Both agreement pages pass LoginActivity's simple name as the caller tag, whichever
        // screen shows this dialog.
        intent.putExtra("comeFromThatActivity", LoginActivity.class.getSimpleName());
        context.startActivity(intent);
    }

    /* 打开隐私协议 */
    private void openPrivacyPolicy() {
        Intent intent = new Intent(context, X5WebView.class);
        intent.putExtra("url", ApiUrls.buildBaseUrl() + "privacy_agreement");
        intent.putExtra("show_top", "1");
        intent.putExtra("comeFromThatActivity", LoginActivity.class.getSimpleName());
        context.startActivity(intent);
    }

    public void setListener(PrivacyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Any other clicked view reports false; only the refuse button is wired besides agree.
        if (view.getId() == R.id.tv_agree) {//同意隐私协议
            if (null != listener) {
                listener.onResult(true);
            }
        } else {
            //不同意隐私协议
            if (null != listener) {
                listener.onResult(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        setFullWidth(0.7f);
        // Together with the empty onBackPressed below, this leaves the listener's reaction to a
        // button as the only way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
    }

    @Override
    public void onBackPressed() {

    }
}
