/*
 * Shows a promotional dialog built from one JSON object: a banner image, a line with a station
 * name and a job count, and a button that opens the advert link in X5WebView and closes the
 * dialog. The constructor only stores the activity and the data, and the views are filled in
 * onCreate once the layout is set.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.X5WebView;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;

import org.json.JSONObject;

public class AdvertDialog extends BaseDialog {
    private Activity activity;
    /**
     * Keys read are station, job_num, link, show_top and banner; optString returns an empty string
     * for a missing key, so an absent key gives blank text or an empty extra instead of an
     * exception.
     */
    private JSONObject advertData;

    public AdvertDialog(Activity activity, JSONObject advertData) {
        super(activity, R.style.basic_Alert_Dialog);
        this.activity = activity;
        this.advertData = advertData;
    }

    private void bindViews() {
        ImageView logo = findViewById(R.id.iv_advert);
        TextView text = findViewById(R.id.tv_advertText);
        Button submit = findViewById(R.id.btn_submit);
        text.setText(CommonUtils.fromHtml("<font color=#0ddfce>" + advertData.optString("station") + "</font>等" + advertData.optString("job_num") + "个岗位待面试中.."));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(activity, X5WebView.class);
                intent.putExtra("url", advertData.optString("link"));
                intent.putExtra("source", "adv");
                intent.putExtra("show_top", advertData.optString("show_top"));
                activity.startActivity(intent);
                dismiss();
            }
        });
        ImageLoader.getInstance().loadImage(activity, advertData.optString("banner"), logo, R.mipmap.yunyingjiazaishibaix2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_home_apply_video_interview_promt);
        setFullWidth(0.7f);
        setCanceledOnTouchOutside(true);
        // bindViews must run after setContentView, since findViewById returns null before the
        // layout exists.
        bindViews();
    }
}
