/*
 * Lists address strings from a JSON array in a dialog. Tapping an address opens
 * AddressRouteActivity with that address and the PoiInfo location given to the constructor.
 */
package com.app.lorrera.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.R;
import com.app.lorrera.activity.AddressRouteActivity;
import com.baidu.mapapi.search.core.PoiInfo;

import org.json.JSONArray;

public class DialogJobAddressAdapter extends RecyclerView.Adapter<DialogJobAddressAdapter.ViewHolder> {
    private Context context;
    /**
     * Rows are read straight from this array, which must not be null because getItemCount calls
     * length on it.
     */
    private JSONArray addresses;
    /**
     * This same location is passed unchanged to the route screen for every address.
     */
    private PoiInfo location;

    public DialogJobAddressAdapter(Context context, JSONArray addresses,PoiInfo location) {
        this.context = context;
        this.addresses = addresses;
        this.location = location;
    }
    protected class ViewHolder extends RecyclerView.ViewHolder{
         private TextView addressText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            addressText = itemView.findViewById(R.id.tv_address);
        }
    }
    private void openRoute(String address, View view){
        AddressRouteActivity.start(context,address,location);
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // optString gives "" for a missing index and converts any other non-null entry to its
        // text.
        String addressName = addresses.optString(position);
        holder.addressText.setText(addressName);
        // The listener captures this row's address text, so rebinding a recycled view replaces the
        // target address.
        holder.addressText.setOnClickListener(v->openRoute(addressName,v));

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dialog_job_address,parent,false));
    }

    @Override
    public int getItemCount() {
        return addresses.length();
    }
}
