/*
 * Binds a list of job postings, each a JSONObject, into recycler rows showing the title with icon
 * flags, salary, company, location, education, experience and the HR contact. Callers hand the
 * list in through setJobs, which swaps the backing list and asks the base adapter to refresh. The
 * base adapter then uses getDataCount, createDefaultViewHolder and bindDataViewHolder to build
 * each row. Tapping a row opens the job detail screen for that row's job_flag. Tapping the HR
 * block opens the HR info page for its account_id.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.lorrera.R;
import com.app.lorrera.activity.HRInfoPageActivity;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.WhoLookMyResumeActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.widget.CustomTextImageMix;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatInterestedPositionAdapter extends BaseRecyclerViewAdapter {
    private List<JSONObject> jobList = new ArrayList<>();
    private Activity activity;
    /**
     * Scratch list of icon resource ids that is rebuilt on every bind; all rows share it, so its
     * contents only reflect the row bound most recently.
     */
    private List<Integer> flagList = new ArrayList<>();

    public ChatInterestedPositionAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getDataCount() {
        return jobList.size();
    }

    /**
     * Fills one row from jobList at position using opt* lookups, so a missing key gives an empty
     * string or 0 rather than an exception. Any other exception, such as a bad index or a holder
     * of another class, is logged, and the row keeps whatever it showed before.
     */
    @Override
    public void bindDataViewHolder(@NonNull DefaultViewHolder holder, int type, int position) {
        try {
            JSONObject object = jobList.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            String jobFlag = object.optString("job_flag");

            viewHolder.positionLayout.setVisibility(TextUtils.isEmpty(jobFlag) ? View.GONE : View.VISIBLE);
            viewHolder.newLabelImage.setVisibility("1".equals(object.optString("is_new")) ? View.VISIBLE : View.GONE);

            // The list is cleared first because it is reused across rows; without this, flags from
            // earlier rows would pile up.
            flagList.clear();
            //显示小的聊标签
            if (object.optString("allow_online_talk").equals("1")) {
                flagList.add(R.mipmap.position_chat_icon);
            }
            //是否紧急
            String isUrgent = object.optString("is_urgent");
            //是否投递
            boolean isApplied = object.optInt("is_applied") == 1;
            // Flag order is the chat icon first, then either the applied icon alone, or the urgent
            // icon followed by at most one reply icon. Example: talk 1, applied 0, urgent 1 and
            // re_apply_type 5 give [position_chat_icon, jipinx1, wurihuifu]. With applied set to 1
            // they give [position_chat_icon, have_cast_img].
            if (isApplied) {
                flagList.add(R.mipmap.have_cast_img);
            } else {
                //不显示投递
                if (!TextUtils.isEmpty(isUrgent) && isUrgent.equals("1")) {
                    flagList.add(R.mipmap.jipinx1);
                }
                String reApplyType = object.optString("re_apply_type");
                // Only re_apply_type values 2 and 5 add an icon; any other value, including empty,
                // adds none.
                if (reApplyType.equals("2")){
                    flagList.add(R.mipmap.liangrihuifu);
                }else if (reApplyType.equals("5")){
                    flagList.add(R.mipmap.wurihuifu);
                }
            }

            viewHolder.positionNameView.setContent(flagList,object.optString("station"));
            viewHolder.salaryText.setText(object.optString("salary_text"));
            viewHolder.sizeAndNatureText.setText(object.optString("company_long_base"));
            viewHolder.addressText.setText(object.optString("area_name"));
            viewHolder.eduText.setText(object.optString("degree_text"));
            viewHolder.workYearsText.setText(object.optString("workyear_text"));
            ImageLoader.getInstance().loadGlide(activity, object.optString("head_photo"), viewHolder.hrHeadImage, R.mipmap.chat_user_default);
            String hrStation = object.optString("hr_station");
            // hr_station is appended after a middle dot only when present. For example, name A and
            // station B give "A·B", and an empty station gives just "A".
            viewHolder.hrNameText.setText(object.optString("user_name") + (TextUtils.isEmpty(hrStation) ? "" : "·" + hrStation));
            viewHolder.otherPositionCountText.setText(object.optString("job_count_desc"));
            viewHolder.handleResumeText.setText(object.optString("date_desc"));

            // Listeners are reassigned on every bind so that a recycled holder captures this row's
            // jobFlag and object, not those of the row it showed before.
            viewHolder.rootView.setOnClickListener(view -> openResumeDetail(jobFlag, view));
            viewHolder.hrInfoLayout.setOnClickListener(view -> openHrInfoPage(object, view));
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    @Override
    protected DefaultViewHolder createDefaultViewHolder(@NonNull ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_chat_interested_posiiton, parent, false));
    }

    /**
     * A null list keeps the current data but still triggers the refresh. A non-null list is held
     * by reference, so later changes the caller makes to it show through. Whether operation equals
     * 1 is passed to refreshData as its flag.
     */
    public void setJobs(List<JSONObject> jobList, int operation) {
        if (jobList != null) {
            this.jobList = jobList;
        }
        refreshData(operation == 1);
    }

    private void openResumeDetail(String jobFlag, View view) {
        JobDetailSlideActivity.startJobDetail(activity, WhoLookMyResumeActivity.class.getSimpleName(), jobFlag);
    }

    private void openHrInfoPage(JSONObject object, View view) {
        CommonUtils.startActivity(activity, HRInfoPageActivity.class, "key_company_account_id", object.optString("account_id"));
    }

    /**
     * Looks up the row's views once at creation, so binding does not repeat findViewById calls.
     */
    public class ViewHolder extends DefaultViewHolder {
        private View rootView;
        private CustomTextImageMix positionNameView;
        private TextView salaryText;
        private TextView addressText;
        private TextView eduText;
        private TextView workYearsText;
        private TextView hrNameText;
        private TextView otherPositionCountText;
        private TextView handleResumeText;
        private TextView sizeAndNatureText;
        private ImageView newLabelImage;
        private RoundedImageView hrHeadImage;
        private RelativeLayout hrInfoLayout, positionLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            positionNameView = (CustomTextImageMix) itemView.findViewById(R.id.customTextImageMix_positionName);
            salaryText = (TextView) itemView.findViewById(R.id.tv_salary);
            addressText = (TextView) itemView.findViewById(R.id.tv_address);
            eduText = (TextView) itemView.findViewById(R.id.tv_edu);
            workYearsText = (TextView) itemView.findViewById(R.id.tv_workYears);
            hrNameText = (TextView) itemView.findViewById(R.id.tv_hrName);
            otherPositionCountText = (TextView) itemView.findViewById(R.id.tv_otherPositionCount);

            handleResumeText = (TextView) itemView.findViewById(R.id.tv_handleResume);
            sizeAndNatureText = (TextView) itemView.findViewById(R.id.tv_sizeAndNatural);

            hrHeadImage = (RoundedImageView) itemView.findViewById(R.id.iv_hrHead);
            newLabelImage = (ImageView) itemView.findViewById(R.id.iv_newReleasePositionLabel);

            hrInfoLayout = (RelativeLayout) itemView.findViewById(R.id.rl_hrInfo);
            positionLayout = (RelativeLayout) itemView.findViewById(R.id.rl_positionLayout);
        }
    }
}
