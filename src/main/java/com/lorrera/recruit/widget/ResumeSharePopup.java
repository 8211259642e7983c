/*
 * Shows a full-screen share sheet for a resume at the bottom of the activity window. Which targets
 * appear depends on the inputs. WeChat and QQ need shareData that parses as a JSON object, from
 * which a ShareHelper is built. The HR entry needs a non-empty resumeList, and email is always
 * hidden. Taps are handled in onClick, and dismiss also closes any dialog that ShareHelper holds.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ExceptionLogger;
import com.lorrera.recruit.utils.ShareHelper;
import com.lorrera.recruit.view.ResumeDetailRecommendOtherHrActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 简历分享弹窗
 */
public class ResumeSharePopup extends PopupWindow implements View.OnClickListener {
    private Activity activity;
    private JSONArray resumeList;
    private String resumeId;
    private ShareHelper shareHelper;
    private String shareData;

    public ResumeSharePopup(Activity activity, JSONArray resumeList, String resumeId, String shareData) {
        super();
        this.activity = activity;
        this.resumeList = resumeList;
        this.resumeId = resumeId;
        this.shareData = shareData;
        // Views are built in the constructor, so every input must be supplied here; none is read
        // again to rebuild the sheet.
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.enp_popup_resume_detail_sahre, null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Neither focusable nor outside-touchable, so the sheet closes through the cancel entry or
        // a tap on the root.
        setFocusable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.enp_Alert_Dialog);

        TextView tvShareWeChat = rootView.findViewById(R.id.tv_shareWeChat);
        TextView tvShareQQ = rootView.findViewById(R.id.tv_shareQQ);
        TextView tvShareHR = rootView.findViewById(R.id.tv_shareHR);
        TextView tvShareEmail = rootView.findViewById(R.id.tv_shareEmail);
        View tvCancelShare = rootView.findViewById(R.id.tv_cancelShare);

        tvCancelShare.setOnClickListener(this);
        tvShareWeChat.setOnClickListener(this);
        tvShareQQ.setOnClickListener(this);
        tvShareHR.setOnClickListener(this);
        tvShareEmail.setOnClickListener(this);

        // Alpha 110 of 255 leaves the root background about 43% opaque, so the activity stays
        // partly visible behind it.
        rootView.getBackground().setAlpha(110);

        tvShareEmail.setVisibility(View.GONE);
        tvShareHR.setVisibility((resumeList != null && resumeList.length() > 0) ? View.VISIBLE : View.GONE);
        // These two depend only on whether shareData has text; the parse below can still hide
        // them.
        tvShareWeChat.setVisibility(TextUtils.isEmpty(shareData) ? View.GONE : View.VISIBLE);
        tvShareQQ.setVisibility(TextUtils.isEmpty(shareData) ? View.GONE : View.VISIBLE);

        try {
            if (!TextUtils.isEmpty(shareData)) {
                JSONObject obj = new JSONObject(shareData);
                // The key is read as "share_tile"; any missing key yields "".
                String title = obj.optString("share_tile");
                String img = obj.optString("share_img");
                String desc = obj.optString("share_desc");
                String link = obj.optString("share_link");
                shareHelper = new ShareHelper(activity, title, img, desc, link);
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e.getLocalizedMessage());
            // If the JSON cannot be parsed or the helper cannot be built, both entries are hidden
            // again, so they stay visible only when the try block completes.
            tvShareWeChat.setVisibility(View.GONE);
            tvShareQQ.setVisibility(View.GONE);
        }

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    public void showAtBottom() {
        // 用 showAtLocation + Gravity.BOTTOM 显示在窗口底部
        View anchor = activity.getWindow().getDecorView();
        // Anchoring to the decor view with BOTTOM gravity and zero offsets places the sheet on the
        // bottom edge of the window.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // shareHelper is null when shareData was empty or failed to parse.
        if (shareHelper != null) {
            shareHelper.dismissDialog();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancelShare) {
            dismiss();
        } else if (id == R.id.tv_shareWeChat) {
            // Passes 3 for the WeChat entry and 1 for the QQ entry to ShareHelper.share.
            shareHelper.share(3);
        } else if (id == R.id.tv_shareQQ) {
            shareHelper.share(1);
        } else if (id == R.id.tv_shareHR) {
            // 直接推荐给我的HR
            Intent intentShareOther = new Intent(activity, ResumeDetailRecommendOtherHrActivity.class);
            // The target activity receives the list as a JSON string under "data" and the id under
            // "resume_id"; the popup stays open after the activity starts.
            intentShareOther.putExtra("data", resumeList.toString());
            intentShareOther.putExtra("resume_id", resumeId);
            activity.startActivity(intentShareOther);
        } else if (id == R.id.tv_shareEmail) {

        }
    }
}
