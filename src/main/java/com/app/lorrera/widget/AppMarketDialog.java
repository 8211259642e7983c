package com.app.lorrera.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.ToastUtil;

/**
 * 邀请用户去应用市场给应用评分。
 */
public class AppMarketDialog extends BaseDialog {

    public AppMarketDialog(Context context) {
        super(context, R.style.basic_Alert_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        setFullWidth(0.5f);
        ((TextView) findViewById(R.id.tv_title)).setText("给我们评个分吧");
        ((TextView) findViewById(R.id.tv_message)).setText("如果觉得好用，去应用市场给个好评吧");
        TextView cancel = findViewById(R.id.tv_cancel);
        cancel.setText("以后再说");
        cancel.setOnClickListener(v -> dismiss());
        TextView confirm = findViewById(R.id.tv_confirm);
        confirm.setText("去评分");
        confirm.setOnClickListener(v -> {
            dismiss();
            openMarket();
        });
    }

    private void openMarket() {
        // The URI uses the running package name, so it points at whichever build is installed.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName()));
        // NEW_TASK lets startActivity work even when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast("没有找到应用市场");
        }
    }
}
