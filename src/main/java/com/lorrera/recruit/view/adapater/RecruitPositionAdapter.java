/*
 * Renders active job records as list rows showing labels, counts and action areas for stop, delay,
 * poster sharing, promotion and the quality toggle. getView reuses rows through ViewHolder and
 * calls bindItem, which reads the record, sets every visibility and text value, and attaches click
 * handlers that capture that row's data and index. Actions go to PositionPresenter, to dialogs, or
 * to activities launched through the fragment's startActivityForResult with request codes 257, 258
 * and 259, so results return to the fragment. The sales and precision promotion paths first call
 * requestSpreadJob, whose response decides through BooleanCallback whether the flow continues.
 * Prices and recruitType come from the setters and are read when rows are bound or clicked.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.PositionPresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ExceptionLogger;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.PosterActivity;
import com.lorrera.recruit.view.PrecisionMarketingActivity;
import com.lorrera.recruit.view.RecruitFragment;
import com.lorrera.recruit.view.SalesPromotionActivity;
import com.lorrera.recruit.view.TopPromotionActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.widget.CommonDialog;
import com.app.lorrera.widget.CustomTextImageMix;
import com.lorrera.recruit.widget.MemberTipDialog;
import com.lorrera.recruit.widget.PositionNotShownDialog;
import com.lorrera.recruit.widget.PromotionDialog;
import com.lorrera.recruit.widget.ShareDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecruitPositionAdapter extends BaseAdapter {
    Activity activity;
    List<JSONObject> positions = new ArrayList<>();
    PositionPresenter operator;
    private LayoutInflater inflater;
    RecruitFragment fragment;
    /**
     * promotionPrice and promotionDay are passed as extras to SalesPromotionActivity. Both are
     * empty strings until setPromotionInfo is called.
     */
    String promotionPrice = "";
    String promotionDay = "";
    /** The price of one keyword for one day of top promotion (top_price), for TopPromotionActivity. */
    String topPromotionPrice = "";
    /**
     * A single list shared across all binds. bindItem clears it and then refills it in a fixed
     * order: quality, top, urgent, check_state "4", re-apply type, and finally hidden.
     */
    private List<Integer> labelIcons = new ArrayList<>();
    /**
     * When this equals "2", the quality toggle is shown and precision promotion through the dialog
     * requires the job to be a quality job first.
     */
    String recruitType;

    public RecruitPositionAdapter(Activity activity, PositionPresenter operator, RecruitFragment fragment) {
        this.activity = activity;
        this.operator = operator;
        this.fragment = fragment;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return positions.size();
    }

    @Override
    public Object getItem(int position) {
        return positions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new layout is inflated only when no recycled view is supplied. The holder is stored in
        // the view's tag so later binds skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.enp_fragment_position_managment_recurit_item, null);

            holder.positionName = (CustomTextImageMix) convertView.findViewById(R.id.tv_position);
            holder.recruitEndTime = (TextView) convertView.findViewById(R.id.tv_recruitEndTime);
            holder.stopArea = (RelativeLayout) convertView.findViewById(R.id.rl_stop);
            holder.sharePosterArea = (RelativeLayout) convertView.findViewById(R.id.rl_sharePoster);
            holder.delayArea = (RelativeLayout) convertView.findViewById(R.id.rl_delay);
            holder.divider1 = convertView.findViewById(R.id.view_bottom_line);
            holder.divider2 = convertView.findViewById(R.id.view_bottom_line2);
            holder.firstArea = (LinearLayout) convertView.findViewById(R.id.ll_first_area);

            holder.waitReplyText = (TextView) convertView.findViewById(R.id.tv_recruitWaitReplay);
            holder.unreadText = (TextView) convertView.findViewById(R.id.tv_recruitUnread);

            holder.engageArea = (RelativeLayout) convertView.findViewById(R.id.rl_positionEngage);
            holder.advertisementPrice = (TextView) convertView.findViewById(R.id.tv_advertisementPrice);
            holder.generalizeArea = (RelativeLayout) convertView.findViewById(R.id.rl_generalizeArea);
            holder.qualityText = (TextView) convertView.findViewById(R.id.tv_setQualityPosition);
            holder.setQualityArea = (RelativeLayout) convertView.findViewById(R.id.rl_setQualityPosition);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final JSONObject optPosition = positions.get(position);
        final String jobId = optPosition.optString("job_id");

        // A recycled holder still carries the previous row's state, so bindItem has to set every
        // visibility, text and listener for this record.
        bindItem(optPosition, holder, jobId, position);


        // Tapping anywhere on the row opens the job detail page in the web view, using the built
        // base URL plus this job_id.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到职位详情（WebView）
                AppUtils.startActivityWithExtra(activity, X5WebViewActivity.class, "url", UrlConfig.buildAppcomUrl() + "jobdetail&job_id=" + jobId);
            }
        });


        return convertView;
    }

    private void bindItem(final JSONObject optPosition, ViewHolder holder, final String jobId, final int position) {
        // Cleared first because the list is a field shared by all rows. Without this, icons from
        // the previously bound row would accumulate.
        labelIcons.clear();
        String station = optPosition.optString("station");
        String endTimeName = optPosition.optString("end_time_name");
        // Only an end_time_name equal to "已过期" (expired) after trimming counts as overdue. An
        // overdue row hides the first area and the first divider and shows the second divider; it
        // also hides the generalize area further down.
        boolean isOverdue = endTimeName.trim().equals("已过期");
        holder.firstArea.setVisibility(isOverdue ? View.GONE : View.VISIBLE);
        holder.divider1.setVisibility(isOverdue ? View.GONE : View.VISIBLE);
        holder.divider2.setVisibility(isOverdue ? View.VISIBLE : View.GONE);
        // The share area appears only when can_share is exactly "1".
        holder.sharePosterArea.setVisibility(optPosition.optString("can_share").equals("1") ? View.VISIBLE : View.GONE);
        final boolean isQuality = optPosition.optString("is_quality").equals("1");
        holder.setQualityArea.setVisibility("2".equals(recruitType) ? View.VISIBLE : View.GONE);
        holder.qualityText.setText(isQuality ? "取消精品" : "设置精品");
        holder.qualityText.setCompoundDrawablesRelativeWithIntrinsicBounds(isQuality ? R.mipmap.enp_cancel_icon : R.mipmap.enp_set_up_icon, 0, 0, 0);
        final JSONObject shareData = optPosition.optJSONObject("share_data");
        boolean isRefresh = "1".equals(optPosition.optString("can_refresh"));
        String noRefreshNoticeText = optPosition.optString("not_refresh_notice");

        // INVISIBLE rather than GONE keeps the end-time slot's space in the layout when the text
        // is empty.
        holder.recruitEndTime.setVisibility(TextUtils.isEmpty(endTimeName) ? View.INVISIBLE : View.VISIBLE);
        holder.recruitEndTime.setText(endTimeName);


        final String waitReplyNum = optPosition.optString("no_reply_num");
        final String unreadNum = optPosition.optString("applyNotReadCount");

        holder.waitReplyText.setText(MessageFormat.format("待回复：{0}", waitReplyNum));
        holder.unreadText.setText(MessageFormat.format(" 未读：{0}", unreadNum));

        boolean isPromise = optPosition.optString("is_promise").equals("1");

        if (isQuality) labelIcons.add(R.mipmap.enp_label_boutique_icon);
        if ("1".equals(optPosition.optString("is_top"))) labelIcons.add(R.mipmap.enp_label_top_icon);
        if ("1".equals(optPosition.optString("is_ugent"))) labelIcons.add(R.mipmap.enp_label_help_wanted_icon);

        if ("4".equals(optPosition.optString("check_state")))
            labelIcons.add(R.mipmap.enp_label_examine_icon);
        final JSONArray imageList = optPosition.optJSONArray("share_img_list");

        // A missing spread_data is replaced by an empty object so the later reads and puts need no
        // null checks. When spread_data is present, the puts in the click handlers write into this
        // record's own nested object.
        final JSONObject spreadData = optPosition.optJSONObject("spread_data") != null ? optPosition.optJSONObject("spread_data") : new JSONObject();

        // The generalize area shows only when spread_id is non-empty and the job is not overdue.
        holder.generalizeArea.setVisibility(TextUtils.isEmpty(spreadData.optString("spread_id")) || isOverdue ? View.GONE : View.VISIBLE);
        final boolean hasLicense = "1".equals(optPosition.optString("is_zhizhao"));
        final boolean isLevelZero = "0".equals(optPosition.optString("com_level"));


        String advPriceText = "精准推广：" + spreadData.optString("spread_string");

        //推广中高亮
        if (advPriceText.contains("推广中")) {
            int promotionIndex = advPriceText.indexOf("推广中");
            String advPrePart = advPriceText.substring(0, promotionIndex);
            String advSurPart = advPriceText.substring(promotionIndex + 3, advPriceText.length());
            holder.advertisementPrice.setText(AppUtils.fromHtml(advPrePart +"<font color=#4066f3>推广中</font>"+ advSurPart));
        } else{
            holder.advertisementPrice.setText(advPriceText);
        }


        //紧急标签
        final String ugentEndTime = optPosition.optString("ugent_end_time");

        final JSONArray topList = optPosition.optJSONArray("top_list");

        String reApplyType = optPosition.optString("re_apply_type");
        // re_apply_type "2" and "5" each add their own icon. Any other value adds none.
        if ("2".equals(reApplyType))
            labelIcons.add(R.mipmap.enp_label_twodays_icon);
        else if ("5".equals(reApplyType))
            labelIcons.add(R.mipmap.enp_label_fivedays_icon);

        String isDisplay = optPosition.optString("is_display");
        // A job counts as hidden only when is_display is exactly "0"; a missing key gives "" and
        // so counts as shown.
        final boolean isHidden = TextUtils.equals("0", isDisplay);
        if (isHidden)
            labelIcons.add(R.mipmap.enp_not_show_out);
        holder.positionName.setContent(labelIcons, station);
        // The listener is cleared for shown jobs so a recycled title view does not keep a dialog
        // handler bound for an earlier hidden job.
        if (isHidden) {
            holder.positionName.setOnClickListener(v -> showJobDialog(optPosition, v));
        } else {
            holder.positionName.setOnClickListener(null);
        }


        holder.setQualityArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current isQuality value is passed so the presenter can act on the present
                // state. The callback then applies the result to the local list.
                operator.setJobQuality(jobId, isQuality, "0", new PositionPresenter.Callback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            // A result of "-2" removes the row at the index captured at bind time,
                            // and an emptied list makes the fragment show its empty message with
                            // code 3. A result of "-1" flips is_quality in the record. Any other
                            // result only triggers the refresh.
                            if ("-2".equals(result)) {
                                positions.remove(position);
                                if (positions.size() == 0)
                                    fragment.showErrorMessage(3, "暂无职位");
                            } else if ("-1".equals(result))
                                optPosition.put("is_quality", isQuality ? "0" : "1");

                            notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                });
            }
        });
        holder.engageArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //职位参推/精准推广
                PromotionDialog promotionDialog = new PromotionDialog(activity);
                promotionDialog.setListener(new PromotionDialog.ActionListener() {
                    @Override
                    public void onPositionEngage() {
                        // The type string "2" leads to sales promotion and "1" to precision
                        // promotion. requestSpreadJob sends this value as the request's type
                        // parameter.
                        requestSpreadJob("2", result -> showSalesPromotion(ugentEndTime, jobId, station, result));
                    }

                    @Override
                    public void onPromotion() {
                        requestSpreadJob("1", result -> showPrecisionMarketing(isQuality, spreadData, station, jobId, position, result));
                    }

                    @Override
                    public void onTopPromotion() {
                        Intent intent = new Intent(activity, TopPromotionActivity.class);
                        intent.putExtra("topPromotionPrice", topPromotionPrice);
                        intent.putExtra("job_id", jobId);
                        // An absent top_list is sent as an empty string rather than null.
                        intent.putExtra("top_list", topList == null ? "" : topList.toString());
                        intent.putExtra("station", station);
                        fragment.startActivityForResult(intent, 258);
                    }

                    private void showSalesPromotion(String endTime, String jobId, String station, Boolean result) {
                        if (result) {
                            Intent intent = new Intent(activity, SalesPromotionActivity.class);
                            intent.putExtra("salesPromotionPrice", promotionPrice);
                            intent.putExtra("salesPromotionEndTime", endTime);
                            intent.putExtra("salesPromotionDay", promotionDay);
                            intent.putExtra("job_id", jobId);
                            intent.putExtra("station", station);
                            fragment.startActivityForResult(intent, 257);
                        }
                    }

                    private void showPrecisionMarketing(boolean isQuality, JSONObject spreadData, String station, String jobId, int position, Boolean result) {
                        if (result) {
                            try {
                                // When recruitType is "2", a job that is not a quality job gets an
                                // explanatory dialog and the activity is not launched.
                                if (!isQuality && "2".equals(recruitType)) {
                                    new CommonDialog(activity, "请先将此职位设为精品职位，只有精品职位才能进行置顶推广或精准推广", 1).show();
                                    return;
                                }
                                // The job's title, id and list index are added to the spread data
                                // before it is serialised, so the launched activity receives them
                                // in a single extra.
                                spreadData.put("position", station);
                                spreadData.put("job_id", jobId);
                                spreadData.put("index", position);
                                Intent intent = new Intent(activity, PrecisionMarketingActivity.class);
                                intent.putExtra("precisionMarketingData", spreadData.toString());
                                fragment.startActivityForResult(intent, 259);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                });
                promotionDialog.show();
            }
        });

        holder.generalizeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//精准推广

                try {
                    spreadData.put("position", station);
                    spreadData.put("job_id", jobId);
                    spreadData.put("index", position);
                    Intent intent = new Intent(activity, PrecisionMarketingActivity.class);
                    intent.putExtra("precisionMarketingData", spreadData.toString());
                    fragment.startActivityForResult(intent, 259);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        holder.sharePosterArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//分享海报
                ShareDialog shareDialog;

                // The final argument is true only when is_zhizhao is "1" and com_level is not "0".
                shareDialog = new ShareDialog(activity, "2", shareData.optString("share_title"),
                        shareData.optString("share_logo_path"),
                        shareData.optString("share_content"),
                        shareData.optString("share_link"), hasLicense && !isLevelZero);

                shareDialog.setPosterListener(new ShareDialog.PosterListener() {
                    @Override
                    public void onPosterClick() {
                        ArrayList<String> posterImageUrl = new ArrayList<>();
                        // A null or empty image array still launches PosterActivity, just with an
                        // empty URL list.
                        if (imageList != null && imageList.length() > 0) {

                            for (int i = 0; i < imageList.length(); i++) {
                                posterImageUrl.add(imageList.optString(i));
                            }

                        }

                        Intent intent = new Intent(activity, PosterActivity.class);
                        intent.putExtra("posterImageUrl", posterImageUrl);
                        activity.startActivity(intent);
                    }
                });

                shareDialog.show();
            }
        });

        holder.delayArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operator.showDelayPicker(jobId, v);
            }
        });

        holder.stopArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reApplyType and the raw waitReplyNum string go to the presenter together with
                // the captured row index.
                operator.confirmStop(jobId, isPromise, reApplyType, waitReplyNum, position);
            }
        });

        holder.waitReplyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operator.openResumeList(waitReplyNum, jobId, station, 1);
            }
        });

        holder.unreadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operator.openResumeList(unreadNum, jobId, station, 2);
            }
        });
    }



    private void showJobDialog(JSONObject jobData, View v) {
        // The dialog receives only the job_id taken from the record.
        PositionNotShownDialog positionNotShownDialog = new PositionNotShownDialog(activity, jobData.optString("job_id"));
        positionNotShownDialog.show();
    }


    //请求职位参推
    final void requestSpreadJob(String type, BooleanCallback callback) {
        // The loading indicator is dismissed in the finally block of onSpreadJobResponse, so any
        // response the handler receives closes it.
        fragment.showLoading("加载中...");

        Map<String, String> paramsMap = new HashMap<>();

        paramsMap.put("type", type);

        NetWorkRequestUtils.request(activity, "show_spread_job", paramsMap, response -> onSpreadJobResponse(callback, response));

    }

    private void onSpreadJobResponse(BooleanCallback callback, String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);

            // There are four outcomes. A false success flag shows a toast with msg and reports
            // false. A success with show_hr_manage shows a tip dialog and reports false. Any other
            // success reports true. An exception reports false, including bad JSON or a null data
            // object.
            if (jsonObject.optBoolean("success")) {

                JSONObject data = jsonObject.optJSONObject("data");

                if (data.optBoolean("show_hr_manage")) {
                    MemberTipDialog tipDialog = new MemberTipDialog(activity, data.optJSONObject("hr_manage_tip"));
                    tipDialog.show();
                    callback.onResult(false);
                } else {
                    callback.onResult(true);
                }
            } else {
                ToastUtils.showToast(jsonObject.optString("msg"));
                callback.onResult(false);
            }


        } catch (Exception e) {
            ExceptionLogger.logException(e.getLocalizedMessage());
            callback.onResult(false);
        } finally {
            fragment.dismissLoadingDialog();
        }
    }

    /**
     * Tells the promotion flow whether to continue once the spread-job check finishes.
     */
    interface BooleanCallback {
        void onResult(Boolean flag);
    }

    /**
     * Stores the caller's list reference. Call notifyDataSetChanged afterwards to redraw the rows.
     */
    public void setPositions(List<JSONObject> positions) {
        this.positions = positions;
    }

    public void setPromotionInfo(String price, String endTime, String promotionPrice, String promotionDay) {
        // The first price feeds the top promotion extra. promotionPrice and promotionDay feed the
        // sales promotion extras.
        this.topPromotionPrice = price;
        this.promotionPrice = promotionPrice;
        this.promotionDay = promotionDay;
    }

    public void setRecruitType(String recruitType, String isQualityText) {
        // Read during the next bind and the next precision promotion click.
        this.recruitType = recruitType;
    }

    /**
     * Caches a row's view lookups. getView creates it once per inflated layout and reuses it from
     * the tag.
     */
    public class ViewHolder {
        private CustomTextImageMix positionName;
        private TextView recruitEndTime;
        private TextView waitReplyText;
        private TextView unreadText;

        private RelativeLayout stopArea;
        private RelativeLayout sharePosterArea;
        private RelativeLayout delayArea;
        private RelativeLayout engageArea;
        private RelativeLayout generalizeArea;
        private RelativeLayout setQualityArea;
        private LinearLayout firstArea;
        private TextView advertisementPrice;
        private View divider1;
        private View divider2;
        private TextView qualityText;
    }


}
