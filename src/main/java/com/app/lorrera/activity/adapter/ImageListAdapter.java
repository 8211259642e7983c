/*
 * Shows a list of images, one per TokenInfo, loading each with Glide from urlPrefix followed by
 * the item's token and rounding the corners by cornerRadius. The width, prefix and radius setters
 * only store their values, so they must be called before rows are bound, and they do not refresh
 * rows that are already drawn.
 */
package com.app.lorrera.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.R;
import com.app.lorrera.net.TokenInfo;
import com.app.lorrera.utils.GlideRoundTransform;
import com.bumptech.glide.Glide;

import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageViewHolder> {
    private Context context;
    private String urlPrefix;
    private List<TokenInfo> items;
    /**
     * -1 keeps the layout's own width; any positive value overrides each image's width in pixels
     * at bind time.
     */
    private int itemWidth = -1;
    private float cornerRadius = 0;

    public ImageListAdapter(Context context, List<TokenInfo> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Returns the same list the adapter reads from, not a copy.
     */
    public List<TokenInfo> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        if (itemWidth > 0) {
            ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
            layoutParams.width = itemWidth;
            holder.image.setLayoutParams(layoutParams);
        }

        // The URL is urlPrefix followed by the token; for example, prefix "p/" and token "abc"
        // load "p/abc".
        Glide.with(context).
                load(urlPrefix + items.get(position).getToken())
                .transform(new GlideRoundTransform(context, cornerRadius))
                .into(holder.image);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).
                inflate(R.layout.item_per_image, parent, false);
        return new ImageViewHolder(v);
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setUrlPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img);
        }
    }
}
