/*
 * Update prompt dialog that shows the given release notes at full screen width with a dimmed
 * background. Outside touches and the back key do not close it, so only the two buttons can.
 * Update calls UpdateListener and then closes the dialog. Cancel closes it and, when forceExit is
 * set, also clears UrlConfig.updateChecked and finishes the host activity.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.UrlConfig;

public class UpdateAppDialog extends Dialog {
    /**
     * The host activity, kept so a forced cancel can finish it.
     */
    private Activity activity;
    // 默认不强制更新
    private boolean forceExit = false;
    private String updateContent;
    private TextView tvUpdate;

    private UpdateListener updateListener;

    public UpdateAppDialog(Activity context, boolean forceExit, String updateContent) {
        super(context, R.style.enp_Alert_Dialog);
        this.updateContent = updateContent;
        this.forceExit = forceExit;
        this.activity = context;
    }

    private void initViews() {
        tvUpdate = findViewById(R.id.tv_update);
        tvUpdate.setText("");
        tvUpdate.setText(updateContent);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // In forced mode, cancel also clears the shared UrlConfig.updateChecked flag and
                // then finishes the host activity.
                if (forceExit) {
                    UrlConfig.updateChecked = false;
                    activity.finish();
                }
            }
        });
        findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the update button does nothing and the dialog stays open.
                if (updateListener != null) {
                    updateListener.onUpdate();
                    dismiss();
                }
            }
        });
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_update_app);

        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is set to the full display width in pixels, with the background dimmed to
        // half.
        params.width = dm.widthPixels;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes back events whose repeat count is 0, and returns false for repeated
                // ones.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    //disable back key.
                    return true;
                }
                return false;
            }
        });
        initViews();
    }

    public interface UpdateListener {
        void onUpdate();
    }


}
