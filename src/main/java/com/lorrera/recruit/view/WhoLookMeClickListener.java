/*
 * Wraps a WhoLookMeActivity as a BindCompanyDialog.CompanyListener, keeping it in a public final
 * field and adding no behaviour of its own.
 */
package com.lorrera.recruit.view;

import com.lorrera.recruit.widget.BindCompanyDialog;

final
public class WhoLookMeClickListener implements BindCompanyDialog.CompanyListener {
    public final WhoLookMeActivity activity;

    public WhoLookMeClickListener(WhoLookMeActivity whoLookMeActivity) {
        this.activity = whoLookMeActivity;
    }
}
