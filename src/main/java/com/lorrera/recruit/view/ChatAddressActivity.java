/*
 * Fetches company address strings once, with the "get_company_address" request, when the activity
 * is created, and shows them in a list. initViews sets up the title bar and loading layout, shows
 * the loading state, then starts the request. The response callback parses the "data" array,
 * switches to the list or to a failure message, and always hands the collected list to the
 * adapter.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.widget.ListView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.adapater.AddressListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发送公司地址
 */
public class ChatAddressActivity extends BaseActivity {
    /**
     * Only ever appended to; each successful response adds its addresses.
     */
    private List<String> addressList = new ArrayList<>();
    private ListView listView;

    private AddressListAdapter adapter;

    /**
     * Order matters: setLoadingState needs initLoadingLayout's views and a non-null listView, so
     * both are set before it and before the request.
     */
    private void initViews() {
        initTitleBar("发送地址", "", true, true, "");
        initLoadingLayout();
        listView = findView(R.id.listView);
        adapter = new AddressListAdapter(this);
        listView.setAdapter(adapter);
        setLoadingState(1, listView, "");
        loadAddresses();
    }

    /**
     * 获取公司地址列表
     */
    private void loadAddresses() {
        NetWorkRequestUtils.request(this, "get_company_address", null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On "success" the list is shown before parsing, and each item is the
                    // "add_info" string of a data object. A missing "data" array throws inside the
                    // loop, and the catch then switches to the failure state.
                    if (jsonObject.optBoolean("success")) {
                        setLoadingState(2, listView, "");
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject addressItem = jsonArray.optJSONObject(i);
                            addressList.add(addressItem.optString("add_info"));
                        }
                    } else {
                        // The failure view shows the server's "msg" text.
                        setLoadingState(3, listView, jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                    setLoadingState(3, listView, "对不起,没找到你要的信息");
                } finally {
                    // Runs on both success and failure, so the adapter gets whatever was
                    // collected, which may be an empty list.
                    adapter.setItems(addressList);
                }
            }
        });
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, whose lookups need the inflated layout.
        setContentView(R.layout.enp_activity_chat_address);
        initViews();
    }
}
