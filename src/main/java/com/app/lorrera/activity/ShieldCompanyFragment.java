/*
 * Lists blocked company keywords from "get_blench_keywords" and lets the user remove one through a
 * confirm dialog followed by "del_blench_keyword". setLoadingState decides whether the list, the
 * about panel and the add button are shown, based on the state and on whether any rows exist. The
 * about link swaps the list for the about panel, and handleBackPress swaps it back. Adding opens
 * AddShieldCompanyActivity with request code 257, and a RESULT_OK reply reloads the list.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ShieldCompanyAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShieldCompanyFragment extends BaseFragment implements ShieldCompanyIndustryActivity.BackPressHandler {

    private LinearLayout aboutLayout;
    private TextView aboutText;
    private LinearLayout addShieldLayout;
    private ListView listView;
    private ShieldCompanyAdapter adapter;
    private List<JSONObject> blockedList = new ArrayList<>();
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_shield_company, container, false);
            setupViews();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeView(rootView);

        // setupViews runs again on every call, even right after first-time setup, so each view
        // creation gets a new adapter and initPage reloads from the network.
        setupViews();
        initPage();
        return rootView;
    }

    private void initPage() {
        showLoadingState(1);
        setTitleBarRight(true, "添加");
        loadBlockedKeywords();
    }

    private void setupViews() {
        initLoadingFailViews(rootView);
        initLoadingViews(rootView);
        aboutText = (TextView) findClickableViewOf(rootView, R.id.tv_aboutShieldCompany, true);
        aboutLayout = (LinearLayout) findViewOf(rootView, R.id.ll_aboutShiedCompany);
        addShieldLayout = (LinearLayout) findClickableViewOf(rootView, R.id.ll_addShield, true);
        listView = (ListView) findViewOf(rootView, R.id.listView);
        adapter = new ShieldCompanyAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setOnRefuseListener((code, pos, key) -> confirmUnblock(code, pos, key));
    }

    private void loadBlockedKeywords() {
        NetWorkRequest.request(getActivity(), "get_blench_keywords", null, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean isSuccess = jsonObject.optBoolean("success");
                    if (isSuccess) {
                        // Clears the old rows first, so a reload replaces the list instead of
                        // appending to it.
                        if (listView != null && blockedList.size() > 0)//如果已经在展示了那么先删除
                            blockedList.clear();

                        JSONArray array = jsonObject.optJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            blockedList.add(object);
                        }
                        showLoadingState(2);
                    } else
                        setLoadingState(3, jsonObject.optString("msg"));
                } catch (JSONException e) {
                    setLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Runs for every outcome, so after a failure the adapter receives the list
                    // unchanged.
                    adapter.setShieldCompanies(blockedList);
                }
            }
        });
    }

    /**
     * code is appended to the API name to pick the keyword to delete, pos is its index in
     * blockedList, and key is the name shown in the prompt.
     */
    private void confirmUnblock(final String code, final int pos, String key) {
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), "确定要解除对" + key + "的屏蔽吗?");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                showLoadingDialog("正在解除屏蔽");
                String apiName = "del_blench_keyword&keyword_code=" + code;
                NetWorkRequest.request(getActivity(), apiName, null, new StringCallback() {

                    @Override
                    public void onResult(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optBoolean("success")) {
                                ToastUtil.showToast("解除屏蔽成功");
                                // Removes the row at the position captured when the dialog was
                                // built. When no rows remain, showLoadingState(2) is called.
                                blockedList.remove(pos);
                                if (blockedList.size() <= 0) {
                                    showLoadingState(2);
                                }
                                adapter.setShieldCompanies(blockedList);
                            } else {
                                ToastUtil.showToast("解除屏蔽失败");
                            }
                        } catch (JSONException e) {
                            ToastUtil.showToast("解除屏蔽失败");
                            e.printStackTrace();
                        } finally {
                            // The progress dialog closes on success, failure and parse errors
                            // alike.
                            dismissLoadingDialog();
                        }
                    }

                });

            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        showLoadingState(1);
        loadBlockedKeywords();
    }

    @Override
    public void onResume() {
        super.onResume();
        initStatusBar(R.color.white);
    }

    @Override
    public void setLoadingState(int state, String msg) {
        super.setLoadingState(state, msg);
        // The list and the about link are visible only in the result state with rows. The about
        // panel shows only in the result state with no rows. The add button shows in any result
        // state.
        boolean isResult = state == 2;
        listView.setVisibility(isResult && blockedList.size() > 0 ? View.VISIBLE : View.GONE);
        aboutText.setVisibility(listView.getVisibility());
        aboutLayout.setVisibility(listView.getVisibility() == View.GONE && isResult ? View.VISIBLE : View.GONE);
        addShieldLayout.setVisibility(isResult ? View.VISIBLE : View.GONE);
    }

    /**
     * 处理返回事件
     * 如果当前显示的是屏蔽说明页面，则返回显示已屏蔽列表
     * 如果当前显示的不是这个页面，或者没有屏蔽企业，则返回交给Activity处理
     *
     * @return true 已被Fragment处理，Activity无需处理
     * false 未处理，Activity可以进行默认的返回操作
     */
    @Override
    public boolean handleBackPress() {
        // Handles back only when the about panel is open and rows exist, restoring the list view.
        // With an empty list it returns false and the activity handles back.
        boolean isHandledInFragment = false;
        if (aboutLayout.getVisibility() == View.VISIBLE && blockedList.size() > 0) {
            aboutLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            setTitleBarRightVisible(true);
            aboutText.setVisibility(View.VISIBLE);
            isHandledInFragment = true;
        }
        return isHandledInFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 257 && resultCode == Activity.RESULT_OK) {
            showLoadingState(1);
            loadBlockedKeywords();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Replaces the list with the about panel and hides the title-bar action until back
            // restores them.
            case R.id.tv_aboutShieldCompany:
                listView.setVisibility(View.GONE);
                aboutLayout.setVisibility(View.VISIBLE);
                setTitleBarRightVisible(false);
                aboutText.setVisibility(View.GONE);
                break;
            case R.id.ll_addShield:
                // Request 257 links this screen to onActivityResult, which reloads the list after
                // a successful add.
                Intent intent = new Intent(getContext(), AddShieldCompanyActivity.class);
                intent.putExtra("comeFromThatActivity", ShieldCompanyIndustryActivity.class.getSimpleName());
                startActivityForResult(intent, 257);
                break;
        }
    }

}
