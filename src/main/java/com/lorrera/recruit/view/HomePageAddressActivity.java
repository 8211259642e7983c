/*
 * Lets the user pick the address for one released job. The job is taken from
 * HomePageFragment.sReleasedJobs at the intent's "selectedJobPosition". Its addresses are fetched
 * with "get_address", and the one equal to the job's current address is moved to the top and
 * preselected in AddressAdapter. The title's right action opens PoiSearchActivity; a place chosen
 * there is reselected if already listed, or else posted with "save_address" and inserted second.
 * The save button returns the selected address to the caller only when it differs from the current
 * one. The addresses field is shared by the adapter, every load and every save.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.support.UserInfo2;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ExceptionLogger;
import com.basic.util.JsonUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.adapater.AddressAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePageAddressActivity extends BaseActivity {

	private ListView listView;
	private Button saveButton;
	private AddressAdapter adapter;

	/**
	 * Read and changed by loadAddresses, saveAddress and findAddressIndex; index 0 holds the
	 * current default address whenever the server returned it.
	 */
	private List<JSONObject> addresses = new ArrayList<>();
	private String currentAddress = "";//当前默认地址
	private String jobId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_home_page_address);
		// initViews must run first because initSelectedJob calls adapter.setSelectedAddress.
		initViews();
		initSelectedJob();
    }

	private void initSelectedJob() {
		int selectedJobPosition = getIntent().getIntExtra("selectedJobPosition", -1);
		// A missing extra yields -1; that case and an absent or empty job list both fall through
		// to finish(), so nothing is loaded.
		if (selectedJobPosition >= 0) {
			if (HomePageFragment.sReleasedJobs != null && HomePageFragment.sReleasedJobs.size() != 0) {
				UserInfo2 info = HomePageFragment.sReleasedJobs.get(selectedJobPosition);

				currentAddress = info.getAddress();
				jobId = info.getNickname();
				adapter.setSelectedAddress(currentAddress);
				loadAddresses();
				return;
			}
		}
		finish();
	}

	private void initViews() {
		initTitleBar("推荐地点", "新增", true, true, "");
		initLoadingLayout();

		saveButton = (Button) findClickableView(R.id.btn_saveNewAddress, true);

		listView = (ListView) findView(R.id.listView);
		listView.setAdapter(adapter = new AddressAdapter(this));

		saveButton.setVisibility(View.GONE);
		// Shows state 1 until the first response arrives; the setLoadingState override below also
		// hides the title's add action meanwhile.
		setLoadingState(1, listView,"");
	}

	private void loadAddresses() {
		Map<String, String> params = new HashMap<>();
		params.put("job_id", jobId);
		NetWorkRequestUtils.request(this, "get_address", params, new NetWorkRequestUtils.ResponseCallback() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					boolean success = object.optBoolean("success");
					if (success) {
						setLoadingState(2, listView,"");
						JSONArray addressArray = object.optJSONArray("data");
						if (addressArray != null) {
							for (int i = 0 ; i < addressArray.length() ; i++) {
								JSONObject data = addressArray.optJSONObject(i);
								// 当前默认地址排在列表前面
								if (TextUtils.equals(data.optString("address_info"), currentAddress)) {
									// A match at any position goes to index 0: with A,B,C already
									// added, a match at i=3 ends up first, before A.
									addresses.add(0, data);
								} else {
									addresses.add(data);
								}
							}
						}
					}
					// Success with zero rows or a null "data" array shows state 3 with a
					// placeholder text, while a failed response shows the server's "msg".
					if (success) {
						if (addresses != null && addresses.size() > 0) {
							setLoadingState(2, listView,"");
						} else {
							setLoadingState(3, listView, "暂无信息");
						}
					} else {
						setLoadingState(3, listView, object.optString("msg"));
					}
				} catch (Exception e) {
					e.getLocalizedMessage();
					setLoadingState(3, listView, "对不起,没找到你要的信息");
				} finally {
					// Runs on every path, including a parse exception, so the adapter and the save
					// button always match the list; the button appears only when at least one
					// address exists.
					adapter.setItems(addresses);
					saveButton.setVisibility(addresses.size() > 0 ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	private void saveAddress(final String address, final String short_address, final String map_longitude, final String map_latitude) {

		// An address already in the list is just reselected in the adapter and scrolled to, with
		// no request sent.
		int index = findAddressIndex(address);

		if (index >= 0) {
			JSONObject object = addresses.get(index);
			adapter.setAddress(object.optString("address_info"), object.optString("short_address"), object.optString("map_x"), object.optString("map_y"));
			adapter.notifyDataSetChanged();

			listView.smoothScrollToPosition(index);
		} else {
			// These keys match the fields of rows from get_address, so the JSON built from this
			// map on success is found later by findAddressIndex; map_x carries longitude and map_y
			// latitude.
			final Map<String, String> params = new HashMap<>();
			params.put("address_info", address);
			params.put("map_x", map_longitude);
			params.put("map_y", map_latitude);
			params.put("short_address", short_address);
			showLoadingDialog(this, "保存中...");
			NetWorkRequestUtils.request(this, "save_address", params, new NetWorkRequestUtils.ResponseCallback() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject object = new JSONObject(response);
						boolean success = object.optBoolean("success");
						if (success) {
							JSONObject data = JsonUtils.mapToJson(params);
							if (data != null) {
								// 新地址放在默认地址之后
								if (addresses.size() > 0) {
									addresses.add(1, data);
								} else {
									addresses.add(0, data);
								}

								adapter.setAddress(address, short_address, map_longitude, map_latitude);
								adapter.setItems(addresses);
							}
							ToastUtils.showToast("保存成功");
						} else {
							ToastUtils.showToast(object.optString("msg"));
						}
					} catch (Exception e) {
						ExceptionLogger.logException(e.getLocalizedMessage());
					} finally {
						// In finally so the dialog closes even when the response cannot be parsed.
						dismissLoadingDialog();
					}
				}
			});			
		}

	}

	/**
	 * Linear scan that returns the first row whose "address_info" equals the given text, or -1;
	 * TextUtils.equals treats two nulls as equal.
	 */
	private int findAddressIndex(final String address) {
		for (int i = 0 ; i < addresses.size() ; i++) {
			JSONObject addObj = addresses.get(i);
			if (TextUtils.equals(address, addObj.optString("address_info"))) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}
	@Override
	public void onLoadRetryClick() {
		super.onLoadRetryClick();
		// Returns the list to state 1 before requesting again, which also hides the add action
		// until the response arrives.
		setLoadingState(1, listView,"");
		loadAddresses();
	}

	@Override
	public void onTitleRightClick() {
		super.onTitleRightClick();
		// Request code 0x101 is matched in onActivityResult.
		AppUtils.openActivityForResult(this, PoiSearchActivity.class, 0x101);
	}

	@Override
	public void setLoadingState(int loadingState, View hideView,String errMsg) {
		super.setLoadingState(loadingState, hideView, errMsg);
		// Ties the title's right action to the list: it shows only while super has left hideView
		// visible, so adding is unavailable during loading or while a message is shown.
		setTitleRightVisible(hideView.getVisibility() == View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0x101 && resultCode == RESULT_OK && data != null) {
			String address = data.getStringExtra("address");
			String short_address = data.getStringExtra("short_address");
			String lat = data.getStringExtra("latitude");
			String lon = data.getStringExtra("longitude");
			if (!TextUtils.isEmpty(address)) {
				// Longitude is passed before latitude, matching saveAddress's parameter order.
				saveAddress(address, short_address, lon, lat);
			}
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.btn_saveNewAddress) {
			String address = adapter.getSelectedAddress();
			String shortAddress = adapter.getShortAddress();
			String mapLongitude = adapter.getMapX();
			String mapLatitude = adapter.getMapY();
			// An empty selection, or one equal to the current address, closes the screen without
			// calling setResult.
			if (!TextUtils.isEmpty(address) && !TextUtils.equals(address, currentAddress)) {

				Intent intent = new Intent();
				intent.putExtra("data", address);
				intent.putExtra("shortAddress", shortAddress);
				intent.putExtra("mapX", mapLongitude);
				intent.putExtra("mapY", mapLatitude);
				setResult(RESULT_OK, intent);
				finish();
				
			}else {
				finish();
			}
		}
	}
}
