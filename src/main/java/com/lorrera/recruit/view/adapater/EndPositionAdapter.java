/*
 * Binds a list of JSON job records to swipeable rows, each showing the job title, its counts of
 * pending-reply and unread applications, and its recruiting time span. Swiping a row reveals a
 * delete action that closes the swipe and hands the job to JobDeletePresenter.confirmDelete.
 * Tapping either count opens a resume list through openResumeList. Tapping the row surface either
 * closes whichever row is currently swiped open or selects the job. The openSwipe field is shared
 * by all rows so that only one open swipe is tracked at a time, and setPositions replaces the
 * whole backing list.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.JobDeletePresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EndPositionAdapter extends BaseSwipeAdapter {
    private Activity activity;
    /**
     * Starts empty so getCount returns 0 before setPositions is called. setPositions stores the
     * caller's list reference, so later changes to that list appear after the view refreshes.
     */
    private List<JSONObject> positions = new ArrayList<>();

    private JobDeletePresenter operator;
    private LayoutInflater inflater;
    /**
     * Holds the layout last passed to e and is reset to null when f gets that layout. A row tap
     * uses it to close an open swipe instead of selecting.
     */
    private SwipeLayout openSwipe = null;

    public EndPositionAdapter(Activity activity, JobDeletePresenter operator) {
        this.activity = activity;
        this.operator = operator;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public void fillValues(final int position, View convertView) {

        TextView tv_recruitWaitReplay = (TextView) convertView.findViewById(R.id.tv_recruitWaitReplay);
        TextView tv_recruitUnread = (TextView) convertView.findViewById(R.id.tv_recruitUnread);


        TextView tv_position = (TextView) convertView.findViewById(R.id.tv_position);
        final TextView tv_no_pass_time = (TextView) convertView.findViewById(R.id.tv_no_pass_time);
        TextView tv_promise_position = (TextView) convertView.findViewById(R.id.tv_promise_position);
        TextView tv_urgency = (TextView) convertView.findViewById(R.id.tv_urgency);
        TextView tv_top = (TextView) convertView.findViewById(R.id.tv_top);
        TextView tv_recruit_and_over_time = (TextView) convertView.findViewById(R.id.tv_recruit_and_over_time);
        TextView tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);

        final JSONObject positionsJsonObject = positions.get(position);

        final SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));

        // The tag under R.id.tv_delete marks a layout that already has the swipe listener. Rows
        // are recycled, so without this check each rebind would stack another listener on the same
        // layout.
        if (swipeLayout.getTag(R.id.tv_delete) == null) {
        swipeLayout.setTag(R.id.tv_delete, Boolean.TRUE);
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                openSwipe = layout;
            }

            @Override
            public void onClose(SwipeLayout layout) {
                if (openSwipe == layout) {
                    openSwipe = null;
                }
            }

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
        });
        }

        // These four labels are hidden on every row regardless of the record's content.
        tv_promise_position.setVisibility(View.GONE);
        tv_urgency.setVisibility(View.GONE);
        tv_top.setVisibility(View.GONE);
        tv_no_pass_time.setVisibility(View.GONE);
        // optString returns an empty string for a missing key, so a record without station shows a
        // blank title rather than failing.
        final String station = positionsJsonObject.optString("station");
        tv_position.setText(station);

        final String waitReplyNum = positionsJsonObject.optString("no_reply_num");
        final String unreadNum = positionsJsonObject.optString("applyNotReadCount");


        final String waitDealNum = positionsJsonObject.optString("wait_deal_num");

        // The counts are placed inside HTML markup so they render in colour. The labels read
        // "awaiting reply" and "unread".
        tv_recruitWaitReplay.setText(Html.fromHtml("待回复：<font color=#4e74d9>" + waitReplyNum + "</font>"));
        tv_recruitUnread.setText(Html.fromHtml(" 未读：<font color=#4e74d9>" + unreadNum + "</font>"));


        //职位ID
        final String jobId = positionsJsonObject.optString("job_id");
        // A missing start or end field yields an empty string on its side of the dashed separator.
        tv_recruit_and_over_time.setText("招聘时间：" + positionsJsonObject.optString("small_create_time") + "-------" + positionsJsonObject.optString("small_end_time"));

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing the swipe first keeps the row from staying open while the presenter
                // handles the delete.
                swipeLayout.close();

                // The flag is true for any no_reply_num other than exactly "0". For example, "3"
                // gives true, and so does the empty string from a missing key.
                operator.confirmDelete(jobId,!waitReplyNum.equals("0"),position,station);
            }
        });


        tv_recruitWaitReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trailing number tells the presenter which list to open: 1 for the
                // awaiting-reply count and 2 for the unread count.
                operator.openResumeList(waitReplyNum, jobId, station,1);
            }
        });

        tv_recruitUnread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operator.openResumeList(unreadNum, jobId, station,2);
            }
        });

        swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a swipe is open, the first tap only closes it and the job is not selected
                // until a later tap. The status check handles openSwipe still pointing at a layout
                // that is no longer open.
                if (openSwipe != null && openSwipe.getOpenStatus() == SwipeLayout.Status.Open) {
                    openSwipe.close();
                } else {
                    operator.selectJob(jobId, position);
                }
            }
        });
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // The row is inflated without a parent view.
        return inflater.inflate(R.layout.enp_fragment_position_managment_end_recurit, null);
    }

    public void setPositions(List<JSONObject> positions) {
        this.positions = positions;
    }

    @Override
    public int getCount() {
        return positions.size();
    }

    @Override
    public Object getItem(int position) {
        return positions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the list index.
        return position;
    }
}
