package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.recruit.R;
import com.lorrera.recruit.model.ChatContactRelative;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.RecentChatManager;
import com.lorrera.recruit.widget.EmojiManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;

/**
 * 聊天搜索界面消息适配器
 *
 */

public class ChatSearchAdapter extends BaseQuickAdapter<RecentContact, BaseViewHolder> {
    private int emojiSize = 0;
    private Activity activity;
    // 聊天会话的信息提供
    private RecentChatManager jobInfoProvider;

    public ChatSearchAdapter(Activity activity, RecentChatManager provider) {
        super(R.layout.enp_fragment_message_left_item, new ArrayList<>());
        this.activity = activity;
        jobInfoProvider = provider;
    }

    /**
     * Zero or negative counts hide the badge. Counts up to 99 are shown as is, and anything larger
     * is shown as "99+", e.g. 150.
     */
    private void setUnreadBadge(TextView tvTextDraw, int unreadCount) {
        if (unreadCount > 0) {
            tvTextDraw.setVisibility(View.VISIBLE);
            if (unreadCount <= 99) {
                tvTextDraw.setText(String.valueOf(unreadCount));
            } else {
                tvTextDraw.setText("99+");
            }
        } else {
            tvTextDraw.setVisibility(View.GONE);
            tvTextDraw.setText("");
        }
    }
    @Override
    protected void convert(@NonNull BaseViewHolder helper, RecentContact item) {
        int unreadCount = item.getUnreadCount();
        String contactId = item.getContactId();
        // The default avatar is set first because holders are reused and a remote image is loaded
        // only when a URL exists.
        helper.setImageResource(R.id.iv_header, R.mipmap.enp_chat_user_default);
        helper.setText(R.id.tv_time, AppUtils.formatChatTime(item.getTime()));
        UserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(contactId);
        String name = "";
        String imgUrl = "";
        // Name and avatar come from the NIM user info. Without it, the sender's nickname is used
        // only when the contact is the sender. Otherwise both stay empty.
        if (userInfo != null) {
            imgUrl = userInfo.getAvatar();
            name = userInfo.getName();
        } else if (item.getFromAccount().equals(contactId)) {
            imgUrl = "";
            name = item.getFromNick();
        }
        //内容中的表情转换
        TextView mTvContent = helper.getView(R.id.tv_content);
        // Computed once from the first bound row's text size and reused for every row, which
        // assumes all rows share the same text size.
        if (emojiSize == 0) {
            emojiSize = AppUtils.pxToDp(mTvContent.getTextSize()) / 2;
        }
        Spannable content = EmojiManager.getInstance().toEmojiSpannable(activity, item.getContent(), emojiSize);
        mTvContent.setText(content);

        helper.setText(R.id.tv_name, name);

        RoundedImageView ivHeader = helper.getView(R.id.iv_header);
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageLoader.getInstance().display(activity, imgUrl, ivHeader, R.mipmap.enp_chat_user_default);
        }

        // The job name is looked up by contact id from the session info provider.
        ChatContactRelative jobInfo = jobInfoProvider.getChatItem(item.getContactId());
        if (jobInfo != null) {
            helper.setText(R.id.tv_jobName, jobInfo.getJobName());
        }

        // 消息数量
        TextView tvTextDraw = helper.getView(R.id.tv_newMegNum);
        setUnreadBadge(tvTextDraw, unreadCount);

    }

    /**
     * 设置职位信息提供
     *
     * @param jobInfoProvider 信息提供
     */
    public void setJobInfoProvider(RecentChatManager jobInfoProvider) {
        this.jobInfoProvider = jobInfoProvider;
    }
}
