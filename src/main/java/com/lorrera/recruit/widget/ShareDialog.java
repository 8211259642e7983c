/*
 * Shows a bottom sheet of share targets; each click goes through onClick either to a ShareHelper
 * built from the constructor's strings or to a poster callback. The constructors choose which rows
 * appear: shareType picks the optional rows, the two-argument form sets a compact mode with two
 * rows, and showPoster alone decides the poster row. onCreate sizes the window and then calls
 * initViews, which also fills weChatView, so showAndMaybeShare depends on show() running onCreate
 * first. Dismissing also tells the helper to dismiss its own dialog.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ShareHelper;
import com.lorrera.recruit.utils.ToastUtils;

public class ShareDialog extends Dialog implements View.OnClickListener {

    public Activity activity;
    /**
     * Defaults to empty, so the two-argument constructor hides both optional rows in initViews; a
     * null passed to the other constructors would make shareType.equals throw there.
     */
    private String shareType = "";
    private boolean showPoster = false;
    private boolean compactMode = false;
    private boolean momentsVariant = false;
    private TextView weChatView;
    private ShareHelper shareHelper = null;
    private PosterListener posterListener;

    public ShareDialog(Activity activity, String shareType, String title, String description,
                       String imageUrl, String targetUrl) {
        super(activity, R.style.enp_Alert_Dialog);
        this.activity = activity;
        this.shareType = shareType;
        shareHelper = new ShareHelper(activity, title, description, imageUrl, targetUrl);
    }

    /**
     * Only the description reaches the helper, with empty strings for the rest, and the two flags
     * change which share code onClick passes.
     */
    public ShareDialog(Activity activity, String description) {
        super(activity, R.style.enp_Alert_Dialog);
        this.activity = activity;
        this.compactMode = true;
        this.momentsVariant = true;
        shareHelper = new ShareHelper(activity, "", description, "", "");
    }

    public ShareDialog(Activity activity, String shareType, String title, String description,
                       String imageUrl, String targetUrl, boolean showPoster) {
        super(activity, R.style.enp_Alert_Dialog);
        this.activity = activity;
        this.shareType = shareType;
        this.showPoster = showPoster;
        shareHelper = new ShareHelper(activity, title, description, imageUrl, targetUrl);
    }

    /**
     * 初始化view
     */
    public void initViews() {
        View cancelView = findViewById(R.id.tv_cancel);
        TextView qqView = findViewById(R.id.tv_qq);
        weChatView = findViewById(R.id.tv_weChat);
        TextView qqZoneView = findViewById(R.id.tv_qqZone);
        TextView moments = findViewById(R.id.tv_weChatMoments);
        TextView posterView = findViewById(R.id.tv_poster);

        cancelView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        qqZoneView.setOnClickListener(this);
        weChatView.setOnClickListener(this);
        moments.setOnClickListener(this);
        posterView.setOnClickListener(this);

        // "2" shows both tv_weChatMoments and tv_qqZone, "1" shows only tv_weChatMoments, and any
        // other value, including the empty default, hides both.
        if (shareType.equals("2")) {
            moments.setVisibility(View.VISIBLE);
            qqZoneView.setVisibility(View.VISIBLE);
        } else if (shareType.equals("1")) {
            qqZoneView.setVisibility(View.GONE);
            moments.setVisibility(View.VISIBLE);
        } else {
            qqZoneView.setVisibility(View.GONE);
            moments.setVisibility(View.GONE);
        }

        // Compact mode overrides the shareType choice, leaving only tv_weChat and tv_weChatMoments
        // visible apart from the poster row.
        if (compactMode) {
            posterView.setVisibility(View.GONE);
            qqView.setVisibility(View.GONE);
            qqZoneView.setVisibility(View.GONE);

            weChatView.setVisibility(View.VISIBLE);
            moments.setVisibility(View.VISIBLE);
        }
        // Runs last, so the poster row follows showPoster even in compact mode; the compact
        // constructor leaves showPoster false.
        posterView.setVisibility(showPoster ? View.VISIBLE : View.GONE);
    }

    public interface PosterListener {
        void onPosterClick();
    }

    public void setPosterListener(PosterListener posterListener) {
        this.posterListener = posterListener;
    }

    /**
     * super.show() creates the dialog on first use, which assigns weChatView; the simulated click
     * then shares and, through onClick, dismisses the dialog straight away.
     */
    public void showAndMaybeShare(boolean shareToWeChat) {
        super.show();

        if (shareToWeChat) {
            weChatView.performClick();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        shareHelper.dismissDialog();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_weChat) {
            if (AppUtils.isAppInstalled("com.tencent.mm")) {
                // Compact mode passes 5 instead of 3, and the moments row passes 6 instead of 4
                // when momentsVariant is set; only the compact constructor sets both flags.
                shareHelper.share(compactMode ? 5 : 3);
            } else {
                ToastUtils.showToast("未检测到微信,请安装后分享");
            }

        } else if (id == R.id.tv_weChatMoments) {
            if (AppUtils.isAppInstalled("com.tencent.mm")) {
                shareHelper.share(momentsVariant ? 6 : 4);
            } else {
                ToastUtils.showToast("未检测到微信,请安装后分享");
            }

        } else if (id == R.id.tv_qq) {
            if (AppUtils.isAppInstalled("com.tencent.mobileqq")) {
                shareHelper.share(1);
            } else {
                ToastUtils.showToast("未检测到QQ,请安装后分享");
            }

        } else if (id == R.id.tv_qqZone) {
            // Unlike the other targets, this one shares without first checking for an installed
            // app.
            shareHelper.share(2);
        } else if (id == R.id.tv_poster) {
            if (posterListener != null) {
                posterListener.onPosterClick();
            }
        }

        // Reached for every id, so each click closes the sheet, even when only a "not installed"
        // toast was shown.
        dismiss();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_layout_share);

        DisplayMetrics d = new DisplayMetrics();
        this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(d);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full display width with a 0.4 dim behind the window, anchored to the bottom edge.
        lp.width = d.widthPixels;
        lp.dimAmount = 0.4f;
        dialogWindow.setAttributes(lp);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogWindow.setGravity(Gravity.BOTTOM);

        initViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
