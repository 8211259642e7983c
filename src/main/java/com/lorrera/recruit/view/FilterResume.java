/*
 * Shows a list of filtered resumes in an XListView and fetches their pages through a
 * ResumePresenter, which is created and attached once in onCreateView and detached in onDetach.
 * Every request sends the same queryParams map, and the results come back through the StepView
 * callbacks: showItems fills the adapter, updateItemStatus tells the list whether it has reached
 * the end, and setCounts and showStep store the counts used by the popup. The paging fields
 * pageIndex and cursor are exposed through getPageIndex, getCursor and setCursor, so each refresh
 * or job change resets them to 1 and "" before requesting. Showing and dismissing the count popup
 * is handed to the parent ReceiveResumeFragment.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ResumePresenter;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.view.adapater.ResumeListAdapter2;
import com.lorrera.recruit.view.contract.StepView;
import com.lorrera.recruit.widget.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FilterResume extends BaseFragment implements StepView,MainActivity.BackKeyListener{
    private XListView listView;
    private View rootView;
    private ResumeListAdapter2 adapter;
    private ResumePresenter presenter;
    private TextView jobConditionText;
    private RelativeLayout selectAllJobLayout,changeResumeLayout;
    /**
     * Stored only for the parent's filter popup; filterCount is written by both setCounts and
     * showStep, so whichever ran last wins.
     */
    private int invitationCount, waitReplyCount, notMatchCount, filterCount;
    /**
     * Pages start at 1; refresh and job changes reset it to 1, and load-more increments it before
     * requesting.
     */
    private int pageIndex =1;
    private String cursor="";
    private TextView changeResumeText;
    /**
     * Shared by every request in this fragment; only the job_id key is ever put here, after a
     * position is picked.
     */
    private HashMap<String, String> queryParams = new HashMap<>();
    /**
     * Filled once, by the first non-empty showMessage, so later messages never overwrite the job
     * label.
     */
    private String defaultJobName = "";
    /**
     * Uses the counts last stored by setCounts or showStep.
     */
    private void openResumeMenu( View view) {
       ReceiveResumeFragment receiveResumeFragment=findReceiveResumeFragment();
        if ( receiveResumeFragment!= null) {
            receiveResumeFragment.showFilterPopup(3,view,invitationCount,waitReplyCount,notMatchCount,filterCount);
        }
    }

    /**
     * Only dismisses the parent's filter popup, before opening job selection and on the back key.
     */
    private void refreshReceiveFragment() {
        ReceiveResumeFragment receiveResumeFragment=findReceiveResumeFragment();
        if ( receiveResumeFragment!= null) {
          receiveResumeFragment.dismissFilterPopup();
        }
    }
    /**
     * Returns null when the parent fragment is missing or a different one, and callers then do
     * nothing.
     */
    private ReceiveResumeFragment findReceiveResumeFragment(){
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof ReceiveResumeFragment) {
            return (ReceiveResumeFragment) fragment;
        }
        return null;
    }
    /**
     * Runs on every onCreateView, so a reused view whose presenter has already loaded only
     * switches to load state 2 instead of fetching again.
     */
    private void requestResumeList() {
        if (!presenter.hasLoaded()) {
            showLoadState(1, "");
            presenter.requestResumes(queryParams);
        } else {
            showLoadState(2, "");
        }
    }

    private void initListView() {
        listView = (XListView) rootView.findViewById(R.id.mListView);
        adapter = new ResumeListAdapter2(getActivity(), presenter, this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page and cursor before the request makes the refresh start again from
                // the first page.
                pageIndex = 1;
                cursor = "";
                presenter.requestResumes(queryParams);
                listView.refreshAsync();
            }
        });

        listView.setOnLoadListener(new XListView.LoadListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the request so getPageIndex already reports the next page
                // when the presenter asks for it.
                pageIndex += 1;
                presenter.requestResumes(queryParams);
                listView.resetFooter();
            }
        });
    }

    private void initViews() {
        changeResumeText =(TextView)rootView.findViewById(R.id.tv_changeResume);
        selectAllJobLayout =(RelativeLayout)rootView.findViewById(R.id.rl_selectAllJobCondition);
        // This screen has no state filter, so that row is hidden and only the job and filtered
        // rows stay.
        rootView.findViewById(R.id.rl_select_all_state_condition).setVisibility(View.GONE);

        changeResumeText.setText("已过滤");
        jobConditionText =(TextView)rootView.findViewById(R.id.tv_select_all_job_condition);
        selectAllJobLayout.setOnClickListener(this);
        selectAllJobLayout.setVisibility(View.VISIBLE);
        changeResumeLayout =(RelativeLayout)rootView.findViewById(R.id.rl_changeResume);
        changeResumeLayout.setOnClickListener(this);
        initLoadingLayout(rootView);
        initListView();
        // Registers for back-key events only when hosted by MainActivity; onBackKey registers
        // again each time it is called.
        if(getActivity() instanceof MainActivity){
            MainActivity activity= (MainActivity) getActivity();
            activity.setBackKeyListener(this);
        }

    }
    @Override
    public void onLoadRetryClick() {
        // Retries with the current queryParams and leaves pageIndex and cursor unchanged.
        showLoadState(1, "");
        presenter.requestResumes(queryParams);
        super.onLoadRetryClick();
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();

    }

    @Override
    public void showLoadingMessage(String msg) {
        showLoadingDialog(getActivity(), msg);
    }

    @Override
    public void showStep(int filterCount) {
        // A count of 0 shows the bare label; a count of 5 shows the label followed by "(5)".
        changeResumeText.setText(filterCount==0?"已过滤":"已过滤("+filterCount+")");
        this.filterCount = filterCount;
    }

    @Override
    public void showItems(List<JSONObject> items) {
        adapter.setResumes(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateItemStatus(int unReadCount, boolean ishost) {
        // From the second page on, or when ishost is true, the presenter's unReadCount is passed.
        // On page 1 with ishost false, a fixed 14 is passed against the page size 15; for example,
        // page 2 with unReadCount 15 calls checkEndReached(2, 15, 15).
        if (pageIndex!=1||ishost) {
            listView.checkEndReached(pageIndex,15, unReadCount);

        } else {
            listView.checkEndReached(pageIndex,15, 14);

        }
    }

    @Override
    public void showMessage(String msg) {
        if (TextUtils.isEmpty(defaultJobName) && !TextUtils.isEmpty(msg)) {
            defaultJobName = msg;
            jobConditionText.setText(msg);
        }
    }

    @Override
    public void showLoadState(int loadingState, String msg) {
        setLoadingState(loadingState, listView, msg);
    }
    @Override
    public void setCounts(int invitations, int waitReplies, int notMatches,int totalCount) {
        this.invitationCount=invitations;this.waitReplyCount=waitReplies;this.notMatchCount=notMatches;this.filterCount=totalCount;
    }

    @Override
    public void onBackKey() {
        refreshReceiveFragment();
        if(getActivity() instanceof MainActivity){
            MainActivity activity= (MainActivity) getActivity();
            activity.setBackKeyListener(this);
        }
    }

    @Override
    public String getCursor() {
        return cursor;
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public void setCursor(String cursor) {
        this.cursor=cursor;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 257 is the request code used for PositionSelectionActivity in onClick. The result code
        // is not checked, and only a non-empty positionName starts a new page-1 request with the
        // "jobFlag" extra as job_id.
        if (requestCode == 257
                && data != null) {
            String positionName = data.getStringExtra("positionName");
            String jobFlags = data.getStringExtra("jobFlag");
            if (!TextUtils.isEmpty(positionName)) {
                showLoadState(1, "");
                pageIndex=1;
                cursor="";
                jobConditionText.setText(positionName);
                queryParams.put("job_id", jobFlags);
                presenter.requestResumes(queryParams);
            }
            // Returns before super.onActivityResult, so this request code never reaches the base
            // class.
            return;
        }else if(requestCode==340&&resultCode==Activity.RESULT_OK){
            HashMap remarkMap = (HashMap) data.getSerializableExtra("returnResumeListData");
            presenter.updateResume(remarkMap);
            String position = (String) remarkMap.get("position");
            if(!TextUtils.isEmpty(position)){
                int currentPosition=Integer.valueOf(position);
            }
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_selectAllJobCondition) {
            // Closes the count popup before leaving for position selection.
            refreshReceiveFragment();
            Intent intent = new Intent(getActivity(),PositionSelectionActivity.class);
            intent.putExtra("apiName","get_automatic_jobs");
            startActivityForResult(intent, 257);
        } else if (id == R.id.rl_changeResume) {
            openResumeMenu(v);
        }
        super.onClick(v);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view and the presenter live as long as the fragment, so inflating, presenter
        // setup and initViews happen only on the first call. The presenter is created before
        // initViews because the adapter receives it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_filter, null);
            presenter = DataFactory.getInstance().createResumePresenter();
            presenter.attach(getActivity(), this);
            initViews();
        }
        // The same root view is returned again and may still belong to the old container; Android
        // throws IllegalStateException when a view that already has a parent is added to another.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        requestResumeList();
        return rootView;
    }

    @Override
    public void onDetach() {
        if (presenter != null)
            presenter.detach();
        super.onDetach();
    }
}
