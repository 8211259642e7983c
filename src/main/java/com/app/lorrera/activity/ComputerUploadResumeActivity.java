/*
 * Lets the user start a QR scan to upload a resume from a computer and reports success back to its
 * caller. The scan opens ErWeiMaScanActivity with type 2 under request code 917. An OK result from
 * the scan is passed on as RESULT_OK and this screen finishes; CreateEnclosureResumeActivity
 * handles that return as request code 2.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.app.lorrera.R;

public class ComputerUploadResumeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_computer_upload_resume);

        initViews();
    }

    private void initViews() {
        initTitleBar();
        initStatusBar(R.color.white);
        setTitleText("");
        findViewById(R.id.tv_scanQR).setOnClickListener(this::openQrScanner);
    }

    /**
     * 打开二维码扫描
     */
    private void openQrScanner(View view) {
        Intent intent = new Intent(ComputerUploadResumeActivity.this, ErWeiMaScanActivity.class);
        intent.putExtra("key_er_wei_ma_type", 2);
        startActivityForResult(intent, 917);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed scan leaves the user on this screen to try again.
        if (requestCode == 917 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

}
