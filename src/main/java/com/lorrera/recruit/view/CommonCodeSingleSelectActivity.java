/*
 * Lets the user pick one code from a list served by a configurable api, going down into child
 * lists as needed. initData reads apiname and an optional parentcode from the param_map extra,
 * loadCodeList requests the list, and renderItems adds one row per entry to itemContainer. A row
 * whose is_child is "1" opens another instance of this activity for the next level with request
 * code 257; a leaf row returns its name and code as the result. On the way back each level puts
 * its tapped name in front, so the caller receives the whole path joined by hyphens.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单选（可多级）
 */
public class CommonCodeSingleSelectActivity extends BaseActivity implements View.OnClickListener {

    private ScrollView scrollView;
    private LinearLayout itemContainer;
    /**
     * First holds this level's request, then is cleared before each use for the next level.
     */
    private HashMap<String, String> params = new HashMap<>();
    private String apiName = "";
    /**
     * Name of the row tapped to open the next level; onActivityResult puts it in front of the name
     * the child returns.
     */
    private String parentName = "";

    private void initData() {
        setLoadingState(1, scrollView, "");
        // param_map is required and must hold apiname; parentcode is absent at the top level,
        // which leaves params empty.
        HashMap<String, String> paramMap = (HashMap<String, String>) getIntent().getSerializableExtra("param_map");
        apiName = paramMap.get("apiname");
        String parentCode = paramMap.get("parentcode");
        if (parentCode != null) params.put("parentcode", parentCode);
        loadCodeList();
    }

    private void renderItems(String response) {
        try {
            JSONObject dataObject = new JSONObject(response);
            // getJSONArray throws when data is missing, and the outer catch only prints it,
            // leaving the container empty.
            JSONArray dataArray = dataObject.getJSONArray("data");
            if (dataArray != null && dataArray.length() > 0) {
                for (int i = 0; i < dataArray.length(); i++) {
                    // Rows are inflated and added in array order; code, name and is_child are all
                    // required, since getString throws on a missing key and ends the loop there.
                    LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.enp_common_select_item_view, null);
                    JSONObject childObject = dataArray.getJSONObject(i);
                    TextView tv_name = (TextView) linearLayout.findViewById(R.id.name_tv);
                    ImageView iv_flag = (ImageView) linearLayout.findViewById(R.id.jiantou_tubiao);
                    final String isChild = childObject.getString("is_child");
                    final String code = childObject.getString("code");
                    final String name = childObject.getString("name");
                    tv_name.setText(name);
                    // INVISIBLE rather than GONE keeps the arrow's space in the row layout.
                    iv_flag.setVisibility(isChild.equals("1") ? View.VISIBLE : View.INVISIBLE);
                    //子布局点击事件
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (isChild.equals("1")) { // 进入下级
                                    parentName = name;
                                    // The map is cleared and refilled with the same keys initData
                                    // reads, so the next level calls the same api with this row's
                                    // code as parentcode.
                                    params.clear();
                                    params.put("apiname", apiName);
                                    params.put("parentcode", code);
                                    AppUtils.openActivityForResult(CommonCodeSingleSelectActivity.this,
                                            CommonCodeSingleSelectActivity.class, params, 257);
                                } else {
                                    Intent data = new Intent();
                                    data.putExtra("name", name);
                                    data.putExtra("code", code);
                                    CommonCodeSingleSelectActivity.this.setResult(Activity.RESULT_OK, data);
                                    CommonCodeSingleSelectActivity.this.finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    itemContainer.addView(linearLayout);
                }
            } else {
                // An empty array sets state 2 with a message instead of adding rows.
                setLoadingState(2, scrollView, "没找你你要的数据");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    /**
     * 初始化view实例
     */
    public void initViews() {
        initTitleBar("居住地", "", true, true, "");
        initLoadingLayout();
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        itemContainer = (LinearLayout) this.findViewById(R.id.ll_parent_item_area);
        itemContainer.removeAllViews();
    }

    /**
     * 按apiName加载代码列表
     */
    public void loadCodeList() {
        this.showLoadingDialog(this, "");
        // An empty map is sent as null, which is the top-level case with no parentcode.
        NetWorkRequestUtils.request(this, apiName, params.isEmpty() ? null : params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject resObject = new JSONObject(response);
                    // getBoolean throws when success is missing, which is handled like unparsable
                    // JSON: state 3 with a generic message.
                    if (resObject.getBoolean("success")) {
                        // State 2 is set before rows are built, so renderItems runs with the
                        // scroll view already in its loaded state.
                        setLoadingState(2, scrollView, "");
                        CommonCodeSingleSelectActivity.this.renderItems(response);
                    } else {
                        setLoadingState(3, scrollView, resObject.getString("msg"));
                    }
                    CommonCodeSingleSelectActivity.this.dismissLoadingDialog();
                } catch (JSONException e) {
                    setLoadingState(3, scrollView, "网络不给力，请稍后重试");
                    e.getLocalizedMessage();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, whatever its request code, is treated as a pick from the child level.
        // Example: picking A, then B, then leaf C returns C from the third level, B-C from the
        // second and A-B-C to the caller.
        if (resultCode == Activity.RESULT_OK) {
            try {
                Intent backData = new Intent();
                String name = data.getStringExtra("name");
                backData.putExtra("name", parentName + "-" + name);
                backData.putExtra("code", data.getStringExtra("code"));
                setResult(Activity.RESULT_OK, backData);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.enp_activity_common_code_single_select);
        initViews();
        initData();
    }
}
