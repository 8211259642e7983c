/*
 * Shows a confirm dialog in one of two modes. In mode 1 it shows a text message. In any other mode
 * the positive button sends the EditText's text to an input callback, and mode 2 also swaps the
 * message view for the input box. Values are set either directly or through Builder.build, which
 * copies its fields onto a new dialog. Setters store the value but update a view only after
 * onCreate has bound the views, so values set before the first show are applied in onCreate. The
 * negative button always dismisses after its callback, while the positive button leaves dismissal
 * to its listener.
 */
package com.lorrera.recruit.widget;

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

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;

public class CommonDialog2 extends Dialog {
    private int mode = 1;//默认1显示文本内容，2可以编辑内容
    /**
     * - 标题
     */
    private String title = "温馨提示";
    /**
     * -- 内容
     */
    private String content = "";
    /**
     * - 正向按钮文本
     */
    private String positiveText = "确定";
    /**
     * - 负向按钮文本
     */
    private String negativeText = "取消";
    /**
     * - 设置输入框提示文本，仅在模式为2时生效
     */
    private String hint = "请输入";
    /**
     * -- 确认按钮监听，模式为1时触发
     */
    private OnButtonClickListener positiveListener;
    /**
     * -- 取消按钮监听，模式为1和2时触发
     */
    private OnButtonClickListener negativeListener;
    /**
     * -- 确认按钮监听，模式为2时触发
     */
    private OnInputConfirmListener inputListener;

    //弹窗dom缓存
    private TextView titleView;
    /**
     * These view references stay null until onCreate binds them, which is why every setter checks
     * them before writing.
     */
    private TextView contentView;
    private TextView positiveView;
    private TextView negativeView;
    private EditText inputView;

    public CommonDialog2(@NonNull Context context) {
        super(context);
    }

    /**
     * Returns a fresh Builder; the dialog itself is only created when Builder.build is called.
     */
    public static Builder create(Context context) {
        return new Builder(context);
    }

    /**
     * 设置窗口大小，应用基础背景
     */
    private void applyWindowLayout() {
        Window window = getWindow();
        // When the dialog has no window, sizing and background are skipped entirely.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            DisplayMetrics metrics = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Width is the screen width minus AppUtils.dip2px(64f). If that gives 192px on a
            // 1080px screen, the dialog is 888px wide.
            params.width = metrics.widthPixels - AppUtils.dip2px(64f);
            params.gravity = Gravity.CENTER; // 设置居中显示
            window.setBackgroundDrawableResource(R.drawable.basic_common_dialog_background);
            // The edited params take effect only once they are written back here, after width and
            // gravity are set.
            window.setAttributes(params);
        }
    }

    /**
     * 绑定确认按钮事件
     */
    private void onPositiveClick(View v) {
        // Only an exact mode of 1 takes the text branch; mode 2 and any other value read
        // inputView, which is bound in onCreate before this listener is attached. The dialog is
        // not dismissed here, so a listener that wants it closed must call dismiss on the dialog
        // it receives.
        if (mode == 1) {
            // 模式1，做文本显示使用，确定仅能触发回调，不处理输入
            if (positiveListener != null) {
                positiveListener.onClick(this);
            }
        } else {
            // 模式2，输入模式，确定需要收集用户输入内容
            if (inputListener != null) {
                // Example: typing "abc" in mode 2 calls inputListener.onConfirm(this, "abc"); an
                // empty box passes "".
                inputListener.onConfirm(this, inputView.getText().toString());
            }
        }
    }

    /**
     * 绑定取消按钮事件
     */
    private void onNegativeClick(View v) {
        if (negativeListener != null) {
            negativeListener.onClick(this);
        }

        // Runs after the callback whether or not a listener was set, so the listener still sees an
        // open dialog.
        dismiss();
    }

    public void setContent(String content) {
        this.content = content;
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;

        // Modes other than 1 and 2 are stored but change no visibility. Both views must be bound;
        // before onCreate only the field changes, and onCreate calls setMode again to apply it.
        if (mode == 1) {
            if (inputView != null && contentView != null) {
                inputView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            }
        } else if (mode == 2) {
            if (inputView != null && contentView != null) {
                inputView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
            }
        }
    }

    public void setHint(String hint) {
        this.hint = hint;
        if (inputView != null) {
            inputView.setHint(hint);
        }
    }

    public void setNegativeButton(String negativeText, OnButtonClickListener onNegativeClick) {
        this.negativeText = negativeText;
        this.negativeListener = onNegativeClick;
        if (negativeView != null) {
            negativeView.setText(negativeText);
        }
    }

    /**
     * There is no view to update here; the listener is read at click time.
     */
    public void setInputListener(OnInputConfirmListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setPositiveButton(String positiveText, OnButtonClickListener onPositiveClick) {
        this.positiveText = positiveText;
        this.positiveListener = onPositiveClick;
        if (positiveView != null) {
            positiveView.setText(positiveText);
        }
    }

    public void setTitleText(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Callbacks receive the dialog itself so they can dismiss it.
     */
    public interface OnButtonClickListener {
        void onClick(CommonDialog2 dialog);
    }

    public interface OnInputConfirmListener {
        void onConfirm(CommonDialog2 dialog, String input);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, otherwise they return null.
        setContentView(R.layout.enp_dialog_chat_common);

        // 绑定视图组件
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        positiveView = findViewById(R.id.tv_positive);
        negativeView = findViewById(R.id.tv_negative);
        inputView = findViewById(R.id.et_editInput);

        applyWindowLayout();
        // Re-applies the stored mode now that inputView and contentView exist; calls made before
        // the first show only saved the value.
        setMode(this.mode);

        // 设置按钮点击事件
        positiveView.setOnClickListener(this::onPositiveClick);
        negativeView.setOnClickListener(this::onNegativeClick);
        // Pushes into the views the values that setters saved before the views existed.
        titleView.setText(title);
        contentView.setText(content);
        positiveView.setText(positiveText);
        negativeView.setText(negativeText);
        inputView.setHint(hint);
    }

    /**
     * Holds the same defaults as the dialog. build passes every field on, including title,
     * content, button texts and button listeners, which keep the values written here.
     */
    public static class Builder {

        private Context context;
        private int mode = 1;
        private String title = "温馨提示";
        private String content = "";
        private String positiveText = "确定";
        private String negativeText = "取消";
        private String hint = "请输入";
        private OnButtonClickListener positiveListener;
        private OnButtonClickListener negativeListener;
        private OnInputConfirmListener inputListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each setter runs before onCreate, so they only store values, and the views receive them
         * when the dialog is first shown. Every call returns a new dialog.
         */
        public CommonDialog2 build() {
            CommonDialog2 dialog = new CommonDialog2(context);
            dialog.setContent(content);
            dialog.setTitleText(title);
            dialog.setPositiveButton(positiveText, positiveListener);
            dialog.setNegativeButton(negativeText, negativeListener);
            dialog.setInputListener(inputListener);
            dialog.setMode(mode);
            dialog.setHint(hint);

            return dialog;
        }

        public Builder setMode(int mode) {
            this.mode = mode;

            return this;
        }

        public Builder setInputListener(OnInputConfirmListener inputListener) {
            this.inputListener = inputListener;

            return this;
        }

        public Builder setInputHint(String hint) {
            this.hint = hint;

            return this;
        }
    }
}
