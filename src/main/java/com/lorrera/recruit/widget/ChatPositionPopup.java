/*
 * Full-screen popup listing positions from a JSON array, one row per entry. Each row has the
 * position name, a delivery label when is_apply is "1", and a chat button. The constructor
 * inflates the layout, styles the window and builds the rows. Tapping a row's chat button passes
 * that row's job_id and station to the listener given to setListener. The cancel text and the
 * backdrop layout both close the popup.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.lorrera.widget.CustomTextImageMix;
import com.lorrera.recruit.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatPositionPopup extends PopupWindow implements View.OnClickListener {

    private JSONArray positions;
    private Activity activity;
    /**
     * Scratch list reused for every row and cleared before each one, so one row's label does not
     * carry into the next.
     */
    private List<Integer> labelIcons = new ArrayList<>();
    private ChatPositionListener listener;
    private LinearLayout container;

    public ChatPositionPopup(Activity activity, JSONArray positions) {
        this.activity = activity;
        this.positions = positions;
        initView();

        // Runs before setListener can be called; the listener is read only when a button is
        // tapped, not while the rows are built.
        refreshList();
    }

    /**
     * 刷新职位列表
     */
    private void refreshList() {
        container.removeAllViews();

        // With no positions the popup dismisses itself and returns before adding any rows.
        if (positions == null || positions.length() == 0) {
            dismiss();
            return;
        }

        try {
            for (int i = 0; i < positions.length(); i++) {
                // optJSONObject gives null for an entry that is not an object; the next call then
                // throws, and the catch ends the loop, keeping the rows already added.
                JSONObject positionObject = positions.optJSONObject(i);
                View itemView = LayoutInflater.from(activity).inflate(R.layout.enp_activity_resume_detail_chat_item, container, false);
                CustomTextImageMix positionNameText = itemView.findViewById(R.id.tv_position_name);
                TextView chatText = itemView.findViewById(R.id.tv_chat);
                String positionId = positionObject.optString("job_id");
                String positionName = positionObject.optString("station");

                // Only the exact string "1" counts as applied; a missing field yields an empty
                // string and no label.
                boolean isDeliver = positionObject.optString("is_apply").equals("1");

                labelIcons.clear();
                if (isDeliver) {
                    labelIcons.add(R.mipmap.enp_label_delivery_icon);
                }

                positionNameText.setContent(labelIcons, positionObject.optString("station"));

                // positionId and positionName are captured on each pass, so each button reports
                // its own row.
                chatText.setOnClickListener(v -> {
                    notifySelected(positionId, positionName, v);
                });

                container.addView(itemView);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void initView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.enp_popup_resume_detail_chat, null);
        setContentView(view);
        setupPopupStyle();
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_titleName)).setText("选择沟通职位");
        container = view.findViewById(R.id.ll_addChatPosition);
        view.findViewById(R.id.ll_parentLayout).setOnClickListener(this);
    }

    /**
     * 通知选中
     */
    private void notifySelected(String positionId, String position, View v) {
        // The popup is not dismissed here; closing it after a choice is left to the listener.
        if (listener != null) {
            listener.onSelected(positionId, position);
        }
    }

    private void setupPopupStyle() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Dark translucent backdrop filling the full-screen window behind the list; setAlpha
        // further changes its transparency.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        dw.setAlpha(150);
        setBackgroundDrawable(dw);
        setOutsideTouchable(false);
        // Focusable, so the popup takes key and touch input ahead of the Activity.
        setFocusable(true);
    }

    public void setListener(ChatPositionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // ll_parentLayout is the outer layout of the popup, so tapping it closes the popup just
        // like cancel does.
        if (id == R.id.tv_cancel || id == R.id.ll_parentLayout) {
            dismiss();
        }
    }

    public interface ChatPositionListener {
        /**
         * 选中职位
         *
         * @param positionId   职位ID
         * @param positionName 职位名称
         */
        void onSelected(String positionId, String positionName);
    }

}
