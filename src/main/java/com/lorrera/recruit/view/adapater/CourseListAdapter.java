/*
 * Binds course entries, each a JSONObject, to rows inflated from
 * enp_fragment_study_class_listview_item, caching row views in a CourseViewHolder kept as the row
 * tag. Each call to getView rebinds the cover image, name, lecturer, learner count, a boutique
 * icon and the price area. It also sets a click listener that opens the course detail page in
 * X5WebViewActivity. Items come from setItems, which does not refresh the list on its own.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CourseListAdapter extends BaseAdapter {

    private Activity activity;
    private List<JSONObject> items = new ArrayList<>();
    private LayoutInflater inflater;

    public CourseListAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Holds a row's child views; it is created once per inflated row and reused through the tag.
     */
    public class CourseViewHolder {
        private RoundedImageView imageView;
        private ImageView iconView;
        private TextView nameView, lecturerView, learnCountView, originalPriceView, priceView;
    }

    /**
     * Keeps the caller's list by reference; call notifyDataSetChanged afterwards for the list to
     * redraw.
     */
    public void setItems(List<JSONObject> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        CourseViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new CourseViewHolder();
            itemView = inflater.inflate(R.layout.enp_fragment_study_class_listview_item, null);
            viewHolder.nameView = (TextView) itemView.findViewById(R.id.tv_class_name);
            viewHolder.lecturerView = (TextView) itemView.findViewById(R.id.tv_class_teacher);
            viewHolder.learnCountView = (TextView) itemView.findViewById(R.id.tv_class_learn_count);
            viewHolder.originalPriceView = (TextView) itemView.findViewById(R.id.tv_class_price);
            viewHolder.priceView = (TextView) itemView.findViewById(R.id.tv_class_sale_price);
            viewHolder.imageView = (RoundedImageView) itemView.findViewById(R.id.ri_act_img);
            viewHolder.iconView = (ImageView) itemView.findViewById(R.id.iv_boutique);

            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
            viewHolder = (CourseViewHolder) itemView.getTag();
        }
        final JSONObject jsonObject = (JSONObject) getItem(position);
//        大图图片
        String img_url = jsonObject.optString("image_url");
        // The placeholder is set before any load, so a recycled row does not show the last
        // course's cover.
        viewHolder.imageView.setImageResource(R.mipmap.enp_default_img_);
        if (!TextUtils.isEmpty(img_url)) {
            viewHolder.imageView.setTag(img_url);
            ImageLoader.getInstance().displayWithFlag(activity, img_url, viewHolder.imageView, R.mipmap.enp_default_img_, true);
        } else {
            viewHolder.imageView.setTag("");
        }

        viewHolder.nameView.setText(jsonObject.optString("course_name"));
        viewHolder.lecturerView.setText("讲师：" + jsonObject.optString("lecturer_name"));
        // Shows the learner count in colour followed by 人学过, so a course_read_number of "12"
        // renders as a coloured 12 and then the text. A missing value gives an empty count.
        viewHolder.learnCountView.setText(Html.fromHtml("<font color=#00c0c7>" + jsonObject.optString("course_read_number") + "</font>人学过"));
        // The boutique icon shows only when course_attr is exactly "1". It is hidden otherwise so
        // recycled rows do not keep it.
        viewHolder.iconView.setVisibility(jsonObject.optString("course_attr").equals("1") ? View.VISIBLE : View.GONE);
        String feeType = jsonObject.optString("fee_type");
        // Sets the price area by fee_type. "1" shows a free badge and hides the original price.
        // "2" shows now_fee on the charge background with origin_fee struck through. Any other
        // value hides both. Each branch sets both views' visibility because rows are recycled.
        if (feeType.equals("1")) {
            //1免费
            viewHolder.priceView.setText("免费");
            viewHolder.priceView.setBackgroundResource(R.mipmap.enp_activity_free_but);
            viewHolder.priceView.setVisibility(View.VISIBLE);
            viewHolder.originalPriceView.setVisibility(View.GONE);
        } else if (feeType.equals("2")) {
            viewHolder.priceView.setVisibility(View.VISIBLE);
            viewHolder.originalPriceView.setVisibility(View.VISIBLE);
            viewHolder.priceView.setBackgroundResource(R.mipmap.enp_activity_charge_but);
            viewHolder.priceView.setText(jsonObject.optString("now_fee"));
            viewHolder.originalPriceView.setText("原价：" + jsonObject.optString("origin_fee"));
            // setFlags replaces all paint flags with anti-aliasing plus strikethrough. The strike
            // only matters in this branch, since the view is hidden in the others.
            viewHolder.originalPriceView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            viewHolder.priceView.setVisibility(View.GONE);
            viewHolder.originalPriceView.setVisibility(View.GONE);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the course detail page with the course_id of the item bound here and
                // enable_player=false in the URL.
                AppUtils.startActivityWithExtra(activity, X5WebViewActivity.class, "url",
                        UrlConfig.buildH5Url() + "coursor_detail&course_id=" + jsonObject.optString("course_id") + "&enable_player=false");
            }
        });
        return itemView;

    }
}
