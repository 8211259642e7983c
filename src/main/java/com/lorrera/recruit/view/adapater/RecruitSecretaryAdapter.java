/*
 * Renders message rows, each with text, a time, an optional title link and an optional second
 * action, and turns taps into navigation. The adapter-wide type picks the icon for every row. Each
 * row's own type field chooses where a title tap leads: a web page built from UrlConfig, a native
 * screen, or the resume detail view. The second action opens an appeal dialog only for the
 * matching label text. Listeners are set again on every bind and capture that row's values, so
 * recycled rows act on the current item.
 */
package com.lorrera.recruit.view.adapater;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.EnterpriseFeaturesActivity;
import com.lorrera.recruit.view.InterviewManagerActivity;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.PositionManagementActivity;
import com.lorrera.recruit.view.RecruitSecretaryActivity;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.widget.AppealDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RecruitSecretaryAdapter extends BaseAdapter {
    private RecruitSecretaryActivity activity;
    private LayoutInflater inflater;
    private List<JSONObject> items = new ArrayList<>();
    /**
     * Adapter-wide mode: "2" selects the job icon for every row, and any other value selects the
     * study icon.
     */
    private String type;

    public RecruitSecretaryAdapter(RecruitSecretaryActivity activity, String type) {
        this.activity = activity;
        this.type = type;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Swaps the list reference; call notifyDataSetChanged afterwards to redraw.
     */
    public void setItems(List<JSONObject> items) {
        this.items = items;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecruitSecretaryViewHolder holder;
        if (convertView == null) {
            holder = new RecruitSecretaryViewHolder();
            convertView = inflater.inflate(R.layout.enp_activity_recruit_secretary_listview_item, null);
            holder.headerView = (ImageView) convertView.findViewById(R.id.iv_header);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.appealView = (TextView) convertView.findViewById(R.id.tv_appeal);
            holder.lineView = convertView.findViewById(R.id.view_line);
            convertView.setTag(holder);
        } else {
            holder = (RecruitSecretaryViewHolder) convertView.getTag();
        }
        JSONObject jsonObject = items.get(position);
        holder.contentView.setText(jsonObject.optString("msg"));
        holder.timeView.setText(jsonObject.optString("create_time"));
        holder.headerView.setImageResource("2".equals(type) ? R.mipmap.enp_chat_job : R.mipmap.enp_chat_study);
        final String jobIds = jsonObject.optString("job_ids");
        final String title = jsonObject.optString("title");
        final String title2 = jsonObject.optString("title2");
        final String h5Url = jsonObject.optString("h5_url");
        // An empty or missing title hides the title link, an empty title2 hides the second action,
        // and the divider hides only when both are empty; for example, a title with no title2
        // leaves the title and the divider visible.
        holder.titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        holder.appealView.setVisibility(TextUtils.isEmpty(title2) ? View.GONE : View.VISIBLE);
        holder.lineView.setVisibility(TextUtils.isEmpty(title) && TextUtils.isEmpty(title2) ? View.GONE : View.VISIBLE);
        holder.appealView.setText(title2);
        holder.titleView.setText(title);
        final String itemType = jsonObject.optString("type");
        final String paramId = jsonObject.optString("param_id");
        // Any non-empty title2 makes this view visible and clickable, but only the appeal label
        // opens the dialog, passing this row's job_ids; other labels do nothing on tap.
        holder.appealView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("申诉".equals(title2)) {
                    AppealDialog assemble = new AppealDialog(activity, jobIds);
                    assemble.show();
                }
            }
        });
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on the row's own type field; a value with no case, including a
                // missing one read as empty, makes the title tap do nothing.
                switch (itemType) {
                    case "1":
                        AppUtils.startActivityWithExtra(activity, X5WebViewActivity.class, "url", UrlConfig.buildAppcomUrl() + "company_audit");
                        break;
                    case "2":
                        AppUtils.startActivity(activity, PositionManagementActivity.class);
                        break;
                    case "3":
                        AppUtils.startActivityWithExtra(activity, X5WebViewActivity.class, "url", UrlConfig.buildAppcomUrl() + "vip_level");
                        break;
                    case "4":
                        AppUtils.startActivityWithExtra(activity, X5WebViewActivity.class, "url", UrlConfig.buildAppcomUrl() + "pub_job");//发布职位
                        break;
                    case "5":
                        // FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity in the back
                        // stack by finishing the activities above it, instead of stacking a new
                        // copy.
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        break;
                    case "6":
                        AppUtils.startActivityWithExtra(activity, X5WebViewActivity.class, "url", UrlConfig.buildAppcomUrl() + "company_audit");
                        break;
                    case "7":
                        // The token is joined with "&", so it becomes a query parameter only if
                        // h5_url already carries a "?".
                        AppUtils.startActivityWithExtra(activity, X5WebViewActivity.class, "url", h5Url + "&token=" + AppPrefs.getAccountToken());
                        break;
                    case "11":
                        // Only resume_id is filled; the other keys are passed as empty strings,
                        // and paramId is also given as a separate argument.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("resume_id", paramId);
                        params.put("apply_id", "");
                        params.put("invite_id", "");
                        params.put("resume_src", "");
                        ResumeDetailSlideActivity.start(activity, params, paramId, "");
                        break;
                    case "12":
                        // Without a bound account the tap stops here with a toast and nothing else
                        // changes.
                        if (!AppPrefs.getBindAccount()) {
                            ToastUtils.showToast("请先绑定企业账号");
                            return;
                        }
                        AppUtils.startActivity(activity, InterviewManagerActivity.class);
                        // After the interview screen opens, the shared new-interview flag is
                        // cleared and badge 5 on the main screen is refreshed through the static
                        // MainActivity.instance.
                        UrlConfig.hasNewInterviewMsg = false;
                        MainActivity.instance.refreshBadges(5);
                        break;
                    case "13":
                        AppUtils.startActivity(activity, EnterpriseFeaturesActivity.class);
                        break;
                    case "14":
                        AppUtils.startActivityWithExtra(activity, X5WebViewActivity.class, "url", UrlConfig.buildAppcomUrl() + "waitingAuditList");
                        break;
                }
            }
        });
        return convertView;
    }

    public class RecruitSecretaryViewHolder {
        private TextView appealView;
        private TextView contentView;
        private ImageView headerView;
        private View lineView;
        private TextView timeView;
        private TextView titleView;
    }
}
