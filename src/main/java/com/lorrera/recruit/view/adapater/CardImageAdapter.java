/*
 * Feeds an image card carousel from a list of URLs, reporting an almost endless item count so
 * scrolling loops, and mapping each position back onto the list by remainder. Each bind first
 * shows a placeholder, then tags the image view with its URL and loads the bitmap through a
 * callback, applying the bitmap only if the view still carries that URL.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.ItemSpacingHelper;

import java.util.ArrayList;
import java.util.List;

public class CardImageAdapter extends RecyclerView.Adapter<CardImageAdapter.ViewHolder> {
    private Activity activity;

    private List<String> imageUrls = new ArrayList<>();
    private ItemSpacingHelper cardTransformer = new ItemSpacingHelper();

    public CardImageAdapter(Activity act, List<String> urls) {
        this.activity = act;
        // The constructor's list replaces the empty list set at the field.
        imageUrls = urls;
    }

    public void setImageUrls(List<String> urls) {
        // A null or empty list is ignored, so the previous images and item count stay in place.
        if (urls != null && urls.size() > 0) {
            this.imageUrls = urls;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // 如果列表中只有一张图，则不循环轮播
        if (imageUrls.size() > 1) {
            // With two or more URLs the count is effectively unbounded, and onBindViewHolder wraps
            // each position onto the real list.
            return Integer.MAX_VALUE;
        } else {
            return imageUrls.size();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.enp_view_card_item, parent, false);
        // Width is applied to each inflated item against its parent before the holder is built.
        cardTransformer.setItemWidth(parent, view);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        cardTransformer.applyItemOffset(holder.itemView, position, getItemCount());
        holder.imageView.setImageResource(R.mipmap.enp_poster_img);
        // Wraps the position onto the list; with 3 URLs, position 7 shows index 7 % 3 = 1.
        String url = imageUrls.get(position % (imageUrls.size()));
        holder.imageView.setTag(url);
        ImageLoader.getInstance().loadImageWithCallback(activity, url, new ImageLoader.BitmapCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // The holder may be rebound to another URL before this load finishes, and the tag
                // check drops such stale bitmaps.
                if (bitmap != null && url.equals(holder.imageView.getTag())) {
                    holder.imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }
}
