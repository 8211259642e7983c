/*
 * Builds one product page for each entry of a JSON array. Each page shows the first image with a
 * "1/N" count, plus the product name and details, and a tap on the image opens a full-screen
 * viewer over all of that product's images. Pages are inflated fresh in instantiateItem and
 * removed again in destroyItem. The view itself serves as the page key checked in
 * isViewFromObject.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.app.lorrera.R;
import com.lorrera.recruit.view.LookAtTheBigPictureActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductPagerAdapter extends PagerAdapter {
    private Activity activity;
    private JSONArray productArray;

    public ProductPagerAdapter(Activity activity, JSONArray productArray) {
        this.activity = activity;
        this.productArray = productArray;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return productArray.length();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return object == view;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The page is inflated against the container with attachToRoot set to false so its layout
        // params suit the pager; addView below attaches it.
        View customerView = LayoutInflater.from(activity).inflate(R.layout.item_product_detail, container, false);
        ImageView proImage = customerView.findViewById(R.id.iv_productPhoto);
        TextView productName = customerView.findViewById(R.id.tv_productName);
        TextView productNum = customerView.findViewById(R.id.tv_productImageNumber);
        TextView proDescNum = customerView.findViewById(R.id.tv_productDetail);
        JSONObject itemObject = productArray.optJSONObject(position);
        JSONArray imgArray = itemObject.optJSONArray("imgs");
        // If the "imgs" array is missing or empty, the counter is hidden, and the image gets no
        // loader call and no click listener.
        if (imgArray != null && imgArray.length() > 0) {
            final ArrayList<String> imgList = new ArrayList<>();
            for (int j = 0; j < imgArray.length(); j++) {
                imgList.add(imgArray.optString(j));
            }
            // The count starts at 1 because only the first image is shown; for example, three
            // images give "1/3".
            productNum.setText(MessageFormat.format("1/{0}", imgArray.length()));
            productNum.setVisibility(View.VISIBLE);
            // Loads imgArray[0] with a placeholder and a 5 dp value converted to pixels.
            ImageLoader.getInstance().loadGlideResized(activity, imgArray.optString(0),
                    proImage, R.mipmap.weijiazaizhaopianx1, CommonUtils.dp2px(5f));
            proImage.setOnClickListener(v -> openImageViewer(imgList, v));
        } else {
            productNum.setVisibility(View.GONE);
        }
        productName.setText(itemObject.optString("name"));
        proDescNum.setText(itemObject.optString("details"));
        container.addView(customerView);
        return customerView;
    }

    private void openImageViewer(ArrayList<String> imgList, View v) {
        // Opens the viewer at index 0, matching the first image shown on the page; the clicked
        // view is not used.
        LookAtTheBigPictureActivity.start(activity, 0, imgList, null);
    }

}
