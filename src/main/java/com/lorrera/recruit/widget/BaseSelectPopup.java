/*
 * Generic selection popup: a subclass supplies the layout and the hooks, and this class inflates
 * the layout, wires the optional clear and confirm buttons, and sizes the popup to run from its
 * anchor to the bottom of the screen. The constructor inflates the layout, then posts
 * onViewCreated followed by onBindData to the root view's queue. Confirm passes the current data
 * through onConfirm, stores the result, reports it through the callback and dismisses. Clear only
 * calls onClear, leaving the popup open.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;

/**
 * 基于PopupWindow根据选择内容的View的进行相应操作的封装，此控件可用于业务Dialog的快速实现。
 *
 * @param <T> 结果
 */
public abstract class BaseSelectPopup<T> extends PopupWindow implements View.OnClickListener {

    protected Activity activity;
    /**
     * The current selection; it may be null and is replaced by whatever onConfirm returns on each
     * confirm.
     */
    protected T data;
    private ResultCallback<T> callback;

    public interface ResultCallback<T> {
        void onResult(BaseSelectPopup<T> dialog, T t);
    }

    public BaseSelectPopup(Activity fragmentActivity, @Nullable T t) {
        this.activity = fragmentActivity;
        this.data = t;
        initContent();
    }

    private void initContent() {
        final View inflate = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        //先设置View，再设置宽高。
        setContentView(inflate);
        this.setOutsideTouchable(false);
        this.setFocusable(false);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Both buttons are optional: a layout without btn_clear or btn_ok simply gets no handler
        // for it.
        final Button clearBtn = inflate.findViewById(R.id.btn_clear);
        if (clearBtn != null) {
            clearBtn.setOnClickListener(this);
        }
        final Button okBtn = inflate.findViewById(R.id.btn_ok);
        if (okBtn != null) {
            okBtn.setOnClickListener(this);
        }
        // Posted rather than called directly, so the hooks run after the whole constructor chain
        // has finished. By then the subclass's own field initialisers and constructor body have
        // run, which is not yet true while this superclass constructor is executing.
        inflate.post(() -> bindPopupContent(inflate));
    }

    private void bindPopupContent(View inflate) {
        onViewCreated(activity, inflate);
        // onBindData is skipped for null data, which lets subclasses treat its argument as
        // non-null.
        if (data != null) {
            onBindData(data);
        }
    }

    public void setCallback(ResultCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            // The result replaces data and is passed on even when onConfirm returns null.
            final T result = onConfirm(data);
            data = result;
            if (callback != null) {
                callback.onResult(BaseSelectPopup.this, result);
            }
            dismiss();
        } else if (v.getId() == R.id.btn_clear) {
            onClear(data);
        }
    }

    protected abstract @LayoutRes
    int getLayoutId();

    protected abstract void onViewCreated(Context context, View rootView);

    protected abstract void onClear(@Nullable T data);

    protected abstract T onConfirm(@Nullable T data);

    protected abstract void onBindData(@NonNull T t);

    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 and above, the height becomes the distance from the anchor's bottom edge to
        // the screen bottom. The navigation bar height is added when the visible frame's bottom
        // differs from the display height. For example, a display height of 2000, anchor bottom
        // 300, visible bottom 1880 and a 120 bar gives 1700 + 120 = 1820. On older versions the
        // height stays WRAP_CONTENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int visibleBottom = rect.bottom;
            int navigationBarHeight = AppUtils.getNavigationBarHeight(activity);
            boolean hasNav = false;
            if (visibleBottom != AppUtils.getDisplayMetrics(activity).heightPixels) {
                hasNav = true;
            }
            Rect anchorRect = new Rect();
            anchor.getGlobalVisibleRect(anchorRect);
            DisplayMetrics metrics = anchor.getResources().getDisplayMetrics();
            int height = metrics.heightPixels;
            setHeight(height - anchorRect.bottom + (!hasNav ? 0 : navigationBarHeight));
        }
        super.showAsDropDown(anchor);
    }

}
