/*
 * Shows one gossip post with its comment list and lets the user like the post, report or delete
 * it, and like, reply to or delete comments. onCreate builds the header and list, then
 * loadGossipDetail fetches "gossip_detail", fills the header and appends rows to the shared
 * comments array that ReplyAdapter renders by position. A new reply is added to the list at once
 * as a local row keyed by uniqueIdSeed and then sent as "gossip_reply"; the comment_id that comes
 * back is written into localComments so the row can later be deleted on the server. Count changes
 * go through replyCountDelta and are copied into ApiUrls caches, and leaving the screen returns
 * reportCount with RESULT_OK when a like, reply or removal happened. Every request clears and
 * refills the one requestParams map.
 */
package com.app.lorrera.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.ApiUrls;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.ConfirmDialog;
import com.app.lorrera.widget.GossipInputDialog;
import com.app.lorrera.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.lorrera.recruit.view.LookAtTheBigPictureActivity;

/**
 * Registers itself as the click listener for the like button, picture and position link, so all of
 * those are handled in onClick below.
 */
public class GossipDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared by every request method, each of which clears it before filling it, so callbacks must
     * not read it back.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    private String gossipId = "";
    /**
     * Comment total taken from page_totalnum; the count shown after local changes is always
     * totalCount + replyCountDelta.
     */
    private int totalCount = 0;
    /**
     * Kept as text from "goods" and parsed with Integer.valueOf only when the shown number needs
     * one added for a like.
     */
    private String likeCount = "";
    /**
     * Set only by bindGossipType from gossip_other_data: "0" hides the position link, "1" opens a
     * job and "2" opens a company; flag is the identifier passed to either screen.
     */
    private String gossipType;
    private String flag;
    /**
     * Each of these three flags is checked on back navigation; any of them set means a result with
     * the new count is returned.
     */
    private boolean likedChanged = false;
    private boolean repliedChanged = false;
    private boolean removedChanged = false;
    /**
     * Backing data for ReplyAdapter, which reads this field on every getCount and getView, so
     * reassigning it and calling notifyDataSetChanged is enough to refresh the list.
     */
    private JSONArray comments = new JSONArray();
    /**
     * Scratch buffer for addLocalComment; it is set to null after each use so the next call builds
     * a fresh array instead of growing the one comments now points to.
     */
    private JSONArray mergedComments = new JSONArray();
    private ReplyAdapter replyAdapter = null;
    /**
     * Sent as page_pageno; a response handled while it is 1 or less replaces the list instead of
     * appending to it.
     */
    private int commentPageNo = 1;
    /**
     * The anonymous name, area, area id and photo come from the detail response and are reused
     * both for the local reply rows and as the identity fields of the reply request.
     */
    private String anonymousName = "";
    private String anonymousArea = "";
    private String anonymousAreaId = "";
    private String anonymousPhoto = "";
    /**
     * Defaults to "1" and is overwritten by person_sex; it becomes the "sex" of local reply rows,
     * where "1" or empty shows male.
     */
    private String personSex = "1";
    /**
     * Empty on the first request; each successful load stores the response's top-level "time" here
     * and sends it as limit_time next time.
     */
    private String limitTime = "";
    /**
     * Incremented before each reply, so the first local row gets 1, the second 2; the same number
     * goes into the row, the request's unique_id and the lookup in the response.
     */
    private int uniqueIdSeed = 0;
    /**
     * Every reply posted on this screen, in order; replyComment fills in the server comment_id on
     * success and findCommentIdByUniqueId searches it when a local row is deleted.
     */
    private JSONArray localComments = new JSONArray();
    /**
     * Net local change to the comment count: +1 per sent reply, -1 per removeComment. Example:
     * totalCount 5, two replies and one deletion gives 5 + 1 = 6 shown.
     */
    private int replyCountDelta = 0;

    /**
     * Full-size and thumbnail picture lists passed together to the picture viewer, which is opened
     * at index 0.
     */
    private ArrayList<String> pictureUrls = new ArrayList<>();
    private ArrayList<String> thumbnailUrls = new ArrayList<>();

    private XListView listView;
    private LinearLayout headerView;
    private ImageView userPhoto;
    private TextView nameText;
    private TextView addressText;
    private TextView sexText;
    private TextView contentText;
    private TextView timeText;
    private RelativeLayout noCommentLayout;
    private TextView commentCountText;
    private TextView likeCountText;
    private Map<String, String> pendingReplies = new HashMap<>();
    private TextView actionText;
    private TextView seePositionText;
    private ImageView likeButton;
    private ImageView gossipPhoto;
    private LinearLayout bottomLayout;
    private LinearLayout dataLayout;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_input:
                // An empty name with the gossip id makes this a reply to the post itself, not to a
                // comment.
                final GossipInputDialog inputDialog = new GossipInputDialog(this, "", gossipId);
                inputDialog.show();
                inputDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // 监听返回键，按下返回键时关闭Dialog
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (inputDialog != null && inputDialog.isShowing()) {
                                inputDialog.dismiss(); // 关闭Dialog
                            }
                        }
                        return false; // 不消耗事件,事件继续向下传递
                    }
                });
                inputDialog.setOnSendListener(new GossipInputDialog.OnSendListener() {
                    @Override
                    public void onSend(String inputText) {
                        // Checked before dismissing, so when offline the dialog stays open and the
                        // typed text is kept.
                        if (!CommonUtils.isNetworkAvailable()) {
                            ToastUtil.showToast("网络不给力，请稍后在试");
                            return;
                        }
                        inputDialog.dismiss();
                        // Pre-increment so this row, the request and the response all share the
                        // new value, never an earlier reply's.
                        uniqueIdSeed++;
                        // The row is shown at once with "刚刚" as its time and no quoted reply; if
                        // the server rejects it, replyComment removes it again by this unique id.
                        addLocalComment(anonymousName, anonymousArea, "刚刚", anonymousPhoto, inputText, "", "", "", uniqueIdSeed);
                        replyComment("", inputText, uniqueIdSeed);
                        replyCountDelta++;
                        // Example: totalCount 3 and this is the first reply, so delta becomes 1
                        // and "4" is shown.
                        commentCountText.setText(totalCount + replyCountDelta + "");
                        // Both caches are keyed by gossipId; one marks that the count changed and
                        // the other holds the new total as text.
                        ApiUrls.commentCountCache.put(gossipId, "true");
                        ApiUrls.cityCache.put(gossipId, totalCount + replyCountDelta + "");
                        repliedChanged = true;
                        // addLocalComment has just added a row, so comments is normally non-empty
                        // here and the empty-state view is hidden.
                        if (comments != null && comments.length() > 0) {
                            noCommentLayout.setVisibility(View.GONE);
                        } else {
                            noCommentLayout.setVisibility(View.VISIBLE);
                        }
                        try {
                            ApiUrls.replyCache.put(gossipId, "");
                        } catch (Exception ex) {
                            ex.getLocalizedMessage();
                        }
                    }
                });
                break;
            case R.id.iv_gossipPhoto:
                // Always opens at position 0 of the two picture lists.
                LookAtTheBigPictureActivity.start(this, 0, thumbnailUrls, pictureUrls);
                break;
            case R.id.tv_seePosition:
                // Only types "1" and "2" navigate; any other value does nothing, matching
                // bindGossipType, which sets link text only for those two.
                if (gossipType.equals("1")) {
                    // 查看职位
                    JobDetailSlideActivity.startJobDetailFull(GossipDetailActivity.this,
                               "", flag, "", "", "", 0);
                } else if (gossipType.equals("2")) {
                    // 查看公司
                    HashMap<String, String> params = new HashMap<>();
                    params.put("company_flag", flag);
                    CommonUtils.startActivity(this, CompanyDetailActivity.class, params);
                }
                break;
            case R.id.dianzan_div:
                // 点赞八卦
                if (!CommonUtils.isNetworkAvailable()) {
                    ToastUtil.showToast("网络不给力，请检查后重试");
                    break;
                }
                // The button is disabled and switched to the liked icon before the request is
                // sent, so a second tap cannot send another like.
                likeButton.setClickable(false);
                likeButton.setImageResource(R.mipmap.gossip_fabulous_big_on_icon);
                likedChanged = true;
                likeGossip(gossipId);
                // Recording the like in likeCache lets a later load of this post show the liked
                // state even when the server's is_gooded is still false.
                ApiUrls.likeCache.put(gossipId, "true");
                // Example: likeCount "7" shows 8; likeCount itself stays "7".
                likeCountText.setText((Integer.valueOf(likeCount) + 1) + "");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before initListView because it inflates headerView, which
        // initListView adds to the list.
        setContentView(R.layout.activity_bagua_detail);
        initViews();
        showLoadingState(1);
        initListView();
        loadGossipDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initViews() {
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        setTitleText("八卦详情");
        setTitleBarRight(true, "");
        pendingReplies.clear();
        AnimationUtils.loadAnimation(this, R.anim.bagua_dianzan_anim);
        // The post id comes from the launching intent and keys every request and cache entry
        // below.
        gossipId = getIntent().getStringExtra("gossip_id");
        ApiUrls.replyCache.put(gossipId, "");
        actionText = getTitleBarRight();
        dataLayout = (LinearLayout) findViewById(R.id.data_div);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_div);
        likeButton = (ImageView) findViewById(R.id.dianzan_div);
        likeButton.setOnClickListener(this);
        // Inflated without a parent because it is added as the list header in initListView, so it
        // scrolls with the comments.
        headerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_bagua_detail_top, null);
        userPhoto = (ImageView) headerView.findViewById(R.id.bagua_user_photo);
        gossipPhoto = (ImageView) headerView.findViewById(R.id.iv_gossipPhoto);
        nameText = (TextView) headerView.findViewById(R.id.bagua_user_name);
        addressText = (TextView) headerView.findViewById(R.id.tv_userAddress);
        sexText = (TextView) headerView.findViewById(R.id.tv_userSex);
        timeText = (TextView) headerView.findViewById(R.id.bagua_time);
        contentText = (TextView) headerView.findViewById(R.id.bagua_content);
        noCommentLayout = (RelativeLayout) headerView.findViewById(R.id.nopinglun_div);
        seePositionText = (TextView) headerView.findViewById(R.id.tv_seePosition);
        commentCountText = (TextView) headerView.findViewById(R.id.tv_comment);
        likeCountText = (TextView) headerView.findViewById(R.id.tv_dianZan);
        gossipPhoto.setOnClickListener(this);
        seePositionText.setOnClickListener(this);
        findClickableView(R.id.tv_input, true);
    }

    private void initListView() {
        listView = (XListView) findViewById(R.id.listView);
        listView.addHeaderView(headerView);
        replyAdapter = new ReplyAdapter(this);
        // The adapter holds no copy of the data; it reads the outer comments field each time.
        listView.setAdapter(replyAdapter);
    }

    /**
     * 加载八卦详情
     */
    private void loadGossipDetail() {
        // Page number, page size and limit_time are sent together, so the server can return
        // comments from a fixed time point page by page.
        requestParams.clear();
        requestParams.put("gossip_id", gossipId);
        requestParams.put("limit_time", limitTime);
        requestParams.put("page_pageno", commentPageNo + "");
        requestParams.put("page_pagesize", pageSize + "");
        NetWorkRequest.request(this, "gossip_detail", requestParams, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.optBoolean("success")) {
                        // On page 1 the old rows are dropped; later pages are appended by the loop
                        // below.
                        if (commentPageNo <= 1) {
                            commentPageNo = 1;
                            comments = null;
                            comments = new JSONArray();
                        }
                        // The header fields below all come from "data"; only "time" and "page" are
                        // read from the top level.
                        JSONObject dataItem = result.optJSONObject("data");
                        ImageLoader.getInstance().loadImage(GossipDetailActivity.this, dataItem.optString("photo"),
                                userPhoto, R.mipmap.morentouxiangx1);
                        String thumbnailStr = dataItem.optString("album");
                        String pictureUrl = dataItem.optString("album_real");
                        JSONObject gossipOtherDataObj = dataItem.optJSONObject("gossip_other_data");
                        bindGossipType(gossipOtherDataObj);
                        // Each successful load appends another entry to both lists, and the viewer
                        // opens index 0, so the first load's picture is the one shown full size.
                        pictureUrls.add(pictureUrl);
                        thumbnailUrls.add(thumbnailStr);
                        // An empty thumbnail hides the picture; otherwise it loads with a
                        // placeholder image.
                        if (TextUtils.isEmpty(thumbnailStr)) {
                            gossipPhoto.setVisibility(View.GONE);
                        } else {
                            gossipPhoto.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().loadImage(GossipDetailActivity.this, thumbnailStr,
                                    gossipPhoto, R.mipmap.morentupianx1);
                        }
                        // An empty value counts as "1"; anything other than "1" shows female.
                        String sex = dataItem.optString("sex");
                        if (TextUtils.isEmpty(sex)) {
                            sex = "1";
                        }
                        if (sex.equals("1")) {
                            GossipDetailActivity.this.sexText.setText("男");
                            GossipDetailActivity.this.sexText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.gossip_male_icon), null, null, null);
                        } else {
                            GossipDetailActivity.this.sexText.setText("女");
                            GossipDetailActivity.this.sexText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.gossip_female_icon), null, null, null);
                        }
                        // These anonymous fields are stored for replies, while name and area_name
                        // below are only shown in the header.
                        personSex = dataItem.optString("person_sex");
                        anonymousName = dataItem.optString("anonymity");
                        anonymousPhoto = dataItem.optString("anonyphoto");
                        anonymousArea = dataItem.optString("anonyarea");
                        anonymousAreaId = dataItem.optString("anonyareaid");
                        limitTime = result.optString("time");
                        nameText.setText(dataItem.optString("name"));
                        addressText.setText(dataItem.optString("area_name"));
                        // The action label chosen here is later compared by onTitleBarRightClick
                        // to decide between reporting and deleting.
                        if (dataItem.optBoolean("is_self")) {
                            actionText.setText("删除");
                        } else {
                            actionText.setText("举报");
                        }
                        // Official posts hide the address icon, sex and title action; other posts
                        // show them.
                        if (dataItem.optBoolean("is_official")) {
                            addressText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            GossipDetailActivity.this.sexText.setVisibility(View.GONE);
                            actionText.setVisibility(View.GONE);
                        } else {
                            addressText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.gossip_address_icon), null, null, null);
                            GossipDetailActivity.this.sexText.setVisibility(View.VISIBLE);
                            actionText.setVisibility(View.VISIBLE);
                        }
                        timeText.setText(dataItem.optString("create_time"));
                        contentText.setText(dataItem.optString("content"));
                        // getJSONObject and getInt throw JSONException when "page" or its total is
                        // missing; the catch only logs it, so showLoadingState(2) below is
                        // skipped.
                        totalCount = result.getJSONObject("page").getInt("page_totalnum");
                        commentCountText.setText(totalCount + "");
                        likeCount = dataItem.optString("goods");
                        // 判断是否已经点赞过
                        if (dataItem.optBoolean("is_gooded")) {
                            likeButton.setClickable(false);
                            likeButton.setImageResource(R.mipmap.gossip_fabulous_big_on_icon);
                            likeCountText.setText(likeCount);
                        } else if ("true".equals(ApiUrls.likeCache.get(gossipId))) {
                            // 本地已记录点赞
                            likeButton.setClickable(false);
                            likeButton.setImageResource(R.mipmap.gossip_fabulous_big_on_icon);
                            likeCountText.setText((Integer.valueOf(likeCount) + 1) + "");
                        } else {
                            likeButton.setClickable(true);
                            likeButton.setImageResource(R.mipmap.gossip_fabulous_big_off_icon);
                            likeCountText.setText(likeCount);
                        }
                        // getJSONArray throws when "comments" is absent, ending this handler in
                        // the catch before the list is updated.
                        JSONArray commentsArr = dataItem.getJSONArray("comments");
                        for (int i = 0; i < commentsArr.length(); i++) {
                            comments.put(commentsArr.getJSONObject(i));
                        }
                        // Passes the page number, page size and the number of rows this page
                        // returned to the list's end-of-data handling.
                        listView.updateEndState(commentPageNo, pageSize, commentsArr.length());
                        if (comments != null && comments.length() > 0) {
                            noCommentLayout.setVisibility(View.GONE);
                        } else {
                            noCommentLayout.setVisibility(View.VISIBLE);
                        }
                        showLoadingState(2);
                    } else {
                        // On failure the server's msg is shown when the network is up; otherwise a
                        // fixed network message is shown.
                        if (CommonUtils.isNetworkAvailable()) {
                            setLoadingState(3, result.optString("msg"));
                        } else {
                            setLoadingState(3, "网络不给力，请检查后再试！");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A null object leaves gossipType and flag as they were. "0" hides the link and any other
     * value shows it, but the text is set only for "1" and "2".
     */
    private void bindGossipType(JSONObject other) {
        if (other != null) {
            gossipType = other.optString("gossip_type");

            if (gossipType.equals("0")) {
                seePositionText.setVisibility(View.GONE);
            } else {
                seePositionText.setVisibility(View.VISIBLE);
            }
            if (gossipType.equals("1")) {
                seePositionText.setText("查看该职位");
            } else if (gossipType.equals("2")) {
                seePositionText.setText("查看该公司");
            }
            flag = other.optString("flag");
        }
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // Retrying repeats the same request with the current page and limitTime.
        showLoadingState(1);
        loadGossipDetail();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // A result is returned only when something changed; reportCount is the adjusted total,
        // e.g. 5 + 1 = "6".
        if (likedChanged || repliedChanged || removedChanged) {
            Intent intent = new Intent();
            intent.putExtra("reportCount", (totalCount + replyCountDelta) + "");
            setResult(RESULT_OK, intent);
        }
        hideKeyBoard();
        finish();
    }

    @Override
    public void onTitleBarRightClick() {
        super.onTitleBarRightClick();
        // Compares against the label set during loading: "举报" opens the report screen, while any
        // other label asks before deleting the whole post.
        if (actionText.getText().toString().equals("举报")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("which", "gossip");
            params.put("gossip_id", gossipId);
            CommonUtils.startActivity(this, GossipReportActivity.class, params);
        } else {
            final ConfirmDialog confirmDialog = new ConfirmDialog(this, "是否要删除该条帖子?");
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.show();
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    deleteGossip(gossipId);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    @Override
    public void setLoadingState(int loadingState, String errorMsg) {
        super.setLoadingState(loadingState, errorMsg);
        // Only state 2 shows the content and the bottom input bar; every other state hides both.
        dataLayout.setVisibility(loadingState == 2 ? View.VISIBLE : View.GONE);
        bottomLayout.setVisibility(loadingState == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Same result logic as onBackClick, so the caller gets the count whichever way the user
        // leaves.
        if (likedChanged || repliedChanged || removedChanged) {
            Intent intent = new Intent();
            intent.putExtra("reportCount", (totalCount + replyCountDelta) + "");
            setResult(RESULT_OK, intent);
        }
        finish();
        super.onBackPressed();
    }

    /**
     * Renders the outer comments array by position and wires each row's like, report, reply and
     * delete actions to the activity's methods.
     */
    class ReplyAdapter extends BaseAdapter {
        private Context context;

        public ReplyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return comments.length();
        }

        @Override
        public Object getItem(int i) {
            // Returns null because rows are read straight from comments by position in getView.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final CommentViewHolder viewHolder;
            try {
                // A recycled view carries its holder in the tag; a new view is inflated once and
                // its child views are looked up once.
                if (convertView != null) {
                    viewHolder = (CommentViewHolder) convertView.getTag();
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.activity_bagua_replay_item, null);
                    viewHolder = new CommentViewHolder();
                    viewHolder.userPhoto = (ImageView) convertView.findViewById(R.id.bagua_user_photo);
                    viewHolder.topIcon = (ImageView) convertView.findViewById(R.id.iv_top);
                    viewHolder.userName = (TextView) convertView.findViewById(R.id.bagua_user_name);
                    viewHolder.userAddress = (TextView) convertView.findViewById(R.id.tv_userAddress);
                    viewHolder.timeText = (TextView) convertView.findViewById(R.id.bagua_time);
                    viewHolder.replyOrDeleteIcon = (ImageView) convertView.findViewById(R.id.iv_replayOrDelete);
                    viewHolder.toReplyMsgText = (TextView) convertView.findViewById(R.id.to_bagua_replay_msg);
                    viewHolder.replyMsgText = (TextView) convertView.findViewById(R.id.bagua_replay_msg);
                    viewHolder.sexText = (TextView) convertView.findViewById(R.id.tv_userSex);
                    viewHolder.sexAndAddressLayout = (LinearLayout) convertView.findViewById(R.id.ll_sexAndAddress);
                    viewHolder.likeCommentText = (TextView) convertView.findViewById(R.id.tv_dianZanComment);
                    viewHolder.reportText = (TextView) convertView.findViewById(R.id.tv_report);
                    convertView.setTag(viewHolder);
                }

                // Every field is read with optString, so a key missing from a row, as in local
                // reply rows, shows as an empty string.
                final JSONObject item = comments.optJSONObject(position);
                final String commentId = item.optString("comment_id");
                final String name = item.optString("name");
                final String personId = item.optString("person_id");
                final String areaName = item.optString("area_name");
                final String createTime = item.optString("create_time");
                final String reply = item.optString("reply");
                final String photo = item.optString("photo");
                final String replyMan = item.optString("reply_man");
                final String replyContent = item.optString("content");
                final String uniqueId = item.optString("unique_id");
                final boolean isSelf = item.optBoolean("is_self");
                // Own comments get the delete icon and no report link; all others get the reply
                // icon and a report link.
                if (isSelf) {
                    viewHolder.replyOrDeleteIcon.setImageResource(R.mipmap.gossip_delete_icon);
                    viewHolder.reportText.setVisibility(View.GONE);
                } else {
                    viewHolder.replyOrDeleteIcon.setImageResource(R.mipmap.gossip_reply_item_icon);
                    viewHolder.reportText.setVisibility(View.VISIBLE);
                }
                String sex = item.optString("sex");
                String canGood = item.optString("can_good");
                final String goodsText = item.optString("goods_num");
                String shownSex;
                // An empty sex counts as "1" (male); any other value but "1" shows female.
                if (TextUtils.isEmpty(sex)) {
                    shownSex = "1";
                } else {
                    shownSex = sex;
                }
                // A like count of "0" shows no number, only the icon.
                viewHolder.likeCommentText.setText(goodsText.equals("0") ? "" : goodsText);
                // can_good "0" means already liked: the icon is lit and the button disabled. Any
                // other value, including the empty value of local rows, leaves it clickable.
                if (canGood.equals("0")) {
                    viewHolder.likeCommentText.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.gossip_fabulous_on_icon), null, null, null);
                    viewHolder.likeCommentText.setTextColor(getResources().getColor(R.color.base_color));
                    viewHolder.likeCommentText.setEnabled(false);
                } else {
                    viewHolder.likeCommentText.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.gossip_fabulous_off_icon), null, null, null);
                    viewHolder.likeCommentText.setTextColor(getResources().getColor(R.color.color_999999));
                    viewHolder.likeCommentText.setEnabled(true);
                }
                if (shownSex.equals("1")) {
                    viewHolder.sexText.setText("男");
                    viewHolder.sexText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.gossip_male_icon), null, null, null);
                } else {
                    viewHolder.sexText.setText("女");
                    viewHolder.sexText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.gossip_female_icon), null, null, null);
                }
                // 缓存中没有该评论时补一条空记录
                if (ApiUrls.replyCache.get(commentId) == null) {
                    ApiUrls.replyCache.put(commentId, "");
                }
                viewHolder.userName.setText(name);
                // A person_id of "-1" shows the fixed head image and badge and hides sex, address
                // and the report link.
                if (personId.equals("-1")) {
                    viewHolder.sexAndAddressLayout.setVisibility(View.GONE);
                    viewHolder.reportText.setVisibility(View.GONE);
                    viewHolder.userName.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.gossip_lorrera_img), null);
                    viewHolder.userPhoto.setImageResource(R.mipmap.gossip_head_img);
                } else {
                    ImageLoader.getInstance().loadImage(GossipDetailActivity.this, photo,
                            viewHolder.userPhoto, R.mipmap.morentouxiangx1);
                    viewHolder.userName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                // A pinned comment has is_top "1".
                viewHolder.topIcon.setVisibility(item.optString("is_top").equals("1") ? View.VISIBLE : View.GONE);
                if (TextUtils.isEmpty(areaName)) {
                    viewHolder.userAddress.setVisibility(View.GONE);
                } else {
                    viewHolder.userAddress.setText(areaName);
                    viewHolder.userAddress.setVisibility(View.VISIBLE);
                }

                viewHolder.timeText.setText(createTime);
                // When the row quotes another comment it shows "replyMan:reply"; otherwise the
                // quote line is hidden.
                if (TextUtils.isEmpty(reply)) {
                    viewHolder.toReplyMsgText.setVisibility(View.GONE);
                } else {
                    viewHolder.toReplyMsgText.setVisibility(View.VISIBLE);
                    viewHolder.toReplyMsgText.setText(replyMan + ":" + reply);
                }

                // Listeners are set again on every bind so a recycled view acts on its current
                // row, not on the row it showed before.
                viewHolder.reportText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("which", "comment");
                        params.put("gossip_id", gossipId);
                        params.put("comment_id", commentId);
                        CommonUtils.startActivity(GossipDetailActivity.this, GossipReportActivity.class, params);
                    }
                });

                viewHolder.likeCommentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Offline taps do nothing but show a message, so the row stays unliked.
                        if (!CommonUtils.isNetworkAvailable()) {
                            ToastUtil.showToast("网络不给力，请检查后再试！");
                            return;
                        }
                        viewHolder.likeCommentText.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.gossip_fabulous_on_icon), null, null, null);
                        // An empty goods_num counts as 0. Example: "4" becomes 5 and is shown at
                        // once.
                        int goodsInt = Integer.valueOf(TextUtils.isEmpty(goodsText) ? "0" : goodsText);
                        goodsInt++;
                        viewHolder.likeCommentText.setText("" + goodsInt);
                        try {
                            // Writing the new count and can_good "0" into the row means a later
                            // rebind keeps the liked state even though the request's result is not
                            // checked.
                            comments.optJSONObject(position).put("goods_num", goodsInt + "");
                            comments.optJSONObject(position).put("can_good", "0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        viewHolder.likeCommentText.setTextColor(getResources().getColor(R.color.base_color));
                        viewHolder.likeCommentText.setEnabled(false);
                        likeComment(commentId);
                    }
                });

                viewHolder.replyMsgText.setText(replyContent);
                // The icon and the whole row do the same thing: delete one's own comment after
                // confirming, or open a reply dialog for anyone else's.
                viewHolder.replyOrDeleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isSelf) {
                            confirmDeleteComment(commentId, uniqueId);
                        } else {
                            showReplyDialog(commentId, anonymousPhoto, name, replyContent);
                        }
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isSelf) {
                            confirmDeleteComment(commentId, uniqueId);
                        } else {
                            showReplyDialog(commentId, anonymousPhoto, name, replyContent);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Holds one row's child views so getView can rebind a recycled row without looking them up
     * again.
     */
    class CommentViewHolder {
        TextView userName;
        ImageView userPhoto;
        ImageView topIcon;
        TextView userAddress;
        TextView timeText;
        ImageView replyOrDeleteIcon;
        TextView toReplyMsgText;
        TextView replyMsgText;
        TextView sexText;
        TextView reportText;
        LinearLayout sexAndAddressLayout;
        TextView likeCommentText;
    }

    private void showReplyDialog(final String commentId, final String photo, final String name, final String content) {
        // The dialog is given the target's name and comment id, unlike the post reply in onClick,
        // which passes an empty name.
        final GossipInputDialog inputDialog = new GossipInputDialog(this, name, commentId);
        inputDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 监听返回键，按下返回键时关闭Dialog
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (inputDialog != null && inputDialog.isShowing()) {
                        inputDialog.dismiss(); // 关闭Dialog
                    }
                }
                return false; // 不消耗事件,事件继续向下传递
            }
        });
        inputDialog.setOnSendListener(new GossipInputDialog.OnSendListener() {
            @Override
            public void onSend(String inputText) {
                if (!CommonUtils.isNetworkAvailable()) {
                    ToastUtil.showToast("网络不给力，请稍后在试");
                    return;
                }
                // Same sequence as replying to the post: dismiss, new unique id, local row,
                // request, then count and cache updates.
                inputDialog.dismiss();
                uniqueIdSeed++;
                // The local row quotes the replied comment's content under the replied user's
                // name, so the quote line appears at once.
                addLocalComment(anonymousName, anonymousArea, "刚刚", photo, inputText, content, name, commentId, uniqueIdSeed);
                replyComment(commentId, inputText, uniqueIdSeed);
                replyCountDelta++;
                commentCountText.setText(totalCount + replyCountDelta + "");
                ApiUrls.commentCountCache.put(gossipId, "true");
                ApiUrls.cityCache.put(gossipId, totalCount + replyCountDelta + "");
                repliedChanged = true;
                try {
                    ApiUrls.replyCache.put(commentId, "");
                } catch (Exception ex) {
                    ex.getLocalizedMessage();
                }

            }
        });
        inputDialog.show();
    }

    /**
     * Deletes by server comment id and removes the row locally only after the server confirms
     * success; otherwise the server message is shown.
     */
    private void deleteComment(final String commentId) {
        requestParams.clear();
        requestParams.clear();
        requestParams.put("comment_id", commentId);
        NetWorkRequest.request(this, "gossip_deletecomment", requestParams, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.optBoolean("success")) {
                        ToastUtil.showToast("删除成功");
                        removeComment(commentId, "");
                    } else {
                        ToastUtil.showToast(result.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void confirmDeleteComment(final String commentId, final String uniqueId) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this, "是否要删除该条评论?");
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Local rows have an empty comment_id. If the server has already confirmed the
                // reply, its id is found through the unique id and the deletion goes to the
                // server; otherwise the row is only removed locally.
                if (TextUtils.isEmpty(commentId)) {
                    String serverCommentId = findCommentIdByUniqueId(uniqueId);
                    if (!TextUtils.isEmpty(serverCommentId)) {
                        deleteComment(serverCommentId);
                    } else {
                        removeComment("", uniqueId);
                    }
                } else {
                    deleteComment(commentId);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Keeps every row whose comment_id differs (when commentId is given) or whose unique_id
     * differs (otherwise). With both ids empty no row is copied, so the list ends up empty.
     */
    private void removeComment(String commentId, String uniqueId) {
        try {
            JSONArray tempComments = new JSONArray();
            if (!TextUtils.isEmpty(commentId)) {
                for (int i = 0; i < comments.length(); i++) {
                    JSONObject item = comments.getJSONObject(i);
                    String id = item.optString("comment_id");
                    if (!id.equals(commentId)) {
                        tempComments.put(item);
                    }
                }
            } else if (!TextUtils.isEmpty(uniqueId)) {
                for (int i = 0; i < comments.length(); i++) {
                    JSONObject item = comments.getJSONObject(i);
                    String rowUniqueId = item.optString("unique_id");
                    if (!rowUniqueId.equals(uniqueId)) {
                        tempComments.put(item);
                    }
                }
            }
            // The list is rebuilt into a new array, not filtered in place, and the adapter then
            // reads that new array.
            comments = null;
            comments = new JSONArray();
            for (int j = 0; j < tempComments.length(); j++) {
                comments.put(tempComments.getJSONObject(j));
            }
            if (comments != null && comments.length() > 0) {
                noCommentLayout.setVisibility(View.GONE);
            } else {
                noCommentLayout.setVisibility(View.VISIBLE);
            }
            // The count goes down once per call, whether or not a row matched. Example: delta 1
            // becomes 0, so the total shown goes back to totalCount.
            replyCountDelta--;
            commentCountText.setText(totalCount + replyCountDelta + "");
            ApiUrls.commentCountCache.put(gossipId, "true");
            ApiUrls.cityCache.put(gossipId, totalCount + replyCountDelta + "");
            removedChanged = true;
            replyAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the comment like; the row was already updated in getView, and the response's success
     * flag is read but not acted on.
     */
    private void likeComment(String commentId) {
        requestParams.clear();
        requestParams.put("gossip_id", gossipId);
        requestParams.put("comment_id", commentId);
        NetWorkRequest.request(this, "gossip_comment_good", requestParams, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    new JSONObject(response).optBoolean("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Scans all local replies and returns the comment_id of the last one with this unique id, or
     * "" if none matches or the server has not confirmed it yet.
     */
    private String findCommentIdByUniqueId(String uniqueId) {
        String commentId = "";
        try {
            // Returns "" at once for an empty unique id or an empty localComments.
            if (!TextUtils.isEmpty(uniqueId) && !TextUtils.isEmpty(localComments.toString()) && localComments.length() > 0) {
                for (int i = 0; i < localComments.length(); i++) {
                    JSONObject item = localComments.getJSONObject(i);
                    String id = item.optString("unique_id");
                    if (id.equals(uniqueId)) {
                        commentId = item.optString("comment_id");
                    }
                }
            }
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
        return commentId;
    }

    /**
     * Builds a row in the same shape as server comments, marked is_self so it gets the delete
     * action, with an empty comment_id until the server assigns one.
     */
    private void addLocalComment(String name, String area, String createDate, String photo, String content,
                                 String replyContent, String replyName, String commentId, int uniqueId) {
        try {
            JSONObject item = new JSONObject();
            item.put("name", name);
            item.put("area_name", area);
            item.put("create_time", createDate);
            item.put("reply", replyContent);
            item.put("photo", photo);
            item.put("content", content);
            item.put("reply_man", replyName);
            item.put("comment_id", "");
            item.put("unique_id", uniqueId);
            item.put("is_self", true);
            item.put("sex", personSex);
            if (mergedComments == null) {
                mergedComments = new JSONArray();
            }
            // Recorded in localComments first, so replyComment and findCommentIdByUniqueId can
            // find it by unique id.
            localComments.put(item);
            // Copies every existing row into mergedComments in order, then appends the new row
            // last, so a new reply always shows at the bottom.
            for (int i = 0; i < comments.length(); i++) {
                JSONObject row = comments.getJSONObject(i);
                String rowUniqueId = row.optString("unique_id");
                for (int j = 0; j < localComments.length(); j++) {
                    JSONObject localItem = localComments.getJSONObject(j);
                    String localUniqueId = localItem.optString("unique_id");
                    String localCommentId = localItem.optString("comment_id");
                    if (!TextUtils.isEmpty(rowUniqueId) && TextUtils.isEmpty(localUniqueId)
                            && !TextUtils.isEmpty(localCommentId) && rowUniqueId.equals(localUniqueId)) {
                        row.put("comment_id", localCommentId);
                    }
                }
                mergedComments.put(row);
            }
            mergedComments.put(item);
            comments = null;
            comments = new JSONArray();
            // comments now refers to the merged array; mergedComments is cleared so the next call
            // starts a fresh array rather than adding to this one.
            comments = mergedComments;
            mergedComments = null;
            replyAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the reply with the anonymous identity and the local unique id; an empty comment_id
     * replies to the post itself.
     */
    private void replyComment(final String commentId, String content, final int uniqueId) {
        requestParams.clear();
        requestParams.put("gossip_id", gossipId);
        requestParams.put("comment_id", commentId);
        requestParams.put("content", content);
        requestParams.put("name", anonymousName);
        requestParams.put("area_id", anonymousAreaId);
        requestParams.put("photo", anonymousPhoto);
        requestParams.put("unique_id", uniqueId + "");
        NetWorkRequest.request(this, "gossip_reply", requestParams, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.optBoolean("success")) {
                        // The response echoes the unique id, which matches the local reply and
                        // stores the server comment_id on it for later deletion.
                        String newCommentId = result.optJSONObject("data").optString("comment_id");
                        String repliedUniqueId = result.optJSONObject("data").optString("unique_id");
                        for (int i = 0; i < localComments.length(); i++) {
                            JSONObject item = localComments.optJSONObject(i);
                            String localUniqueId = item.optString("unique_id");
                            if (localUniqueId.equals(repliedUniqueId)) item.put("comment_id", newCommentId);
                        }
                        ToastUtil.showToast("回复成功");
                        hideKeyBoard();
                    } else {
                        ToastUtil.showToast(result.optString("msg"));
                        // On a rejected reply the local row is removed by its unique id, which
                        // also takes one off replyCountDelta.
                        removeComment("", uniqueId + "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On success returns the deleted gossip_id with RESULT_OK and closes the screen; on failure it
     * only shows the server message.
     */
    private void deleteGossip(final String gossipId) {
        requestParams.clear();
        requestParams.put("gossip_id", gossipId);
        NetWorkRequest.request(GossipDetailActivity.this, "gossip_delete", requestParams, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.optBoolean("success")) {
                        ToastUtil.showToast("删除成功");
                        Intent intent = new Intent();
                        intent.putExtra("gossip_id", gossipId);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtil.showToast(result.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Repeats the network check; onClick has already updated the button, count and likeCache
     * before this call, and the response's success flag is not acted on.
     */
    private void likeGossip(String gossipId) {
        if (!CommonUtils.isNetworkAvailable()) {
            ToastUtil.showToast("网络不给力，请检查后重试");
            return;
        }
        requestParams.clear();
        requestParams.put("gossip_id", gossipId);
        NetWorkRequest.request(GossipDetailActivity.this, "gossip_good", requestParams, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    new JSONObject(response).optBoolean("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
