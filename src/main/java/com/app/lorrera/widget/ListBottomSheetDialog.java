/*
 * Shows a caller-supplied RecyclerView adapter in a bottom sheet under a title, with a close icon
 * that dismisses the sheet. The constructors only store the title, adapter and layout manager.
 * onCreate, which runs when the dialog is first created, applies them to the inflated layout.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.R;

/**
 * 底部弹出的带标题列表，列表内容由传入的 adapter 决定。
 */
public class ListBottomSheetDialog extends BaseBottomSheetDialog {
    private final String title;
    private final RecyclerView.Adapter<?> adapter;
    private final RecyclerView.LayoutManager layoutManager;

    public ListBottomSheetDialog(Activity activity, String title, RecyclerView.Adapter<?> adapter) {
        // Without a layout manager from the caller, a LinearLayoutManager is used, which lays the
        // items out vertically.
        this(activity, title, adapter, new LinearLayoutManager(activity));
    }

    public ListBottomSheetDialog(Activity activity, String title, RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager layoutManager) {
        super(activity);
        this.title = title;
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list_bottom_sheet);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.iv_closeDialog).setOnClickListener(v -> dismiss());
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // RecyclerView rejects a layout manager that is already attached to another RecyclerView,
        // so each dialog needs its own instance.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }
}
