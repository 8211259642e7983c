/*
 * Lists company search results, each a JSONObject, and lets the user open a company or follow and
 * unfollow it. getView binds a recycled row through bindCompany and setCompanyLabels and wires
 * three taps. The row opens the company detail and marks the company visited in KeyValueCache, and
 * the job count opens the detail on its job page. The follow button goes through
 * AttentionClickListener and AttentionDialogCallback back into setAttention. setAttention sends
 * the change to the server while a shared loading dialog is shown, then updates the button and the
 * list from the response.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.CompanyDetailActivity;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.KeyValueCache;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.LoadingDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

//搜索企业
public class SearchCompanyAdapter extends BaseAdapter {
    /**
     * Package-private because AttentionClickListener uses it to open login and the confirm dialog.
     */
    Activity activity;
    private LayoutInflater inflater;
    private List<JSONObject> companies = new ArrayList<>();
    /**
     * Scratch list reused by setCompanyLabels and cleared on each call, so it holds only the
     * labels of the row being bound.
     */
    private List<String> labels = new ArrayList<>();
    /**
     * Single dialog shared by showLoading and dismissLoading; null when none is open.
     */
    private LoadingDialog loadingDialog = null;

    public SearchCompanyAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * @description 设置公司关注
     */
    final void setAttention(TextView companyCollection, String companyFlag, boolean isAttention, int companyPosition) {
        HashMap<String, String> params = new HashMap<>();
        params.put("company_flag", companyFlag);
        // Status "1" asks to follow and "0" to unfollow; it is sent with company_flag as the
        // set_attention_company request.
        String status = isAttention ? "1" : "0";
        params.put("status", status);
        showLoading(isAttention ? "正在关注..." : "正在取消...");
        NetWorkRequest.request(activity,"set_attention_company", params, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A response without a success field reads as false and shows the server msg.
                    boolean success = object.optBoolean("success");
                    if (success) {
                        // On success, the entry at companyPosition is dropped from the list before
                        // the button is updated and the list is redrawn.
                        companies.remove(companyPosition);
                        companyCollection.setText(isAttention ? "取消关注" : "关注");
                        companyCollection.setTextColor(ContextCompat.getColor(activity, isAttention ? R.color.color_999999 : R.color.color_ff4200));
                        // This tag is the state AttentionClickListener reads on the next tap: "1"
                        // after following, "0" after unfollowing.
                        companyCollection.setTag(isAttention ? "1" : "0");
                        ToastUtil.showToast(isAttention ? "关注成功，企业发布新职位第一时间通知你" : "取消成功");
                        notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(object.optString("msg"));
                    }
                } catch (Exception e) {
                    // A response that cannot be parsed is only logged; the finally block still
                    // closes the loading dialog.
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    dismissLoading();
                }
            }
        });
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field makes the next showLoading build a new dialog with its own
            // message.
            loadingDialog = null;
        }
    }

    @Override
    public int getCount() {
        return companies.size();
    }

    @Override
    public Object getItem(int position) {
        return companies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CompanyViewHolder holder;
        JSONObject company = companies.get(position);
        if (convertView == null) {
            holder = new CompanyViewHolder();
            convertView = inflater.inflate(R.layout.item_search_company_list, parent, false);
            holder.companyName = convertView.findViewById(R.id.tv_companyName);
            holder.companyIntroduce = convertView.findViewById(R.id.tv_companyIntroduce);
            holder.interviewEvaluate = convertView.findViewById(R.id.tv_interviewEvaluate);
            holder.companyLogo = convertView.findViewById(R.id.riv_companyLogo);
            holder.positionCount = convertView.findViewById(R.id.tv_position);
            holder.companyCollection = convertView.findViewById(R.id.tv_companyCollection);
            holder.sizeAndCallingLabels = convertView.findViewById(R.id.al_sizeAndCalling);
            holder.divisionLine = convertView.findViewById(R.id.view_divisionLine);
            convertView.setTag(holder);
        } else {
            // A recycled row carries its holder in its tag, so the child lookups run once per
            // inflated row.
            holder = (CompanyViewHolder) convertView.getTag();
        }

        holder.sizeAndCallingLabels.setSpacing(10, 8);
        final String companyFlag = company.optString("company_flag");
        // Companies already opened from this list, as recorded by the row click below, get a grey
        // name instead of the dark one.
        boolean hasVisited = KeyValueCache.hasValue(companyFlag);
        holder.companyName.setTextColor(ContextCompat.getColor(activity, hasVisited ? R.color.color_999999 : R.color.color_333333));
        bindCompany(holder, company);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> map = new HashMap<>();
                map.put("company_flag", companyFlag);
                CommonUtils.startActivity(activity, CompanyDetailActivity.class, map);
                // Recording the flag and redrawing turns this row's name grey.
                KeyValueCache.putKey(companyFlag);
                notifyDataSetChanged();
            }
        });
        // Opens the same detail screen with showWhichPage "1"; unlike the row tap, it does not
        // mark the company visited.
        holder.positionCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> map = new HashMap<>();
                map.put("showWhichPage", "1");
                map.put("company_flag", companyFlag);
                CommonUtils.startActivity(activity, CompanyDetailActivity.class, map);
            }
        });
        // A new listener per bind captures this row's holder, flag and position, replacing the one
        // left from the view's previous row.
        holder.companyCollection.setOnClickListener(new AttentionClickListener(this,holder,companyFlag,position));
        // The last row hides its divider.
        holder.divisionLine.setVisibility(position == companies.size() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    public void setData(List<JSONObject> companies) {
        if (companies != null) {
            // The given list is kept by reference, so removals in setAttention change the caller's
            // list as well.
            this.companies = companies;
            notifyDataSetChanged();
        }
    }

    public void showLoading(String message) {
        // An existing dialog is shown again with its old message; a new message only takes effect
        // after dismissLoading has cleared the field.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity, message);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } else {
            loadingDialog.show();
        }
    }

    private void bindCompany(CompanyViewHolder holder, JSONObject company) {
        try {
            // Each row is bound in the followed state: text "取消关注", grey colour and tag "1".
            holder.companyCollection.setText("取消关注");
            holder.companyCollection.setTextColor(ContextCompat.getColor(activity, R.color.color_999999));
            holder.companyCollection.setTag("1");
            holder.interviewEvaluate.setVisibility(View.GONE);

            String logoPath = company.optString("logo_path");
            // The default image is set first, so a recycled row does not keep the previous
            // company's logo while the new one loads or when there is none.
            holder.companyLogo.setImageResource(R.mipmap.company_default_img);
            if (!TextUtils.isEmpty(logoPath)) {
                holder.companyLogo.setTag(logoPath);
                ImageLoader.getInstance().loadImageWithFlag(activity, logoPath, holder.companyLogo, R.mipmap.company_default_img, true);
            } else {
                holder.companyLogo.setTag("");
            }

            // A missing job_count counts as 0, which hides the count and gives the divider a 10dp
            // top margin; otherwise the margin is 0 and, e.g., 5 shows as a highlighted 5 followed
            // by the hiring text.
            int jobCount = company.optInt("job_count", 0);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.divisionLine.getLayoutParams();
            if (jobCount == 0) {
                layoutParams.topMargin = CommonUtils.dp2px(10.0F);
                holder.divisionLine.setLayoutParams(layoutParams);
                holder.positionCount.setVisibility(View.GONE);
            } else {
                layoutParams.topMargin = 0;
                holder.divisionLine.setLayoutParams(layoutParams);
                holder.positionCount.setVisibility(View.VISIBLE);
                holder.positionCount.setText(Html.fromHtml("<font color=#0ddfce>" + jobCount + "</font> 个职位在招"));
            }
            setCompanyLabels(company, holder);
            // Wraps the highlight text in double quotes, e.g. good pay becomes "good pay"; an
            // absent field gives an empty pair of quotes.
            holder.companyIntroduce.setText(MessageFormat.format("\"{0}\"", company.optString("company_bright_spot")));

            String recruitType = company.optString("recruit_type");
            String isFamous = company.optString("is_famous");    //是否名企
            // recruit_type is checked before is_famous, so recruit_type "2" with is_famous "2"
            // gets the recruit-type icon; when nothing matches, the right-hand icon is cleared so
            // a recycled row drops the old one.
            if ("-1".equals(recruitType)) {
                holder.companyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.home_generation_img, 0);
            } else if ("2".equals(recruitType)) {
                holder.companyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.home_intermediary_img, 0);
            } else if ("3".equals(recruitType)) {
                holder.companyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.home_false_img, 0);
            } else if ("4".equals(recruitType)) {//代招企业
                holder.companyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enterprise_generation_icon, 0);
            } else if ("2".equals(isFamous)) {//vip 名企
                holder.companyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enterprise_famous_icon, 0);
            } else if ("3".equals(isFamous)) {// 星级
                holder.companyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enterprise_star_icon, 0);
            } else if ("1".equals(isFamous)) {
                holder.companyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.home_excellent_img, 0);
            } else {
                holder.companyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            holder.companyName.setText(company.optString("company_name"));
        } catch (Exception e) {
            // Any exception, e.g. from the layout-params cast, leaves the row partly bound.
            e.getLocalizedMessage();
        }
    }

    /**
     * @per 设置企业的标签
     */
    private void setCompanyLabels(JSONObject companyInfo, CompanyViewHolder holder) {
        // Labels are collected in the order size, property, industry, skipping empty ones; e.g.
        // size "100-499" and industry "IT" with no property give two labels.
        String number = companyInfo.optString("size_text");
        String type = companyInfo.optString("property_text");
        String industry = companyInfo.optString("calling_text");
        labels.clear();
        if (!TextUtils.isEmpty(number)) {
            labels.add(number);
        }
        if (!TextUtils.isEmpty(type)) {
            labels.add(type);
        }
        if (!TextUtils.isEmpty(industry)) {
            labels.add(industry);
        }
        // Cleared first because a recycled row still holds the previous company's labels.
        holder.sizeAndCallingLabels.removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            View labelView = LayoutInflater.from(activity).inflate(R.layout.item_search_company_label, null);
            TextView textView = labelView.findViewById(R.id.tv_companyLabel);
            textView.setText(labels.get(i));
            holder.sizeAndCallingLabels.addView(labelView);
        }
        // The 16dp top margin is set only when at least one label was added.
        if (holder.sizeAndCallingLabels.getChildCount() > 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.sizeAndCallingLabels.getLayoutParams();
            layoutParams.topMargin = CommonUtils.dp2px(16.0F);
            holder.sizeAndCallingLabels.setLayoutParams(layoutParams);
        }
    }


    class CompanyViewHolder {
        private TextView companyName;//公司名称
        private TextView companyIntroduce;//公司简介
        private TextView interviewEvaluate;
        private TextView positionCount;//在招职位数量
        /**
         * Package-private, unlike the other fields, because AttentionClickListener and
         * AttentionDialogCallback read it.
         */
        TextView companyCollection;
        private RoundedImageView companyLogo;
        private AutoLineFeedWidget sizeAndCallingLabels;
        private View divisionLine;

        private CompanyViewHolder() {}
    }
}
