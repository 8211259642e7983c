/*
 * Confirmation dialog that opens the phone dialer for a given number. OK passes the number to the
 * system dialer with ACTION_DIAL, which fills the number in without placing a call, and then
 * closes the dialog. Cancel just closes it.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lorrera.recruit.R;

public class DialPhoneDialog extends Dialog implements View.OnClickListener {

    private Button cancelButton, okButton;
    private Activity activity;
    private String phone = "";

    public DialPhoneDialog(Activity activity, String phone) {
        super(activity, R.style.enp_Alert_Dialog);
        this.phone = phone;
        this.activity = activity;
    }

    private void init() {

    }

    private void bindViews() {
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        okButton = (Button) findViewById(R.id.btn_ok);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) {
            // With an empty or null number, OK does nothing and the dialog stays open.
            if (!TextUtils.isEmpty(phone)) {
                Uri uri = Uri.parse("tel:" + phone);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                activity.startActivity(intent);
                dismiss();
            }
        } else if (id == R.id.btn_cancel) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views can only be found after this layout is set, which is why bindViews runs near
        // the end of onCreate.
        setContentView(R.layout.enp_dialog_buy_gou_mai_tui_guang_jin_dialog);
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window spans the full screen width and dims the content behind it to 70%.
        lp.width = dm.widthPixels;
        lp.dimAmount = 0.7f;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Touching outside does not close the dialog; the buttons do.
        setCanceledOnTouchOutside(false);
        bindViews();
        init();
    }
}
