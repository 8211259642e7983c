/*
 * Shows a paged feed of gossip posts in one of three modes chosen by the "whichPage" argument:
 * "myPost", "myJoin", or the main feed for any other value. refreshPageState picks the mode and
 * then either shows the logged-out panel or starts loadGossips, whose callback fills gossipList
 * for GossipAdapter to render through bindLikeAndComment and bindItemClicks. Pull-to-refresh,
 * load-more and the login, register, publish and detail results handled in onActivityResult all
 * share pageNo, updateTime and gossipList. Every request reuses the params map and clears it
 * first, so the page mode must be read from it before the first load. Likes are shown at once and
 * recorded in ApiUrls.cityCache until the next refreshPageState.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.ApiUrls;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.GossipMoreMenu;
import com.app.lorrera.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.lorrera.recruit.view.LookAtTheBigPictureActivity;

public class GossipFragment extends BaseFragment {
    private RelativeLayout titleBarLayout;
    private Button messageButton;
    private XListView listView;
    /**
     * 1-based page to request next; load-more increments it before loading, and a failed later
     * page steps it back.
     */
    private int pageNo = 1;
    /**
     * Rows in display order: replaced by a new list when page 1 arrives, appended to for later
     * pages, and edited in place by delete and publish results.
     */
    private List<JSONObject> gossipList = new ArrayList<>();
    /**
     * Shared request parameters; they start as the fragment arguments, but each request clears and
     * refills them, so "whichPage" is only available until the first load.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Set from "whichPage" and also read by DeleteClickListener; null or any value other than
     * "myPost" or "myJoin" means the main feed.
     */
    String pageType = "";
    private View rootView;
    private GossipAdapter adapter;
    private RelativeLayout ruleLayout;
    private ImageView ruleIcon;
    private int unreadCount = 0;
    private RelativeLayout forbiddenLayout;
    private TextView forbiddenText;
    /**
     * Both maps key the album and avatar URL bound in getView by row position as a string, e.g.
     * "0" for the first row; pull-to-refresh empties them.
     */
    private HashMap<String, String> albumUrls = new HashMap<>();
    private HashMap<String, String> photoUrls = new HashMap<>();
    private LinearLayout dataDivLayout, nologinDivLayout;
    private Button registerButton, loginButton;
    private ImageView fabuIcon;
    private RelativeLayout myPostTitleBar;
    private boolean showDefaultImages = true;

    /**
     * Server "time" from the last page-1 reply, sent back as "updateflag" on later pages and reset
     * to empty whenever paging restarts at page 1.
     */
    private String updateTime = "";
    private boolean isRefreshing;
    private Animation animation;

    /**
     * Stores the map as the "data" argument; with a null map no arguments are set, params stays an
     * empty map and the fragment shows the main feed.
     */
    public static GossipFragment newInstance(HashMap<String, String> hashMap) {
        GossipFragment gossipFragment = new GossipFragment();
        if (hashMap != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", hashMap);
            gossipFragment.setArguments(bundle);
        }
        return gossipFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            //noinspection unchecked
            params = (HashMap<String, String>) getArguments().getSerializable("data");
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bagua, null);
        // initViews must run before refreshPageState, which sets visibility on the views that
        // initViews looks up.
        initViews();
        refreshPageState();
        return rootView;
    }

    private void refreshPageState() {
        // Read here because loadGossips clears params; after that the page type lives only in this
        // field.
        pageType = params.get("whichPage");

        // Clearing these caches drops locally recorded likes and comment-count overrides, so rows
        // show server values again whenever the view is recreated.
        ApiUrls.cityCache.clear();
        ApiUrls.industryCache.clear();

        if ("myPost".equals(pageType)) {
            myPostTitleBar.setVisibility(View.VISIBLE);
            titleBarLayout.setVisibility(View.GONE);
            setTitleText("我发布的帖子");
            messageButton.setVisibility(View.GONE);
        } else if ("myJoin".equals(pageType)) {
            myPostTitleBar.setVisibility(View.VISIBLE);
            titleBarLayout.setVisibility(View.GONE);
            setTitleText("我参与的帖子");
            messageButton.setVisibility(View.GONE);
        } else {
            myPostTitleBar.setVisibility(View.GONE);
            titleBarLayout.setVisibility(View.VISIBLE);
            showRuleHint();
        }
        // Without a stored token the logged-out panel (state 0) is shown and no request is made;
        // otherwise the loading state (1) is shown and page pageNo is fetched.
        if(TextUtils.isEmpty(UserPreferences.getTokens())){
            showLoadingState(0);
        }else{
            showLoadingState(1);
            loadGossips();
        }
    }

    private void initViews(){
        initTitleBar(rootView);
        initLoadingViews(rootView);
        initLoadingFailViews(rootView);
        forbiddenLayout = (RelativeLayout) findViewOf(rootView,R.id.rl_gossipForbiddenSpeech);
        forbiddenText = (TextView) findViewOf(rootView, R.id.tv_gossipForbiddenSpeech);
        fabuIcon = (ImageView) rootView.findViewById(R.id.iv_fabu);
        fabuIcon.setOnClickListener(this);
        messageButton = (Button) rootView.findViewById(R.id.bagua_message_btn);
        messageButton.setOnClickListener(this);
        titleBarLayout = (RelativeLayout) rootView.findViewById(R.id.bagua_title_bar);
        myPostTitleBar = (RelativeLayout) rootView.findViewById(R.id.mypost_title_bar);
        dataDivLayout = (LinearLayout) rootView.findViewById(R.id.data_div);
        nologinDivLayout = (LinearLayout) rootView.findViewById(R.id.nologin_div);
        registerButton = (Button) rootView.findViewById(R.id.btn_register);
        loginButton = (Button) rootView.findViewById(R.id.btn_login);
        findClickableViewOf(rootView,R.id.iv_gossipMoreEntrance,true);
        ruleLayout = (RelativeLayout) findClickableViewOf(rootView, R.id.rl_gossipRule, true);
        ruleIcon = (ImageView) findClickableViewOf(rootView, R.id.iv_gossipRule, true);
        findClickableViewOf(rootView,R.id.iv_backMain,true);

        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        initList();
        forbiddenLayout.setVisibility(View.GONE);
    }

    /**
     * Fetches page pageNo from the endpoint for the current mode and merges the reply into
     * gossipList in the callback. On success, page 1 replaces the list and later pages append,
     * then the end-of-list state, empty message or data state follow from the merged size. On a
     * failure reply with rows already shown, the rows stay and a toast appears; with no rows, the
     * server "msg" is shown as state 3.
     */
    private void loadGossips() {
        final String apiName;
        if ("myPost".equals(pageType)) {
            apiName = "gossip_person";
        } else if ("myJoin".equals(pageType)) {
            apiName = "my_join_gossip";
        } else {
            apiName = "gossip_main";
        }

        // Clearing drops leftover keys such as "gossip_id" from a previous delete or like request.
        params.clear();
        params.put("page_pageno", "" + pageNo);
        // This page size must match the one passed to updateEndState below.
        params.put("page_pagesize", "" + pageSize);
        params.put("updateflag", updateTime);
        NetWorkRequest.request(getActivity(), apiName, params, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    boolean success = object.getBoolean("success");
                    if (success) {
                        // Only page 1 records the server time, so later pages keep sending the
                        // time of the first page they extend.
                        if (pageNo == 1) {
                            updateTime = object.optString("time");
                        }
                        // The list is replaced here, in the reply, rather than before the request,
                        // so old rows stay visible until the refreshed page arrives.
                        if (pageNo <= 1) {
                            isRefreshing = false;
                            gossipList = null;
                            gossipList = new ArrayList<>();
                        }
                        JSONObject data = object.optJSONObject("data");
                        unreadCount = data.optInt("unwatchcount");
                        // Only the main feed updates the unread button, ApiUrls.newGossipCount and
                        // gossipUnwatchedCount, the silence notice and the badge. For example, unwatchcount
                        // 3 shows "你有3条新消息" and sets gossipUnwatchedCount to 3.
                        if (apiName.equals("gossip_main")) {
                            ApiUrls.newGossipCount = 0;
                            if (unreadCount > 0) {
                                messageButton.setText("你有" + unreadCount + "条新消息");
                                messageButton.setVisibility(View.VISIBLE);
                                ApiUrls.gossipUnwatchedCount = unreadCount;
                            } else {
                                messageButton.setVisibility(View.GONE);
                                ApiUrls.gossipUnwatchedCount = 0;
                            }
                            String silenceTip = data.optString("silence_tip");
                            if (!TextUtils.isEmpty(silenceTip)) {
                                forbiddenLayout.setVisibility(View.VISIBLE);
                                forbiddenText.setText(silenceTip);
                            } else {
                                forbiddenLayout.setVisibility(View.GONE);
                            }

                            MainActivity.instance.refreshBadges(2);
                        }

                        // Rows are appended in server order; a missing inner "data" array throws
                        // and ends in the not-found message below.
                        JSONArray array = data.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            gossipList.add(array.getJSONObject(i));
                        }
                        // Gives the list the page number, page size and received count so it can
                        // update its end-of-list state.
                        listView.updateEndState(pageNo, pageSize, array.length());
                        // An empty merged list picks its message by mode: myPost, myJoin, or the
                        // generic text for the main feed.
                        if (gossipList == null || gossipList.size() <= 0) {
                            String emptyString = "暂无信息";
                            if ("myPost".equals(pageType)) {
                                emptyString = "您还没有发布的帖子";
                            } else if ("myJoin".equals(pageType)) {
                                emptyString = "您还没有参与的帖子";
                            }
                            setLoadingState(3, emptyString);
                        } else {
                            showLoadingState(2);
                        }
                    } else {
                        if (gossipList != null && gossipList.size() > 0) {
                            listView.updateEndState(pageNo, pageSize, 0);
                            ToastUtil.showToast("对不起，没找到您要的信息！");
                            // Steps back so the next load-more asks for the failed page again.
                            if (pageNo > 1) {
                                pageNo--;
                            }
                        } else {
                            setLoadingState(3, object.optString("msg"));
                        }
                    }
                    // Runs after both success and failure replies so the adapter reflects the
                    // replaced, grown or unchanged list.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON or a missing required key shows the not-found message as
                    // state 3.
                    setLoadingState(3, "对不起，没找到您要的信息！");
                }
            }
        });
    }

    /**
     * Connects the adapter and the two paging gestures. Refresh restarts at page 1 with an empty
     * updateTime and forgets the position-to-URL maps; load-more increments pageNo first, so
     * loadGossips asks for the next page and appends it.
     */
    private void initList() {
        listView = (XListView) rootView.findViewById(R.id.listView);
        adapter = new GossipAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                updateTime = "";
                albumUrls.clear();
                photoUrls.clear();
                loadGossips();
                listView.showRefreshResult();
            }
        });
        listView.setOnLoadListener(new XListView.OnLoadListener() {
            @Override
            public void onLoad() {
                pageNo++;
                loadGossips();
                listView.resetFooterState();
            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // Retrying after a failed load restarts paging from page 1 with a fresh updateTime.
        pageNo = 1;
        updateTime = "";
        showLoadingState(1);
        loadGossips();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // The fragment only finishes its host when that host is GossipMyPostActivity; otherwise
        // back does nothing beyond the base class.
        if (getActivity() instanceof GossipMyPostActivity) {
            params = null;
            getActivity().finish();
        }
    }

    /**
     * Renders gossipList. getItem returns null, so callers must index gossipList directly, and
     * each row fills either the main-feed bottom bar or the my-posts bottom bar depending on
     * pageType.
     */
    class GossipAdapter extends BaseAdapter {
        private Context context;

        public GossipAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return gossipList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GossipViewHolder holder;
            try {
                final JSONObject gossip = gossipList.get(position);
                // A new row inflates the layout and stores its views in a GossipViewHolder kept as
                // the view tag; a recycled row reuses that holder, so every view bound below must
                // be set on every path or it keeps the previous post's state.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.fragment_bagua_item, null);
                    holder = new GossipViewHolder();
                    holder.userPhoto = (ImageView) convertView.findViewById(R.id.bagua_user_photo);
                    holder.contentPhoto = (ImageView) convertView.findViewById(R.id.iv_gossipPhoto);
                    holder.userName = (TextView) convertView.findViewById(R.id.bagua_user_name);
                    holder.topTag = (TextView) convertView.findViewById(R.id.bagua_top);
                    holder.addressText = (TextView) convertView.findViewById(R.id.tv_userAddress);
                    holder.sexText = (TextView) convertView.findViewById(R.id.tv_userSex);
                    holder.timeText = (TextView) convertView.findViewById(R.id.bagua_time);
                    holder.contentText = (TextView) convertView.findViewById(R.id.bagua_content);
                    holder.likeCountText = (TextView) convertView.findViewById(R.id.tv_baguaDianZan);
                    holder.commentCountText = (TextView) convertView.findViewById(R.id.tv_baguaPingLun);
                    holder.contentDiv = (LinearLayout) convertView.findViewById(R.id.content_div);
                    holder.bottomBar = (RelativeLayout) convertView.findViewById(R.id.rl_baguaFragmentBottom);
                    holder.myPostBottom = (RelativeLayout) convertView.findViewById(R.id.bagua_mypost_bottem);
                    holder.deleteDiv = (RelativeLayout) convertView.findViewById(R.id.bagua_delete_div);
                    holder.comment1Div = (RelativeLayout) convertView.findViewById(R.id.bagua_pinglun1_div);
                    holder.like1Div = (RelativeLayout) convertView.findViewById(R.id.bagua_dianzan1_div);
                    holder.commentDiv = (RelativeLayout) convertView.findViewById(R.id.rl_baguaPingLun);
                    holder.likeDiv = (RelativeLayout) convertView.findViewById(R.id.rl_bagua_dianzan_div);
                    holder.like1Text = (TextView) convertView.findViewById(R.id.bagua_dianzan1);
                    holder.comment1Text = (TextView) convertView.findViewById(R.id.bagua_pinglun1);
                    convertView.setTag(holder);
                } else {
                    holder = (GossipViewHolder) convertView.getTag();
                }

                //is_top : 1 精华 2 置顶
                int topType = gossip.optInt("is_top");
                if (topType == 1) {
                    holder.topTag.setText("精华");
                    holder.topTag.setTextColor(getResources().getColor(R.color.color_ff8a5c));
                    holder.topTag.setBackgroundDrawable(getResources().getDrawable(R.drawable.bagua_jinghua_bg));
                    holder.topTag.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.jinghuax1), null, null, null);
                    holder.topTag.setVisibility(View.VISIBLE);
                } else if (topType == 2) {
                    holder.topTag.setText("置顶");
                    holder.topTag.setTextColor(getResources().getColor(R.color.color_ff9600));
                    holder.topTag.setBackgroundDrawable(getResources().getDrawable(R.drawable.bagua_zhiding_bg));
                    holder.topTag.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.zhidingtubiaox1), null, null, null);
                    holder.topTag.setVisibility(View.VISIBLE);
                } else {
                    // Any other is_top, including a missing key (optInt gives 0), hides the tag.
                    holder.topTag.setVisibility(View.GONE);
                }

                boolean isMine = gossip.optBoolean("is_self");
                String sex = gossip.optString("sex");
                // A missing sex counts as "1"; any value other than "1" shows the female label and
                // icon.
                if (TextUtils.isEmpty(sex)) sex = "1";
                if (sex.equals("1")) {
                    holder.sexText.setText("男");
                    holder.sexText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.gossip_male_icon), null, null, null);
                } else {
                    holder.sexText.setText("女");
                    holder.sexText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.gossip_female_icon), null, null, null);
                }

                // The myPost and myJoin modes swap in the alternate bottom bar; the main feed uses
                // the regular like and comment bar.
                if ("myPost".equals(pageType) || "myJoin".equals(pageType)) {
                    holder.bottomBar.setVisibility(View.GONE);
                    holder.myPostBottom.setVisibility(View.VISIBLE);
                } else {
                    holder.bottomBar.setVisibility(View.VISIBLE);
                    holder.myPostBottom.setVisibility(View.GONE);
                }

                // Resets both images to placeholders first so a recycled row does not show the
                // previous post's images while the new ones load.
                if(showDefaultImages) {
                    holder.contentPhoto.setImageResource(R.mipmap.morentupianx1);
                    holder.userPhoto.setImageResource(R.mipmap.morentouxiangx1);
                }
                String photo = gossip.optString("photo");
                holder.userPhoto.setTag(photo);
                photoUrls.put(String.valueOf(position), photo);

                String album = gossip.optString("album");
                // getString throws when "album_real" is absent, which stops binding this row and
                // goes to the catch below.
                String albumReal = gossip.getString("album_real");
                albumUrls.put(String.valueOf(position), album);
                // A non-empty album becomes the image tag and is loaded with the placeholder as
                // fallback; an empty one hides the content image and clears its tag.
                if (!TextUtils.isEmpty(album)) {
                    holder.contentPhoto.setTag(album);
                    holder.contentPhoto.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadImageWithFlag(getActivity(), album, holder.contentPhoto, R.mipmap.morentupianx1, true);
                } else {
                    holder.contentPhoto.setTag("");
                    holder.contentPhoto.setVisibility(View.GONE);
                    holder.contentPhoto.setImageResource(R.mipmap.morentupianx1);
                }

                if (!TextUtils.isEmpty(photo)) {
                    holder.userPhoto.setTag(photo);
                    ImageLoader.getInstance().loadImageWithFlag(getActivity(), photo, holder.userPhoto,R.mipmap.morentouxiangx1,true);
                } else {
                    holder.userPhoto.setTag("");
                    holder.userPhoto.setImageResource(R.mipmap.morentouxiangx1);
                }

                // The like count is the server's "goods" field, read below.
                String gossip_id = gossip.getString("gossip_id");
                String commentCount = gossip.getString("comments");
                holder.userName.setText(gossip.getString("name"));
                String cityName = gossip.optString("area_name");
                // An empty area name displays as the unknown-location text.
                holder.addressText.setText(TextUtils.isEmpty(cityName) ? "未知" : cityName);
                boolean isOfficial = gossip.optBoolean("is_official");
                // Official posts hide the sex label and the address icon; other posts show both.
                if (isOfficial) {
                    holder.addressText.setCompoundDrawablesWithIntrinsicBounds(null, null, null,null);
                    holder.sexText.setVisibility(View.GONE);
                } else {
                    holder.addressText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.gossip_address_icon), null, null,null);
                    holder.sexText.setVisibility(View.VISIBLE);
                }

                holder.contentText.setText(gossip.getString("content"));
                holder.timeText.setText(gossip.getString("create_time"));
                boolean isGooded = gossip.getBoolean("is_gooded");
                String likeCount = gossip.getString("goods");

                // Both branches pass the same data and differ only in which bottom bar's views
                // receive it. If "goods" does not parse as an integer, the NumberFormatException
                // is caught below.
                if ("myPost".equals(pageType) || "myJoin".equals(pageType)) {
                    bindLikeAndComment(holder.like1Div, holder.like1Text, holder.comment1Text, gossip_id, Integer.valueOf(likeCount), commentCount, isGooded);
                    bindItemClicks(holder.like1Text, holder.like1Div, holder.comment1Div, holder.deleteDiv, holder.contentDiv, gossip_id, Integer.valueOf(likeCount), holder.contentPhoto, albumReal, holder.timeText, isMine,album);
                } else {
                    bindLikeAndComment(holder.likeDiv, holder.likeCountText, holder.commentCountText, gossip_id, Integer.valueOf(likeCount), commentCount, isGooded);
                    bindItemClicks(holder.likeCountText, holder.likeDiv, holder.commentDiv, holder.deleteDiv, holder.contentDiv, gossip_id, Integer.valueOf(likeCount), holder.contentPhoto, albumReal, holder.timeText, isMine,album);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Chooses the like display from three cases. A post the server marks as liked shows the on
     * icon and the server count, and stays unclickable. A post liked locally since the caches were
     * last cleared (cityCache holds "true" for its id) shows the server count plus one, e.g. goods
     * 4 shows 5. Any other post shows the off icon and stays clickable.
     */
    private void bindLikeAndComment(RelativeLayout likeDiv, TextView likeCountText, TextView commentCountText, String gossip_id, int likeCount, String comments,boolean isGooded) {
        if (isGooded) {
            setLikeState(likeDiv, likeCountText, likeCount, R.mipmap.gossip_fabulous_home_on_icon,false);
        } else {
            if ("true".equals(ApiUrls.cityCache.get(gossip_id))) {
                setLikeState(likeDiv, likeCountText, likeCount + 1,R.mipmap.gossip_fabulous_home_on_icon,false);
            } else {
                setLikeState(likeDiv, likeCountText, likeCount,R.mipmap.gossip_fabulous_home_off_icon,true);
            }
        }
        // The comment count comes from positionCache when industryCache marks the id, otherwise
        // from the server; a count of "0" shows the placeholder text instead.
        if ("true".equals(ApiUrls.industryCache.get(gossip_id))) {
            String count = ApiUrls.positionCache.get(gossip_id);
            commentCountText.setText(count.equals("0") ? "评" : count);
        } else {
            commentCountText.setText(comments.equals("0") ? "评" : comments);
        }
    }

    /**
     * Attaches the row's click handlers. Like is attached only while the row can still be liked;
     * comment and body open the detail screen for result 1025; delete opens the confirm dialog;
     * the content image opens the picture viewer with album and album_real.
     */
    private void bindItemClicks(final TextView likeCountText, final RelativeLayout likeDiv, RelativeLayout commentDiv, RelativeLayout deleteDiv,
                                LinearLayout contentDiv, final String gossip_id, final int likeCount, ImageView contentPhoto, final String picUrl,
                                TextView timeText, boolean isMine,final String album) {
        // setOnClickListener makes a view clickable, so attaching it unconditionally would
        // re-enable liking on a row that setLikeState has just disabled.
        if(likeDiv.isClickable()) {
            likeDiv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An offline tap only shows a toast, and the row stays clickable.
                    if (!CommonUtils.isNetworkAvailable()) {
                        ToastUtil.showToast("网络不给力，请检查后再试！");
                        return;
                    }
                    // Disabled at once so repeated taps cannot send a second like; the display
                    // updates without waiting for the reply.
                    likeDiv.setClickable(false);

                    animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bagua_dianzan_anim);

                    likeGossip(gossip_id);
                    // Shows the bound count plus one, e.g. 7 becomes 8; the cityCache entry makes
                    // later rebinds show the same plus one until the caches are cleared.
                    likeCountText.setText("" + (likeCount + 1));
                    likeCountText.setTextColor(getResources().getColor(R.color.base_color));
                    likeCountText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.gossip_fabulous_home_on_icon), null, null, null);
                    ApiUrls.cityCache.put(gossip_id, "true");
                }
            });
        }
        commentDiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GossipDetailActivity.class);
                intent.putExtra("gossip_id", gossip_id);
                startActivityForResult(intent, 1025);
            }
        });
        // A new listener on each bind, so a recycled row deletes the post currently bound to it.
        deleteDiv.setOnClickListener(new DeleteClickListener(this, gossip_id));
        contentDiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GossipDetailActivity.class);
                intent.putExtra("gossip_id", gossip_id);
                startActivityForResult(intent, 1025);
            }
        });

        contentPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LookAtTheBigPictureActivity.startSingle(getActivity(), album, picUrl);
            }
        });
    }

    /**
     * enable sets clickability and colour: grey while the post can still be liked, the base colour
     * once liked. A count of 0 shows the placeholder word instead of a number.
     */
    private void setLikeState(RelativeLayout likeDiv, TextView likeCountText, int likeCount, int drawableId,boolean enable) {
        likeDiv.setClickable(enable);
        likeCountText.setText(likeCount == 0 ? "赞" : String.valueOf(likeCount));
        if(enable){
            likeCountText.setTextColor(getResources().getColor(R.color.color_9ca0a3));
        }else{
            likeCountText.setTextColor(getResources().getColor(R.color.base_color));
        }
        likeCountText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(drawableId), null, null, null);
    }

    /**
     * Called by DeleteConfirmCallback after the user confirms. The myJoin mode calls
     * "delete_join_gossip" and other modes call "gossip_delete". On success the row is removed
     * locally and the page switches to data or an empty message; on failure the server "msg" is
     * shown as a toast.
     */
    final void deleteGossip(final String gossip_id) {
        final boolean isMyJoin = "myJoin".equals(pageType);
        // Clearing params also drops the paging keys; the next loadGossips refills them.
        params.clear();
        params.put("gossip_id", gossip_id);
        NetWorkRequest.request(getActivity(), isMyJoin ? "delete_join_gossip":"gossip_delete", params, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        ToastUtil.showToast("删除成功");
                        removeGossip(gossip_id);
                        // Runs after removeGossip, so this mode-specific empty message replaces
                        // the one removeGossip set.
                        if (gossipList.size() > 0) {
                            showLoadingState(2);
                        } else {
                            setLoadingState(3, isMyJoin ? "您还没有参与的帖子" : "您还没有发布的帖子");
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Removes only the first row whose gossip_id matches. An empty id matches no row, so the loop
     * just skips every row, and an unknown id leaves the list unchanged. In every case an empty
     * list afterwards shows the no-posts message.
     */
    private void removeGossip(String gossip_id) {
        try {
            for (int i = 0; i < gossipList.size(); i++) {
                JSONObject gossip = gossipList.get(i);
                String itemGossipId = gossip.optString("gossip_id");
                if (TextUtils.isEmpty(gossip_id)) {
                    continue;
                }
                if (gossip_id.equals(itemGossipId)) {
                    gossipList.remove(i);
                    break;
                }
            }
            if (gossipList == null || gossipList.size() <= 0) {
                setLoadingState(3, "您还没有发布的帖子");
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one row's views. like1Text and comment1Text belong to the my-posts bottom bar, and
     * likeCountText and commentCountText to the main-feed bar; every inflated row fills both sets.
     */
    static class GossipViewHolder {
        ImageView userPhoto, contentPhoto;
        TextView userName;
        TextView addressText,sexText, timeText;
        TextView topTag, contentText;
        TextView like1Text, comment1Text, likeCountText, commentCountText;
        RelativeLayout deleteDiv;
        LinearLayout contentDiv;
        RelativeLayout likeDiv, commentDiv, like1Div, comment1Div;
        RelativeLayout bottomBar, myPostBottom;

    }

    /**
     * Sends the like request; the reply's success flag is read, but the display set by the click
     * handler does not change either way.
     */
    private void likeGossip(String gossip_id) {
        if (!CommonUtils.isNetworkAvailable()) {
            ToastUtil.showToast("网络不给力，请检查后重试");
            return;
        }
        params.clear();
        params.put("gossip_id", gossip_id);
        NetWorkRequest.request(getActivity(), "gossip_good", params, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    new JSONObject(result).getBoolean("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the rule banner at most once per calendar day: it appears when no time is stored, or
     * when the stored time formats to a different yyyy-MM-dd string than now. When shown, the
     * current time is saved, and after 3 seconds the banner is swapped back for the small rule
     * icon.
     */
    private void showRuleHint() {
        ruleLayout.setVisibility(View.GONE);
        ruleIcon.setVisibility(View.VISIBLE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long lastShowTime = UserPreferences.getGossipRuleShowTime();
        long currentTime = System.currentTimeMillis();
        boolean shouldShowRuleHint = true;
        if (lastShowTime != 0) {
            String lastShow = sdf.format(lastShowTime);
            String currentDay = sdf.format(currentTime);
            if (lastShow.equals(currentDay)) {
                shouldShowRuleHint = false;
            }
        }
        if (shouldShowRuleHint) {
            ruleLayout.setVisibility(View.VISIBLE);
            ruleIcon.setVisibility(View.GONE);
            UserPreferences.setGossipRuleShowTime(currentTime);
            // The Handler binds to the calling thread's looper, so the delayed swap runs on the
            // thread that built the view.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ruleLayout.setVisibility(View.GONE);
                    ruleIcon.setVisibility(View.VISIBLE);
                }
            }, 3 * 1000);
        }
    }

    /**
     * Adds page-specific panels to the base state. The data area shows only in state 2 and the
     * logged-out panel only in state 0. The publish icon shows only in state 2 while the main
     * title bar is visible, so the myPost and myJoin modes never show it.
     */
    @Override
    public void setLoadingState(int state, String message) {
        super.setLoadingState(state, message);
        dataDivLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        nologinDivLayout.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        fabuIcon.setVisibility(titleBarLayout.getVisibility() == View.VISIBLE && state == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * Handles results from screens started here. 1025 (detail) removes the post whose id comes
     * back, and 546 (publish) inserts the new post. 17 (register) and 18 (login) reload page 1
     * when a token now exists and otherwise show the logged-out panel. 1929 reloads the current
     * pageNo without resetting it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1025 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                removeGossip(data.getStringExtra("gossip_id"));
            }
        } else if (requestCode == 546 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String json = data.getStringExtra("gossip_data");
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (gossipList != null) {
                            //判断第一个 帖子是否为置顶
                            int isTop = gossipList.get(0).optInt("is_top");
                            // A pinned first post (is_top 2) keeps its place, so the new post goes
                            // second; otherwise, including an essence post with is_top 1, it goes
                            // first.
                            if (isTop == 2) {
                                gossipList.add(1, jsonObject);
                            } else {
                                gossipList.add(0, jsonObject);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                }
            }
        } else if (requestCode == 17) {
            if (!TextUtils.isEmpty(UserPreferences.getTokens())) {
                pageNo = 1;
                updateTime = "";
                loadGossips();
            } else {
                showLoadingState(0);
            }
        } else if (requestCode == 18) {
            // Unlike the register result, the login result shows the loading state before
            // reloading.
            if (!TextUtils.isEmpty(UserPreferences.getTokens())) {
                pageNo = 1;
                updateTime = "";
                showLoadingState(1);
                loadGossips();
            } else {
                setLoadingState(0, "");
            }
        } else if(requestCode == 1929){
            if (!TextUtils.isEmpty(UserPreferences.getTokens())) {
                showLoadingState(1);
                loadGossips();
            } else {
                showLoadingState(0);
            }
        }
    }

    @Override
    public void onDestroyView() {
        albumUrls.clear();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning with no token, e.g. after logging out elsewhere, switches to the logged-out
        // panel; a token present here does not trigger a reload.
        if(TextUtils.isEmpty(UserPreferences.getTokens())){
            showLoadingState(0);
        }
    }

    /**
     * The base class handles the click first; then this fragment dispatches the views registered
     * in initViews by id. Register and login start for results 17 and 18, publishing starts for
     * 546 only after a token check, and both rule views open the same help page.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_register:
                Intent intent = new Intent();
                intent.setClass(getActivity(), RegisterActivity.class);
                startActivityForResult(intent, 17);
                break;
            case R.id.btn_login:
                LoginActivity.launchForResult(this,18);
                break;
            case R.id.iv_backMain:
                if (getActivity() instanceof GossipMyPostActivity) {
                    params = null;
                    getActivity().finish();
                }
                break;
            case R.id.rl_gossipRule:
                CommonUtils.startActivity(getActivity(), X5WebView.class, "url", ApiUrls.buildBaseUrl() + "appgossiphelp");
                break;
            case R.id.iv_gossipRule:
                CommonUtils.startActivity(getActivity(), X5WebView.class, "url", ApiUrls.buildBaseUrl() + "appgossiphelp");
                break;
            case R.id.iv_gossipMoreEntrance:
                new GossipMoreMenu(getActivity()).showAsDropDown(v);
                break;
            case R.id.iv_fabu:
                if (TextUtils.isEmpty(UserPreferences.getTokens())) {
                    LoginActivity.launch(getActivity());
                } else {
                    intent = new Intent(getActivity(), GossipReleaseActivity.class);
                    startActivityForResult(intent, 546);
                }
                break;
            case R.id.bagua_message_btn:
                CommonUtils.startActivity(getActivity(), GossipReplyMessageListActivity.class);
                // The unread-message button hides once the reply list opens, and shows again only
                // when a later main-feed load reports unread messages.
                messageButton.setVisibility(View.GONE);
                break;
        }
    }

    public GossipFragment() {
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                int begin = msg.arg1;
                int endPos = msg.arg2;
                for (int i = begin - 1; i < endPos + 1; i++) {

                    ImageView imageView = (ImageView) listView.findViewWithTag(albumUrls.get(String.valueOf(i)));
                    ImageView photoView = (ImageView) listView.findViewWithTag(photoUrls.get(String.valueOf(i)));

                    if (imageView != null) {
                        ImageLoader.getInstance().loadImage(getActivity(),albumUrls.get(String.valueOf(i)), imageView,R.mipmap.morentupianx1);
                    }

                    if(photoView != null){
                        ImageLoader.getInstance().loadImage(getActivity(),photoUrls.get(String.valueOf(i)),photoView,R.mipmap.morentouxiangx1);
                    }

                }
                return false;
            }
        });
    }
}
