/*
 * A centred modal dialog that either shows a message with two buttons or collects one line of
 * text, depending on its mode. Values can be set before the layout exists: each setter stores its
 * value in a field and updates its view only when that view is non-null, and onCreate then applies
 * every stored value to the views it has just found. The Builder gathers values, and build passes
 * them through those same setters, so a built dialog has no views until it is first shown. Clicks
 * go to onPositiveClick, which picks the confirm or input listener by mode, and to
 * onNegativeClick, which notifies its listener and then dismisses.
 */
package com.app.lorrera.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;

public class CommonDialog extends Dialog {

    /**
     * The Builder keeps its own copy of the defaults. build copies every one of them into the
     * dialog, so a Builder value always replaces the dialog's own field default.
     */
    public static class Builder {

        private Context context;

        private ConfirmListener positiveListener;
        private ConfirmListener negativeListener;
        private InputListener inputListener;
        private int mode = CommonDialog.MODE_CONFIRM;
        private String content = "";
        private String title = "温馨提示";
        private String positiveText = "确定";
        private String negativeText = "取消";
        private String hint = "请输入";

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each call here only stores a field, because the dialog's views stay null until onCreate
         * runs on the first show.
         */
        public CommonDialog build() {
            CommonDialog dialog = new CommonDialog(context);
            dialog.setContent(content);
            dialog.setTitle(title);
            dialog.setPositiveButton(positiveText, positiveListener);
            dialog.setNegativeButton(negativeText, negativeListener);
            dialog.setInputListener(inputListener);
            dialog.setMode(mode);
            dialog.setHint(hint);
            return dialog;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setInputListener(InputListener inputListener) {
            this.inputListener = inputListener;
            return this;
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder setNegativeListener(ConfirmListener negativeListener) {
            this.negativeListener = negativeListener;
            return this;
        }

        public Builder setPositiveListener(ConfirmListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

    }

    /**
     * setMode changes view visibility only for these two values and leaves the inflated layout as
     * it is for any other value. onPositiveClick treats any value other than MODE_CONFIRM as input
     * mode.
     */
    public static final int MODE_CONFIRM = 0x01;//确认
    public static final int MODE_INPUT = 0x02;//输入

    private int mode = MODE_CONFIRM;//对话框模式
    private ConfirmListener positiveListener;//确定监听
    private ConfirmListener negativeListener;//取消监听
    private InputListener inputListener;//输入监听

    private String title = "温馨提示";
    private String content = "";
    private String positiveText = "确定";
    private String negativeText = "取消";
    private String hint = "请输入";

    private TextView tv_title;//标题
    private TextView tv_content;//内容
    private TextView tv_positive;//确定
    private TextView tv_negative;//取消
    private EditText et_editInput;//编辑框

    public CommonDialog(@NonNull Context context) {
        super(context);
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    /**
     * The width is the screen width minus 64 dp, leaving a margin on each side. For example, on a
     * 1080-pixel-wide screen where dp2px(64) returns 192, the dialog is 888 pixels wide.
     */
    private void init() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(dm);
            params.width = dm.widthPixels - CommonUtils.dp2px(64.0F);
            params.gravity = Gravity.CENTER;
            window.setBackgroundDrawableResource(R.drawable.basic_common_dialog_background);
            window.setAttributes(params);
        }
    }

    public interface ConfirmListener {
        void onConfirm(CommonDialog dialog);
    }

    public interface InputListener {
        void onInput(CommonDialog dialog, String inputContent);
    }

    /**
     * This does not dismiss the dialog; the listener receives the dialog and has to close it
     * itself. In input mode the text is read straight from the edit box without trimming, so it
     * may be empty.
     */
    private void onPositiveClick(View v) {
        if (mode == MODE_CONFIRM) {
            if (positiveListener != null) {
                positiveListener.onConfirm(this);
            }
        } else {
            if (inputListener != null) {
                inputListener.onInput(this, et_editInput.getText().toString());
            }
        }
    }

    /**
     * Unlike the positive button, this always dismisses after the listener runs, even when no
     * listener is set.
     */
    private void onNegativeClick(View v) {
        if (negativeListener != null) {
            negativeListener.onConfirm(this);
        }
        dismiss();
    }

    public void setContent(String content) {
        this.content = content;
        if (tv_content != null) {
            tv_content.setText(content);
        }
    }

    /**
     * Before onCreate the views are null, so only the field changes. onCreate calls this again
     * with the stored mode to apply the visibility.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == MODE_CONFIRM) {
            if (et_editInput != null && tv_content != null) {
                et_editInput.setVisibility(View.GONE);
                tv_content.setVisibility(View.VISIBLE);
            }
        } else if (mode == MODE_INPUT) {
            if (et_editInput != null && tv_content != null) {
                et_editInput.setVisibility(View.VISIBLE);
                tv_content.setVisibility(View.GONE);
            }
        }
    }

    public void setHint(String hint) {
        this.hint = hint;
        if (et_editInput != null) {
            et_editInput.setHint(hint);
        }
    }

    /**
     * A null listener is allowed; a click on the button then only dismisses the dialog.
     */
    public void setNegativeButton(String negativeText, ConfirmListener negativeListener) {
        this.negativeText = negativeText;
        this.negativeListener = negativeListener;
        if (tv_negative != null) {
            tv_negative.setText(negativeText);
        }
    }

    /**
     * There is no view to update, because the listener is read only when the positive button is
     * clicked.
     */
    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setPositiveButton(String positiveText, ConfirmListener positiveListener) {
        this.positiveText = positiveText;
        this.positiveListener = positiveListener;
        if (tv_positive != null) {
            tv_positive.setText(positiveText);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    /**
     * The order matters. Views are looked up first, then init sizes the window, then setMode and
     * the stored texts are applied, replaying whatever setters ran before the dialog was shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chat_common);
        tv_title = findViewById(R.id.tv_title);
        tv_content = findViewById(R.id.tv_content);
        tv_positive = findViewById(R.id.tv_positive);
        tv_negative = findViewById(R.id.tv_negative);
        et_editInput = findViewById(R.id.et_editInput);
        init();
        setMode(mode);
        // The method references read the mode and listener fields at click time, so setter calls
        // made after the dialog is shown still take effect.
        tv_positive.setOnClickListener(this::onPositiveClick);
        tv_negative.setOnClickListener(this::onNegativeClick);
        tv_title.setText(title);
        tv_content.setText(content);
        tv_positive.setText(positiveText);
        tv_negative.setText(negativeText);
        et_editInput.setHint(hint);
    }

}
