/*
 * Hosts the position management screen: a list fragment chosen by recruiting state, two dropdown
 * filters (one by account, one by state) and a notice banner at the top. onCreate builds the
 * views, shows the state-0 fragment and requests the notice. setPositionData and the public
 * decrement setters keep the counts and account list that togglePopup reads when it builds each
 * dropdown. Choosing an account or a state swaps in a new fragment. Pages opened with request
 * codes 514 and 515 trigger a list refresh or a notice reload when they return.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ActivityResultUtils;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.widget.AccountPopup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

    /**
     * Holds the current state filter in stateIndex and the account filter in accountId. Both
     * decide which list is shown and which dropdown row is marked as selected.
     */
    public class PositionManagementActivity extends BaseActivity {
        /**
         * Each dropdown is built on its first toggle and reused afterwards; null means that
         * dropdown has never been opened.
         */
        private AccountPopup whoPopup = null, statePopup = null;
        private View anchorView;
        private BaseFragment baseFragment = null;
        private TextView tv_whoPosition, tv_positionState, tv_companyOperation, tv_companyTips;
        /**
         * Account rows for the account dropdown. It stays null until setPositionData receives a
         * non-empty array, and while it is null or empty the account dropdown does not open.
         */
        private JSONArray accountArray;
        private int stateIndex = 0;//0 招聘中 1 结束招聘 2 审核未通过
        /**
         * Per-state totals shown as the number on each state dropdown row. setPositionData sets
         * them and the setters below lower them.
         */
        private int recruitCount = 0, endCount = 0, noPassCount = 0;
        /**
         * Empty means no account has been chosen yet, so the first pick is never treated as a
         * repeat.
         */
        private String accountId = "";
        private LinearLayout ll_headCompanyTips;

        /**
         * state must be 0, 1 or 2, the same values as stateIndex and the state popup ids. Each call
         * builds a new fragment and replaces the content, so switching always starts a fresh list.
         * baseFragment tracks it so onActivityResult can refresh the recruiting list.
         */
        private void showFragment(int state) {
            BaseFragment fragment = null;
            switch (state) {
                case 0://招聘中
                    fragment = new RecruitFragment();
                    break;
                case 1://结束招聘
                    fragment = new RecuritEndFragment();
                    break;
                case 2://审核未通过
                    fragment = new RecuritNoPassFragment();
                    break;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_position_content, fragment);
            transaction.commit();
            baseFragment = fragment;
        }

        private void initDefData() {
            // The label matches the default stateIndex of 0 before that fragment is shown.
            tv_positionState.setText("招聘中");
            showFragment(stateIndex);
            // The banner is shown or hidden only once the notice reply has been handled by
            // showCompanyNotice.
            getCompanyNotice();
        }

        private void initView() {
            TextView tv_titleSearchMoreResume = (TextView) findView(R.id.tv_titleSearchMoreResume);
            TextView tv_title_right = (TextView) findView(R.id.tv_title_right);
            View view_title_bottom_line = findView(R.id.view_title_bottom_line);
            LinearLayout ll_have_position = (LinearLayout) findView(R.id.ll_have_position);
            LinearLayout ll_no_position = (LinearLayout) findView(R.id.ll_no_position);
            tv_companyTips = (TextView) findView(R.id.tv_companyTips);
            tv_companyOperation = (TextView) findClickableView(R.id.tv_companyOperation, true);
            tv_positionState = (TextView) findClickableView(R.id.tv_positionStateTitle, true);
            tv_whoPosition = (TextView) findClickableView(R.id.tv_whoPositionTitle, true);
            ll_headCompanyTips = (LinearLayout) findView(R.id.ll_headCompanyTips);
            anchorView = findView(R.id.view_anchor);
            // The publish button gets this activity as its listener, so its taps reach onClick
            // under tv_title_right.
            tv_title_right.setOnClickListener(this);
            findClickableView(R.id.iv_back, true);
            view_title_bottom_line.setVisibility(View.GONE);
            tv_titleSearchMoreResume.setText("职位管理");
            tv_title_right.setText("发布职位");
            // This screen always shows the list area; the empty-state layout is hidden
            // unconditionally.
            ll_no_position.setVisibility(View.GONE);
            ll_have_position.setVisibility(View.VISIBLE);
        }

        private void getCompanyNotice() {
            // Requests the notice with no parameters and passes the raw reply string to
            // showCompanyNotice. onActivityResult repeats this call after request 515.
            NetWorkRequestUtils.request(this, "company_info_notice", null, result -> {
                showCompanyNotice(result);
            });

        }

        private void showCompanyNotice(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A reply without success set to true changes nothing, so the banner keeps its
                // previous state.
                if (jsonObject.optBoolean("success")) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    // An empty notice_text hides the whole banner, whatever btn_text and link
                    // hold.
                    if (!TextUtils.isEmpty(dataObject.optString("notice_text"))) {
                        ll_headCompanyTips.setVisibility(View.VISIBLE);
                        tv_companyTips.setText(dataObject.optString("notice_text"));
                        String companyOperation = dataObject.optString("btn_text");
                        tv_companyOperation.setText(companyOperation);
                        // The action button appears only when btn_text is non-empty; a notice with
                        // an empty btn_text shows its text with no button.
                        tv_companyOperation.setVisibility(!TextUtils.isEmpty(companyOperation) ? View.VISIBLE : View.GONE);
                        // Stored for onClick. An empty link leaves the action button with no
                        // effect.
                        tipLink = dataObject.optString("link");
                    } else {
                        ll_headCompanyTips.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * isWho picks the account title (true) or the state title (false). isShow true sets the
         * unfold icon and the accent color; false restores the folded icon and dark text.
         */
        private void setTopIcon(boolean isWho, boolean isShow) {
            int topIcon = isShow ? R.mipmap.enp_unfold : R.mipmap.enp_put_away;
            int colorAccentIndex = isShow ? R.color.enp_base_color : R.color.color_222222;
            if (isWho) {
                tv_whoPosition.setTextColor(ContextCompat.getColor(this, colorAccentIndex));
                tv_whoPosition.setCompoundDrawablesWithIntrinsicBounds(0, 0, topIcon, 0);
                // Opening one dropdown closes the other, so the two are not left open together.
                if (isShow && statePopup != null && statePopup.isShowing()) {
                    statePopup.dismiss();
                }
            } else {
                tv_positionState.setTextColor(ContextCompat.getColor(this, colorAccentIndex));
                tv_positionState.setCompoundDrawablesWithIntrinsicBounds(0, 0, topIcon, 0);
                if (isShow && whoPopup != null && whoPopup.isShowing()) {
                    whoPopup.dismiss();
                }
            }
        }

        /**
         * onClick calls this with true for the account title and false for the state title. A tap
         * on an open dropdown closes it. Otherwise the rows are rebuilt from the current fields
         * and the dropdown is shown under anchorView.
         */
        public void togglePopup(boolean isWho) {
            try {
                if (isWho) {
                    // With no accounts yet, the tap does nothing.
                    if (accountArray != null && accountArray.length() > 0) {
                        // mark the currently selected account
                        for (int i = 0; i < accountArray.length(); i++) {
                            JSONObject itemJson = accountArray.optJSONObject(i);
                            // Writes is_select into the accountArray objects themselves, marking 1
                            // only where account_id equals accountId. While accountId is empty,
                            // rows with an empty or missing account_id match.
                            itemJson.put("is_select", TextUtils.equals(accountId, itemJson.optString("account_id")) ? 1 : 0);
                        }
                        if (whoPopup == null) {
                            whoPopup = new AccountPopup(this, new AccountPopup.PositionSelectListener() {
                                @Override
                                public void onItemSelected(String selectId, String name) {
                                    // Picking the account already selected is ignored; with
                                    // accountId "12", choosing "12" again keeps the current list.
                                    if (!TextUtils.isEmpty(accountId) && TextUtils.equals(accountId, selectId)) {
                                        return;
                                    }
                                    accountId = selectId;
                                    tv_whoPosition.setText(name);
                                    // Rebuilds the list for the unchanged stateIndex under the new
                                    // account.
                                    showFragment(stateIndex);
                                }

                                @Override
                                public void dismiss() {
                                    setTopIcon(true, false);
                                }
                            });
                            // The arrow and color switch before the first show, the same steps the
                            // reuse branch below takes.
                            setTopIcon(true, true);
                            whoPopup.setItems(isWho, accountArray);
                            whoPopup.showAsDropDown(anchorView);
                        } else {
                            if (whoPopup.isShowing()) {
                                whoPopup.dismiss();
                            } else {
                                setTopIcon(true, true);
                                whoPopup.setItems(isWho, accountArray);
                                whoPopup.showAsDropDown(anchorView);
                            }
                        }
                    }
                } else {
                    // State rows are rebuilt on every open so their numbers reflect the latest
                    // counts. Each id equals the stateIndex value and the showFragment case it
                    // selects.
                    JSONArray jsonArray = new JSONArray();
                    JSONObject recruitJson = new JSONObject();
                    recruitJson.put("id", 0);
                    recruitJson.put("account_user_name", "招聘中");
                    recruitJson.put("number", recruitCount);
                    recruitJson.put("is_select", stateIndex == 0 ? 1 : 0);
                    jsonArray.put(recruitJson);
                    JSONObject endeJson = new JSONObject();
                    endeJson.put("id", 1);
                    endeJson.put("number", endCount);
                    endeJson.put("account_user_name", "结束招聘");
                    endeJson.put("is_select", stateIndex == 1 ? 1 : 0);
                    jsonArray.put(endeJson);
                    JSONObject noPassJson = new JSONObject();
                    noPassJson.put("id", 2);
                    noPassJson.put("number", noPassCount);
                    noPassJson.put("account_user_name", "审核未通过");
                    noPassJson.put("is_select", stateIndex == 2 ? 1 : 0);
                    jsonArray.put(noPassJson);
                    if (statePopup == null) {
                        statePopup = new AccountPopup(this, new AccountPopup.PositionSelectListener() {
                            @Override
                            public void onItemSelected(String selectType, String accountName) {
                                // selectType is the row id as text, so "2" selects the not-passed
                                // list. Choosing the current state does nothing.
                                if (Integer.parseInt(selectType) != stateIndex) {
                                    stateIndex = Integer.parseInt(selectType);
                                    showFragment(stateIndex);
                                    tv_positionState.setText(accountName);
                                }
                            }

                            @Override
                            public void dismiss() {
                                setTopIcon(false, false);
                            }
                        });
                        setTopIcon(false, true);
                        statePopup.setItems(isWho, jsonArray);
                        statePopup.showAsDropDown(anchorView);
                    } else {
                        if (statePopup.isShowing()) {
                            statePopup.dismiss();
                        } else {
                            setTopIcon(false, true);
                            statePopup.setItems(isWho, jsonArray);
                            statePopup.showAsDropDown(anchorView);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Link from the latest notice; it stays empty until showCompanyNotice stores one.
         */
        private String tipLink = "";

        /**
         * Current account filter, empty until one is picked in the dropdown.
         */
        public String getAccountId() {
            return accountId;
        }

        public void setEndCount() {
            // Lowers the count by one but not below zero: 3 becomes 2, and both 1 and 0 become 0.
            this.endCount = this.endCount - 1 > 0 ? this.endCount - 1 : 0;
        }

        public void setNoPassCount() {
            // Same floor-at-zero decrement as setEndCount.
            this.noPassCount = this.noPassCount - 1 > 0 ? this.noPassCount - 1 : 0;
        }

        public void setRecruitCount() {
            // Same floor-at-zero decrement as setEndCount.
            this.recruitCount = this.recruitCount - 1 > 0 ? this.recruitCount - 1 : 0;
        }

        /**
         * Holds the first non-empty account name, so only the first such call sets the account
         * title.
         */
        private String positionName = "";

        //分发各个列表的统计数据
        public void setPositionData(String serviceType, String lastRefreshTime, String recruit, String notPassed, String stopped,
                                    JSONArray accounts, String accountName) {
            // recruitCount comes from recruit, endCount from stopped and noPassCount from
            // notPassed. An empty or null string counts as 0, while a non-numeric string throws
            // NumberFormatException.
            recruitCount = Integer.valueOf(TextUtils.isEmpty(recruit) ? "0" : recruit);
            endCount = Integer.valueOf(TextUtils.isEmpty(stopped) ? "0" : stopped);
            noPassCount = Integer.valueOf(TextUtils.isEmpty(notPassed) ? "0" : notPassed);
            // An empty or null accounts array keeps the previous list rather than clearing it.
            if (accounts != null && accounts.length() > 0) {
                accountArray = accounts;
            }
            // If accountName is empty the guard stays open, and a later call can still set the
            // title.
            if (TextUtils.isEmpty(positionName)) {
                positionName = accountName;
                tv_whoPosition.setText(accountName);
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // 514 is the code onClick uses to open the publish page. After an OK result, the
            // recruiting list reloads if it is the one shown.
            if (requestCode == 514 && resultCode == RESULT_OK) {
                ActivityResultUtils.handleResult(this, data);
                if (baseFragment instanceof RecruitFragment) {
                    ((RecruitFragment) baseFragment).refreshData();
                }
            }
            // 515 is the code used for the notice link, and the notice reloads whatever the result
            // code.
            if (requestCode == 515) {
                getCompanyNotice();
            }
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
            int id = view.getId();
            if (id == R.id.tv_companyOperation) {
                // Without a stored link the tap does nothing.
                if (!TextUtils.isEmpty(tipLink)) {
                    AppUtils.openActivityForResult(PositionManagementActivity.this, X5WebViewActivity.class, "url", tipLink, 515);
                }
            } else if (id == R.id.tv_positionStateTitle) {
                togglePopup(false);
            } else if (id == R.id.tv_whoPositionTitle) {
                togglePopup(true);
            } else if (id == R.id.iv_back) {
                finish();
            } else if (id == R.id.tv_title_right) {
                // The publish URL is the base URL from UrlConfig followed by pub_job.
                StringBuilder menuBuilder = new StringBuilder();
                String utrStr = UrlConfig.buildAppcomUrl();
                menuBuilder.append(utrStr).append("pub_job");
                AppUtils.openActivityForResult(PositionManagementActivity.this, X5WebViewActivity.class, "url", menuBuilder.toString(), 514);
            }
        }

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.enp_activty_position_managment);
            initView();
            initDefData();
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
        }

        @Override
        protected void onPause() {
            // Every pause reports RESULT_OK to the caller, so the result is OK whenever this
            // screen has been paused, including when it finishes.
            setResult(RESULT_OK);
            super.onPause();
        }

        @Override
        protected void onResume() {
            super.onResume();
        }
    }
