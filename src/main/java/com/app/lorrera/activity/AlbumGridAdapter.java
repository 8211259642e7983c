/*
 * Feeds a grid of square album cells from a list of JSON strings, each read for its "url" field;
 * the value "add" marks the upload tile and anything else is loaded as a photo. Cell size is fixed
 * once from the screen width in the constructor. setData swaps the list and the delete mode
 * together and then refreshes, and getView uses the mode to show the delete buttons and hide the
 * upload tile.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AlbumGridAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount works before setData; setData keeps the caller's list by reference,
     * so later changes to it appear after the next refresh.
     */
    private List<String> list = new ArrayList<>();

    private Activity mActivity;
    private int mItemSize;
    private boolean deleteMode = false;

    public AlbumGridAdapter(Activity context) {
        this.mActivity = context;
        mItemSize = calculateItemSize();
    }

    /**
     * Three columns share the screen width minus dp2px(44); with a 1080px screen and dp2px(44)
     * returning 132, each cell is (1080 - 132) / 3 = 316px, and integer division drops any
     * remainder.
     */
    private int calculateItemSize() {
        return (CommonUtils.getDisplayMetrics(mActivity).widthPixels - CommonUtils.dp2px(44.0F)) / 3;
    }

    private void setSquareSize(ImageView imageView) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = params.height = mItemSize;
        imageView.setLayoutParams(params);
    }

    /**
     * A null list keeps the current entries, but the delete mode is still applied and the grid
     * redrawn.
     */
    public void setData(List<String> data, boolean deleteMode) {
        if (data != null) {
            this.list = data;
        }
        this.deleteMode = deleteMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Caps the grid at six cells: 5 entries give 5, while 7 or 10 entries give 6, so entries
        // past the sixth are not shown.
        return list.size() >= 7 ? 6 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        AlbumViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new AlbumViewHolder();
            view = LayoutInflater.from(mActivity).inflate(R.layout.item_album, null);
            viewHolder.albumImage = view.findViewById(R.id.iv_album);
            viewHolder.deleteButton = view.findViewById(R.id.iv_deleteButton);
            setSquareSize(viewHolder.albumImage);
            view.setTag(viewHolder);
        } else {
            viewHolder = (AlbumViewHolder) view.getTag();
        }
        // Malformed JSON lands in the catch below and is only logged, so a recycled cell keeps
        // whatever the previous bind put in it.
        try {
            JSONObject object = new JSONObject(list.get(position));
            String url = object.optString("url");
            viewHolder.albumImage.setTag(url);
            if (url.equals("add")) {
                viewHolder.deleteButton.setVisibility(View.GONE);
                viewHolder.albumImage.setVisibility(deleteMode || getCount() == 7 ? View.GONE : View.VISIBLE);
                viewHolder.albumImage.setBackgroundResource(R.drawable.shangchuantupian_bg);
                view.setBackground(null);
            } else {
                viewHolder.albumImage.setVisibility(View.VISIBLE);
                viewHolder.albumImage.setBackgroundResource(R.mipmap.morenzhaopian);
                viewHolder.deleteButton.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
                ImageLoader.getInstance().loadImageFull(mActivity, url, viewHolder.albumImage, R.mipmap.morenzhaopian, null, true, true);
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
        return view;
    }

    class AlbumViewHolder {
        private ImageView albumImage;
        private ImageView deleteButton;
    }
}
