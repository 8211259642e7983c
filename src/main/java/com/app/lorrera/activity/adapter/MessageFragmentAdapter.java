package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.content.Intent;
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
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.MessageFragment;
import com.app.lorrera.activity.SystemMessageDetailActivity;
import com.app.lorrera.utils.ApiUrls;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.DurationFormatter;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.NimChatManager;
import com.app.lorrera.utils.chat.model.ChatContactRelative;
import com.app.lorrera.utils.chat.model.FoldContact;
import com.lorrera.recruit.widget.EmojiManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Adapter for the message tab. Each row is one of three kinds, picked by the item's runtime type:
 * an IM RecentContact, a FoldContact group, or a notice JSONObject.
 */
public class MessageFragmentAdapter extends BaseRecyclerViewAdapter {
    private Activity activity;
    private MessageFragment fragment;
    private List<Object> items = new ArrayList<>();
    private int emojiSize = 0;

    public MessageFragmentAdapter(Activity activity, MessageFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Keeps the caller's list by reference and redraws every row. The list may mix the three item
     * kinds.
     */
    public void setItems(List<Object> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public void bindDataViewHolder(@NonNull DefaultViewHolder holder, int position, int dataPosition) {
        MessageItemHolder viewHolder = (MessageItemHolder) holder;
        // Anything that is neither a RecentContact nor a FoldContact is cast to JSONObject. A
        // failed cast, or any other exception while binding, is only logged, so the row keeps
        // whatever the recycled views showed before.
        try {
            //是不是官方消息  还有聊天消息
            if (items.get(dataPosition) instanceof RecentContact) {
                bindRecentContact((RecentContact) items.get(dataPosition), viewHolder);
            } else if (items.get(dataPosition) instanceof FoldContact) {
                bindFoldItem((FoldContact) items.get(dataPosition), viewHolder);
            } else {
                bindNoticeItem((JSONObject) items.get(dataPosition), viewHolder);
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * Ids are positional, so an item gets a different id when rows are inserted or removed above
     * it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected DefaultViewHolder createDefaultViewHolder(@NonNull ViewGroup parent) {
        return new MessageItemHolder(LayoutInflater.from(activity).inflate(R.layout.fragment_message_item, parent, false));
    }

    /**
     * 使用缓存数据
     */
    private void bindRecentContact(final RecentContact recent, MessageItemHolder viewHolder) {
        // Name and avatar come from the IM user cache. On a cache miss, the name falls back to the
        // sender's nick only when the last message came from the contact. Otherwise it stays empty
        // until loadUserInfo fetches the profile and the whole list is redrawn.
        String userAccount = recent.getContactId();
        String nickName = "";
        String headImageUrl = "";
        UserService userService = NIMClient.getService(UserService.class);
        UserInfo userInfo = userService.getUserInfo(userAccount);
        if (userInfo != null) {
            headImageUrl = userInfo.getAvatar();
            nickName = userInfo.getName();
        } else {
            if (recent.getFromAccount().equals(userAccount)) {
                nickName = recent.getFromNick();
            }
            loadUserInfo(userAccount);
        }
        // Reset to the default image first because holders are recycled. Without this, a row with
        // no avatar URL would keep the previous contact's picture.
        viewHolder.avatarView.setImageResource(R.mipmap.chat_user_default);
        if (!TextUtils.isEmpty(headImageUrl)) {
            // The tag holds the avatar URL, or "" when there is none. Fold and notice rows store
            // "-1" to "-4" here instead.
            viewHolder.avatarView.setTag(headImageUrl);
            ImageLoader.getInstance().loadImageWithFlag(activity, headImageUrl, viewHolder.avatarView, R.mipmap.chat_user_default, true);
        } else {
            viewHolder.avatarView.setTag("");
        }
        viewHolder.titleView.setText(nickName);
        // emojiSize is set when a holder is created, so it is already filled in by the time any
        // row binds.
        SpannableString spannableString = EmojiManager.getInstance().toEmojiSpannable(activity, recent.getContent(), emojiSize);
        viewHolder.contentView.setText(spannableString);
        //未读数字
        final int unreadNum = recent.getUnreadCount();
        //公司名称
        ChatContactRelative chatContactRelative = fragment.getContactManager().getMessageState(recent.getContactId());
        if (null != chatContactRelative) {
            // When both parts are present the text is "jobName • position". Otherwise the missing
            // part is blank and the other shows alone, e.g. jobName "A" with no position gives
            // "A".
            if (!TextUtils.isEmpty(chatContactRelative.getJobName()) && !TextUtils.isEmpty(chatContactRelative.getHrStation())) {
                viewHolder.companyView.setText(MessageFormat.format("{0} • {1}", chatContactRelative.getJobName(), chatContactRelative.getHrStation()));
            } else {
                String jobNameStr = TextUtils.isEmpty(chatContactRelative.getJobName()) ? "" : chatContactRelative.getJobName();
                String positionStr = TextUtils.isEmpty(chatContactRelative.getHrStation()) ? "" : chatContactRelative.getHrStation();
                viewHolder.companyView.setText(MessageFormat.format("{0}{1}", jobNameStr, positionStr));
            }
            viewHolder.companyView.setVisibility(View.VISIBLE);
            //是否已读： 发送只自己可见目前仅能自己查看是否已读
            if (!TextUtils.equals(recent.getFromAccount(), userAccount)) {
                viewHolder.unreadTagView.setVisibility(View.VISIBLE);
                viewHolder.unreadTagView.setText(chatContactRelative.isHasRead() ? "[已读]" : "[送达]");
                viewHolder.unreadTagView.setTextColor(activity.getResources().getColor(chatContactRelative.isHasRead() ? R.color.color_bcbcbc : R.color.base_color));
            } else {
                viewHolder.unreadTagView.setVisibility(View.GONE);
            }
        }
        // Copies for the lambdas below. nickName and headImageUrl are reassigned, so they are not
        // effectively final and cannot be captured directly.
        String finalHeadImageUrl = headImageUrl;
        String finalNickName = nickName;
        viewHolder.timeView.setText(CommonUtils.formatChatTime(recent.getTime()));
        //点击头像，跳转到职位详情
        if (null != chatContactRelative) {
            // Avatar click opens the job detail only when a contact relation exists. The listener
            // is cleared otherwise, so a recycled row cannot open another contact's job.
            viewHolder.avatarView.setOnClickListener(v -> openJobDetail(chatContactRelative, userAccount, v));
        } else {
            viewHolder.avatarView.setOnClickListener(null);
        }
        // The badge shows 1 to 99 as a number on a round background, and 100 or more as "99+" on a
        // wider background. Zero or less uses INVISIBLE rather than GONE, so the row keeps its
        // layout space.
        if (unreadNum > 0) {
            viewHolder.unreadBadge.setVisibility(View.VISIBLE);
            if (unreadNum <= 99) {
                viewHolder.unreadBadge.setBackground(activity.getResources().getDrawable(R.drawable.red_rang));
                viewHolder.unreadBadge.setText(String.valueOf(unreadNum));
            } else {
                viewHolder.unreadBadge.setBackground(activity.getResources().getDrawable(R.drawable.red_rang_ellipse2));
                viewHolder.unreadBadge.setText("99+");
            }
        } else {
            viewHolder.unreadBadge.setVisibility(View.INVISIBLE);
        }
        // Both handlers use the unread count captured at this bind, not the count at click time.
        viewHolder.deleteView.setOnClickListener(v -> deleteConversation(viewHolder, unreadNum, userAccount, v));
        viewHolder.itemLayout.setOnClickListener(v -> openChatWindow(viewHolder, unreadNum, userAccount, finalNickName, finalHeadImageUrl, v));
        viewHolder.swipeLayout.setSwipeEnable(true);
    }

    /**
     * Fetches the contact's profile. On success the whole list is redrawn, so rows pick the name
     * and avatar from the refreshed cache. Failures and exceptions are ignored, leaving the
     * fallback name.
     */
    public void loadUserInfo(String userAccount) {
        NimChatManager.getInstance().fetchUserInfo(userAccount, new RequestCallback<List<NimUserInfo>>() {
            @Override
            public void onSuccess(List<NimUserInfo> userInfos) {
                notifyDataSetChanged();
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    /**
     * 今天只显示时间，昨天显示“昨天”，其余显示日期
     */
    private String formatNoticeTime(String dateStr) {
        // The first 10 characters are taken as the date part and the rest as the time. Today's
        // notices show the trimmed rest, yesterday's show 昨天, and older ones the first 10
        // characters. A non-empty string shorter than 10 characters throws here, and the catch in
        // bindDataViewHolder logs it.
        String noticeTime;
        if (!TextUtils.isEmpty(dateStr)) {
            if (DurationFormatter.isToday(dateStr)) {
                noticeTime = dateStr.substring(10, dateStr.length()).trim();
            } else {
                if (DurationFormatter.isYesterday(dateStr)) {
                    noticeTime = "昨天";
                } else {
                    noticeTime = dateStr.substring(0, 10);
                }
            }
        } else {
            noticeTime = "";
        }
        return noticeTime;
    }

    /**
     * 官方折叠消息显示数据
     */
    private void bindFoldItem(final FoldContact contact, MessageItemHolder viewHolder) {
        // Fold rows have no time, read tag, company or avatar click. Each of these is reset
        // because the holder may have last shown a chat row.
        int unreadNum = contact.getUnreadNum();
        viewHolder.titleView.setText(contact.getTitle());
        viewHolder.contentView.setText(contact.getFormattedContent());
        viewHolder.avatarView.setTag("-1");
        viewHolder.avatarView.setImageResource(R.mipmap.fold_news_icon);
        viewHolder.timeView.setText("");
        viewHolder.unreadTagView.setVisibility(View.GONE);
        viewHolder.companyView.setVisibility(View.GONE);
        viewHolder.avatarView.setOnClickListener(null);
        if (unreadNum > 0) {
            viewHolder.unreadBadge.setVisibility(View.VISIBLE);
            if (unreadNum <= 99) {
                viewHolder.unreadBadge.setBackground(activity.getResources().getDrawable(R.drawable.red_rang));
                viewHolder.unreadBadge.setText(String.valueOf(unreadNum));
            } else {
                viewHolder.unreadBadge.setBackground(activity.getResources().getDrawable(R.drawable.red_rang_ellipse2));
                viewHolder.unreadBadge.setText("99+");
            }
        } else {
            viewHolder.unreadBadge.setVisibility(View.INVISIBLE);
        }
        // Swipe is off, so the delete button cannot be reached on a fold row.
        viewHolder.swipeLayout.setSwipeEnable(false);
        viewHolder.itemLayout.setOnClickListener(v -> openFoldDetail(viewHolder, unreadNum, contact, v));
    }

    /**
     * 官方未读消息数字和最新的
     */
    private void bindNoticeItem(JSONObject noticeObj, MessageItemHolder viewHolder) {
        // Missing keys read as 0 or an empty string, so an absent unReadCount hides the badge.
        int type = noticeObj.optInt("type");
        String content = noticeObj.optString("content");
        int unReadCount = noticeObj.optInt("unReadCount");
        String date = noticeObj.optString("date");
        viewHolder.contentView.setText(content);
        // Types 1 to 4 set the title, tag and icon. Any other type leaves those as the recycled
        // holder had them.
        if (type == 1) {
            viewHolder.titleView.setText("求职小秘书");
            viewHolder.avatarView.setTag("-1");
            viewHolder.avatarView.setImageResource(R.mipmap.news_recruit_icon);
        } else if (type == 2) {
            viewHolder.titleView.setText("兼职小秘书");
            viewHolder.avatarView.setTag("-2");
            viewHolder.avatarView.setImageResource(R.mipmap.news_part_time_icon);
        } else if (type == 3) {
            viewHolder.titleView.setText("系统通知");
            viewHolder.avatarView.setTag("-3");
            viewHolder.avatarView.setImageResource(R.mipmap.news_notice_icon);
        } else if (type == 4) {
            viewHolder.titleView.setText("汇博客服");
            viewHolder.avatarView.setTag("-4");
            viewHolder.avatarView.setImageResource(R.mipmap.news_service_icon);
        }
        //时间
        viewHolder.timeView.setText(formatNoticeTime(date));
        viewHolder.unreadTagView.setVisibility(View.GONE);
        viewHolder.companyView.setVisibility(View.GONE);
        viewHolder.avatarView.setOnClickListener(null);
        if (unReadCount > 0) {
            viewHolder.unreadBadge.setVisibility(View.VISIBLE);
            if (unReadCount <= 99) {
                viewHolder.unreadBadge.setBackground(activity.getResources().getDrawable(R.drawable.red_rang));
                viewHolder.unreadBadge.setText(String.valueOf(unReadCount));
            } else {
                viewHolder.unreadBadge.setBackground(activity.getResources().getDrawable(R.drawable.red_rang_ellipse2));
                viewHolder.unreadBadge.setText("99+");
            }
        } else {
            viewHolder.unreadBadge.setVisibility(View.INVISIBLE);
        }
        // The notice type is what reaches the "noticeType" parameter of the handlers below.
        viewHolder.deleteView.setOnClickListener(v -> markNoticeRead(viewHolder, unReadCount, type, v));
        viewHolder.itemLayout.setOnClickListener(v -> openSystemNotice(viewHolder, unReadCount, type, v));
        viewHolder.swipeLayout.setSwipeEnable(true);
    }

    /**
     * 从IM消息中跳转进入职位详情
     */
    private void openJobDetail(ChatContactRelative contactRelative, String userAccount, View view) {
        JobDetailSlideActivity.openChatJobDetail(fragment, contactRelative.getJobId(), userAccount, 262);
    }

    /**
     * 删除会话
     */
    private void deleteConversation(MessageItemHolder viewHolder, int unreadNum, String userAccount, View view) {
        // Chat rows call deleteMessage with 0 and the contact account. Notice rows pass their type
        // with an empty account.
        viewHolder.swipeLayout.smoothClose();
        if (unreadNum > 0) {
            // ApiUrls.chatUnreadCount is lowered by this row's unread count, and only when that count is
            // positive. Notice rows adjust ApiUrls.noticeUnreadCount instead.
            ApiUrls.chatUnreadCount = ApiUrls.chatUnreadCount - unreadNum;
        }
        fragment.clearMessageType(0, userAccount);
        //更新主页的红点
        MainActivity.instance.updateRedDot(1);
    }

    private void openChatWindow(MessageItemHolder viewHolder, int unreadNum, String userAccount, String nickName, String headImageUrl, View view) {
        // Hides the badge at once, so the row looks read without waiting for a rebind.
        viewHolder.unreadBadge.setVisibility(View.INVISIBLE);
        if (unreadNum > 0) {
            ApiUrls.chatUnreadCount = ApiUrls.chatUnreadCount - unreadNum;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("im_targetUserId", userAccount);
        params.put("im_targetUserName", nickName);
        params.put("im_targetUserHead", headImageUrl);
        Intent intent = new Intent();
        intent.setClass(activity, ChatActivity.class);
        // The peer's account, name and avatar go in one HashMap under the "param_map" extra. The
        // result returns to the fragment, not the activity, with request code 259.
        intent.putExtra("param_map", params);
        fragment.startActivityForResult(intent, 259);
        //更新主页的红点
        MainActivity.instance.updateRedDot(1);
    }

    /**
     * 点击折叠详情
     */
    private void openFoldDetail(MessageItemHolder viewHolder, int unreadNum, FoldContact contact, View view) {
        viewHolder.unreadBadge.setVisibility(View.INVISIBLE);
        if (unreadNum > 0) {
            ApiUrls.chatUnreadCount = ApiUrls.chatUnreadCount - unreadNum;
        }
        //更新主页的红点
        MainActivity.instance.updateRedDot(1);
        fragment.openFilterMessages(contact);
    }

    private void markNoticeRead(MessageItemHolder viewHolder, int unreadMsgCount, int noticeType, View view) {
        viewHolder.swipeLayout.smoothClose();
        if (unreadMsgCount > 0) {
            // Lowered by the notice's unread count, only when it is positive, mirroring what chat
            // rows do to chatUnreadCount.
            ApiUrls.noticeUnreadCount = ApiUrls.noticeUnreadCount - unreadMsgCount;
        }
        fragment.clearMessageType(noticeType, "");
        //更新主页的红点
        MainActivity.instance.updateRedDot(1);
    }

    /**
     * 点击进入系统消息详情
     */
    private void openSystemNotice(MessageItemHolder viewHolder, int unreadMsgCount, int noticeType, View view) {
        viewHolder.unreadBadge.setVisibility(View.INVISIBLE);
        if (unreadMsgCount > 0) {
            ApiUrls.noticeUnreadCount = ApiUrls.noticeUnreadCount - unreadMsgCount;
        }
        Intent intent = new Intent(activity, SystemMessageDetailActivity.class);
        // The notice type travels under the "type" extra.
        intent.putExtra("type", noticeType);
        fragment.startActivityForResult(intent, 260);
        //更新主页的红点
        MainActivity.instance.updateRedDot(1);
    }

    /**
     * Holds the row's views so binding does not look them up again.
     */
    class MessageItemHolder extends BaseRecyclerViewAdapter.DefaultViewHolder {
        //头像
        private ImageView avatarView;
        //未读数字
        private TextView unreadBadge;
        //标题
        private TextView titleView;
        //标题后的公司名字
        private TextView companyView;
        //最近一次聊天的时间
        private TextView timeView;
        //是否已读 or 送达
        private TextView unreadTagView;
        //消息内容
        private TextView contentView;
        //删除按钮
        private TextView deleteView;
        //主布局
        private RelativeLayout itemLayout;
        //最外层
        private SwipeMenuLayout swipeLayout;

        public MessageItemHolder(View view) {
            super(view);
            avatarView = (RoundedImageView) view.findViewById(R.id.iv_head);
            unreadBadge = view.findViewById(R.id.tv_unReadCount);
            titleView = view.findViewById(R.id.tv_title);
            companyView = view.findViewById(R.id.tv_companyName);
            timeView = view.findViewById(R.id.tv_time);
            unreadTagView = view.findViewById(R.id.tv_unread);
            contentView = view.findViewById(R.id.tv_content);
            deleteView = view.findViewById(R.id.tv_del);
            itemLayout = view.findViewById(R.id.rl_item);
            swipeLayout = view.findViewById(R.id.swipeMenuLayout);
            // Also sets the adapter-wide emoji size to half the content text size in sp. Every new
            // holder overwrites it.
            emojiSize = CommonUtils.px2sp(contentView.getTextSize()) / 2;
        }

    }
}
