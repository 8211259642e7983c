/*
 * Wraps a HomePageFragment as a BindCompanyDialog.CompanyListener, keeping it in a public final
 * field and adding no behaviour of its own.
 */
package com.lorrera.recruit.view;

import com.lorrera.recruit.widget.BindCompanyDialog;

final
public class HomePageFragmentClickListener implements BindCompanyDialog.CompanyListener {
    public final HomePageFragment fragment;

    public HomePageFragmentClickListener(HomePageFragment homePageFragment) {
        this.fragment = homePageFragment;
    }
}
