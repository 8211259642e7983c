/*
 * Shows a guide image chosen by a type string ("1", "2", "3" or "5") and stays open until one of
 * two OK images is tapped. The type picks the picture in initViews and, on confirm, the AppPrefs
 * flag that is set to true before the dialog dismisses. Back presses are swallowed and outside
 * touches do not cancel, so the OK images are the only close path the dialog sets up itself.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;

public class GuideDialog extends Dialog implements View.OnClickListener {

    private ImageView guideImage;
    private ImageView okTopView;
    private ImageView okBottomView;
    private int guideStep;
    private String guideType;

    public GuideDialog(Activity activity, String guideType) {
        super(activity, R.style.enp_style_lorrera_recruit);
        guideStep = 1;
        this.guideType = guideType;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both OK images lead to the same confirm step, whichever one is visible.
        if (id == R.id.iv_okBottom
                || id == R.id.iv_okTop) {
            onGuideConfirmed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_guide);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes both the down and up events of the back key, so back
                // never closes the dialog; other keys fall through to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        initViews();
    }

    private void onGuideConfirmed() {
        // Each type sets its own AppPrefs flag to true and then dismisses; a type outside these
        // four does nothing, so the dialog stays open.
        if (guideType.equals("1")) {
            guideStep++;
            AppPrefs.setResumeReceiveResumeGuide(true);
            guideStep = 0;
            this.dismiss();
        } else if (guideType.equals("2")) {
            // 注：此标志位作用于关闭第一次进入简历详情时的指南弹窗
            AppPrefs.setResumeSlideDetailGuideFlag(true);
            this.dismiss();
        } else if (guideType.equals("3")) {
            AppPrefs.setFindGuideFlag(true);
            this.dismiss();
        } else if ("5".equals(guideType)) {
            AppPrefs.setChatGuideFlag(true);
            this.dismiss();
        }
    }

    private void initViews() {
        guideImage = (ImageView) this.findViewById(R.id.iv_guide);
        okTopView = (ImageView) this.findViewById(R.id.iv_okTop);
        okBottomView = (ImageView) this.findViewById(R.id.iv_okBottom);
        okBottomView.setOnClickListener(this);
        okTopView.setOnClickListener(this);

        // false shows the bottom OK image and hides the top one.
        setButtonsVisible(false);

        if ("1".equals(guideType)) {
            guideImage.setImageResource(R.mipmap.enp_resume_guide_img01);
        } else if ("2".equals(guideType)) {
            guideImage.setImageResource(R.mipmap.enp_resume_detail_guide);
        } else if ("3".equals(guideType)) {
            guideImage.setImageResource(R.mipmap.enp_guide_home_page);
        } else if ("5".equals(guideType)) {
            guideImage.setImageResource(R.mipmap.enp_guide_chat);
            // For the chat guide the bottom OK image is centered in its parent with no bottom
            // margin; the cast requires that parent to be a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) okBottomView.getLayoutParams();
            params.gravity = Gravity.CENTER;
            params.bottomMargin = AppUtils.dip2px(0.0F);
            okBottomView.setLayoutParams(params);
        }
    }

    /**
     * Exactly one of the two OK images is visible after each call.
     */
    private void setButtonsVisible(boolean fromTop) {
        okBottomView.setVisibility(fromTop ? View.GONE : View.VISIBLE);
        okTopView.setVisibility(fromTop ? View.VISIBLE : View.GONE);
    }
}
