/*
 * Shows a full-width notice with the title and content rendered as HTML through AppUtils.fromHtml
 * and the sign time as plain text; its submit button closes it. The strings come from the
 * constructor and are written to the views in initViews, which onCreate calls after the layout and
 * window are set.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;

public class SystemNoticeDialog extends BaseDialog {

    private String content;
    private String title;
    private String signTime;

    private TextView titleText;
    private TextView contentText;
    private TextView signTimeText;

    public SystemNoticeDialog(Activity activity, String content, String title, String signTime) {
        super(activity, R.style.enp_Alert_Dialog);
        this.content = content;
        this.title = title;
        this.signTime = signTime;

    }

    private void initViews() {
        titleText = findViewById(R.id.tv_title);
        contentText = findViewById(R.id.tv_content);
        signTimeText = findViewById(R.id.tv_sign_time);

        titleText.setText(AppUtils.fromHtml(title));
        contentText.setText(AppUtils.fromHtml(content));
        // signTime is set as given, without HTML parsing.
        signTimeText.setText(signTime);
        findViewById(R.id.btn_submit).setOnClickListener(v -> onSubmitClicked(v));
    }

    private void onSubmitClicked(View view) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_system_notice);

        DisplayMetrics d = new DisplayMetrics();
        this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(d);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width matches the display and the background behind the window is dimmed by 0.7.
        lp.width = d.widthPixels;
        lp.dimAmount = 0.7f;
        dialogWindow.setAttributes(lp);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


        // Touches outside the window do not close it, so the submit button is the on-screen way to
        // close the notice.
        setCanceledOnTouchOutside(false);

        initViews();
    }
}
