/*
 * Offers three choices in a full-width dimmed dialog: camera, gallery or cancel. Each choice
 * notifies the optional listener and closes the dialog. Cancel and the back key also reset the
 * upload fields held statically on X5WebViewActivity.
 */
package com.lorrera.recruit.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.view.X5WebViewActivity;

/**
 * 选择照片来源（拍照/相册）对话框
 */


public class PhotoSelectDialog extends Dialog implements View.OnClickListener {

    public PhotoSelectDialog(Context context) {
        super(context, R.style.enp_Alert_Dialog);
    }

    /**
     * 界面控件
     */
    private TextView cancelTextView;

    private Button photoButton;
    private Button imgbookButton;

    private PhotoSelectListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_phtoto_select);
        //获取屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the display width so the dialog window can be stretched to it.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //设置屏幕宽度为对话框宽度
        lp.width = dm.widthPixels;
        // Dimming at 0.7 takes effect only with FLAG_DIM_BEHIND, which is added after the
        // attributes are applied.
        lp.dimAmount = 0.7f;
        //应用窗口属性
        dialogWindow.setAttributes(lp);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        //绑定界面控件
        initViews();
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        cancelTextView = (TextView) findViewById(R.id.cancelTextView);

        photoButton = (Button) findViewById(R.id.photo_btn);
        imgbookButton = (Button) findViewById(R.id.imgbook_btn);
        TextView photoTitle = (TextView) findViewById(R.id.textView3);

        cancelTextView.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        imgbookButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Unknown ids fall through with no action; each known choice ends by dismissing.
        int id = v.getId();
        if (id == R.id.cancelTextView) {
            cancelSelection();
            dismiss();
        } else if (id == R.id.photo_btn) {
            if (listener != null) {
                listener.onCameraChosen();
            }
            dismiss();
        } else if (id == R.id.imgbook_btn) {
            if (listener != null) {
                listener.onGalleryChosen();
            }
            dismiss();
        }
    }

    /**
     * A null listener is allowed; choices then only close the dialog and, for cancel, reset the
     * static fields.
     */
    public void setListener(PhotoSelectListener listener) {
        this.listener = listener;
    }

    public interface PhotoSelectListener {
        void onCameraChosen();

        void onGalleryChosen();

        void onCancelled();
    }

    @Override
    public void onBackPressed() {
        // The base handler closes the dialog first; the reset and onCancelled then follow.
        super.onBackPressed();
        cancelSelection();
    }

    /**
     * Clears the shared static upload fields on X5WebViewActivity before notifying, so a cancelled
     * pick leaves no pending upload state there.
     */
    private void cancelSelection() {
        X5WebViewActivity.uploadSessionId = "";
        X5WebViewActivity.uploading = false;
        X5WebViewActivity.uploadToken = "";
        if (listener != null) {
            listener.onCancelled();
        }
    }
}
