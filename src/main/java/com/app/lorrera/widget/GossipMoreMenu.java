/*
 * A drop-down popup with two entries that opens GossipMyPostActivity with the extra "whichPage"
 * set to "myPost" or "myJoin" and then closes itself. The constructor makes the popup itself the
 * click listener of both entries, so onClick tells the entries apart by view id.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.app.lorrera.R;
import com.app.lorrera.activity.GossipMyPostActivity;
import com.app.lorrera.utils.CommonUtils;

/**
 * The gossip feed's "more" menu: my posts and the posts I took part in, each opened in
 * GossipMyPostActivity.
 */
public class GossipMoreMenu extends PopupWindow implements View.OnClickListener {
    /**
     * Kept from the constructor so onClick can start the activity from it.
     */
    private Activity activity;

    public GossipMoreMenu(Activity activity) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_gossip_more_menu, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // These two flags, together with the background drawable set below, let a touch outside
        // the popup close it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.color_00000000)));
        view.findViewById(R.id.tv_gossipMyPost).setOnClickListener(this);
        view.findViewById(R.id.tv_gossipMyJoin).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two entries have this listener, so any id other than tv_gossipMyPost is
        // tv_gossipMyJoin and maps to "myJoin".
        String page = v.getId() == R.id.tv_gossipMyPost ? "myPost" : "myJoin";
        CommonUtils.startActivity(activity, GossipMyPostActivity.class, "whichPage", page);
        dismiss();
    }
}
