/*
 * Shows a centered, dimmed notice about sharing a position. Its submit button opens the poster
 * screen with the given poster URLs and then closes the dialog. The close icon only closes the
 * dialog.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.lorrera.recruit.R;
import com.lorrera.recruit.view.PosterActivity;

import java.io.Serializable;
import java.util.List;

public class SharePositionDialog extends BaseDialog{
    private Activity activity;
    private List<String> posterUrls;

    /**
     * posterUrls may be null or empty; in that case submit just closes the dialog.
     */
    public SharePositionDialog(Activity activity, List<String> posterUrls) {
        super(activity, R.style.enp_Alert_Dialog);
        this.activity = activity;
        this.posterUrls = posterUrls;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_share_position_notice);
        setCanceledOnTouchOutside(false);
        applyDimAndGravity(0.7f, Gravity.CENTER);
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty list skips starting the activity, but the dialog is still
                // dismissed.
                if(posterUrls!=null&& posterUrls.size()>0){
                    Intent intent=new Intent(activity,PosterActivity.class);
                    // The cast needs the runtime list to be Serializable, such as an ArrayList, or
                    // it throws ClassCastException.
                    intent.putExtra("posterImageUrl", (Serializable) posterUrls);
                    activity.startActivity(intent);
                }
                dismiss();
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
