/*
 * Fills invited-applicant rows through bindRow, timed by "apply_time". Deletes go through the
 * presenter using the record's "id" and the row position. Detail taps are started from the host
 * fragment, so its own onActivityResult receives the result.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.InviteApplyPresenter;
import com.lorrera.recruit.view.AlreadyInvitationFragment;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.List;

import org.json.JSONObject;

/**
 * Lists the invited applicants. A row opens the detail slider; its swipe menu deletes it.
 */
public class InvitationAdapter extends ResumeRowAdapter {
    private InviteApplyPresenter presenter;
    /**
     * The fragment, not the activity, starts the slider, so the result goes to that fragment.
     */
    private AlreadyInvitationFragment host;

    public InvitationAdapter(Activity activity, InviteApplyPresenter presenter, AlreadyInvitationFragment host) {
        super(activity);
        this.presenter = presenter;
        this.host = host;
    }

    /**
     * Keeps the caller's list by reference.
     */
    public void setItems(List<JSONObject> items) {
        // No redraw happens here; the caller notifies after changing the list.
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final JSONObject item = items.get(position);
        // read is false, so a row dims only when AppUtils reports the resume as viewed.
        convertView = bindRow(convertView, R.layout.enp_fragment_recive_fragment_not_match_list_view_item, item, "apply_time", false);
        final SwipeMenuLayout swipeMenu = convertView.findViewById(R.id.swipeMenuLayout);
        convertView.findViewById(R.id.tv_not_match_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is closed first so the recycled row is not left open after its item is
                // gone.
                swipeMenu.smoothClose();
                // The position is the one captured at bind time, so it is only correct while the
                // list has not shifted since then.
                presenter.deleteResume(item.optString("id"), position);
            }
        });
        convertView.findViewById(R.id.rl_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slider gets the presenter's whole resume list and opens on this row's
                // resume.
                Intent intent = sliderIntent(presenter.getResumeMaps(), item.optString("resume_id"));
                intent.putExtra("apply_id", item.optString("apply_id"));
                // Started from the fragment, whose onActivityResult takes request 340.
                host.startActivityForResult(intent, 340);
            }
        });
        return convertView;
    }
}
