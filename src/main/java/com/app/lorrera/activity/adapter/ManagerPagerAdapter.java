/*
 * Pages through a JSON array of managers, with one inflated page per array entry showing photo,
 * name, position and details. Each page view is its own key object: instantiateItem adds it to the
 * container and returns it, isViewFromObject compares by identity, and destroyItem removes it
 * again.
 */
package com.app.lorrera.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.app.lorrera.R;
import com.app.lorrera.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManagerPagerAdapter extends PagerAdapter {

    private JSONArray managers;
    private Context context;

    public ManagerPagerAdapter(Context context, JSONArray managers) {
        this.context = context;
        this.managers = managers;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The page count follows the array passed in, so the array must not be null.
        return managers.length();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_manager_detail, container, false);
        ImageView photoView = view.findViewById(R.id.iv_managerPhoto);
        TextView nameView = view.findViewById(R.id.tv_managerName);
        TextView positionView = view.findViewById(R.id.tv_managerPosition);
        TextView detailView = view.findViewById(R.id.tv_managerDetail);
        JSONObject managerObject = managers.optJSONObject(position);
        String photo = managerObject.optString("single_img");
        // A centre-cropped photo is loaded, and R.mipmap.chat_user_default is passed as the
        // fallback image.
        ImageLoader.getInstance().loadGlideCenterCrop(context, photo, photoView, R.mipmap.chat_user_default);
        nameView.setText(managerObject.optString("name"));
        positionView.setText(managerObject.optString("position"));
        detailView.setText(managerObject.optString("details"));
        // The view must be added before it is returned so the pager can find it through
        // isViewFromObject.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return object == view;
    }
}
