/*
 * Wraps a MyCenterFragment as a BindCompanyDialog.CompanyListener, keeping it in a public final
 * field and adding no behaviour of its own.
 */
package com.lorrera.recruit.view;

import com.lorrera.recruit.widget.BindCompanyDialog;

final
public class MyCenterFragmentClickListener implements BindCompanyDialog.CompanyListener {
    public final MyCenterFragment fragment;

    public MyCenterFragmentClickListener(MyCenterFragment myCenterFragment) {
        this.fragment = myCenterFragment;
    }
}
