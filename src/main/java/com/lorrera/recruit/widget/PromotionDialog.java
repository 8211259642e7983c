/*
 * Offers three promotion actions as rows. Tapping a row calls the matching ActionListener method
 * and closes the dialog, and tapping the root area around the rows also closes it.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lorrera.recruit.R;

public class PromotionDialog extends BaseDialog implements View.OnClickListener {

    public interface ActionListener {
        void onPromotion();

        void onPositionEngage();

        void onTopPromotion();
    }

    /**
     * Optional; with no listener, each row tap just dismisses the dialog.
     */
    private ActionListener listener;

    public PromotionDialog(Activity activity) {
        super(activity, R.style.enp_Alert_Dialog);
    }

    private void initViews() {
        applyFullWidth();
        findViewById(R.id.ll_promotion).setOnClickListener(this);
        findViewById(R.id.ll_positionEngage).setOnClickListener(this);
        findViewById(R.id.ll_topPromotion).setOnClickListener(this);
        //空白处取消
        findViewById(R.id.rl_dialogRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Every click routed here ends in dismiss, whether or not a listener is set and whichever
        // row was tapped.
        if (v.getId() == R.id.ll_promotion) {
            if (null != listener) {
                listener.onPromotion();
            }
        } else if (v.getId() == R.id.ll_positionEngage) {
            if (null != listener) {
                listener.onPositionEngage();
            }
        } else if (v.getId() == R.id.ll_topPromotion && null != listener) {
            listener.onTopPromotion();
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_position_promotion);
        initViews();
    }
}
