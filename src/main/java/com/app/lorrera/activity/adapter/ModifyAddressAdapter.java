/*
 * Lists map search results as address rows, with the current keyword highlighted in each name and
 * address and the cached home address marked by its own icon. Callers set the keyword with
 * setKeyword and then push results through setNewData, which also shows or hides a no-data header
 * row.
 */
package com.app.lorrera.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.lorrera.R;
import com.app.lorrera.utils.cache.HomeAddressCache;
import com.app.lorrera.widget.HighlightTextView;
import com.baidu.mapapi.search.core.PoiInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ModifyAddressAdapter extends BaseQuickAdapter<PoiInfo, BaseViewHolder> {

    /**
     * It is created on the first empty result and then kept. Later results hide it with GONE
     * instead of removing it, so it is added as a header only once.
     */
    private View emptyHeaderView;
    private Context context;
    private String keyword = "";

    public ModifyAddressAdapter(Context context, @Nullable List<PoiInfo> data) {
        super(R.layout.item_modify_address, data);
        this.context = context;
    }

    private void updateEmptyHeader(boolean isShow) {
        if (isShow) {
            if (null == emptyHeaderView) {
                emptyHeaderView = LayoutInflater.from(context).inflate(R.layout.item_address_no_data, null);
                addHeaderView(emptyHeaderView);
            }
            emptyHeaderView.setVisibility(View.VISIBLE);
        } else {
            if (null != emptyHeaderView) {
                emptyHeaderView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, PoiInfo poiInfo) {
        HighlightTextView addressName = helper.getView(R.id.tv_addressName);
        HighlightTextView addressDesc = helper.getView(R.id.tv_addressDetail);
        addressName.setHighlightText(poiInfo.name, keyword);
        addressDesc.setHighlightText(poiInfo.address, keyword);
        // This is a reference comparison: only the exact PoiInfo object held by HomeAddressCache
        // gets the location icon, and an equal copy gets the spot icon.
        addressName.setCompoundDrawablesRelativeWithIntrinsicBounds(poiInfo == HomeAddressCache.getHomeAddress() ?
                R.mipmap.address_location_icon : R.mipmap.address_spot_icon, 0, 0, 0);
    }

    /**
     * This does not refresh the list; convert uses the new keyword when rows are next bound, such
     * as after setNewData.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void setNewData(@Nullable List<PoiInfo> data) {
        super.setNewData(data);
        // A null list or a zero-size list counts as empty and shows the header.
        updateEmptyHeader(null == data || data.size() == 0);
    }
}
