/*
 * Handles the edit button of a template message row. It opens an ExampleWordDialog filled with the
 * current text and wires a SaveCallback that sends the edited text back to the adapter with this
 * row's position and id.
 */
package com.lorrera.recruit.view.adapater;

import android.view.View;

import com.lorrera.recruit.widget.ExampleWordDialog;

class EditClickListener implements View.OnClickListener {
    final ExampleWordAdapter adapter;
    final String content;
    final int position;
    final String id;
    final ExampleWordAdapter.ExampleViewHolder holder;

    EditClickListener(ExampleWordAdapter adapter, String content, int position, String id, ExampleWordAdapter.ExampleViewHolder holder) {
        this.adapter = adapter;
        this.content = content;
        this.position = position;
        this.id = id;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        ExampleWordDialog exampleWordDialog = new ExampleWordDialog(adapter.activity, content);
        exampleWordDialog.setListener(new SaveCallback(this));
        exampleWordDialog.show();
        // Closes the swipe menu right after showing the dialog, without waiting for the user to
        // save or cancel.
        holder.swipeLayout.smoothClose();
    }
}
