/*
 * Backs a swipe-to-delete list of saved rental houses, each a JSONObject read with optString, so a
 * missing key shows as empty text. getView reuses rows through a holder stored in the view tag,
 * fills the text views and wires two listeners: tapping the row opens the detail screen with the
 * house's out_flag, and tapping delete closes any open swipe menu and calls deleteFavorite.
 * deleteFavorite sends a delete request, removes the row from the shared houses list on success
 * and redraws the list whatever the outcome. The host must be a CollectionHouseActivity, because
 * the adapter casts to it for the loading dialog and the empty state.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.CollectionHouseActivity;
import com.app.lorrera.activity.RentalHouseDetailActivity;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CollectionHouseAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Starts empty, so getCount returns 0 before setHouses is called; setHouses keeps the caller's
     * list itself, so removals in deleteFavorite act on that same list.
     */
    private List<JSONObject> houses = new ArrayList<>();

    public CollectionHouseAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Does not notify the list view; after replacing the data the caller must call
     * notifyDataSetChanged.
     */
    public void setHouses(List<JSONObject> houses) {
        this.houses = houses;
    }

    @Override
    public int getCount() {
        return houses.size();
    }

    @Override
    public Object getItem(int position) {
        return houses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they shift when a row above is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CollectionHouseHolder holder;
        // Only a new row is inflated and has its child views looked up; a recycled row gets its
        // holder back from the tag.
        if (convertView == null) {
            holder = new CollectionHouseHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_collection_house, null);
            holder.titleView = convertView.findViewById(R.id.tv_houseTitleName);
            holder.addressView = convertView.findViewById(R.id.tv_addressAndSize);
            holder.statusView = convertView.findViewById(R.id.tv_houseStatus);
            holder.priceView = convertView.findViewById(R.id.tv_price);
            holder.sourceView = convertView.findViewById(R.id.tv_sourceAndReleaseTime);
            holder.deleteView = convertView.findViewById(R.id.tv_deleteItem);
            holder.container = convertView.findViewById(R.id.rl_rentalHouse);
            convertView.setTag(holder);
        } else {
            holder = (CollectionHouseHolder) convertView.getTag();
        }
        JSONObject jsonObject = houses.get(position);
        String title = jsonObject.optString("title");
        holder.titleView.setText(title);
        String area = jsonObject.optString("area_name");
        holder.addressView.setText(area);
        String price = jsonObject.optString("fee_name");
        holder.priceView.setText(price);
        String size = jsonObject.optString("rentout_acreage");
        String houseType = jsonObject.optString("house_type_name");
        String squareMeters = " m2";
        // The unit suffix is added only when a size is present: house type "A" with size "30"
        // gives "A30 m2", while an empty size gives just "A".
        String statusText = houseType + size + (TextUtils.isEmpty(size) ? "" : squareMeters);
        holder.statusView.setText(statusText);
        CommonUtils.formatSquareMeter(holder.statusView);
        // recruit_type "2" selects one fixed source label; any other value, including a missing
        // field, selects the other.
        String source = "2".equals(jsonObject.optString("recruit_type")) ? "中介" : "个人";
        String timeFormat = "/" + jsonObject.optString("short_issue_time");
        // out_flag identifies the house both for the detail screen and for the delete request, so
        // it is captured as final for the two listeners.
        final String outFlag = jsonObject.optString("out_flag");
        holder.sourceView.setText(source + timeFormat);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<>();
                params.put("rent_type", "2");
                params.put("out_flag", outFlag);
                params.put("comeFromThatActivity", activity.getClass().getSimpleName());
                CommonUtils.startActivity(activity, RentalHouseDetailActivity.class, params);
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the swipe menu that SwipeMenuLayout holds in its view cache, if there is
                // one, before the delete starts.
                if (SwipeMenuLayout.getViewCache() != null) {
                    SwipeMenuLayout.getViewCache().smoothClose();
                }
                deleteFavorite(position, outFlag);
            }
        });
        return convertView;
    }

    /**
     * position is the index captured when the row was bound, and on success the item at that index
     * is removed from houses.
     */
    private void deleteFavorite(final int position, String outFlag) {
        ((CollectionHouseActivity) activity).showLoadingDialog("删除中...");
        // The action and out_flag go into the request path string with no extra parameters; the
        // reply is parsed as JSON and checked for a boolean success field.
        NetWorkRequest.request(activity, "del_fav_rent&out_flag=" + outFlag, null, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optBoolean("success")) {
                        ToastUtil.showToast("删除成功");
                        houses.remove(position);
                        // Removing the last house switches the activity to a no-data state through
                        // setLoadingState with a fixed code and message.
                        if (houses.size() == 0) {
                            ((CollectionHouseActivity) activity).setLoadingState(3, "暂无信息");
                        }
                    } else {
                        ToastUtil.showToast("删除失败");
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON is only logged, and the list is left
                    // unchanged.
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    ((CollectionHouseActivity) activity).dismissLoadingDialog();
                    // Runs after success, failure and parse errors alike, so the loading dialog
                    // closes and the list redraws against the current houses.
                    notifyDataSetChanged();
                }
            }
        });
    }

    public class CollectionHouseHolder {
        private TextView titleView;
        private TextView addressView;
        private TextView statusView;
        private TextView priceView;
        private TextView sourceView;
        private TextView deleteView;
        private RelativeLayout container;
    }
}
