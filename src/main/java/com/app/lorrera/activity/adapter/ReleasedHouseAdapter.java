/*
 * Lists the rental houses a user has published, in a mode set through setData. In mode 1 each row
 * shows refresh, edit and delete buttons and a tap opens a preview; in other modes the buttons are
 * hidden, and in mode 2 a tap opens the editor. getView binds a row with bindItem and then
 * reattaches its four listeners, each capturing the row's position and out_flag. Refresh and
 * delete send out_flag requests through NetWorkRequest and report the result as a toast. Delete
 * first asks through a ConfirmDialog and, on success, removes the row and shows the empty state
 * through MyAlreadyReleasedHouseActivity when none are left.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.FaBuFangYuanActivity;
import com.app.lorrera.activity.MyAlreadyReleasedHouseActivity;
import com.app.lorrera.activity.RentalHouseDetailActivity;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ReleasedHouseAdapter extends BaseAdapter {

    private Activity activity;

    private List<JSONObject> items = new ArrayList<>();

    /**
     * Checked for 1 in bindItem and for 1 or 2 in row taps; any other value binds rows like 2, but
     * tapping them does nothing.
     */
    private int mode;

    public ReleasedHouseAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null data keeps the current items; mode is replaced either way, and all rows redraw with
     * it.
     */
    public void setData(List<JSONObject> data, int mode) {
        if (data != null) items = data;
        this.mode = mode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class HouseViewHolder {
        private TextView titleName;
        private TextView addressAndSize;
        private TextView houseStatus;
        private TextView price;
        private TextView sourceAndTime;
        private TextView deleteReason;
        private RelativeLayout refreshButton;
        private RelativeLayout modifyButton;
        private RelativeLayout deleteButton;
        private LinearLayout operationButtons;
        private View operationLine;
        private View deleteReasonLine;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HouseViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new HouseViewHolder();

            convertView = LayoutInflater.from(activity).inflate(R.layout.item_my_released_house, null);

            viewHolder.titleName = convertView.findViewById(R.id.tv_houseTitleName);
            viewHolder.addressAndSize = convertView.findViewById(R.id.tv_addressAndSize);
            viewHolder.houseStatus = convertView.findViewById(R.id.tv_houseStatus);
            viewHolder.price = convertView.findViewById(R.id.tv_price);
            viewHolder.sourceAndTime = convertView.findViewById(R.id.tv_sourceAndReleaseTime);
            viewHolder.deleteReason = convertView.findViewById(R.id.tv_deleteReason);
            viewHolder.refreshButton = convertView.findViewById(R.id.rl_alreadyReleasedRefresh);
            viewHolder.modifyButton = convertView.findViewById(R.id.rl_alreadyReleasedModify);
            viewHolder.deleteButton = convertView.findViewById(R.id.rl_alreadyReleasedDelete);
            viewHolder.operationButtons = convertView.findViewById(R.id.ll_operationButton);
            viewHolder.operationLine = convertView.findViewById(R.id.view_operationButtonLine);
            viewHolder.deleteReasonLine = convertView.findViewById(R.id.view_deleteReasonLine);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HouseViewHolder) convertView.getTag();
        }

        final JSONObject item = items.get(position);

        // Key for every action on this row: preview, edit, refresh and delete.
        final String outFlag = item.optString("out_flag");

        final String persionId = item.optString("persion_id");

        bindItem(item, viewHolder);

        // All four listeners are set on every bind, replacing the ones from the row's previous
        // item, so each action uses this row's out_flag and position.
        setItemClickListener(convertView, position, outFlag, persionId);

        setRefreshListener(viewHolder.refreshButton, outFlag);

        setEditListener(viewHolder.modifyButton, position, outFlag);

        setDeleteListener(viewHolder.deleteButton, position, outFlag);

        return convertView;
    }

    private void bindItem(JSONObject data, HouseViewHolder viewHolder) {

        // Resets what a recycled row may carry over: the title's end drawable and the status view,
        // which only mode 1 may show again below.
        viewHolder.titleName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

        viewHolder.houseStatus.setVisibility(View.GONE);

        // Mode 1 shows the button row and both lines, and other modes hide them. The delete-reason
        // visibility set here is overridden below by whether audit_reason is empty.
        if (mode == 1) {
            viewHolder.operationButtons.setVisibility(View.VISIBLE);
            viewHolder.deleteReason.setVisibility(View.GONE);
            viewHolder.operationLine.setVisibility(View.VISIBLE);
            viewHolder.deleteReasonLine.setVisibility(View.VISIBLE);
        } else {
            viewHolder.operationButtons.setVisibility(View.GONE);
            viewHolder.deleteReasonLine.setVisibility(View.GONE);
            viewHolder.operationLine.setVisibility(View.GONE);
            viewHolder.deleteReason.setVisibility(View.VISIBLE);
        }

        String auditStatus = data.optString("is_audit");

        viewHolder.titleName.setText(data.optString("title"));

        viewHolder.price.setText(data.optString("fee"));

        String rentAcreage = data.optString("rentout_acreage");

        // For example, area A, type T and acreage 30 give "A|T30m2"; an empty acreage drops the
        // unit, giving "A|T".
        viewHolder.addressAndSize.setText(data.optString("area_name") + "|"
                + data.optString("house_type_name") + rentAcreage + (TextUtils.isEmpty(rentAcreage) ? "" : "m2"));

        String deleteReason = data.optString("audit_reason");

        viewHolder.deleteReason.setVisibility(TextUtils.isEmpty(deleteReason) ? View.GONE : View.VISIBLE);
        viewHolder.deleteReason.setText(deleteReason);

        CommonUtils.formatSquareMeter(viewHolder.addressAndSize);

        // The slash separates the time from the source label, as in 个人/ followed by
        // short_issue_time.
        String shortIssueTime = "/" + data.optString("short_issue_time");

        // Only in mode 1: items with is_audit "1" get the certification icon after the title, and
        // any other value shows the status view.
        if (mode == 1) {
            if (auditStatus.equals("1")) {
                viewHolder.titleName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.renting_authentication_img, 0);
            } else {
                viewHolder.houseStatus.setVisibility(View.VISIBLE);
            }
        }

        String recruitType = data.optString("recruit_type");

        // A recruit_type of "2" shows 中介; any other value, including an empty one, shows 个人.
        viewHolder.sourceAndTime.setText((recruitType.equals("2") ? "中介" : "个人") + shortIssueTime);
    }

    private void setRefreshListener(final RelativeLayout refreshButton, final String outFlag) {

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Disabled until the reply arrives, so repeated taps cannot send duplicate
                // refreshes; the finally block re-enables it on every outcome.
                refreshButton.setEnabled(false);

                StringCallback callback = new StringCallback() {
                    @Override
                    public void onResult(String result) {

                        try {
                            JSONObject object = new JSONObject(result);

                            // getBoolean throws when success is missing or is not a boolean; the
                            // catch then shows 刷新失败.
                            ToastUtil.showToast(object.getBoolean("success") ? "刷新成功" : object.optString("msg"));
                        } catch (Exception e) {
                            ToastUtil.showToast("刷新失败");
                            LogUtils.logError(e.getLocalizedMessage());
                        } finally {
                            refreshButton.setEnabled(true);
                        }
                    }
                };

                NetWorkRequest.request(activity,
                        "refresh_rent&out_flag=" + outFlag, null,
                        callback);
            }
        });
    }

    private void setEditListener(final RelativeLayout modifyButton, final int position, final String outFlag) {

        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same parameters as the mode 2 row tap, but sent with request code 257 rather
                // than 258.
                HashMap<String, String> params = new HashMap<>();
                params.put("rent_type", "2");
                params.put("out_flag", outFlag);
                params.put("position", String.valueOf(position));

                CommonUtils.startActivityForResult(activity, FaBuFangYuanActivity.class, params, 257);
            }
        });
    }

    private void setDeleteListener(final RelativeLayout deleteButton, final int position,
                                   final String outFlag) {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Disabled while the dialog is open and the request is pending; onCancel or the
                // callback's finally block enables it again.
                deleteButton.setEnabled(false);

                ConfirmDialog dialog = new ConfirmDialog(activity, "是否确定删除此房源");

                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {

                        StringCallback callback = new StringCallback() {

                            @Override
                            public void onResult(String result) {

                                try {
                                    JSONObject object = new JSONObject(result);

                                    boolean success = object.getBoolean("success");

                                    // The row is removed only when the response reports success. A
                                    // response that fails to parse leaves the list unchanged and
                                    // shows 删除失败.
                                    if (success) {
                                        // Removes by the index captured when the row was bound,
                                        // then redraws. An empty list switches
                                        // MyAlreadyReleasedHouseActivity to state 3, and that cast
                                        // requires this activity type.
                                        items.remove(position);

                                        notifyDataSetChanged();

                                        if (items.size() == 0) {
                                            ((MyAlreadyReleasedHouseActivity) activity).setLoadingState(3, "暂无信息！");
                                        }
                                    }

                                    // The toast shows 删除成功 on success and otherwise the server's
                                    // msg.
                                    ToastUtil.showToast(success ? "删除成功" : object.optString("msg"));
                                } catch (Exception e) {
                                    ToastUtil.showToast("删除失败");
                                    LogUtils.logError(e.getLocalizedMessage());
                                } finally {
                                    deleteButton.setEnabled(true);
                                }
                            }
                        };

                        NetWorkRequest.request(activity,
                                "delete_rent&out_flag=" + outFlag, null, callback);
                    }

                    @Override
                    public void onCancel() {
                        deleteButton.setEnabled(true);
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * The whole row is the click target; the mode is read at tap time, not at bind time.
     */
    private void setItemClickListener(View convertView, final int position, final String outFlag, final String persionId) {

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 预览
                if (mode == 1) {

                    // The preview also carries persion_id, which the edit paths do not send.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("rent_type", "2");
                    params.put("out_flag", outFlag);
                    params.put("persion_id", persionId);
                    CommonUtils.startActivity(activity, RentalHouseDetailActivity.class, params);

                } else if (mode == 2) { // 编辑

                    HashMap<String, String> params = new HashMap<>();
                    params.put("rent_type", "2");
                    params.put("out_flag", outFlag);
                    params.put("position", String.valueOf(position));

                    // Request code 258 separates this edit from the edit button's 257.
                    CommonUtils.startActivityForResult(activity, FaBuFangYuanActivity.class, params, 258);
                }
            }
        });
    }
}
