/*
 * Shows a centered alert with an icon, a tip message and two buttons; each button dismisses the
 * dialog and then reports to its optional listener, passing the dialog itself. The views are
 * looked up only in onCreate, so the setters for the text and the icon take effect only once the
 * dialog has been created, typically after show(). Before then the setters change nothing on
 * screen, though the listeners are still stored.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;

public class CompanyInfoDialog extends BaseDialog {
    private ImageView iconImage;
    private TextView tipText;
    private TextView okButton;
    private TextView cancelButton;
    private CancelListener cancelListener;
    private OkListener okListener;

    public CompanyInfoDialog(@NonNull Context context) {
        super(context, R.style.enp_Alert_Dialog);
    }

    public void setTipText(CharSequence text) {
        if (tipText != null) {
            tipText.setText(text);
        }
    }

    /**
     * The listener is kept even when the button does not exist yet, but the label is then dropped,
     * so call this again after show() to set the text.
     */
    public void setCancelAction(String btnText, CancelListener listener) {
        this.cancelListener = listener;
        if (cancelButton != null) {
            cancelButton.setText(btnText);
        }
    }

    public void setOkAction(String btnText, OkListener listener) {
        this.okListener = listener;
        if (okButton != null) {
            okButton.setText(btnText);
        }
    }

    public void setIconResource(@DrawableRes int icon) {
        if (iconImage != null) {
            iconImage.setImageResource(icon);
        }
    }

    /**
     * Sizes the window to the display width minus a margin. For example, if AppUtils.dip2px(40.0F)
     * returns 120, a 1080-pixel-wide display gives a 960-pixel dialog, centered on the rounded
     * white background drawable.
     */
    private void applyWindowStyle() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        layoutParams.width = dm.widthPixels;
        layoutParams.width = layoutParams.width - AppUtils.dip2px(40.0F);
        layoutParams.gravity = Gravity.CENTER;
        window.setBackgroundDrawableResource(R.drawable.enp_shape_solid_ffffff_stroke_f1f1f1_corners4);
        window.setAttributes(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_complete_company_info);
        // Runs after setContentView, so the window is styled once the content is attached; it
        // returns early when there is no window.
        applyWindowStyle();
        iconImage = findViewById(R.id.iv_centerImage);
        tipText = findViewById(R.id.tv_tipContent);
        cancelButton = findViewById(R.id.tv_cancel);
        okButton = findViewById(R.id.tv_ok);

        cancelButton.setOnClickListener(v -> onCancelClicked(v));
        okButton.setOnClickListener(v -> onOkClicked(v));
    }

    private void onCancelClicked(View v) {
        // Dismissing first means a listener that calls show() on the passed dialog brings it back
        // instead of having it closed afterwards.
        dismiss();
        if (cancelListener != null) {
            cancelListener.onCancel(this);
        }
    }

    private void onOkClicked(View v) {
        dismiss();
        if (okListener != null) {
            okListener.onOk(this);
        }
    }

    public interface CancelListener {
        void onCancel(CompanyInfoDialog dialog);
    }

    public interface OkListener {
        void onOk(CompanyInfoDialog dialog);
    }
}
