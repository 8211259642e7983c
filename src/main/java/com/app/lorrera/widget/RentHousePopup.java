/*
 * A drop-down menu with two entries, my releases and my collections. Each opens its list screen
 * when a login token is stored, or the login screen otherwise. The constructor builds a focusable
 * popup with a transparent background that closes on outside touches. On Android N and later,
 * showAsDropDown stretches it from the anchor down to the bottom of the screen.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.app.lorrera.R;
import com.app.lorrera.activity.CollectionHouseActivity;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.activity.MyAlreadyReleasedHouseActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPreferences;

public class RentHousePopup extends PopupWindow implements View.OnClickListener {
    private Activity activity;

    public RentHousePopup(Activity activity) {
        this.activity = activity;
        // Inflated with a null parent, so the root's layout params are dropped and the
        // WRAP_CONTENT sizes set below apply instead.
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_rent_house_enterance, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable, even a transparent one, lets outside touches and the back key
        // dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.color_00000000)));
        update();
        setAnimationStyle(R.style.basic_Alert_Dialog);
        view.findViewById(R.id.tv_myRelease).setOnClickListener(this);
        view.findViewById(R.id.tv_myCollection).setOnClickListener(this);
        // Taps on the content root outside the two entries close the popup.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_myCollection://我的收藏
                //判断是否登录
                String myCollection = UserPreferences.getTokens();
                if (TextUtils.isEmpty(myCollection)) {
                    LoginActivity.launch(activity);
                } else {
                    CommonUtils.startActivity(activity, CollectionHouseActivity.class);
                }
                // The popup closes in both cases, including after sending the user to login.
                dismiss();
                break;

            case R.id.tv_myRelease:
                /*判断是否登录*/
                String myRelease = UserPreferences.getTokens();
                if (TextUtils.isEmpty(myRelease)) {
                    LoginActivity.launch(activity);
                } else {
                    CommonUtils.startActivity(activity, MyAlreadyReleasedHouseActivity.class);
                }
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect r = new Rect();
            anchor.getGlobalVisibleRect(r);
            // For example, a 1920px-tall display with the anchor's visible bottom at 300px gives a
            // popup height of 1620px.
            setHeight(anchor.getResources().getDisplayMetrics().heightPixels - r.bottom);
        }
        super.showAsDropDown(anchor);
    }
}
