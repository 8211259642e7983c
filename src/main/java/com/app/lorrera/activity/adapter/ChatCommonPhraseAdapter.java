/*
 * Shows chat phrases from a JSONArray as the data rows of BaseRecyclerViewAdapter, one row per
 * array element, each inflated from the common phrase item layout by createDefaultViewHolder.
 */
package com.app.lorrera.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.lorrera.R;

import org.json.JSONArray;

public class ChatCommonPhraseAdapter extends BaseRecyclerViewAdapter {
    private Context context;
    private JSONArray phrases;

    @Override
    public int getDataCount() {
        // A null array counts as empty, so only the header and footer rows, if any, are shown.
        return phrases != null ? phrases.length() : 0;
    }

    @Override
    protected DefaultViewHolder createDefaultViewHolder(@NonNull ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates without attaching so RecyclerView adds the row itself while the parent still
        // supplies the layout params.
        return new PhraseViewHolder(inflater.inflate(R.layout.item_chat_common_phrases, viewGroup, false));
    }

    @Override
    public void bindDataViewHolder(@NonNull DefaultViewHolder holder, int position, int dataPosition) {

    }

    private class PhraseViewHolder extends DefaultViewHolder {


        public PhraseViewHolder(View itemView) {
            super(itemView);
            TextView tvPhrases = itemView.findViewById(R.id.tv_editPhrases);
            TextView tvSetDefault = itemView.findViewById(R.id.tv_setDefault);
            TextView tvEditPhrases = itemView.findViewById(R.id.tv_editPhrases);

        }
    }
}
