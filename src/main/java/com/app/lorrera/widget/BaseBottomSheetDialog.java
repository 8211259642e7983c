/*
 * A bottom sheet dialog in the app theme that closes on an outside tap, spans the full width and
 * leaves the content behind undimmed. setContentView stores the sheet container found by the
 * Material id, and setSheetHeight needs it, so subclasses must call it after setContentView.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.app.lorrera.R;
import com.app.lorrera.utils.ErrorChecker;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * 自定义底部SheetDialog
 */
public class BaseBottomSheetDialog extends BottomSheetDialog {
    /**
     * Null until setContentView finds the sheet container.
     */
    protected View bottomSheetView;

    public BaseBottomSheetDialog(@NonNull Context context) {
        super(context, R.style.BottomSheetDialogTheme);
    }

    /**
     * 设置高度
     *
     * @param height 高度
     */
    protected void setSheetHeight(int height) {
        // If the sheet view is still null, the checker gets the message and the method returns
        // with nothing changed.
        if (ErrorChecker.checkNull(bottomSheetView, "请在setContentView后调用")) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = bottomSheetView.getLayoutParams();
        // Height is in pixels and replaces the container's current height.
        layoutParams.height = height;
        bottomSheetView.setLayoutParams(layoutParams);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);  //点外面可以取消
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // dimAmount 0 keeps the content behind undimmed.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.dimAmount = 0f;
            window.setAttributes(params);
        }
        // design_bottom_sheet is the Material container that holds the content and whose height
        // setSheetHeight changes.
        bottomSheetView = findViewById(R.id.design_bottom_sheet);
    }
}
