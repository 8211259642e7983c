/*
 * Shows a fixed tip with a single OK button that closes it, at full width with the background
 * dimmed by 0.7.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.app.lorrera.R;

public class VerificationTipDialog extends BaseDialog {
    public VerificationTipDialog(Activity activity) {
        super(activity, R.style.basic_Alert_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wo_de_ren_zheng_tishi);
        setFullWidth(0.7f);

        // Only OK is wired here; back and outside touches keep the default Dialog behaviour.
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
