/*
 * Passes the text confirmed in the edit dialog to the adapter's saveExample, using the position
 * and id that EditClickListener captured for that row.
 */
package com.lorrera.recruit.view.adapater;

import com.lorrera.recruit.widget.ExampleWordDialog;

class SaveCallback implements ExampleWordDialog.ExampleWordListener {

    final EditClickListener editListener;

    SaveCallback(EditClickListener editClickListener) {
        this.editListener = editClickListener;
    }

    @Override
    public void onConfirmed(String message) {
        editListener.adapter.saveExample(editListener.position, editListener.id, message);
    }
}
