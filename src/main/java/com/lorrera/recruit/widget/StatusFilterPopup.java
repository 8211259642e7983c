/*
 * A full-screen drop-down for multi-selecting message statuses, where -1 is "All" and 7, 8, 3, 4,
 * 5 and 6 are the individual statuses. Clicks edit a working selection; OK copies it into the
 * confirmed selection and reports its keys. Cancel or the background discards the edit.
 * showAtAnchor resets the working selection to the confirmed one on every open, so unconfirmed
 * edits never survive a close. Both selections map a status key to the TextView showing it, so
 * checkmarks can be cleared by key.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功 能：消息状态筛选框
 */

public class StatusFilterPopup extends PopupWindow implements View.OnClickListener {

  /**
   * 已确认的筛选
   */
  private SparseArray<TextView> confirmedStatuses = new SparseArray<>();

  /**
   * 选择中的筛选
   */
  private SparseArray<TextView> selectedStatuses = new SparseArray<>();

  /**
   * Optional; when null, OK still saves the selection and closes.
   */
  private StatusSelectListener listener;
  private Activity activity;
  private TextView statusAllView;
  private TextView statusSentView;
  private TextView statusGreetView;
  private TextView statusInvitedView;
  private TextView statusAgreeView;
  private TextView statusOfferView;
  private TextView statusRefuseView;

  /**
   * Views are bound once here, and the same TextView instances are stored in both selection
   * arrays.
   */
  public StatusFilterPopup(Activity activity) {
    super();
    this.activity = activity;
    View root = LayoutInflater.from(activity).inflate(R.layout.enp_popup_window_message_select_status, null, false);
    setContentView(root);
    setAnimationStyle(R.style.enp_Alert_Dialog);
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    LinearLayout parentLayout = (LinearLayout) root.findViewById(R.id.ll_messageSelectStatus);
    // Alpha 110 of 255 leaves the backdrop partly see-through; the layout must give this view a
    // background.
    parentLayout.getBackground().setAlpha(110);
    parentLayout.setOnClickListener(this);

    statusAllView = (TextView) root.findViewById(R.id.tv_statusAll);
    statusAllView.setOnClickListener(this);
    statusSentView = (TextView) root.findViewById(R.id.tv_statusISend);
    statusSentView.setOnClickListener(this);
    statusGreetView = (TextView) root.findViewById(R.id.tv_statusGreet);
    statusGreetView.setOnClickListener(this);
    statusInvitedView = (TextView) root.findViewById(R.id.tv_statusInvited);
    statusInvitedView.setOnClickListener(this);
    statusAgreeView = (TextView) root.findViewById(R.id.tv_statusAgree);
    statusAgreeView.setOnClickListener(this);
    statusOfferView = (TextView) root.findViewById(R.id.tv_statusOffer);
    statusOfferView.setOnClickListener(this);
    statusRefuseView = (TextView) root.findViewById(R.id.tv_statusRefuse);
    statusRefuseView.setOnClickListener(this);
    root.findViewById(R.id.btn_cancel).setOnClickListener(this);
    root.findViewById(R.id.btn_ok).setOnClickListener(this);
  }

