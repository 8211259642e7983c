/*
 * Translucent upload progress overlay that shows a bar and a percentage. onCreate builds the
 * views, and setProgress then updates both.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.lorrera.R;

import java.text.MessageFormat;

public class UploadProgressDialog extends BaseDialog {
    private ProgressBar progressBar;
    private TextView hintText;

    public UploadProgressDialog(Context context) {
        super(context, R.style.basic_Alert_Dialog);
    }

    /**
     * Calls made before onCreate are ignored, because the views are only looked up there.
     * MessageFormat renders 42 as "42%".
     */
    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            hintText.setText(MessageFormat.format("{0}%", progress));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload_progress);
        // Outside touches do not close it, so it stays until it is dismissed in code or with the
        // back key.
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = 0.0f;//不要昏暗
            window.setAttributes(lp);
            window.setBackgroundDrawableResource(R.color.transparent);
        }
        // An alpha of 110 out of 255 leaves the content background partly see-through over the
        // transparent window.
        findViewById(R.id.cl_content).getBackground().setAlpha(110);
        progressBar = findViewById(R.id.progressBar);
        hintText = findViewById(R.id.tv_hintMessage);
        progressBar.setProgress(0);
    }


}
