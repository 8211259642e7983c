/*
 * Hosts the received-resume lists as child fragments swapped into one container, with a drop-down
 * popup that picks which list to show. Arguments given to this fragment are held and forwarded
 * only to the first WaitReplyFragment created. The static MainActivity.exitDisabled flag is set
 * while the popup is open and reset on each path that closes it.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.widget.GuideDialog;
import com.lorrera.recruit.widget.ReceiveResumePopup;

public class ReceiveResumeFragment extends BaseFragment {

    private View rootView;
    private ReceiveResumePopup filterPopup;
    /**
     * Arguments waiting to be passed on; cleared after use so later tab switches do not reuse
     * them.
     */
    private Bundle pendingArguments = null;

    /**
     * Index 0 builds WaitReplyFragment, 1 AlreadyInvitationFragment, 2 NotMatchFragment, and any
     * other value FilterResume; each call creates a new instance.
     */
    private void showTab(int index) {
        Fragment fragment = null;
        if (index == 0) {
            fragment = new WaitReplyFragment();
            if (null != pendingArguments) {
                //传递参数
                fragment.setArguments(pendingArguments);
                pendingArguments = null;
            }
        } else if (index == 1) {
            fragment = new AlreadyInvitationFragment();
        } else if (index == 2) {
            fragment = new NotMatchFragment();
        } else {
            fragment = new FilterResume();
        }
        // A null fragment manager means this fragment is not attached, so the transaction is
        // skipped.
        if (getFragmentManager() == null) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_receive_resume_content, fragment);
        transaction.commit();
    }

    private void initArguments() {
        //是否有Fragment间通讯 参数的传递
        if (getArguments() != null) {
            pendingArguments = getArguments();
        }

        // The guide dialog appears while the stored guide flag is false.
        if (AppPrefs.getResumeReceiveResumeGuide() == false) {
            new GuideDialog(getActivity(), "1").show();
        }
    }

    /**
     * Works as a toggle: a call while the popup is showing closes it, and otherwise a new popup
     * opens under parent with the four counts.
     */
    public void showFilterPopup(int currentPosition,
                                View parent,
                                int invitationNum,
                                int waitReplyNum,
                                int notMatchNum,
                                int filterNum
    ) {

        // 如果弹窗正在显示，点击事件使其关闭
        if (filterPopup != null && filterPopup.isShowing()) {
            MainActivity.exitDisabled = false;
            filterPopup.dismiss();
            filterPopup = null;
        } else {
            // 创建并显示弹窗
            filterPopup = new ReceiveResumePopup(
                    getActivity(),
                    currentPosition,
                    selectedType -> {
                        // Picking a list clears the exit block, switches the tab and drops the
                        // popup reference.
                        MainActivity.exitDisabled = false;
                        showTab(selectedType);
                        filterPopup = null;
                    },
                    invitationNum,
                    waitReplyNum,
                    notMatchNum,
                    filterNum
                    );

            MainActivity.exitDisabled = true;

            filterPopup.showAsDropDown(parent);
        }
    }

    public void dismissFilterPopup() {
        if (filterPopup != null && filterPopup.isShowing()) {
            MainActivity.exitDisabled = false;
            filterPopup.dismiss();
            filterPopup = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is kept and reused, so arguments, the guide and the first tab are set
        // up only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_recive_resume, null);
            initArguments();
            showTab(0);
        }
        // A reused view may still belong to its previous container and must be removed before it
        // can be returned again.
        ViewGroup vg = (ViewGroup) rootView.getParent();
        if (null != vg) {
            vg.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing the popup on pause also clears the exit block, so the flag does not stay set
        // after leaving.
        dismissFilterPopup();
    }
}
