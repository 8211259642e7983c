/*
 * Binds a list of interview-invitation JSON objects to swipeable rows and lets the user open or
 * delete each one. getView fills the company, position and time text, maps new_re_status to a
 * coloured status badge through updateStatusView, and tags the company name with an icon chosen by
 * recruit_type. Tapping the row opens the detail screen with the row's invite_id. Tapping delete
 * closes the swipe menu and calls deleteInvite, which posts a del_invite request and removes the
 * row when the server reports success. The adapter casts its Activity to InterviewNoteActivity for
 * the loading dialog and empty state, so it must be built with that activity.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.InterviewNoteActivity;
import com.app.lorrera.activity.InterviewNoteDetailActivity;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ToastUtil;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 面试通知
 */

public class InterviewNoteAdapter extends BaseAdapter {
    /**
     * Used for inflating rows, resources and screen navigation, and cast to InterviewNoteActivity
     * by deleteInvite, so it must be an InterviewNoteActivity.
     */
    private Activity activity;
    private List<JSONObject> items = new ArrayList<>();
    /**
     * Sent with every delete request. Nothing in this adapter adds entries, so the action string
     * carries the invite id.
     */
    private HashMap<String, String> requestParams = new HashMap<>();

    public InterviewNoteAdapter(Activity activity) {
        this.activity = activity;
    }


    class InterviewNoteViewHolder {
        TextView status;
        TextView companyName;
        TextView auditionTime;
        TextView stationName;
        TextView deleteButton;
        LinearLayout itemLayout;
        SwipeMenuLayout swipeMenuLayout;
    }

    /**
     * Keeps the caller's list object itself rather than a copy, and deleteInvite later removes
     * entries from that same list.
     */
    public void setData(List<JSONObject> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InterviewNoteViewHolder holder;
        try {
            JSONObject jsonObject = items.get(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.activity_interview_note_item, null);
                holder = new InterviewNoteViewHolder();
                holder.status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.companyName = (TextView) convertView.findViewById(R.id.tv_companyName);
                holder.auditionTime = (TextView) convertView.findViewById(R.id.tv_auditionTime);
                holder.stationName = (TextView) convertView.findViewById(R.id.tv_stationName);
                holder.deleteButton = (TextView) convertView.findViewById(R.id.tv_interviewDelete);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_interviewItem);
                holder.swipeMenuLayout = (SwipeMenuLayout) convertView.findViewById(R.id.swipeMenuLayout);
                convertView.setTag(holder);
            } else {
                holder = (InterviewNoteViewHolder) convertView.getTag();
            }

            // Captured as final so both click listeners act on this row's invite and not on
            // whichever item the recycled view shows later.
            final String inviteId = jsonObject.optString("invite_id");
            // Listeners are replaced on every bind because convertView is reused across positions.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.startActivity(activity, InterviewNoteDetailActivity.class, "invite_id", inviteId);
                }
            });

            // A final copy is needed because the anonymous listener cannot capture the non-final
            // holder variable.
            final InterviewNoteViewHolder finalHolder = holder;
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalHolder.swipeMenuLayout.smoothClose();
                    deleteInvite(position, inviteId);
                }
            });
            holder.stationName.setText(jsonObject.optString("station"));
            holder.companyName.setText(jsonObject.optString("companyname"));
            holder.auditionTime.setText(jsonObject.optString("auditiontime"));
            // optInt returns 0 when new_re_status is missing, and updateStatusView hides the badge
            // for 0.
            updateStatusView(holder.status, jsonObject.optInt("new_re_status"));

            // recruit_type is compared as a string, so a numeric 2 in the JSON still matches,
            // because optString turns it into "2".
            String recruitType = jsonObject.optString("recruit_type");
            if ("2".equals(recruitType)) { // 中介
                holder.companyName.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(R.mipmap.home_intermediary_img), null);
            } else if ("3".equals(recruitType)) { // 虚假招聘
                holder.companyName.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(R.mipmap.home_false_img), null);
            } else if ("4".equals(recruitType)) { // 代招
                holder.companyName.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(R.mipmap.enterprise_generation_icon), null);
            } else {
                // Clearing the drawable is required: without it a recycled row would keep the icon
                // from an earlier item.
                holder.companyName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Chooses text colour, border drawable and label for status codes 1 to 9. Codes 3, 4, 6, 7, 8
     * and 9 share the grey style, 1 and 2 share the orange border, and 5 uses the base colour. Any
     * other code leaves text empty, and the badge is set to GONE, for example status 0 or 10.
     */
    private void updateStatusView(TextView statusView, int status) {
        int textColor = -1;
        String text = "";

        if (status == 1) {
            textColor = activity.getResources().getColor(R.color.color_ff6b08);
            statusView.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_ff6b08_solid_ffffff_corners2));
            text = "待接受";
        } else if (status == 2) {
            textColor = activity.getResources().getColor(R.color.color_ff8b00);
            statusView.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_ff6b08_solid_ffffff_corners2));
            text = "待面试";
        } else if (status == 3) {
            textColor = activity.getResources().getColor(R.color.color_999999);
            statusView.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_cccccc_solid_ffffff_corners2));
            text = "已拒绝";
        } else if (status == 4) {
            textColor = activity.getResources().getColor(R.color.color_999999);
            statusView.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_cccccc_solid_ffffff_corners2));
            text = "待反馈";
        } else if (status == 5) {
            textColor = activity.getResources().getColor(R.color.base_color);
            statusView.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_00c0c7_solid_ffffff_corners2));
            text = "面试通过";
        } else if (status == 6) {
            textColor = activity.getResources().getColor(R.color.color_999999);
            statusView.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_cccccc_solid_ffffff_corners2));
            text = "未通过";
        } else if (status == 7) {
            textColor = activity.getResources().getColor(R.color.color_999999);
            statusView.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_cccccc_solid_ffffff_corners2));
            text = "未参加面试";
        } else if (status == 8) {
            textColor = activity.getResources().getColor(R.color.color_999999);
            statusView.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_cccccc_solid_ffffff_corners2));
            text = "已过期";
        } else if (status == 9) {
            textColor = activity.getResources().getColor(R.color.color_999999);
            statusView.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_cccccc_solid_ffffff_corners2));
            text = "已取消";
        }

        // Visibility is set on both branches so a recycled badge that was hidden becomes visible
        // again, and the reverse.
        if (!TextUtils.isEmpty(text)) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(text);
            statusView.setTextColor(textColor);
        } else {
            statusView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading dialog, then sends the request. On success it removes the item at the
     * position captured when the row was bound, and shows empty state 3 once the list is empty. On
     * failure it toasts the server's msg. The finally block always dismisses the dialog and
     * refreshes the list, including when the response is not valid JSON.
     */
    private void deleteInvite(final int position, String inviteId) {
        ((InterviewNoteActivity) activity).showLoadingDialog("删除中...");
        NetWorkRequest.request(activity, "del_invite&invite_id=" + inviteId, requestParams, new StringCallback() {
            @Override
            public void onResult(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.optBoolean("success")) {
                        items.remove(position);
                        if (items.size() <= 0) {
                            ((InterviewNoteActivity) activity).setLoadingState(3, "没有面试通知显示,去找找自己心仪的职位投递吧！");
                        }
                    } else {
                        // getString throws if msg is absent. The catch below logs it and the
                        // finally block still runs.
                        ToastUtil.showToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    ((InterviewNoteActivity) activity).dismissLoadingDialog();
                    notifyDataSetChanged();
                }
            }
        });
    }
}
