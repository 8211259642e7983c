/*
 * A confirmation dialog with continue and complete-resume buttons plus a don't-show-again toggle.
 * The buttons call onConfirm or onCancel on the listener and close the dialog. The toggle flips a
 * local flag, swaps its checkbox icon and saves the flag to user preferences on every tap. Back
 * presses are blocked, but an outside tap closes the dialog without calling the listener.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.UserPreferences;

public class ResumeDeliverDialog extends BaseDialog implements View.OnClickListener {

    public interface ResumeListener {
        void onConfirm();

        void onCancel();
    }

    private ResumeListener listener;
    /**
     * Starts false for each new dialog whatever the saved preference is, so the first tap always
     * stores true.
     */
    private boolean noLongerPrompt = false;

    private TextView noPromptText;

    public ResumeDeliverDialog(Activity activity) {
        super(activity, R.style.basic_Alert_Dialog);
    }

    private void initViews() {
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        noPromptText = findViewById(R.id.tv_noLongerPrompt);
        noPromptText.setOnClickListener(this);
    }

    public void setListener(ResumeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok:
                //继续投递
                if (null != listener) {
                    listener.onConfirm();
                }
                dismiss();
                break;

            case R.id.cancel:
                //完善简历
                if (null != listener) {
                    listener.onCancel();
                }
                dismiss();
                break;

            case R.id.tv_noLongerPrompt:
                noLongerPrompt = !noLongerPrompt;
                int drawableId = noLongerPrompt ? R.mipmap.kuang_on : R.mipmap.kuang_off;
                // The relative start drawable puts the icon before the text, which is on the right
                // in right-to-left layouts.
                noPromptText.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableId, 0, 0, 0);
                UserPreferences.setJobDetailResumeNoFullPrompt(noLongerPrompt);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_deliver_resume_nofull);
        setFullWidth(0.7f);
        setCanceledOnTouchOutside(true);
        initViews();
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for both key down and key up means back never closes the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    return true;

                return false;
            }
        });
    }
}
