/*
 * Binds a resume card row. The bubble long press, time label, session account avatar and message
 * text are set right away, while the card details come from the presenter's JSON cache keyed by
 * message uuid. On a cache miss the card block is hidden and loadChatDetail is called with the
 * uuid and the adapter; bindResume fills the block from a cached JSONObject. It rebuilds the work
 * and education lists on each bind, builds summary lines from optional fields and opens the resume
 * detail on tap.
 */
package com.lorrera.recruit.view.adapater.agreement;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.lorrera.recruit.R;
import com.lorrera.recruit.view.adapater.ChatMessageAdapter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.text.MessageFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResumeMessageItem extends BaseMessageItem {

    public ResumeMessageItem(ChatMessageAdapter adapter) {
        super(adapter, R.layout.enp_chatting_item_resume);
    }

    @Override
    public void bindItem(@NonNull BaseViewHolder holder, ChatMessageWrapper<IMMessage> wrapper) {
        bindBubble(holder, wrapper);
        IMMessage message = wrapper.getData();

        String time = chatActions.getTimeLabels()
                .get(message.getUuid());
        if (TextUtils.isEmpty(time)) {
            holder.getView(R.id.tv_time)
                    .setVisibility(View.GONE);
        } else {
            holder.setText(R.id.tv_time, time);
            holder.getView(R.id.tv_time)
                    .setVisibility(View.VISIBLE);
        }
        ImageView chatHeader = (ImageView) holder.getView(R.id.iv_chatHeader);
        Glide.with(activity)
                .load(adapter.getSessionAccount())
                .apply(RequestOptions.bitmapTransform(new CenterCrop()))
                .placeholder(R.mipmap.enp_head_male_icon)
                .into(chatHeader);

        holder.setText(R.id.tv_content, message.getContent());


        final JSONObject resume = chatActions.getCardCache()
                .get(message.getUuid());
        // Hidden so a recycled row shows no card from an earlier message; the load is requested
        // again on every bind until the cache has an entry.
        if (resume == null) {
            holder.setGone(R.id.rl_resumeInfo, false);
            chatActions.loadChatDetail(message.getUuid(), adapter);
        } else {
            bindResume(holder, resume);
        }

    }


    /**
     * optString returns an empty string for a missing key, so absent fields drop out of the text
     * below.
     */
    public void bindResume(BaseViewHolder holder, final JSONObject resume) {
        holder.setGone(R.id.rl_resumeInfo, true);
        holder.setText(R.id.tv_resumePeopleName, resume.optString("user_name"));
        String accessionTime = resume.optString("accession_time");
        // The state label shows only when accession_time is non-empty.
        holder.setGone(R.id.tv_state, !TextUtils.isEmpty(accessionTime));
        //设置底部信息
        String age = resume.optString("age");
        String degree = resume.optString("degree");
        String workYear = resume.optString("work_year");
        String stature = resume.optString("stature");
        String avoirdupois = resume.optString("avoirdupois");
        // Joins the present fields with " · ", adding the separator only once text exists: with
        // work_year empty, degree A and age B the result is "A · B".
        StringBuilder basInfoText = new StringBuilder();
        basInfoText.append(workYear);
        if (!TextUtils.isEmpty(degree)) {
            basInfoText.append(basInfoText.length() > 0 ? " · " : "");
            basInfoText.append(degree);
        }
        if (!TextUtils.isEmpty(age)) {
            basInfoText.append(basInfoText.length() > 0 ? " · " : "");
            basInfoText.append(age);
        }
        if (!TextUtils.isEmpty(stature)) {
            basInfoText.append(basInfoText.length() > 0 ? " · " : "");
            basInfoText.append(stature);
        }
        if (!TextUtils.isEmpty(avoirdupois)) {
            basInfoText.append(basInfoText.length() > 0 ? " · " : "");
            basInfoText.append(avoirdupois);
        }
        holder.setText(R.id.tv_userBaseInfo, basInfoText);
        RoundedImageView resumeHeader = (RoundedImageView) holder.getView(R.id.iv_resumeHeader);
        Glide.with(activity)
                .load(resume.optString("photo"))
                .apply(RequestOptions.bitmapTransform(new CenterCrop()))
                .placeholder(R.mipmap.enp_head_male_icon)
                .into(resumeHeader);
        //工作经历
        LinearLayout addPositionInfo = (LinearLayout) holder.getView(R.id.ll_addPositionInfo);
        // Cleared first because the holder is recycled; without this, each rebind would append
        // another copy of the rows.
        addPositionInfo.removeAllViews();
        JSONArray resumeWorks = resume.optJSONArray("resume_works");
        if (resumeWorks != null && resumeWorks.length() > 0) {
            addPositionInfo.setVisibility(View.VISIBLE);
            for (int i = 0; i < resumeWorks.length(); i++) {
                View workExpView = LayoutInflater.from(activity).inflate(R.layout.enp_layout_fast_auto_chat_item_1, null);
                TextView positionName = (TextView) workExpView.findViewById(R.id.tv_position);
                TextView workTime = (TextView) workExpView.findViewById(R.id.tv_workYears);
                JSONObject workExp = resumeWorks.optJSONObject(i);
                String station = workExp.optString("station");
                String companyName = workExp.optString("company_name");
                // Reads station · company, or only the company when station is empty.
                positionName.setText(MessageFormat.format("{0}{1}{2}", station, TextUtils.isEmpty(station) ? "" : " · ", companyName));//职位、公司
                workTime.setText(resumeWorks.optJSONObject(i).optString("work_time"));
                addPositionInfo.addView(workExpView);
            }
        } else {
            addPositionInfo.setVisibility(View.GONE);
        }
        //教育经历
        LinearLayout addCompanyInfo = (LinearLayout) holder.getView(R.id.ll_addCompanyInfo);
        // Education reuses the same row layout and ids, filled with school · major and date_text.
        addCompanyInfo.removeAllViews();
        JSONArray resumeEdus = resume.optJSONArray("resume_edus");
        if (resumeEdus != null && resumeEdus.length() > 0) {
            addCompanyInfo.setVisibility(View.VISIBLE);
            for (int i = 0; i < resumeEdus.length(); i++) {
                View eduexpView = LayoutInflater.from(activity).inflate(R.layout.enp_layout_fast_auto_chat_item_1, null);
                TextView school = (TextView) eduexpView.findViewById(R.id.tv_position);
                TextView eduTime = (TextView) eduexpView.findViewById(R.id.tv_workYears);
                JSONObject edu = resumeEdus.optJSONObject(i);
                String schoolText = edu.optString("school");
                String majorDesc = edu.optString("major_desc");
                school.setText(MessageFormat.format("{0}{1}{2}", schoolText, TextUtils.isEmpty(schoolText) ? "" : " · ", majorDesc));
                eduTime.setText(edu.optString("date_text"));
                addCompanyInfo.addView(eduexpView);
            }
        } else {
            addCompanyInfo.setVisibility(View.GONE);
        }
        String chatJobStation = resume.optString("chat_job_station");
        String chatJobSalary = resume.optString("chat_job_salary");

        // Parentheses are added only when a salary exists; otherwise the line ends with the
        // station and a trailing space.
        String salaryText = "";
        if (!TextUtils.isEmpty(chatJobSalary)) {
            salaryText = "(" + chatJobSalary + ")";
        }
        holder.setText(R.id.tv_chatPosition, "沟通职位：" + chatJobStation + " " + salaryText);
        //点击事件
        holder.getView(R.id.rl_resumeInfo)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ids are read at click time from the same JSONObject bound here.
                        final String resumeId = resume.optString("resume_id");
                        final String applyId = resume.optString("apply_id");
                        chatActions.openResumeDetail(resumeId, applyId);
                    }
                });
    }
}
