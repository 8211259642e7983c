package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.lorrera.recruit.R;
import com.lorrera.recruit.model.ChatContactRelative;
import com.lorrera.recruit.presenter.MessagePresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImManager;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.widget.EmojiManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Rows are either NIM RecentContact entries for person chats, or JSONObjects for the assistant
 * entries, type 2 or 3.
 */
public class MessageListAdapter extends BaseSwipeAdapter {

    private Activity activity;

    private LayoutInflater inflater;

    /**
     * 0 means not measured yet. It is set once from the first bound row, as half the content text
     * size in dp, so 28dp gives 14.
     */
    private int emojiSize = 0;

    private MessagePresenter presenter;

    private boolean swipeEnabled;

    private List<Object> items = new ArrayList<>();

    public MessageListAdapter(Activity activity, MessagePresenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * The row that is currently swiped open. A tap on any row closes it first instead of opening a
     * chat.
     */
    private SwipeLayout swipedLayout;

    /**
     * Views are looked up on every bind, with no holder, and listeners are replaced each time.
     */
    @Override
    public void fillValues(int position, View convertView) {
        ImageView img_header = convertView.findViewById(R.id.iv_header);
        TextView tv_content = convertView.findViewById(R.id.tv_content);
        TextView tv_name = convertView.findViewById(R.id.tv_name);
        TextView tv_time = convertView.findViewById(R.id.tv_time);
        TextView tv_newMegNum = convertView.findViewById(R.id.tv_newMegNum);
        TextView tv_delete = convertView.findViewById(R.id.tv_delete);
        SwipeLayout swipeLayout = convertView.findViewById(getSwipeLayoutResourceId(position));
        TextView tv_jobName = convertView.findViewById(R.id.tv_jobName);
        TextView tv_unread = convertView.findViewById(R.id.tv_unread);

        if (0 == emojiSize) {
            emojiSize = AppUtils.pxToDp(tv_content.getTextSize()) / 2;
        }

        // With swiping off, any remembered open row is forgotten so the next tap is handled as a
        // normal click.
        if (!swipeEnabled) {
            swipeLayout.setSwipeEnabled(false);
            swipedLayout = null;
        }

        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {// 即是展开
                swipedLayout = layout;
            }

            @Override
            public void onClose(SwipeLayout layout) {// 即是收起
                swipedLayout = null;
            }

            @Override
            public void onUpdate(SwipeLayout layout, int downX, int downY) {

            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

            }
        });

        String senderId = "";
        String name = "";
        String header = "";

        int msgCount = 0 ;
        String type = "1" ;//1普通 2招聘小秘书 3学习小秘书
        ChatContactRelative relative = null;

        if (items.get(position) instanceof RecentContact) {
            RecentContact contact = (RecentContact) items.get(position);
            msgCount = contact.getUnreadCount();
            senderId = contact.getContactId();
            // Placeholder first, because the avatar loads only when cached user info has a
            // non-empty URL.
            img_header.setImageResource(R.mipmap.enp_head_male_icon);

            tv_time.setText(AppUtils.formatChatTime(contact.getTime()));

            // Returns null when the user is not cached locally. The name then falls back to the
            // message nick, but only when the last message came from the contact, since otherwise
            // the nick is our own.
            UserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(contact.getContactId());
            if (userInfo != null) {
                header = userInfo.getAvatar();
                name = userInfo.getName();
            }else {

                if (contact.getFromAccount().equals(contact.getContactId())) {
                    name = contact.getFromNick();
                }

                // 获取发送人信息
                fetchUserInfo(contact.getContactId());
            }

            relative = presenter.getStore().getChatItem(contact.getContactId());
            if (relative!=null){
                tv_jobName.setText(relative.getJobName());
                tv_jobName.setVisibility(View.VISIBLE);

                // Read or delivered receipts are shown only for messages we sent.
                if (!TextUtils.equals(contact.getFromAccount(), contact.getContactId())){//自己发给别人的

                    tv_unread.setVisibility(View.VISIBLE);
                    tv_unread.setText(relative.isHasRead()?"[已读]":"[送达]");
                    tv_unread.setTextColor(activity.getResources().getColor(relative.isHasRead()?R.color.color_bcbcbc:R.color.base_color));

                }else {

                    tv_unread.setVisibility(View.GONE);
                }
            }

            tv_content.setText(EmojiManager.getInstance().toEmojiSpannable(activity, contact.getContent(), emojiSize));
            tv_name.setText(name);
            if (!TextUtils.isEmpty(header)) {
                ImageLoader.getInstance().display(activity, header, img_header, R.mipmap.enp_head_male_icon);
            }
        } else {
            JSONObject assistantRow = (JSONObject) items.get(position);

            type = assistantRow.optString("type");
            // is_new is used as the unread count. optInt gives 0 when it is missing, which hides
            // the badge.
            msgCount = assistantRow.optInt("is_new");

            // Assistant rows never show job name or receipt labels.
            tv_unread.setVisibility(View.GONE);

            tv_jobName.setVisibility(View.GONE);
            if (type.equals("2")){//招聘小秘书
                img_header.setImageResource(R.mipmap.enp_chat_job);
                tv_name.setText("招聘小秘书");
                tv_content.setText(assistantRow.optString("last_message"));

            }else if (type.equals("3")){//学习小秘书
                img_header.setImageResource(R.mipmap.enp_chat_study);
                tv_name.setText("学习小秘书");
                tv_content.setText(assistantRow.optString("last_message"));

            }else {
                img_header.setImageResource(R.mipmap.enp_head_male_icon);
            }

            tv_time.setText(AppUtils.formatChatTime(assistantRow.optLong("sent_time")));
        }

