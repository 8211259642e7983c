/*
 * Hosts two resume tabs, received and get-more, that swap a child fragment into the fl_content
 * container, plus a more button that opens a popup linking to collected and recommended resumes.
 * onCreateView builds the view once and reuses it on later calls. selectTab keeps the enabled
 * state, text colour, bottom icon and child fragment in step for whichever tab is chosen.
 */
package com.lorrera.recruit.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.widget.RecommendResumePopup;

public class ResumeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Cached across onCreateView calls, so initViews runs only once per fragment instance.
     */
    private View rootView;

    //简历
    private TextView receiveResumeTab;
    private TextView getMoreResumeTab;
    private TextView moreButton;

    /**
     * While the foreground flag is set, every view creation reselects the received tab, which
     * replaces the child with a fresh ReceiveResumeFragment.
     */
    private void restoreTabState() {
        if (UrlConfig.isAppInForeground) {
            selectTab(true);
        } else {
            UrlConfig.isAppInForeground = false;
        }
    }

    private void initViews() {
        Fragment fragment = new ReceiveResumeFragment();
        // Only this first received-tab fragment gets this fragment's arguments; those created
        // later by selectTab get none.
        if (getArguments() != null)
            fragment.setArguments(getArguments());

        receiveResumeTab = rootView.findViewById(R.id.tv_receive_resume);
        getMoreResumeTab = rootView.findViewById(R.id.tv_get_more_resume);
        moreButton = rootView.findViewById(R.id.tv_more);
        findClickableView(rootView, R.id.tv_more, true);

        receiveResumeTab.setOnClickListener(this);
        getMoreResumeTab.setOnClickListener(this);

        switchFragment(fragment);

        // The received tab starts disabled because its content is already shown, the same state
        // selectTab(true) sets.
        receiveResumeTab.setEnabled(false);
    }

    private void switchFragment(Fragment fragment) {
        // Returns when the fragment is not attached; the transaction itself goes through the child
        // manager, so the tab content stays nested in this fragment.
        if (getFragmentManager() == null)
            return;

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_content, fragment);
        transaction.commit();
    }

    private void selectTab(boolean isReceiveTab) {
        Context context = getContext();
        if (context == null)
            return;

        int normalColor = ContextCompat.getColor(context, R.color.enp_color_base_font);
        int selectedColor = ContextCompat.getColor(context, R.color.enp_color_base_blue);

        // The selected tab is disabled, so clicking it again does nothing, while the other tab
        // becomes clickable.
        receiveResumeTab.setEnabled(!isReceiveTab);
        getMoreResumeTab.setEnabled(isReceiveTab);

        receiveResumeTab.setTextColor(isReceiveTab ? selectedColor : normalColor);
        getMoreResumeTab.setTextColor(isReceiveTab ? normalColor : selectedColor);

        //icon
        receiveResumeTab.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null,
                isReceiveTab ? getContext().getResources().getDrawable(R.mipmap.enp_activity_piece_icon) : null);
        getMoreResumeTab.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null,
                !isReceiveTab ? getContext().getResources().getDrawable(R.mipmap.enp_activity_piece_icon) : null);

        // A new fragment is created on every switch, so the previous tab's content state is
        // discarded.
        switchFragment(isReceiveTab ? new ReceiveResumeFragment() : new GetResumeFragment());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_receive_resume) {
            selectTab(true);
        } else if (id == R.id.tv_get_more_resume) {
            selectTab(false);
        } else if (id == R.id.tv_more) {
            RecommendResumePopup recommendResumePopup = new RecommendResumePopup(getActivity());
            recommendResumePopup.setListener(new RecommendResumePopup.RecommendListener() {
                @Override
                public void onCollect() {
                    //收藏的简历
                    AppUtils.startActivity(getActivity(), CollectioResumeActivity.class);
                }

                @Override
                public void onRecommend() {
                    //推荐的简历
                    AppUtils.startActivity(getActivity(), ResumeRecommendActivity.class);
                }
            });
            // The popup drops down anchored under the more button.
            recommendResumePopup.showAsDropDown(moreButton);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_resume, null);
            initViews();
        }

        // A view can have only one parent, so the cached view is detached from its old container
        // before it is returned again.
        ViewGroup group = (ViewGroup) rootView.getParent();
        if (group != null)
            group.removeView(rootView);

        restoreTabState();

        return rootView;
    }
}
