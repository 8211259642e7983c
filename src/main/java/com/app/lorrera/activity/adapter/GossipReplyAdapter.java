/*
 * Shows the user's gossip reply messages, each a JSONObject, in a list where tapping a row opens
 * the matching gossip detail. setReplies replaces the data and refreshes at once. getView reuses
 * rows through a holder stored in the tag and picks one of two forms of the same row by the type
 * field. Type "1" shows only the name in agreeView; any other type shows the name and the reply
 * content as HTML. The quoted original text and the creation time are shown on every row.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.GossipDetailActivity;
import com.app.lorrera.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GossipReplyAdapter extends BaseAdapter {

    private Activity activity;
    private List<JSONObject> replies = new ArrayList<>();
    private final LayoutInflater inflater;

    public GossipReplyAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Keeps the given list itself, and it must not be null, because getCount calls size on it.
     */
    public void setReplies(List<JSONObject> replies) {
        this.replies = replies;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GossipReplyHolder holder;
        JSONObject jsonObject = replies.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_gossip_reply_message_item, null);
            holder = new GossipReplyHolder();
            holder.replyContentView = convertView.findViewById(R.id.tv_replyNameAndContent);
            holder.agreeView = convertView.findViewById(R.id.tv_replyAgree);
            holder.quoteView = convertView.findViewById(R.id.tv_baGuaContent);
            holder.timeView = convertView.findViewById(R.id.tv_replyTime);
            convertView.setTag(holder);
        } else {
            holder = (GossipReplyHolder) convertView.getTag();
        }
        // Both visibilities are set on every bind, so a recycled row switches fully between the
        // two types.
        holder.agreeView.setVisibility("1".equals(jsonObject.optString("type")) ? View.VISIBLE : View.GONE);
        holder.replyContentView.setVisibility("1".equals(jsonObject.optString("type")) ? View.GONE : View.VISIBLE);
        String name = jsonObject.optString("name");
        String quoteName = jsonObject.optString("to_name");
        String replyContent = jsonObject.optString("content");
        String quoteContent = jsonObject.optString("to_content");
        String time = jsonObject.optString("create_time");
        holder.agreeView.setText(name + " :");
        // The name and content are wrapped in font markup and parsed by Html.fromHtml so the
        // content is drawn in a darker color; any markup inside the content is parsed too.
        String nameFormat = name + " : <font color='#333333'>" + replyContent + "</font>";
        holder.replyContentView.setText(Html.fromHtml(nameFormat));
        // The separator is added only when a quoted name exists: name "A" with text "hi" gives "A
        // : hi", while no name gives just "hi".
        String quoteFormat = quoteName + (TextUtils.isEmpty(quoteName) ? "" : " : ") + quoteContent;
        holder.quoteView.setText(quoteFormat);
        holder.timeView.setText(time);
        // gossip_id is captured per bind and passed as the only extra to GossipDetailActivity.
        final String gossipId = jsonObject.optString("gossip_id");
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.startActivity(activity, GossipDetailActivity.class, "gossip_id", gossipId);
            }
        });
        return convertView;
    }

    class GossipReplyHolder {
        TextView replyContentView, agreeView, quoteView, timeView;
    }
}