        setUnreadBadge(tv_newMegNum,msgCount);

        final String finalType = type;
        String finalSenderId = senderId;
        // 删除信息
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For JSON rows senderId stays "", so only the type identifies what to clear.
                presenter.clearByType(finalType,finalSenderId);
            }
        });

        ChatContactRelative finalRelative = relative;
        swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a row is open, a tap only closes it and does nothing else.
                if (swipedLayout != null && swipedLayout.getOpenStatus() == SwipeLayout.Status.Open) {//先处理左滑删除
                        swipedLayout.close();
                    swipedLayout = null;
                } else {

                    // 已读未读显示
                    tv_newMegNum.setVisibility(View.GONE);
                    tv_newMegNum.setText("");

                    // Only type "1" opens a chat. It passes the target id and, when a job relation
                    // exists, the job id and name. Other types go to showErrorMessage.
                    if (finalType.equals("1")){
                        // 初始化聊天界面信息
                        HashMap<String,String> map = new HashMap<>();
                        map.put("im_targetUserId", finalSenderId);
                        if (finalRelative !=null){
                            map.put("RELATIVE_JOB_FLAG",finalRelative.getJobId());
                            map.put("RELATIVE_JOB_NAME",finalRelative.getJobName());
                        }

                        presenter.showCounts(map);

                    }else {
                        presenter.showErrorMessage(finalType);
                    }
                }
            }
        });
    }

    @Override
    public View generateView(int i, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.enp_fragment_message_listview_item, null);
    }

    /*获取用户信息*/
    public void fetchUserInfo(String account) {

        // Runs on every bind of a row whose user info is not cached. A success redraws the list so
        // the cached name and avatar are picked up. Failures are ignored and the fallback name
        // stays.
        ImManager.getInstance().fetchUserInfoWithCallback(account, new RequestCallback<List<NimUserInfo>>() {
            @Override
            public void onSuccess(List<NimUserInfo> nimUserInfos) {

                notifyDataSetChanged();
            }

            @Override
            public void onFailed(int i) {
            }

            @Override
            public void onException(Throwable throwable) {
            }
        });
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSwipeEnabled(boolean enabled){
        this.swipeEnabled = enabled;
    }

    /**
     * Copies into the adapter's own list. A null list keeps the current rows but still notifies.
     * Flag 1 invalidates the list, and any other flag just refreshes it.
     */
    public void setData(List<Object> items, int flag) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }

        if (1 == flag) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }

    private void setUnreadBadge(TextView unreadView, int unread){
        if (unread > 0) {
            unreadView.setVisibility(View.VISIBLE);
            // The badge is capped: 150 unread shows "99+", and 0 or less hides it.
            if (unread <= 99) {
                unreadView.setText(String.valueOf(unread));
            } else {
                unreadView.setText("99+");
            }
        } else {
            unreadView.setVisibility(View.GONE);
            unreadView.setText("");
        }
    }

}
