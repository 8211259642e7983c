package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.lorrera.R;
import com.app.lorrera.activity.ChatActivity;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.TextViewUtils;
import com.app.lorrera.utils.chat.model.UnReadFastContact;
import com.app.lorrera.widget.CustomTextImageMix;
import com.lorrera.recruit.widget.EmojiManager;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatUnReadFastProcessingAdapter extends BaseRecyclerViewAdapter {

    private Activity activity;

    private List<JSONObject> items = new ArrayList<>();
    private int emojiSize = 0;
    private List<Integer> iconResIds = new ArrayList<>();

    public ChatUnReadFastProcessingAdapter(Activity activity, ArrayList<UnReadFastContact> unReadDatas) {
        this.activity = activity;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public void bindDataViewHolder(@NonNull DefaultViewHolder holder, int position, int dataPosition) {
        try {
            JSONObject jsonObject = items.get(dataPosition);
            ViewHolder viewHolder = (ViewHolder) holder;
            String jobFlag = jsonObject.optString("job_flag");
            viewHolder.newReleaseLabelView.setVisibility("1".equals(jsonObject.optString("is_new")) ? View.VISIBLE : View.GONE);

            iconResIds = new ArrayList<>();
            if (jsonObject.optString("allow_online_talk").equals("1")) {
                iconResIds.add(R.mipmap.position_chat_icon);
            }

            String urgent = jsonObject.optString("is_urgent");
            int isApply = jsonObject.optInt("is_applied");
            if (isApply == 1) {
                iconResIds.add(R.mipmap.have_cast_img);
            } else {
                if (!TextUtils.isEmpty(urgent) && urgent.equals("1")) {
                    iconResIds.add(R.mipmap.jipinx1);
                }
                String reApply = jsonObject.optString("re_apply_type");
                if (reApply.equals("2")) {
                    iconResIds.add(R.mipmap.liangrihuifu);
                } else if (reApply.equals("5")) {
                    iconResIds.add(R.mipmap.wurihuifu);
                }
            }
            String stationName = jsonObject.optString("job_station");
            if (TextUtils.isEmpty(stationName)) {
                viewHolder.positionNameView.setVisibility(View.GONE);
            } else {
                viewHolder.positionNameView.setVisibility(View.VISIBLE);
                viewHolder.positionNameView.setContent(iconResIds, stationName);
            }
            viewHolder.salaryView.setText(jsonObject.optString("salary_text"));
            viewHolder.sizeNatureView.setText(jsonObject.optString("company_info_text"));
            TextViewUtils.setTextOrHide(viewHolder.addressView, jsonObject.optString("area_text"));
            TextViewUtils.setTextOrHide(viewHolder.eduView, jsonObject.optString("degree_text"));
            TextViewUtils.setTextOrHide(viewHolder.workYearsView, jsonObject.optString("workyear_text"));
            ImageLoader.getInstance().loadGlide(activity, jsonObject.optString("head_photo"), viewHolder.hrHeadView, R.mipmap.chat_user_default);
            String station = jsonObject.optString("station");
            String userName = jsonObject.optString("user_name");
            viewHolder.hrNameView.setText(userName + (TextUtils.isEmpty(station) ? "" : "·" + station));
            SpannableString styleContent = EmojiManager.getInstance().toEmojiSpannable(activity, jsonObject.optString("chat_message"), emojiSize);
            viewHolder.chatMessageView.setText(styleContent);
            viewHolder.chatDateView.setText(CommonUtils.formatChatTime(jsonObject.optLong("chat_time")));
            int unReadCount = jsonObject.optInt("chat_unread");
            if (unReadCount > 0) {
                viewHolder.unreadCountView.setVisibility(View.VISIBLE);
                if (unReadCount <= 99) {
                    viewHolder.unreadCountView.setBackground(activity.getResources().getDrawable(R.drawable.red_rang));
                    viewHolder.unreadCountView.setText(String.valueOf(unReadCount));
                } else {
                    viewHolder.unreadCountView.setBackground(activity.getResources().getDrawable(R.drawable.red_rang_ellipse2));
                    viewHolder.unreadCountView.setText("99+");
                }
            } else {
                viewHolder.unreadCountView.setVisibility(View.INVISIBLE);
            }
            boolean show = !TextUtils.isEmpty(viewHolder.chatMessageView.getText().toString());
            viewHolder.messageLayout.setVisibility(show ? View.VISIBLE : View.GONE);

            String wangyiAccount = jsonObject.optString("wangyi_account");
            viewHolder.rootView.setOnClickListener(v -> {
                openJobDetail(jsonObject, viewHolder, jobFlag, wangyiAccount, v);
            });
            viewHolder.hrHeadView.setOnClickListener(v -> {
                openChatByAvatar(jsonObject, viewHolder, wangyiAccount, v);
            });
            viewHolder.messageLayout.setOnClickListener(v -> {
                openChatByMessage(jsonObject, viewHolder, wangyiAccount, v);
            });
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    private void openJobDetail(JSONObject jsonObject, ViewHolder viewHolder, String jobFlag, String wangyiAccount, View v) {
        try {
            jsonObject.put("chat_unread", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        viewHolder.unreadCountView.setVisibility(View.INVISIBLE);
        JobDetailSlideActivity.openChatJobDetail(activity, jobFlag, wangyiAccount, 257);
    }

    private void openChatByAvatar(JSONObject jsonObject, ViewHolder viewHolder, String wangyiAccount, View v) {
        try {
            jsonObject.put("chat_unread", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        viewHolder.unreadCountView.setVisibility(View.INVISIBLE);
        CommonUtils.startActivity(activity, ChatActivity.class, "im_targetUserId", wangyiAccount);
    }

    private void openChatByMessage(JSONObject jsonObject, ViewHolder viewHolder, String wangyiAccount, View v) {
        try {
            jsonObject.put("chat_unread", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        viewHolder.unreadCountView.setVisibility(View.INVISIBLE);
        CommonUtils.startActivity(activity, ChatActivity.class, "im_targetUserId", wangyiAccount);
    }

    @Override
    protected DefaultViewHolder createDefaultViewHolder(@NonNull ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_chat_unread_fast_processing, parent, false));
    }

    public class ViewHolder extends DefaultViewHolder {

        private View rootView;
        private CustomTextImageMix positionNameView;
        private TextView salaryView;
        private TextView addressView;
        private TextView eduView;
        private TextView workYearsView;
        private TextView chatDateView;
        private TextView chatMessageView;
        private TextView hrNameView;
        private TextView sizeNatureView;
        private TextView unreadCountView;
        private RoundedImageView hrHeadView;
        private ImageView newReleaseLabelView;
        private RelativeLayout messageLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            positionNameView = itemView.findViewById(R.id.customTextImageMix_positionName);
            salaryView = itemView.findViewById(R.id.tv_salary);
            addressView = itemView.findViewById(R.id.tv_address);
            eduView = itemView.findViewById(R.id.tv_edu);
            workYearsView = itemView.findViewById(R.id.tv_workYears);
            chatDateView = itemView.findViewById(R.id.tv_chatMessageDate);
            chatMessageView = itemView.findViewById(R.id.tv_chatMessage);
            hrNameView = itemView.findViewById(R.id.tv_hrName);
            sizeNatureView = itemView.findViewById(R.id.tv_sizeAndNatural);
            unreadCountView = itemView.findViewById(R.id.tv_chatMessageUnReadCount);
            hrHeadView = itemView.findViewById(R.id.iv_hrHead);
            newReleaseLabelView = itemView.findViewById(R.id.iv_newReleasePositionLabel);
            messageLayout = itemView.findViewById(R.id.rl_chatMessage);

            emojiSize = CommonUtils.px2dp(chatMessageView.getTextSize()) / 2;
        }
    }

    public void setData(List<JSONObject> jsonObjects, int reload) {
        if (jsonObjects != null) {
            this.items = jsonObjects;
        }
        refreshData(reload == 1);
    }

}
