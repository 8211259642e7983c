/*
 * A profile screen that exposes its report icon and name view and is filled from JSON.
 */
package com.lorrera.recruit.view.contract;

import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

public interface ProfileView extends BaseActionView {
    ImageView getReportIcon();

    TextView getNameView();

    /**
     * resumeId decides which head buttons are shown.
     */
    void updateHeadButtons(String resumeId);

    void showProfile(JSONObject data);
}
