/*
 * Shows cards for featured companies: a video cover image, a logo, play, comment and follow
 * counts, the company name and type, and an optional highlight line. Items are plain JSON objects
 * set through setData, and getDataCount reports their count to the base adapter. Tapping a card
 * opens the item's "url" field through CommonUtils, turned into a full URL first. Items with an
 * empty URL do nothing when tapped.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FamousEnterpriseAdapter extends BaseRecyclerViewAdapter {
    /**
     * Assigns the activity field declared further down. It is used both for inflating rows and for
     * loading images.
     */
    public FamousEnterpriseAdapter(Activity activity) {
        this.activity = activity;
    }

    private class FamousEnterpriseViewHolder extends DefaultViewHolder{
        private ImageView
                videoImage,
                logoImage;
        private TextView
                playNum,
                replyNum,
                collectNum,
                companyName,
                companyInfo,
                companyIntroduce
                ;
        public FamousEnterpriseViewHolder(View view) {
            super(view);
            videoImage = view.findViewById(R.id.iv_companyVideo);
            logoImage = view.findViewById(R.id.iv_companyLogo);
            playNum = view.findViewById(R.id.tv_playNum);
            replyNum = view.findViewById(R.id.tv_replyNum);
            collectNum = view.findViewById(R.id.tv_collectNum);
            companyName = view.findViewById(R.id.tv_companyName);
            companyInfo = view.findViewById(R.id.tv_companyInfo);
            companyIntroduce = view.findViewById(R.id.tv_companyIntroduce);

        }
    }
    /**
     * setData either keeps the caller's list by reference or empties the list held here.
     */
    private List<JSONObject> items = new ArrayList<>();
    private Activity activity;
    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public void bindDataViewHolder(@NonNull DefaultViewHolder holder, int position, int dataPosition) {
        FamousEnterpriseViewHolder viewHolder = (FamousEnterpriseViewHolder) holder;
        //设置数据
        JSONObject item = items.get(dataPosition);
        // Cover and logo are loaded with different placeholders, and the last arguments are 8 dp
        // and 5 dp converted to pixels.
        ImageLoader.getInstance().loadGlideResized(activity,item.optString("video_pic_path"),viewHolder.videoImage,R.mipmap.find_loading, CommonUtils.dp2px(8F));
        ImageLoader.getInstance().loadGlideResized(activity,item.optString("logo_path"),viewHolder.logoImage,R.mipmap.company_default_img,CommonUtils.dp2px(5F));
        viewHolder.playNum.setText(item.optString("play_num"));
        // The comment count shown comes from the danmaku_num field.
        viewHolder.replyNum.setText(item.optString("danmaku_num"));
        viewHolder.collectNum.setText(item.optString("attention_num"));
        viewHolder.companyName.setText(item.optString("company_name"));
        viewHolder.companyInfo.setText(item.optString("company_property"));
        String companyBright = item.optString("company_bright_spot");
        // Visibility is set in both branches because views are recycled. A row that had a
        // highlight must hide the line again when bound to an item without one.
        if (!TextUtils.isEmpty(companyBright)) {
            viewHolder.companyIntroduce.setVisibility(View.VISIBLE);
            viewHolder.companyIntroduce.setText(companyBright);
        } else {
            viewHolder.companyIntroduce.setVisibility(View.GONE);
        }
        viewHolder.itemView.setOnClickListener(v->openUrl(item,v));
    }

    /**
     * 打开详情
     */
    private void openUrl(JSONObject item,View view) {
        // An empty or missing url makes the tap do nothing. Otherwise the value is expanded with
        // toFullUrl and passed on with the "1" argument.
        String url = item.optString("url");
        if (!TextUtils.isEmpty(url)) {
            CommonUtils.openUrl(activity, CommonUtils.toFullUrl(url), "1");
        }
    }
    @Override
    protected DefaultViewHolder createDefaultViewHolder(@NonNull ViewGroup parent) {
        return new FamousEnterpriseViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_famous_enterprise,parent,false));
    }

    /**
     * A null or empty argument clears the list already held here. If that list came from an
     * earlier setData call, the caller's list is emptied as well.
     */
    public void setData(List<JSONObject> items){
        if (items != null && items.size() > 0) {
            this.items = items;
        } else {
            this.items.clear();
        }
        this.notifyDataSetChanged();
    }

}
