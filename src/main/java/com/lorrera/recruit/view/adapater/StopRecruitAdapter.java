/*
 * Backs a swipeable list of stopped job postings, showing the name, expiry and audit time of each,
 * with a delete action revealed by swiping. BaseSwipeAdapter calls generateView to inflate a row
 * and fillValues to bind it. fillValues attaches a swipe listener once per row view, and that
 * listener records the open row in openedLayout, which all rows share. Taps go to the
 * JobManagePresenter: delete asks it to confirm deletion, while a tap on the surface either closes
 * the open row or selects the job.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.JobManagePresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StopRecruitAdapter extends BaseSwipeAdapter {

    private Activity activity;
    private JobManagePresenter callback;
    private LayoutInflater inflater;
    private List<JSONObject> items = new ArrayList<>();
    /**
     * The row whose swipe is currently open, or null; it is set on open and cleared only when that
     * same row closes.
     */
    private SwipeLayout openedLayout;

    public StopRecruitAdapter(Activity activity, JobManagePresenter callback) {
        this.activity = activity;
        this.callback = callback;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // Every row uses the same swipe container id, whatever the position.
        return R.id.swipe;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        final TextView positionView = (TextView) convertView.findViewById(R.id.tv_position);
        TextView noPassTimeView = (TextView) convertView.findViewById(R.id.tv_no_pass_time);
        TextView promisePositionView = (TextView) convertView.findViewById(R.id.tv_promise_position);
        TextView urgencyView = (TextView) convertView.findViewById(R.id.tv_urgency);
        TextView topView = (TextView) convertView.findViewById(R.id.tv_top);
        TextView recruitAndOverTimeView = (TextView) convertView.findViewById(R.id.tv_recruit_and_over_time);
        TextView recruitStateView = (TextView) convertView.findViewById(R.id.tv_recurit_state);
        TextView recruitStateDetailView = (TextView) convertView.findViewById(R.id.tv_recurit_state_detail);
        TextView deleteView = (TextView) convertView.findViewById(R.id.tv_delete);
        // Reset on every bind, so these labels stay hidden for stopped rows even when a view is
        // recycled.
        promisePositionView.setVisibility(View.GONE);
        urgencyView.setVisibility(View.GONE);
        topView.setVisibility(View.GONE);
        recruitStateView.setVisibility(View.GONE);
        recruitStateDetailView.setVisibility(View.GONE);
        JSONObject object = items.get(position);
        final SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
        // The tag keyed by R.id.tv_delete marks a layout that already has the listener, so
        // rebinding a recycled view does not add a second one.
        if (swipeLayout.getTag(R.id.tv_delete) == null) {
        swipeLayout.setTag(R.id.tv_delete, Boolean.TRUE);
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
            }

            @Override
            public void onStartClose(SwipeLayout layout) {
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {
                openedLayout = layout;
            }

            @Override
            public void onClose(SwipeLayout layout) {
                // Checked so that closing a different row does not clear the reference to the row
                // that is still open.
                if (openedLayout == layout) {
                    openedLayout = null;
                }
            }
        });
        }
        final String station = object.optString("station");
        positionView.setText(station);
        String endTime = object.optString("end_time_name");
        recruitAndOverTimeView.setText("到期时间：" + endTime);
        String audit_time = object.optString("audit_time");
        noPassTimeView.setText(audit_time);
        final String jobId = object.optString("job_id");
        // Closes the swipe before asking the presenter to confirm, passing this row's id, index
        // and name.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeLayout.close();
                callback.confirmDeleteJob(jobId, position, station);
            }
        });
        swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While another row is swiped open, a tap only closes it; the status check skips a
                // stale reference to a row that is no longer open. Otherwise the tap selects this
                // job.
                if (openedLayout != null && openedLayout.getOpenStatus() == SwipeLayout.Status.Open) {
                    openedLayout.close();
                } else {
                    callback.selectJobForDelete(jobId, position);
                }
            }
        });
    }

    @Override
    public View generateView(int i, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.enp_fragment_position_managment_stop_recurit, null);
        return view;
    }

    /**
     * Replaces the list reference; the list redraws after notifyDataSetChanged.
     */
    public void setItems(List<JSONObject> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
