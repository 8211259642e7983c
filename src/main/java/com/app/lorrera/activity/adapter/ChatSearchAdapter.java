package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.chat.model.ChatContactRelative;
import com.app.lorrera.utils.chatfilter.RecentContactLoader;
import com.lorrera.recruit.widget.EmojiManager;
import com.app.lorrera.widget.HighlightTextView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Lists recent chat sessions for a search, highlighting the keyword in the session name, the last
 * message and the company line.
 */
public class ChatSearchAdapter extends BaseQuickAdapter<RecentContact, BaseViewHolder> {

    private Activity activity;
    private RecentContactLoader companyInfoProvider;
    private int highlightSize = 0;
    private String keyword = "";

    public ChatSearchAdapter(Activity activity, RecentContactLoader companyInfoProvider) {
        super(R.layout.fragment_message_left_item, new ArrayList<>());
        this.activity = activity;
        this.companyInfoProvider = companyInfoProvider;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, RecentContact item) {
        int unReadCount = item.getUnreadCount();
        String account = item.getContactId();
        // The avatar is reset to the default first, so a recycled row with no sessionPhoto does
        // not keep the previous avatar.
        helper.setImageResource(R.id.iv_head, R.mipmap.chat_user_default)
                .setText(R.id.tv_time, CommonUtils.formatChatTime(item.getTime()));
        String sessionPhoto = "";
        String sessionName = "";
        // Name and avatar come from the NIM user info. When that is missing, the sender's nick is
        // used only if the last message came from the contact. Otherwise the name stays empty and
        // no avatar is loaded.
        UserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(account);
        if (userInfo != null) {
            sessionPhoto = userInfo.getAvatar();
            sessionName = userInfo.getName();
        } else if (item.getFromAccount().equals(account)) {
            sessionName = item.getFromNick();
        }
        HighlightTextView statusTextView = helper.getView(R.id.tv_content);
        // Emoji size is computed once from the first bound content view and then reused, with 0
        // meaning not yet computed. For example, a converted size of 28 gives emoji at 14.
        if (highlightSize == 0) {
            highlightSize = CommonUtils.px2sp(statusTextView.getTextSize()) / 2;
        }
        CharSequence emoCharSequence = EmojiManager.getInstance()
                .toEmojiSpannable(activity, item.getContent(), highlightSize);
        statusTextView.setHighlightText(emoCharSequence, keyword);
        ((HighlightTextView) helper.getView(R.id.tv_title)).setHighlightText(sessionName, keyword);
        RoundedImageView sessionPhotoView = helper.getView(R.id.iv_head);
        if (!TextUtils.isEmpty(sessionPhoto)) {
            ImageLoader.getInstance().loadImage(activity, sessionPhoto, sessionPhotoView, R.mipmap.chat_user_default);
        }
        ChatContactRelative state = companyInfoProvider.getMessageState(item.getContactId());
        if (state != null) {
            HighlightTextView restTv = (HighlightTextView) helper.getView(R.id.tv_companyName);
            String result = "";
            // Company and station are joined with " • " when both exist, and either one alone is
            // shown as is. When neither exists the result is "", and the view is still made
            // visible.
            if (!TextUtils.isEmpty(state.getCompanyNames()) && !TextUtils.isEmpty(state.getHrStation())) {
                result = MessageFormat.format("{0} • {1}", state.getCompanyNames(), state.getHrStation());
            } else if (!TextUtils.isEmpty(state.getCompanyNames()) || !TextUtils.isEmpty(state.getHrStation())) {
                result = MessageFormat.format("{0}{1}", TextUtils.isEmpty(state.getCompanyNames()) ? "" : state.getCompanyNames(), TextUtils.isEmpty(state.getHrStation()) ? "" : state.getHrStation());
            }
            restTv.setHighlightText(result, keyword);
            restTv.setVisibility(View.VISIBLE);
        }
        setUnreadBadge(helper.getView(R.id.tv_unReadCount), unReadCount);
    }

    public void setCompanyInfoProvider(RecentContactLoader companyInfoProvider) {
        this.companyInfoProvider = companyInfoProvider;
    }

    private void setUnreadBadge(TextView unReadTextView, int unReadCount) {
        // Counts above 99 show as "99+". Zero or a negative count hides the badge and clears its
        // text.
        if (unReadCount > 0) {
            unReadTextView.setVisibility(View.VISIBLE);
            if (unReadCount <= 99) {
                unReadTextView.setText(String.valueOf(unReadCount));
            } else {
                unReadTextView.setText("99+");
            }
        } else {
            unReadTextView.setVisibility(View.GONE);
            unReadTextView.setText("");
        }
    }

    /**
     * Affects only rows bound afterwards, so the caller must refresh the list to update
     * highlights.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
