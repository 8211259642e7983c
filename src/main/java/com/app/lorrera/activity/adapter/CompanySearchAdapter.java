/*
 * Backs the company search result list, binding each JSON company object into a recycled row with
 * a view holder. Tapping a row records its company flag in KeyValueCache and opens the company
 * detail screen. On later binds, the name colour depends on whether KeyValueCache.hasValue reports
 * that flag. The follow button delegates to CompanyFollowListener, which calls back into
 * setFollowState. That method sends the request, writes the new state into the row's JSON object
 * and into the button, and shows and dismisses a single shared loading dialog around the request.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 搜索公司结果页面
 */
public class CompanySearchAdapter extends BaseAdapter {
    /**
     * Package-private so that CompanyFollowListener can use it to launch login and build its
     * dialog.
     */
    Activity activity;
    private LayoutInflater inflater;
    /**
     * Created lazily by showLoading and cleared by dismissLoading, so at most one loading dialog
     * exists at a time.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Replaced by reference in setCompanies; setFollowState writes follow state straight into
     * these row objects.
     */
    private List<JSONObject> companies = new ArrayList<>();
    /**
     * Scratch list shared by every bindLabels call and cleared at the start of each call, so it
     * never holds labels from more than one row.
     */
    private List<String> labels = new ArrayList<>();

    public CompanySearchAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * A null list is ignored, which keeps the previous rows and skips the refresh.
     */
    public void setCompanies(List<JSONObject> data) {
        if (data != null) {
            this.companies = data;
            notifyDataSetChanged();
        }
    }

    public void setHeaderVisible(boolean visible) {}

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
        // Row position is used as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final JSONObject company = companies.get(position);
        final CompanyViewHolder companyViewHolder;
        // The first bind looks up all child views once and stores them in the holder kept in the
        // row's tag; recycled rows reuse that holder.
        if (convertView == null) {
            companyViewHolder = new CompanyViewHolder();
            convertView = inflater.inflate(R.layout.item_search_company_list, parent, false);
            companyViewHolder.nameView = convertView.findViewById(R.id.tv_companyName);
            companyViewHolder.introduceView = convertView.findViewById(R.id.tv_companyIntroduce);
            companyViewHolder.interviewView = convertView.findViewById(R.id.tv_interviewEvaluate);
            companyViewHolder.logoView = convertView.findViewById(R.id.riv_companyLogo);
            companyViewHolder.positionView = convertView.findViewById(R.id.tv_position);
            companyViewHolder.followView = convertView.findViewById(R.id.tv_companyCollection);
            companyViewHolder.labelLayout = convertView.findViewById(R.id.al_sizeAndCalling);
            companyViewHolder.dividerView = convertView.findViewById(R.id.view_divisionLine);
            convertView.setTag(companyViewHolder);
        } else {
            companyViewHolder = (CompanyViewHolder) convertView.getTag();
        }

        companyViewHolder.labelLayout.setSpacing(10, 8);

        final String companyFlag = company.optString("company_flag");
        // A flag that KeyValueCache reports as present gives a grey name; otherwise the name is
        // dark.
        final int nameColor = KeyValueCache.hasValue(companyFlag) ? R.color.color_999999 : R.color.color_333333;
        companyViewHolder.nameView.setTextColor(ContextCompat.getColor(activity, nameColor));
        bindCompany(companyViewHolder, company);

