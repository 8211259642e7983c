/*
 * Full-screen menu for switching between four resume lists, with indexes 0 wait reply, 1 invited,
 * 2 not suitable and 3 filtered. The constructor builds everything: it labels each entry with its
 * count, hides the current entry and its divider, dims the background and sets the menu width.
 * Tapping an entry reports its index to SelectListener and closes the menu. Tapping the dimmed
 * area closes it without a choice. showAsDropDown resets the height to run from the anchor to the
 * screen bottom before showing.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;

public class ReceiveResumePopup extends PopupWindow implements View.OnClickListener {

    public interface SelectListener {
        void onSelected(int index);
    }

    private Activity activity;
    private SelectListener listener;

    /**
     * checkIndex is the list currently selected, 0 to 3; the four counts are used only for the
     * labels.
     */
    public ReceiveResumePopup(Activity activity, int checkIndex, SelectListener listener, int invitationNum,
                              int waitReplyNum, int notMatchNum, int filterNum) {
        this.activity = activity;
        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pickView = inflater.inflate(R.layout.enp_popup_window_receive_resume, null);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);//设置view 填充手机屏幕
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setContentView(pickView);

        TextView tvWaitReply = pickView.findViewById(R.id.tv_wait_reply);
        View viewWaitReplyLine = pickView.findViewById(R.id.view_waitReplyLine);
        TextView tvHaveInvitation = pickView.findViewById(R.id.tv_already_invitation);
        View viewAlreadyInvitationLine = pickView.findViewById(R.id.view_alreadyInvitationLine);
        TextView tvNotMatch = pickView.findViewById(R.id.tv_not_match);
        TextView tvFilterResume = pickView.findViewById(R.id.tv_filter_resume);
        View viewNotMatchLine = pickView.findViewById(R.id.view_notMatchLine);

        tvWaitReply.setOnClickListener(this);
        tvHaveInvitation.setOnClickListener(this);
        tvNotMatch.setOnClickListener(this);
        tvFilterResume.setOnClickListener(this);


        // A zero count shows the bare label; otherwise the count is added in parentheses, so a
        // waitReplyNum of 5 gives 待回复(5).
        tvWaitReply.setText(waitReplyNum == 0 ? "待回复" : "待回复" + "(" + waitReplyNum + ")");
        tvHaveInvitation.setText(invitationNum == 0 ? "已邀请" : "已邀请" + "(" + invitationNum + ")");
        tvNotMatch.setText(notMatchNum == 0 ? "不合适" : "不合适" + "(" + notMatchNum + ")");
        tvFilterResume.setText(filterNum == 0 ? "已过滤" : "已过滤" + "(" + filterNum + ")");


        // The current entry is hidden, so the menu lists only the other three; a checkIndex
        // outside 0 to 3 hides none.
        tvWaitReply.setVisibility(checkIndex != 0 ? View.VISIBLE : View.GONE);
        tvHaveInvitation.setVisibility(checkIndex != 1 ? View.VISIBLE : View.GONE);
        tvNotMatch.setVisibility(checkIndex != 2 ? View.VISIBLE : View.GONE);
        tvFilterResume.setVisibility(checkIndex != 3 ? View.VISIBLE : View.GONE);

        // The filtered entry has no divider, so a checkIndex of 3 hides only its text row and all
        // three dividers stay visible.
        viewWaitReplyLine.setVisibility(checkIndex != 0 ? View.VISIBLE : View.GONE);
        viewAlreadyInvitationLine.setVisibility(checkIndex != 1 ? View.VISIBLE : View.GONE);
        viewNotMatchLine.setVisibility(checkIndex != 2 ? View.VISIBLE : View.GONE);

        LinearLayout popLayout = pickView.findViewById(R.id.ll_pop);
        LinearLayout changeResumeLayout = pickView.findViewById(R.id.ll_changeResume);

        //设置背景透明度
        popLayout.getBackground().setAlpha(110);
        //响应点击空白处消失
        popLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The menu column width is a fraction of the screen width: half when checkIndex is 2 or 3,
        // otherwise a third, using integer division. For example, a 1080-pixel screen gives 360
        // for checkIndex 0 and 540 for checkIndex 3.
        int width = AppUtils.getDisplayMetrics(activity).widthPixels;
        if (checkIndex == 2 || checkIndex == 3) {
            width = width / 2;
        } else {
            width = width / 3;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) changeResumeLayout.getLayoutParams();
        layoutParams.width = width;
        changeResumeLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, tapping an entry does nothing, not even dismiss.
        if (v.getId() == R.id.tv_wait_reply) {
            if (null != listener) {
                listener.onSelected(0);
                dismiss();
            }
        } else if (v.getId() == R.id.tv_already_invitation) {
            if (null != listener) {
                listener.onSelected(1);
                dismiss();
            }
        } else if (v.getId() == R.id.tv_not_match) {
            if (null != listener) {
                listener.onSelected(2);
                dismiss();
            }
        } else if (v.getId() == R.id.tv_filter_resume) {
            if (null != listener) {
                listener.onSelected(3);
                dismiss();
            }
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 and above, the MATCH_PARENT height is replaced by the space below the anchor,
        // plus the navigation bar height when the visible frame ends above the display bottom. For
        // example, a display height of 2000 and an anchor bottom of 400 with no bar gives 1600.
        // Older versions keep MATCH_PARENT.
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
