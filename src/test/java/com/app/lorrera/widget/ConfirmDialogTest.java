/*
 * Checks the confirm dialog's buttons and its single-button form. Two dialogs share one listener
 * that appends to a string, so the final text shows both which callbacks ran and their order.
 */
package com.app.lorrera.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    @Test
    public void buttonsCloseTheDialogAndReportTheChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both dialogs write here. The value 'confirm;cancel;' proves that the first dialog
        // reported only confirm and the second only cancel.
        StringBuilder calls = new StringBuilder();
        ConfirmDialog.ConfirmListener listener = new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                calls.append("confirm;");
            }

            @Override
            public void onCancel() {
                calls.append("cancel;");
            }
        };
        ConfirmDialog dialog = new ConfirmDialog(activity, "是否确定删除此信息", "确定", "取消");
        dialog.setConfirmListener(listener);
        dialog.show();
        dialog.findViewById(R.id.tv_confirm).performClick();
        // Confirm must dismiss the dialog as well as call the listener.
        assertFalse(dialog.isShowing());

        ConfirmDialog second = new ConfirmDialog(activity, "退出后，将无法成功创建简历", "退出", "取消");
        second.setConfirmListener(listener);
        second.show();
        second.findViewById(R.id.tv_cancel).performClick();
        assertEquals("confirm;cancel;", calls.toString());
    }

    @Test
    public void singleButtonDialogHasOnlyConfirm() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The three-argument constructor gives a dialog with only a confirm button, labeled by its
        // last argument.
        ConfirmDialog dialog = new ConfirmDialog(activity, "该企业存在招聘转招生职位，不能参与批量投递", "知道了");
        dialog.show();
        // The cancel button stays in the layout but is set to GONE, so it takes no space.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_cancel).getVisibility());
        assertEquals("知道了", ((TextView) dialog.findViewById(R.id.tv_confirm)).getText().toString());
        assertEquals("该企业存在招聘转招生职位，不能参与批量投递", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
    }
}
