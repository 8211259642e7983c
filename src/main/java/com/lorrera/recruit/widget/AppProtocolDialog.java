/*
 * Shows the app usage agreement text in a dialog with an agree toggle and a submit button. The
 * toggle flips a flag and restyles the checkbox icon and the button. Submit does nothing until the
 * flag is set; then it sends an "add_agreement" request and closes. When the host is
 * SettingActivity the toggle and button are hidden and the dialog can be cancelled; otherwise it
 * can only be closed by agreeing and submitting.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.SettingActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功 能：展示应用使用协议
 */
public class AppProtocolDialog extends BaseDialog {

    /**
     * 初始化控件
     */
    private TextView protocolView;
    private TextView agreeProtocolView;
    private Button submitButton;

    private Activity activity;

    /**
     * 协议文本
     */
    private String protocolText;

    /**
     * 是否同意（默认false)
     */
    private boolean agreed = false;
    private ScrollView scrollView;

    /**
     * Only stores values; views are looked up in onCreate after the layout is set.
     */
    public AppProtocolDialog(Activity activity, String text) {
        super(activity, R.style.enp_Alert_Dialog);
        protocolText = text;
        this.activity = activity;
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        agreeProtocolView = (TextView) findViewById(R.id.tv_agreeProtocol);
        submitButton = (Button) findViewById(R.id.btn_submit);
        LinearLayout parentLayout = (LinearLayout) findViewById(R.id.ll_parentLayout);
        protocolView = (TextView) findViewById(R.id.tv_protocol);
        protocolView.setText(protocolText);
        // Each tap inverts the flag; the button stays clickable while unchecked but its click
        // handler ignores it.
        agreeProtocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreed = !agreed;
                agreeProtocolView.setCompoundDrawablesRelativeWithIntrinsicBounds(agreed ? R.mipmap.enp_selection_box_on : R.mipmap.enp_selection_box_off, 0, 0, 0);
                submitButton.setBackgroundResource(agreed ? R.drawable.enp_common_submit_btn_click_style : R.drawable.enp_common_cancel_btn_click_style);
                submitButton.setTextColor(activity.getResources().getColor(agreed ? R.color.white : R.color.color_999999));
            }
        });
        // Opened from settings, the dialog is read-only, so nothing can be submitted there.
        if (activity instanceof SettingActivity) {
            agreeProtocolView.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreed) {
                    // 已同意时，请求接口提交同意协议
                    NetWorkRequestUtils.request(activity, "add_agreement", null, new NetWorkRequestUtils.ResponseCallback() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    // The dialog closes right after issuing the request, without waiting for the
                    // response.
                    dismiss();
                }
            }
        });
        adjustScrollHeight();
    }

    /**
     * ScrollView高度设为屏幕高度的3/5
     */
    private void adjustScrollHeight() {
        // Integer division comes first: a height of 1920 gives 384 * 3 = 1152, and 1919 gives 383
        // * 3 = 1149.
        int height = AppUtils.getDisplayMetrics(activity).heightPixels;
        // The cast requires the ScrollView's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        layoutParams.height = height / 5 * 3;
        scrollView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_app_use_protocol);
        applyFullWidth();
        //从SettingActivity打开时才可取消
        setCanceledOnTouchOutside(activity instanceof SettingActivity);
        setCancelable(activity instanceof SettingActivity);
        //绑定界面控件
        initViews();
    }
}
