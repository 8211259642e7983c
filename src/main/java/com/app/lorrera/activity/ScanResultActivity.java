package com.app.lorrera.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.app.lorrera.R;

/**
 * Shows the raw text of a scanned code that the app cannot handle, from the "scan_result" extra
 * that ErWeiMaScanActivity sends.
 */
public class ScanResultActivity extends BaseActivity {

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        initTitleBar();
        setTitleText("扫描结果");
        ((TextView) findViewById(R.id.tv_scanResult)).setText(getIntent().getStringExtra("scan_result"));
    }
}
