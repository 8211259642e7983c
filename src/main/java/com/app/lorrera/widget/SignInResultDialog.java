/*
 * Shows a sign-in result: a success or failure icon with text, plus the fail reason on failure. It
 * closes itself 2500 ms after onCreate. Back and outside touches are ignored, so that timer is
 * what closes it.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.lorrera.R;

public class SignInResultDialog extends BaseDialog {
    private boolean success;
    private String failReason;

    public SignInResultDialog(Activity activity, boolean success, String failReason) {
        super(activity, R.style.basic_Alert_Dialog);
        this.success = success;
        this.failReason = failReason;
    }

    private void showResult() {
        setFullWidth(0.7f);
        setCanceledOnTouchOutside(false);

        TextView signInState = findViewById(R.id.tv_signInState);
        TextView signInFailReason = findViewById(R.id.tv_signInFailReason);
        signInState.setCompoundDrawablesWithIntrinsicBounds(0, success ? R.mipmap.sign_success : R.mipmap.failure, 0, 0);
        // The reason text is set even on success, but it stays hidden there.
        signInFailReason.setVisibility(success ? View.GONE : View.VISIBLE);
        signInFailReason.setText(failReason);
        signInState.setText(success ? "签到成功" : "签到失败");

        // A Handler created without a Looper argument posts to the thread running onCreate, which
        // is where dismiss then runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 2500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_inerview_sign_in);
        showResult();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
