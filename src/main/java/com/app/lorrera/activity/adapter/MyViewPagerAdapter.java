/*
 * Shows a pager of pre-built page views, filling each one from the JSON object at the same index
 * in dataList with an image, name, position and details. The page views are passed in and reused.
 * instantiateItem fills and attaches the view for a position, and destroyItem detaches that same
 * view. isViewFromObject matches by identity because instantiateItem returns the view itself.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class MyViewPagerAdapter extends PagerAdapter {
    private int pageCount;
    private Activity activity;
    /**
     * instantiateItem reads this list and dataList with the same position, while getCount comes
     * from dataList.
     */
    private List<View> pageViews;
    private List<JSONObject> dataList;

    public MyViewPagerAdapter(Activity activity, List<View> views, List<JSONObject> dataList) {
        this.pageViews = views;
        this.activity = activity;
        this.dataList = dataList;
        pageCount = views.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(pageViews.get(position));
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        int i = position % pageCount;
        View customerView = pageViews.get(position);
        ImageView productIntroduce = customerView.findViewById(R.id.iv_productIntroduce);
        TextView productTitle = customerView.findViewById(R.id.tv_productTitle);
        TextView positionName = customerView.findViewById(R.id.tv_positionName);
        TextView productDescr = customerView.findViewById(R.id.tv_productIntroduce);
        TextView productImgNum = customerView.findViewById(R.id.tv_productImageNumber);
        // Each fill hides the image counter, caps the description at five lines and shows the
        // position label, so a reused view is set to the same state every time it is filled.
        productImgNum.setVisibility(View.GONE);
        productDescr.setMaxLines(5);
        positionName.setVisibility(View.VISIBLE);
        JSONObject proObj = dataList.get(position);
        // The image gets a fixed size of 95 by 110 dp with a 10 dp end margin, each converted to
        // pixels.
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearParams.height = CommonUtils.dp2px(110f);
        linearParams.width = CommonUtils.dp2px(95f);
        linearParams.setMarginEnd(CommonUtils.dp2px(10));

        productIntroduce.setLayoutParams(linearParams);
        ImageLoader.getInstance().loadImage(activity, proObj.optString("single_img"),
                productIntroduce, R.mipmap.weijiazaizhaopianx1);
        productTitle.setText(proObj.optString("name"));
        // The position is shown with a " / " prefix; for example, a position of "Manager" displays
        // as " / Manager".
        positionName.setText(" / " + proObj.optString("position"));
        productDescr.setText(proObj.optString("details"));
        container.addView(customerView);
        return customerView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

}