  /**
   * Clears every checkmark, then copies each entry into the working array and marks it. Copying,
   * not sharing, keeps later toggles from altering the confirmed array.
   */
  private void restoreSelection(SparseArray<TextView> restoreValue) {
    statusAllView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
    statusSentView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
    statusGreetView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
    statusInvitedView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
    statusAgreeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
    statusOfferView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
    statusRefuseView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
    selectedStatuses.clear();

    for (int i = 0; i < restoreValue.size(); ++i) {
      TextView statusView = restoreValue.valueAt(i);
      selectedStatuses.put(restoreValue.keyAt(i), statusView);
      statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.enp_search_choose_icon, 0);
    }
  }

  /**
   * "All" excludes the others. With {3, 5} selected, tapping All clears both marks and leaves
   * {-1}; tapping All again leaves {}. Tapping 4 while {-1} is set gives {4}. An empty selection
   * is therefore possible.
   */
  private void toggleStatus(TextView statusView, int key) {
    if (key == -1) {
      // 选中"全部"时, 取消其他选项并取消选中/取消选中"全部"
      if (selectedStatuses.get(-1) == null) {
        {
          for (int i = 0; i < selectedStatuses.size(); ++i) {
            TextView otherView = selectedStatuses.valueAt(i);
            otherView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
          }
        }
        selectedStatuses.clear();
        selectedStatuses.put(key, statusView);
        statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.enp_search_choose_icon, 0);
      } else {
        selectedStatuses.remove(key);
        statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
      }
    } else {
      // 选中/取消选中其他项
      if (selectedStatuses.get(key) == null) {
        // 选中状态
        selectedStatuses.put(key, statusView);
        statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.enp_search_choose_icon, 0);
        // 取消选中"全部"
        TextView allStatusView = selectedStatuses.get(-1);
        if (allStatusView != null) {
          selectedStatuses.remove(-1);
          allStatusView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
      } else {
        // 取消选中状态
        selectedStatuses.remove(key);
        statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
      }
    }
  }

  public void setSelectListener(StatusSelectListener listener) {
    this.listener = listener;
  }

  public void showAtAnchor(View anchor) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      Rect rect = new Rect();
      activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
      int visibleBottom = rect.bottom;

      int navHeight = AppUtils.getNavigationBarHeight(activity);
      // 虚拟按键是否开启
      boolean navShow = visibleBottom != AppUtils.getDisplayMetrics(activity).heightPixels;

      Rect anchorRect = new Rect();
      anchor.getGlobalVisibleRect(anchorRect);
      // Same sizing as a drop-down to the screen bottom, 10 px shorter: screen 1920, anchor bottom
      // 400 and a 120 px bar give 1630.
      setHeight(anchor.getResources().getDisplayMetrics().heightPixels - anchorRect.bottom + (navShow ? navHeight : 0) - 10);
    }
    // 先将已确认状态还原
    restoreSelection(confirmedStatuses);
    super.showAsDropDown(anchor);
  }


  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.tv_statusAll) {
      // Each view maps to a fixed status key; these keys are what the listener receives.
      toggleStatus((TextView) v, -1);
    } else if (id == R.id.tv_statusISend) {
      toggleStatus((TextView) v, 7);
    } else if (id == R.id.tv_statusGreet) {
      toggleStatus((TextView) v, 8);
    } else if (id == R.id.tv_statusInvited) {
      toggleStatus((TextView) v, 3);
    } else if (id == R.id.tv_statusAgree) {
      toggleStatus((TextView) v, 4);
    } else if (id == R.id.tv_statusOffer) {
      toggleStatus((TextView) v, 5);
    } else if (id == R.id.tv_statusRefuse) {
      toggleStatus((TextView) v, 6);
    } else if (id == R.id.ll_messageSelectStatus || id == R.id.btn_cancel) {
      dismiss();
    } else if (id == R.id.btn_ok) {
      // 替换已确认的项目
      {
        // Keys come out in SparseArray order, which is ascending, so picking 8 then 3 reports [3,
        // 8]. "All" reports [-1], and no choice reports an empty list.
        confirmedStatuses.clear();
        List<Integer> selectedIds = new ArrayList<>();
        for (int i = 0; i < selectedStatuses.size(); ++i) {
          selectedIds.add(selectedStatuses.keyAt(i));
          confirmedStatuses.put(selectedStatuses.keyAt(i), selectedStatuses.valueAt(i));
        }
        if (listener != null) {
          // The listener is called before the popup closes.
          listener.onStatusesSelected(selectedIds);
        }
        dismiss();
      }
    }
  }

  public interface StatusSelectListener {
    /**
     * 搜索状态被选中时(包括选中全部的情况)
     */
    void onStatusesSelected(List<Integer> selectedStatuses);
  }
}
