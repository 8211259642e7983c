/*
 * Base for job-card chat rows: bind draws the shared card and then hands the rest of the row to
 * the subclass's convertBody. The job details come from a JSON string cached in the message's
 * local extension under "key_card_job_info". Without a usable cache, the job id in the remote
 * extension's "cardInfo" map is sent with the "get_rong_block_v1" request. The response is drawn
 * only if the row still shows the same message, as recorded in the item view's tag, and it is
 * cached in either case so later binds skip the request.
 */
package com.app.lorrera.activity.adapter.chatcard;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.adapter.ChatMessageAdapter;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 职位卡片
 */
public abstract class JobCardMessageHolder extends BaseChatRenderer {

    public JobCardMessageHolder(ChatMessageAdapter adapter, int type) {
        super(adapter, type);
    }


    /**
     * Sends the adapter's chat title as rong_id; the response goes to onJobCardLoaded together
     * with the holder and message captured when the request was made.
     */
    private void requestJobCard(BaseViewHolder helper, String jobId, IMMessage message) {
        Map<String, String> p = new HashMap<>();
        p.put("job_id", jobId);
        p.put("rong_id", adapter.getChatTitle());
        NetWorkRequest.request(activity, "get_rong_block_v1", p, result -> onJobCardLoaded(helper, message, result));
    }

    private void bindJobCard(@NonNull BaseViewHolder helper, @NonNull ChatMessageWrapper<IMMessage> item) {
        bindCommon(helper, item);
        // The uuid tag lets onJobCardLoaded tell whether this view was recycled for another
        // message before the response came back.
        helper.itemView.setTag(R.id.ll_jobDetailCard, item.getData().getUuid());

        // The card stays hidden until bindJobDetail runs, either from the cache below or from a
        // response.
        helper.setGone(R.id.ll_jobDetailCard, false);
        helper.setText(R.id.tv_content, item.getData().getContent());

        bindHead(helper, item.getData());


        String cardJobInfo = getLocalExtension(item.getData(), "key_card_job_info");
        if (!TextUtils.isEmpty(cardJobInfo)) {
            try {
                JSONObject data = new JSONObject(cardJobInfo);
                bindJobDetail(helper, data, item.getData());
                // Returning here skips the request; a cache that fails to parse falls through and
                // is fetched again.
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // With no remote extension, no cardInfo or an empty job_id, the card stays hidden and no
        // request is sent.
        Map<String, Object> p = item.getData().getRemoteExtension();
        if (p != null) {
            Map<String, String> cardInfo = (Map<String, String>) p.get("cardInfo");
            if (cardInfo != null) {
                String jobId = cardInfo.get("job_id");
                if (!TextUtils.isEmpty(jobId)) {
                    requestJobCard(helper, jobId, item.getData());
                }
            }
        }

    }

    private void onJobCardLoaded(BaseViewHolder helper, IMMessage message, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.optBoolean("success")) {
                JSONObject data = jsonObject.optJSONObject("data");
                // Example: while message A's request ran, the view was rebound to message B, so
                // the tag now holds B's uuid; A's data is not drawn, but A's cache is still
                // written below.
                if (TextUtils.equals((String) helper.itemView.getTag(R.id.ll_jobDetailCard), message.getUuid())) {
                    bindJobDetail(helper, data, message);
                }

                putLocalExtension(message, "key_card_job_info", data.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The data passed in here is the job_info object, and its job_flag goes to the detail screen
     * along with 262 as given.
     */
    private void openJobDetail(JSONObject data, View v) {
        JobDetailSlideActivity.openChatJobDetail(activity, data.optString("job_flag"), adapter.getChatTitle(), 262);
    }

    /**
     * Each section is optional, and a missing job_info, company_info, hr_info or chat_info skips
     * its views.
     */
    protected void bindJobDetail(@NonNull BaseViewHolder helper, @NonNull JSONObject data, IMMessage message) {
        helper.setGone(R.id.ll_jobDetailCard, true);
        JSONObject job_info = data.optJSONObject("job_info");
        if (job_info != null) {
            helper.setText(R.id.tv_jobName, job_info.optString("station"));
            helper.setText(R.id.tv_jobSalary, job_info.optString("salary_text"));
            helper.setText(R.id.tv_address, job_info.optString("area_name"));

            String education = job_info.optString("degree");
            // Education, work years and the detail text are shown only when they are non-empty.
            helper.setGone(R.id.tv_edu, !TextUtils.isEmpty(education));
            helper.setText(R.id.tv_edu, education);


            String workYears = job_info.optString("work_year");
            helper.setGone(R.id.tv_workYears, !TextUtils.isEmpty(workYears));
            helper.setText(R.id.tv_workYears, workYears);

            String jobDetail = job_info.optString("content");
            helper.setGone(R.id.tv_jobDetail, !TextUtils.isEmpty(jobDetail));
            helper.setText(R.id.tv_jobDetail, jobDetail);


            AutoLineFeedWidget alfw_labels = helper.getView(R.id.alfw_jobDetailLabel);
            alfw_labels.setSpacing(10, 10);
            // Clearing first keeps chips from a recycled view from piling up.
            alfw_labels.removeAllViews();
            JSONArray tagArray = job_info.optJSONArray("tag_names");
            if (tagArray != null && tagArray.length() > 0) {
                // Example: five tag names give three chips; an absent or empty array gives none,
                // and the container is then hidden.
                for (int i = 0; i < tagArray.length() && i < 3; i++) {
                    String label = tagArray.optString(i);
                    View childView = LayoutInflater.from(activity).inflate(R.layout.item_search_company_label, alfw_labels, false);
                    TextView tv_companyLabel = childView.findViewById(R.id.tv_companyLabel);
                    tv_companyLabel.setText(label);
                    alfw_labels.addView(childView);
                }
            }
            alfw_labels.setVisibility(alfw_labels.getChildCount() <= 0 ? View.GONE : View.VISIBLE);

            ((ConstraintLayout) helper.getView(R.id.ll_jobDetailCard)).setOnClickListener(v -> openJobDetail(job_info, v));
        }


        JSONObject company_info = data.optJSONObject("company_info");
        if (company_info != null) {
            String companyInfo = company_info.optString("company_info_text");
            helper.setText(R.id.tv_jobInfo, companyInfo);
        }

        JSONObject hr_info = data.optJSONObject("hr_info");
        if (hr_info != null) {
            helper.setText(R.id.tv_hrName, hr_info.optString("user_name"));
            ImageLoader.getInstance().loadGlideCenterCrop(activity, hr_info.optString("head_photo"), helper.getView(R.id.iv_hrPortrait), R.mipmap.chat_user_default);
        }
        JSONObject chat_info = data.optJSONObject("chat_info");
        if (chat_info != null) {
            helper.setText(R.id.tv_communicateTime, chat_info.optString("first_send_time"));
        }

    }


    @Override
    public void bind(@NonNull BaseViewHolder helper, ChatMessageWrapper<IMMessage> item) {
        // The shared card is bound before convertBody, so any change a subclass makes to the row
        // comes last.
        bindJobCard(helper, item);
        convertBody(helper, item);

    }


    /**
     * Called on every bind after the job card is drawn; subclasses set the views that belong to
     * their own row type.
     */
    protected abstract void convertBody(@NonNull BaseViewHolder helper, ChatMessageWrapper<IMMessage> item);


}
