/*
 * Lists map search results (PoiInfo) for choosing an address, with the search keyword highlighted
 * in each name and address. When the home option is on, the selected row shows a button that
 * either sets that place as the home address or edits the existing one, and clicks go to
 * HomeModifyListener. setNewData selects the first entry, puts the known home place at the front
 * of the list, and shows a no-data header when the list is empty. selectedIndex is a data index,
 * so it is compared with the adapter position minus the header count.
 */
package com.app.lorrera.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.app.lorrera.R;
import com.app.lorrera.utils.LinkSpan;
import com.app.lorrera.widget.HighlightTextView;
import com.baidu.mapapi.search.core.PoiInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MapSelectAddressAdapter extends BaseQuickAdapter<PoiInfo, BaseViewHolder> {

    private Context context;
    /**
     * -1 means nothing is selected; setNewData sets it to 0 whenever the new list is not empty.
     */
    private int selectedIndex = -1;
    private boolean showHomeOption = false;
    private String keyword = "";
    private View headerView;
    private boolean hasHomeAddress = false;
    /**
     * The home address place; it is compared by reference, not by value, both when binding and
     * when prepending in setNewData.
     */
    private PoiInfo selectedPoi;
    private HomeModifyListener homeModifyListener;

    public interface HomeModifyListener {
        void onHomeModifyClick(boolean setAsHomeAddress, PoiInfo poiInfo);
    }

    public MapSelectAddressAdapter(Context context, @Nullable List<PoiInfo> data) {
        super(R.layout.item_map_select_address, data);
        this.context = context;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, PoiInfo item) {
        HighlightTextView addressTitle = helper.getView(R.id.tv_addressTitle);
        HighlightTextView addressDetail = helper.getView(R.id.tv_addressDetail);
        addressTitle.setTextColor(ContextCompat.getColor(context, R.color.color_222222));
        addressTitle.setHighlightText(item.name, keyword);
        addressDetail.setHighlightText(item.address, keyword);
        helper.setImageResource(R.id.iv_addressIcon, R.mipmap.list_location_icon);
        if (showHomeOption) {
            // A row counts as home only if it is the same object as selectedPoi and a home address
            // is flagged.
            boolean isHomeAddress = hasHomeAddress && selectedPoi == item;
            TextView homeModifyView = helper.getView(R.id.tv_homeModify);
            if (isHomeAddress) {
                LinkSpan.appendImagePlaceholder(addressTitle, item.name, R.mipmap.place_home_img);
            }
            homeModifyView.setOnClickListener(view -> handleHomeModify(isHomeAddress, item, view));
            if (selectedIndex == helper.getAdapterPosition() - getHeaderLayoutCount()) {
                homeModifyView.setVisibility(View.VISIBLE);
                addressTitle.setTextColor(ContextCompat.getColor(context, R.color.color_0fd5c6));
                helper.setImageResource(R.id.iv_addressIcon, R.mipmap.list_location_on_icon);
                homeModifyView.setText(isHomeAddress ? "修改" : "设为住址");
                // On the selected row the button appears only when it is the home row or no home
                // place is known, so another place cannot replace an existing home from this
                // button.
                homeModifyView.setVisibility(isHomeAddress || selectedPoi == null ? View.VISIBLE : View.GONE);
                homeModifyView.setCompoundDrawablesRelativeWithIntrinsicBounds(isHomeAddress ? R.mipmap.place_modify_icon : R.mipmap.place_home_icon, 0, 0, 0);
            } else {
                homeModifyView.setVisibility(View.GONE);
            }
        } else {
            // Hides the button entirely when the home option is off.
            helper.setGone(R.id.tv_homeModify, false);
        }
    }

    private void handleHomeModify(boolean justModify, PoiInfo poiInfo, View view) {
        if (homeModifyListener != null) {
            // Inverted so the listener gets true to set a new home and false to modify the
            // existing one.
            homeModifyListener.onHomeModifyClick(!justModify, poiInfo);
        }
    }

    public PoiInfo getSelectedItem() {
        // Range-checked because an empty list leaves the old index in place.
        return selectedIndex >= 0 && selectedIndex < mData.size() ? mData.get(selectedIndex) : null;
    }

    public void setShowHomeOption(boolean showHomeOption) {
        this.showHomeOption = showHomeOption;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setHomeAddress(PoiInfo homeAddress) {
        this.selectedPoi = homeAddress;
    }

    public void setHasHomeAddress(boolean hasHomeAddress) {
        this.hasHomeAddress = hasHomeAddress;
    }

    public void setHomeModifyListener(HomeModifyListener homeModifyListener) {
        this.homeModifyListener = homeModifyListener;
    }

    public void setSelectedIndex(int position) {
        this.selectedIndex = position;
        // Rebinds every row so the old selection loses its highlight and the new one gains it.
        notifyDataSetChanged();
    }

    @Override
    public void setNewData(@Nullable List<PoiInfo> data) {
        if (data != null && data.size() > 0) {
            selectedIndex = 0;
            // Adds the home place at index 0 of the caller's own list, unless it is already that
            // first element.
            if (hasHomeAddress && selectedPoi != null && selectedPoi != data.get(0)) {
                data.add(0,selectedPoi);
            }
        }
        super.setNewData(data);
        // The empty-state header is inflated once, then only shown or hidden on later calls.
        showHeader(data == null || data.size() == 0);
    }

    private void showHeader(boolean show) {
        if (show) {
            if (headerView == null) {
                headerView = LayoutInflater.from(context).inflate(R.layout.item_address_no_data, null);
                addHeaderView(headerView);
            }
            headerView.setVisibility(View.VISIBLE);
        } else if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
    }
}
