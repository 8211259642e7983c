/*
 * Binds Baidu route search results into a list: transit routes show their chain of vehicle titles
 * plus total and walking distance, and other routes show a fixed title with duration and distance.
 * setNewData keeps a copy of every route in allRoutes and resets the selection. Taps on the full
 * list record the selected index, and showSelectedOnly switches between that single route and all
 * routes without touching the copy. An empty list shows a no-data header that is added once and
 * then only hidden or shown.
 */
package com.app.lorrera.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.DurationFormatter;
import com.app.lorrera.utils.LinkSpan;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressRouteAdapter extends BaseQuickAdapter<RouteLine, BaseViewHolder> {
    private Context context;
    /**
     * Index into allRoutes of the route last tapped while the full list was shown; setNewData
     * resets it to 0.
     */
    private int selectedIndex = 0;
    /**
     * Reused holder for the single route shown by showSelectedOnly(true); dispatchItemClick
     * compares mData against it by identity.
     */
    private List<RouteLine> displayList = new ArrayList<>();
    private List<RouteLine> allRoutes = new ArrayList<>();
    private View noDataHeader;

    public AddressRouteAdapter(Context context, @Nullable List<RouteLine> data) {
        super(R.layout.item_address_route, data);
        this.context = context;
    }

    /**
     * 数据绑定
     */
    @Override
    protected void convert(@NonNull BaseViewHolder helper, RouteLine item) {
        if (item instanceof TransitRouteLine) {
            bindTransitRoute(helper, (TransitRouteLine) item);
        } else if (item != null) {
            helper.setText(R.id.tv_routeTitle, "最优路线方案");
            int dis = item.getDistance();
            // Metres switch to kilometres only above 1000: 800 gives 800米, 2500 gives 2.5千米, and
            // exactly 1000 stays 1000米.
            String disStr = dis > 1000 ? String.format(Locale.getDefault(),"%.1f千米", (float) dis / 1000) : String.format(Locale.getDefault(),"%d米", dis);
            helper.setText(R.id.tv_routeDetail, String.format(Locale.getDefault(), "%s (%s)",
                    DurationFormatter.formatDuration(item.getDuration()), disStr));
        }

    }

    /**
     * Walks the steps once, summing walking metres parsed from the instruction text and collecting
     * each vehicle title; a route without steps gets 无 as its title and 0 walking distance.
     */
    private void bindTransitRoute(@NonNull BaseViewHolder helper, TransitRouteLine routeLine) {
        List<String> labels = new ArrayList<>();
        int walkingDistance = 0;
        if (routeLine.getAllStep() != null && routeLine.getAllStep().size() > 0) {
            for (TransitRouteLine.TransitStep transitStep : routeLine.getAllStep()) {
                if (transitStep.getStepType() == TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING) {
                    walkingDistance += parseWalkingDistance(transitStep.getInstructions());
                }
                VehicleInfo vehicleInfo = transitStep.getVehicleInfo();
                if (vehicleInfo != null) {
                    String vehicleTitle = vehicleInfo.getTitle();
                    labels.add(vehicleTitle);
                }
            }
        }
        Log.d("slin", "duration: " + routeLine.getDuration() + " distance: " + routeLine.getDistance());
        helper.setText(R.id.tv_routeTitle, labels.size() > 0 ? TextUtils.join(">", labels) : "无");
        // &#; is a placeholder that the next call replaces with the walking icon, sized 14 by 14
        // through dp2px; a 12345m route shows 12.3千米 here.
        String detailStr = String.format(Locale.getDefault(), "%s (%.1f千米 · &#; %s)", DurationFormatter.formatDuration(routeLine.getDuration()), (double) routeLine.getDistance() / 1000,
                formatDistance(walkingDistance));
        LinkSpan.replacePlaceholderWithImageBounds((TextView) helper.getView(R.id.tv_routeDetail), detailStr, "&#;", R.mipmap.address_walk_grey_icon, CommonUtils.dp2px(14.0f), CommonUtils.dp2px(14.0f), 0, 1);
    }

    /**
     * Switches to kilometres only above 1000, so exactly 1000 prints 1000米 and 1500 prints 1.5千米.
     */
    private String formatDistance(double meters) {
        if (meters > 1000) {
            return String.format(Locale.getDefault(), "%.1f千米", meters / 1000);
        } else {
            return String.format(Locale.getDefault(), "%.0f米", meters);
        }
    }

    /**
     * 显示无数据header
     */
    private void showNoDataHeader(boolean needAdd) {
        // The header is inflated and added only once; after that it is hidden or shown instead of
        // removed, and hiding before it exists does nothing.
        if (needAdd) {
            if (noDataHeader == null) {
                noDataHeader = LayoutInflater.from(context).inflate(R.layout.item_address_no_data, null);
                addHeaderView(noDataHeader);
            }
            noDataHeader.setVisibility(View.VISIBLE);
        } else if (noDataHeader != null) {
            noDataHeader.setVisibility(View.GONE);
        }
    }

    /**
     * 解析步行文本，得出步行距离（米）
     */
    private double parseWalkingDistance(String str) {
        // Accepts only text that starts with 步行 followed by a number and 米 or 公里: 步行350米 gives 350
        // and 步行1.2公里 gives about 1200, while any other instruction adds 0.
        Pattern pattern = Pattern.compile("^步行((\\d+\\.\\d*)|(\\d+))(米|公里)");
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            String sub = matcher.group();
            String valueStr = matcher.group(1);
            double value = 0;
            try {
                value = Float.valueOf(valueStr);
                if (sub.endsWith("公里")) {
                    value = value * 1000;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            Log.d("slin", "正则表达式匹配： " + matcher.group() + " " + matcher.group(1) + " value: " + value);
            return value;
        }
        return 0;
    }

    /**
     * 设置条目点击事件
     */
    @Override
    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        // Every listener, even null, is wrapped so taps always pass through dispatchItemClick and
        // update the selection before being forwarded.
        super.setOnItemClickListener((adapter, view, position) -> {
            dispatchItemClick(listener, adapter, view, position);
        });
    }

    /**
     * 只显示选中的路线，或显示全部路线
     */
    public void showSelectedOnly(boolean showSelectOnly) {
        if (showSelectOnly) {
            displayList.clear();
            // When the index is out of range, for example with no routes, the list becomes empty
            // and the no-data header shows.
            if (selectedIndex < allRoutes.size()) {
                displayList.add(allRoutes.get(selectedIndex));
            }
            setRouteData(displayList);
        } else {
            setRouteData(allRoutes);
        }
    }

    /**
     * Calls the base setNewData directly so switching views keeps allRoutes and selectedIndex,
     * which the overridden setNewData would reset.
     */
    private void setRouteData(@Nullable List<RouteLine> data) {
        super.setNewData(data);
        showNoDataHeader(data == null || data.size() == 0);
    }

    /**
     * 数据加载
     */
    @Override
    public void setNewData(@Nullable List<RouteLine> data) {
        super.setNewData(data);
        showNoDataHeader(data == null || data.size() == 0);
        selectedIndex = 0;
        allRoutes.clear();
        // Copies the rows the adapter now holds, so switching back from single-route mode still
        // has the full set after mData has been replaced by displayList.
        allRoutes.addAll(mData);
    }

    private void dispatchItemClick(OnItemClickListener listener, BaseQuickAdapter adapter, View view, int position) {
        // Only taps on the full list change selectedIndex; in single-route mode the tapped
        // position is 0 within displayList and would not index allRoutes.
        if (mData != displayList) {
            selectedIndex = position;
        }
        if (listener != null) {
            listener.onItemClick(adapter, view, position);
        }
    }
}
