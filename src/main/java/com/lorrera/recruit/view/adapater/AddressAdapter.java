/*
 * Backs a single-choice list of address rows held as JSON objects, each showing its address_info
 * text beside a tick icon. A tap copies the row's shown text, short_address, map_x and map_y into
 * adapter fields and redraws, so the tick moves to every row whose text matches. The host reads
 * the choice back through the getters. setAddress and setSelectedAddress preload a choice without
 * redrawing.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.recruit.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddressAdapter extends BaseAdapter {

    private Activity activity;
    private List<JSONObject> items = new ArrayList<>();
    /**
     * Compared with each row's address_info text, not an index or id, to decide which rows are
     * ticked. It starts empty, and optString also returns an empty string for a row missing
     * address_info, so such a row shows ticked until something is chosen.
     */
    private String selectedAddress = "";
    private String shortAddress = "";
    private String mapX = "";
    private String mapY = "";

    public AddressAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * selectedAddress is read from the tapped row's TextView, which getView filled from
     * address_info, so it equals that row's address_info. notifyDataSetChanged then rebinds every
     * row, which clears the old tick and draws the new one.
     */
    private void onAddressClicked(JSONObject address, AddressViewHolder addressViewHolder, View view) {
        this.shortAddress = address.optString("short_address");
        this.selectedAddress = addressViewHolder.addressText.getText().toString();
        this.mapX = address.optString("map_x");
        this.mapY = address.optString("map_y");
        notifyDataSetChanged();
    }

    public String getMapX() {
        return this.mapX;
    }

    public String getMapY() {
        return this.mapY;
    }

    public String getSelectedAddress() {
        return this.selectedAddress;
    }

    public String getShortAddress() {
        return this.shortAddress;
    }

    /**
     * The list is kept as given, not copied. It must be non-null because getCount reads its size.
     */
    public void setItems(List<JSONObject> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        AddressViewHolder addressViewHolder;
        if (view == null) {
            addressViewHolder = new AddressViewHolder();
            view = LayoutInflater.from(this.activity).inflate(R.layout.enp_item_home_page_address, viewGroup, false);
            addressViewHolder.tickIcon = (ImageView) view.findViewById(R.id.iv_selectIcon);
            addressViewHolder.addressText = (TextView) view.findViewById(R.id.tv_address);
            view.setTag(addressViewHolder);
        } else {
            addressViewHolder = (AddressViewHolder) view.getTag();
        }
        final JSONObject address = this.items.get(i);
        CharSequence addressInfo = address.optString("address_info");
        addressViewHolder.addressText.setText(addressInfo);
        // Two rows with the same address_info both show the tick, because the test compares text.
        addressViewHolder.tickIcon.setImageResource(TextUtils.equals(addressInfo, this.selectedAddress) ? R.mipmap.enp_tick_on_icon : R.mipmap.enp_tick_off_icon);
        final AddressViewHolder boundHolder = addressViewHolder;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddressAdapter.this.onAddressClicked(address, boundHolder, view);
            }
        });
        return view;
    }

    /**
     * Only stores the value; the ticks change on the next rebind.
     */
    public void setSelectedAddress(String address) {
        this.selectedAddress = address;
    }

    public void setAddress(String address, String shortAddress, String mapX, String mapY) {
        this.selectedAddress = address;
        this.shortAddress = shortAddress;
        this.mapX = mapX;
        this.mapY = mapY;
    }

    private class AddressViewHolder {
        private TextView addressText;
        private ImageView tickIcon;

        private AddressViewHolder() {
        }
    }
}
