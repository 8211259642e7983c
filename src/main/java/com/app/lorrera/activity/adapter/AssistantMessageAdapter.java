/*
 * Shows assistant messages from a JSONArray in a list and turns a tap on a row into navigation.
 * setData stores the array together with a message type. getView binds each JSON object to a
 * recycled row, builds one text line per top and bottom item, and attaches a click handler only
 * when the message has a url_type. The handler, handleUrlType, opens the message url in a web view
 * when the stored type is 2. Otherwise it maps url_type to a target screen, reading extra
 * key/value pairs through parseOtherParams for the company, job, video interview and interview
 * notice targets.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.CompanyDetailActivity;
import com.app.lorrera.activity.InterviewNoteActivity;
import com.app.lorrera.activity.InterviewNoteDetailActivity;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.MyAlreadyReleasedHouseActivity;
import com.app.lorrera.activity.NewUserGuideMessageActivity;
import com.app.lorrera.activity.RentHouseBrokerActivity;
import com.app.lorrera.activity.ResumeEditActivity;
import com.app.lorrera.activity.VideoInterviewCompanyDetailActivity;
import com.app.lorrera.activity.VideoInterviewResultListActivity;
import com.app.lorrera.activity.WhoLookMyResumeActivity;
import com.app.lorrera.activity.X5WebView;
import com.app.lorrera.utils.CommonUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssistantMessageAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount returns 0 until setData supplies an array; setData keeps the given
     * array by reference.
     */
    private JSONArray items = new JSONArray();
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Message type given to setData; when it is 2, every tap opens the message url in the web
     * view, whatever the url_type.
     */
    private int type;

    public AssistantMessageAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Turns an array of key/value objects into a map, e.g. [{"key":"company_flag","value":"abc"}]
     * becomes {company_flag=abc}. Returns null for a null or empty array, and also when any step
     * throws, such as on an element that is not an object; a repeated key keeps the last value.
     */
    private HashMap<String, String> parseOtherParams(JSONArray paramsArray) {
        try {
            if (paramsArray != null && paramsArray.length() > 0) {
                HashMap<String, String> map = new HashMap<>();
                for (int i = 0; i < paramsArray.length(); i++) {
                    JSONObject object = paramsArray.optJSONObject(i);
                    map.put(object.optString("key"), object.optString("value"));
                }
                return map;
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return null;
    }

    /**
     * @description 打开企业详情
     */
    private void openCompanyDetail(JSONObject mSingleMessage, boolean isInterview) {
        // Does nothing when other_params is missing or empty; showWhichPage is added to the parsed
        // pairs as "1" for url_type 4 and "0" for url_type 3.
        HashMap<String, String> map = parseOtherParams(mSingleMessage.optJSONArray("other_params"));
        if (map != null && map.size() > 0) {
            map.put("showWhichPage", isInterview ? "1" : "0");
            CommonUtils.startActivity(activity, CompanyDetailActivity.class, map);
        }
    }

    /**
     * @description 打开职位详情
     */
    private void openJobDetail(JSONObject mSingleMessage) {
        HashMap<String, String> map = parseOtherParams(mSingleMessage.optJSONArray("other_params"));
        String jobFlag = "";
        if (map != null && map.size() > 0) {
            // The job opens only when other_params holds a non-empty job_flag; otherwise the tap
            // has no effect.
            jobFlag = CommonUtils.getMapValue(map, "job_flag");
        }
        if (!TextUtils.isEmpty(jobFlag)) {
            JobDetailSlideActivity.startJobDetailFull(activity, "", jobFlag, "", "", "", 0);
        }
    }

    /**
     * @description 各种链接类型跳转各种页面
     */
    private void handleUrlType(JSONObject mSingleMessage, String urlType, View view) {
        // Checked before url_type, so for a message list of type 2 the url_type is never looked
        // at.
        if (type == 2) {
            String url = CommonUtils.buildUrl(mSingleMessage.optString("url"), false);
            CommonUtils.startActivity(activity, X5WebView.class, "url", url);
            return;
        }

        // Values not matched below, such as "1" or "10", leave the tap without effect.
        if (urlType.equals("-1")) {
            CommonUtils.startActivity(activity, NewUserGuideMessageActivity.class);
        } else if (urlType.equals("0")) {//网页
            String url = CommonUtils.buildUrl(mSingleMessage.optString("url"), false);
            CommonUtils.startActivity(activity, X5WebView.class, "url", url);
        } else if (urlType.equals("2")) {//打开完善简历入口
            CommonUtils.startActivity(activity, ResumeEditActivity.class);
            // The current screen is closed after the resume editor is started, unlike in every
            // other branch.
            activity.finish();
        } else if (urlType.equals("3") || urlType.equals("4")) {//打开企业详情
            openCompanyDetail(mSingleMessage, urlType.equals("4"));
        } else if (urlType.equals("5")) {//面试通知
            CommonUtils.startActivity(activity, InterviewNoteActivity.class);
        } else if (urlType.equals("6")) {//谁看过我
            CommonUtils.startActivity(activity, WhoLookMyResumeActivity.class);
        } else if (urlType.equals("7")) {
            // Url types 7 and 11 open the same screen and differ only in the currentPage extra,
            // "2" versus "3".
            CommonUtils.startActivity(activity, MyAlreadyReleasedHouseActivity.class, "currentPage", "2");
        } else if (urlType.equals("8")) {
            CommonUtils.startActivity(activity, RentHouseBrokerActivity.class);
        } else if (urlType.equals("9")) {//职位详情
            openJobDetail(mSingleMessage);
        } else if (urlType.equals("11")) {
            CommonUtils.startActivity(activity, MyAlreadyReleasedHouseActivity.class, "currentPage", "3");
        } else if (urlType.equals("12")) {
            CommonUtils.startActivity(activity, VideoInterviewResultListActivity.class);
        } else if (urlType.equals("13")) {
            HashMap<String, String> map = parseOtherParams(mSingleMessage.optJSONArray("other_params"));
            // The parsed map is passed on as it is, so it is null when other_params is absent or
            // empty.
            CommonUtils.startActivity(activity, VideoInterviewCompanyDetailActivity.class, map);
        } else if (urlType.equals("14")) {//打开面试通知书详情
            HashMap<String, String> map = parseOtherParams(mSingleMessage.optJSONArray("other_params"));
            if (map != null && map.size() > 0) {
                // Needs a non-empty invite_id in other_params; otherwise nothing opens.
                String inviteId = map.get("invite_id");
                if (!TextUtils.isEmpty(inviteId)) {
                    CommonUtils.startActivity(activity, InterviewNoteDetailActivity.class, "invite_id", inviteId);
                }
            }
        }
    }

    /**
     * A null array is ignored and leaves both the previous items and the previous type in place;
     * otherwise the array and the type are replaced together and the list is redrawn.
     */
    public void setData(JSONArray jsonArray, int messageType) {
        if (jsonArray != null) {
            items = jsonArray;
            type = messageType;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public Object getItem(int position) {
        // opt returns null instead of throwing for a position outside the array.
        return items.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        // A recycled row carries its holder in its tag, so the findViewById lookups run only once
        // per inflated row.
        if (convertView == null) {
            holder = new MessageViewHolder();
            convertView = inflater.inflate(R.layout.activity_assistant_message_item, null);
            holder.time = convertView.findViewById(R.id.tv_time);//时间
            holder.messageTitle = convertView.findViewById(R.id.tv_messageTitle);//消息标题
            holder.titleTypeName = convertView.findViewById(R.id.tv_titleTypeName);
            holder.topItemsLayout = convertView.findViewById(R.id.ll_topItems);
            holder.content = convertView.findViewById(R.id.tv_content);// 消息内容
            holder.bottomItemsLayout = convertView.findViewById(R.id.ll_bottomItems);
            holder.arrow = convertView.findViewById(R.id.iv_arrow);
            holder.line = convertView.findViewById(R.id.view_line);
            holder.titleLine = convertView.findViewById(R.id.view_titleLine);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }
        JSONObject singleMessage = items.optJSONObject(position);//获取单个信息

        // Content is hidden when empty, so a message without body text takes no space.
        holder.content.setVisibility(TextUtils.isEmpty(singleMessage.optString("content")) ? View.GONE : View.VISIBLE);
        holder.content.setText(singleMessage.optString("content"));
        holder.time.setText(singleMessage.optString("date"));
        holder.messageTitle.setText(singleMessage.optString("title"));
        holder.titleTypeName.setText(singleMessage.optString("button_name"));

        JSONArray topItems = singleMessage.optJSONArray("top_items");
        JSONArray bottomItems = singleMessage.optJSONArray("bottom_items");
        // Recycled rows still hold the item views of the message they showed before, so both
        // containers are cleared before rebuilding.
        holder.topItemsLayout.removeAllViews();
        holder.bottomItemsLayout.removeAllViews();
        int topLength = topItems == null ? 0 : topItems.length();
        int bottomLength = bottomItems == null ? 0 : bottomItems.length();

        for (int i = 0; i < topLength; i++) {
            JSONObject object = topItems.optJSONObject(i);
            View topItemView = inflater.inflate(R.layout.activity_assistant_message_text_item, null);
            TextView topItemText = topItemView.findViewById(R.id.tv_reportSure);
            // Important top items show target_content in orange through HTML; the others are plain
            // "name: content" text.
            if (object.optString("is_important").equals("1")) {
                topItemText.setText(Html.fromHtml(object.optString("target_name") + ": " + "<font color='#ff9600'>" + object.optString("target_content") + "</font>"));
            } else {
                topItemText.setText(object.optString("target_name") + ": " + object.optString("target_content"));
            }
            holder.topItemsLayout.addView(topItemView);
        }
        for (int i = 0; i < bottomLength; i++) {
            JSONObject object = bottomItems.optJSONObject(i);
            View bottomItemView = inflater.inflate(R.layout.activity_assistant_message_text_item, null);
            TextView bottomItemText = bottomItemView.findViewById(R.id.tv_reportSure);
            if ("1".equals(object.optString("is_important"))) {
                // Bottom items are always HTML with a grey name and content; important ones nest
                // an orange font around the content.
                bottomItemText.setText(Html.fromHtml("<font color='#999999'>" + object.optString("target_name") + ":" + " <font color='#ff9600'>" + object.optString("target_content") + "</font></font>"));
            } else {
                bottomItemText.setText(Html.fromHtml("<font color='#999999'>" + object.optString("target_name") + ": " + object.optString("target_content") + "</font>"));
            }
            holder.bottomItemsLayout.addView(bottomItemView);
        }
        // Exactly one of line and titleLine is visible, line only when both lists have entries;
        // e.g. 2 top and 0 bottom items show the top block and titleLine and hide the bottom block
        // and line.
        holder.topItemsLayout.setVisibility(topLength > 0 ? View.VISIBLE : View.GONE);
        holder.bottomItemsLayout.setVisibility(bottomLength > 0 ? View.VISIBLE : View.GONE);
        holder.line.setVisibility(topLength > 0 && bottomLength > 0 ? View.VISIBLE : View.GONE);
        holder.titleLine.setVisibility(topLength > 0 && bottomLength > 0 ? View.GONE : View.VISIBLE);

        String urlType = singleMessage.optString("url_type");
        if (!TextUtils.isEmpty(urlType)) {
            holder.arrow.setVisibility(View.VISIBLE);
            // The listener captures this row's message and url_type, so each bind replaces the
            // handler left on the recycled view.
            convertView.setOnClickListener(view -> handleUrlType(singleMessage, urlType, view));
        } else {
            holder.arrow.setVisibility(View.GONE);
            // Clearing is needed because a recycled row may still hold the listener of a clickable
            // message.
            convertView.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Caches a row's child views; getView stores it as the row's tag.
     */
    public class MessageViewHolder {
        private TextView time;
        private TextView messageTitle;
        private TextView titleTypeName;
        private TextView content;
        private LinearLayout topItemsLayout;
        private LinearLayout bottomItemsLayout;
        private ImageView arrow;
        private View line;
        private View titleLine;
    }
}
