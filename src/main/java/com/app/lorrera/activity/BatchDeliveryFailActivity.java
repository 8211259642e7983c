/*
 * Lists the positions whose batch delivery failed, taken from a serializable list passed in the
 * intent. It reuses the campus position list layout, showing only the list or only the empty text
 * depending on whether the list has entries.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.BatchDeliveryFailAdapter;

import java.util.List;

public class BatchDeliveryFailActivity extends BaseActivity {
    private void initFailPositionList() {
        this.initTitleBar();
        this.setTitleText("投递失败职位");
        ListView listView = this.findViewSafely(R.id.listView);
        BatchDeliveryFailAdapter adapter = new BatchDeliveryFailAdapter(this);
        listView.setAdapter(adapter);
        TextView tv_LoadingFail = findViewById(R.id.tv_LoadingFail);

        // The "fail_position" extra is read as a raw List; a missing extra gives null, which takes
        // the empty branch.
        List failList = (List) getIntent().getSerializableExtra("fail_position");
        if ((failList == null) || (failList.size() == 0)) {
            tv_LoadingFail.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            tv_LoadingFail.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        // Called on both branches, so the adapter receives null when the extra is missing.
        adapter.setData(failList);

    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, so the base status bar setup and restore check happen before
        // this layout is set.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_campus_recruit_position_list);
        this.initFailPositionList();
    }
}