        // Stores the flag before refreshing, so the rebind right after greys this row's name.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<>();
                params.put("company_flag", companyFlag);
                CommonUtils.startActivity(activity, CompanyDetailActivity.class, params);
                KeyValueCache.putKey(companyFlag);
                notifyDataSetChanged();
            }
        });
        // Opens the same detail screen with showWhichPage "1" and, unlike the row click, does not
        // store the flag.
        companyViewHolder.positionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> params = new HashMap<>();
                params.put("showWhichPage", "1");
                params.put("company_flag", companyFlag);
                CommonUtils.startActivity(activity, CompanyDetailActivity.class, params);
            }
        });
        // A new listener is attached on every bind, so it always carries this row's current
        // holder, flag and position.
        companyViewHolder.followView.setOnClickListener(new CompanyFollowListener(this, companyViewHolder, companyFlag, position));
        return convertView;
    }

    /**
     * Everything runs in one try block. If job_num is empty or not a number, its count is
     * taken as 0 and the rest of the row is still bound.
     */
    private void bindCompany(final CompanyViewHolder companyViewHolder, final JSONObject company) {
        try {
            // Only the string "1" counts as followed. The tag written below is what
            // CompanyFollowListener reads to choose follow or unfollow.
            boolean isAttention = TextUtils.equals(company.optString("is_attention"), "1");
            companyViewHolder.followView.setText(isAttention ? "取消关注" : "关注");
            companyViewHolder.followView.setTextColor(ContextCompat.getColor(activity, isAttention ? R.color.color_999999 : R.color.color_ff4200));
            companyViewHolder.followView.setTag(isAttention ? "1" : "0");
            if (company.optString("is_allow_appraise").equals("1")) {
                // A missing appraise_num defaults to "0", so the row shows the no-evaluations
                // message.
                if (company.optString("appraise_num", "0").equals("0")) {
                    companyViewHolder.interviewView.setText("该公司暂无面试评价");
                } else {
                    companyViewHolder.interviewView.setText(company.optString("appraise_text"));
                }
            } else {
                companyViewHolder.interviewView.setText("该公司关闭了面试评价功能");
            }

            String companyLogoPath = company.optString("company_logo_path");
            // The default image is set first so a recycled row never keeps the previous company's
            // logo; an empty path also clears the tag.
            companyViewHolder.logoView.setImageResource(R.mipmap.company_default_img);
            if (!TextUtils.isEmpty(companyLogoPath)) {
                companyViewHolder.logoView.setTag(companyLogoPath);
                ImageLoader.getInstance().loadImageWithFlag(activity, companyLogoPath, companyViewHolder.logoView, R.mipmap.company_default_img, true);
            } else {
                companyViewHolder.logoView.setTag("");
            }

            String matchStation = company.optString("match_station");
            String stringJobNum = company.optString("job_num");
            Integer nJobNum = company.optInt("job_num");

            // Only the exact string "0" hides the positions line and adds a 10dp top margin to the
            // divider. Both branches set the margin because rows are recycled.
            if ("0".equals(stringJobNum)) {
                RelativeLayout.LayoutParams lpDivLine = (RelativeLayout.LayoutParams) companyViewHolder.dividerView.getLayoutParams();
                lpDivLine.topMargin = CommonUtils.dp2px(10.0F);
                companyViewHolder.dividerView.setLayoutParams(lpDivLine);
                companyViewHolder.positionView.setVisibility(View.GONE);
            } else {
                RelativeLayout.LayoutParams lpDivLine = (RelativeLayout.LayoutParams) companyViewHolder.dividerView.getLayoutParams();
                lpDivLine.topMargin = 0;
                companyViewHolder.dividerView.setLayoutParams(lpDivLine);
                companyViewHolder.positionView.setVisibility(View.VISIBLE);
                // With match_station "Java" and job_num "5", the row reads "Java 等5个职位在招"; with
                // job_num "1", it reads "Java 1个职位在招". A non-numeric job_num gives optInt 0, so
                // the second form is used.
                if (!TextUtils.isEmpty(matchStation) && nJobNum > 1) {
                    companyViewHolder.positionView.setText(Html.fromHtml("<font color=#0ddfce>" + matchStation + "</font>" + " " + "等" + stringJobNum + "个职位在招"));
                } else {
                    companyViewHolder.positionView.setText(Html.fromHtml("<font color=#0ddfce>" + matchStation + "</font>" + " " + stringJobNum + "个职位在招"));
                }
            }

            bindLabels(company, companyViewHolder);
            companyViewHolder.introduceView.setText("\"" + company.optString("company_bright_spot") + "\"");
            companyViewHolder.nameView.setText(company.optString("company_name"));

            String recruitType = company.optString("recruit_type");
            String isFamous = company.optString("is_famous");

            // recruit_type is checked first, and is_famous only decides the icon when recruit_type
            // is not -1, 2, 3 or 4. The final branch removes any icon left on a recycled row.
            if ("-1".equals(recruitType)) {
                companyViewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.home_generation_img, 0);
            } else if ("2".equals(recruitType)) {
                companyViewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.home_intermediary_img, 0);
            } else if ("3".equals(recruitType)) {
                companyViewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.home_false_img, 0);
            } else if ("4".equals(recruitType)) {
                companyViewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enterprise_generation_icon, 0);
            } else if ("2".equals(isFamous)) {
                companyViewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enterprise_famous_icon, 0);
            } else if ("3".equals(isFamous)) {
                companyViewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enterprise_star_icon, 0);
            } else if ("1".equals(isFamous)) {
                companyViewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.home_excellent_img, 0);
            } else {
                companyViewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // This overwrites the text set from company_name above, so the row shows
            // company_shortname.
            companyViewHolder.nameView.setText(company.optString("company_shortname"));
        } catch (Exception e) {
            // Any exception ends binding at that point, and the fields not yet reached keep the
            // values from the row's previous use.
            e.getLocalizedMessage();
        }
    }


    /**
     * 绑定公司性质、规模、行业（标签）
     */
    private void bindLabels(JSONObject company, CompanyViewHolder companyViewHolder) {
        String companySize = company.optString("company_size");
        String companyProperty = company.optString("company_property");
        String callingName = company.optString("calling_name");
        // Labels are added in the order size, property, industry; empty values are skipped, so a
        // row can have zero to three labels.
        labels.clear();
        if (!TextUtils.isEmpty(companySize)) labels.add(companySize);
        if (!TextUtils.isEmpty(companyProperty)) labels.add(companyProperty);
        if (!TextUtils.isEmpty(callingName)) labels.add(callingName);

        // Clears labels from the row's previous use before adding the current ones.
        companyViewHolder.labelLayout.removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_search_company_label, null);
            TextView textView = view.findViewById(R.id.tv_companyLabel);
            textView.setText(labels.get(i));
            companyViewHolder.labelLayout.addView(view);
        }
    }

    /**
     * 设置关注状态
     *
     * @param isAttention true:关注 false:取消关注
     */
    void setFollowState(final TextView tvFollow, String companyFlag, final boolean isAttention, final int position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("company_flag", companyFlag);
        // The status sent to set_attention_company is "1" to follow and "0" to unfollow.
        map.put("status", isAttention ? "1" : "0");
        showLoading(isAttention ? "正在关注..." : "正在取消...");
        final JSONObject company = companies.get(position);
        NetWorkRequest.request(activity, "set_attention_company", map, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // When success is false, the server's msg is shown and neither the model nor
                    // the button is changed.
                    if (result.optBoolean("success")) {
                        // The model row is updated too, so later rebinds keep the new state.
                        // The row object is taken when the request starts, and visible rows are
                        // rebound from the model afterwards.
                        company.put("is_attention", isAttention ? "1" : "0");
                        tvFollow.setText(isAttention ? "取消关注" : "关注");
                        tvFollow.setTextColor(ContextCompat.getColor(activity, isAttention ? R.color.color_999999 : R.color.color_ff4200));
                        tvFollow.setTag(!isAttention ? "0" : "1");
                        notifyDataSetChanged();
                        ToastUtil.showToast(isAttention ? "关注成功，企业发布新职位第一时间通知你" : "取消成功");
                    } else {
                        ToastUtil.showToast(result.optString("msg"));
                    }
                } catch (Exception e) {
                    // Parse or update failures are only logged. The finally block dismisses the
                    // loading dialog on every path.
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    dismissLoading();
                }
            }
        });
    }

    class CompanyViewHolder {
        TextView followView;
        /**
         * followView alone is package-private because CompanyFollowListener reads it.
         */
        private TextView introduceView, nameView, interviewView, positionView;
        private RoundedImageView logoView;
        private AutoLineFeedWidget labelLayout;
        private View dividerView;
    }

    /**
     * 显示正在加载
     */
    public void showLoading(String tip) {
        // If a dialog already exists, it is shown again with its original tip, not the new one.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity, tip);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } else {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Nulling the field makes the next showLoading build a fresh dialog with its own tip.
            loadingDialog = null;
        }
    }
}
