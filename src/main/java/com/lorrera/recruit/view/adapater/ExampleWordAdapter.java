/*
 * Shows template messages in rows with a swipe menu of edit and delete buttons. Tapping the text
 * returns it to the caller under "message" with RESULT_OK and finishes the Activity. Editing runs
 * through EditClickListener, the dialog and SaveCallback to saveExample, which posts
 * save_template_msg and on success replaces the item in place. Delete calls deleteExample, which
 * posts delete_template_msg and removes the item. Both network callbacks change items and then
 * call notifyDataSetChanged, using the position captured when the row was bound.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExampleWordAdapter extends BaseAdapter {
    /**
     * Package-private so EditClickListener can build its dialog on this Activity.
     */
    Activity activity;
    private List<JSONObject> items = new ArrayList<>();

    public ExampleWordAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<JSONObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ExampleViewHolder holder;
        if (convertView == null) {
            holder = new ExampleViewHolder();
            // Inflating with parent and false applies the parent's layout params without attaching
            // the view; the holder is created only when a row is inflated.
            convertView = LayoutInflater.from(activity).inflate(R.layout.enp_item_chat_example_word, parent, false);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_exampleWord);
            holder.editView = (TextView) convertView.findViewById(R.id.tv_editExampleWord);
            holder.deleteView = (TextView) convertView.findViewById(R.id.tv_deleteExampleWord);
            holder.swipeLayout = (SwipeMenuLayout) convertView.findViewById(R.id.rootView);
            convertView.setTag(holder);
        } else {
            holder = (ExampleViewHolder) convertView.getTag();
        }

        final JSONObject object = items.get(position);
        final String content = object.optString("content");
        holder.contentView.setText(content);
        final String id = object.optString("id");

        // A new listener on each bind carries this row's content, position, id and holder.
        holder.editView.setOnClickListener(new EditClickListener(this, content, position, id, holder));

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The swipe menu closes right away, before the delete request returns.
                deleteExample(position, id);
                holder.swipeLayout.smoothClose();
            }
        });

        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("message", content);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
        return convertView;
    }

    class ExampleViewHolder {
        private TextView contentView, editView, deleteView;
        /**
         * Package-private so EditClickListener can close the menu.
         */
        SwipeMenuLayout swipeLayout;
    }

    /**
     * 保存编辑后的内容
     */
    final void saveExample(final int position, String id, final String text) {
        // Sends the id and the new content. On success, the item at position becomes a new object
        // holding the id from the response's data and the sent text, and a toast confirms. On
        // failure, the server's msg is shown as a toast. A JSONException while parsing is caught
        // and leaves the list as is.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("content", text);
        NetWorkRequestUtils.request(activity, "save_template_msg", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject resultObject = new JSONObject();
                        resultObject.put("id", jsonObject.optJSONObject("data").optString("id"));
                        resultObject.put("content", text);
                        items.set(position, resultObject);
                        notifyDataSetChanged();
                        ToastUtils.showToast("修改成功");
                    } else {
                        ToastUtils.showToast(jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * 删除一条，至少保留一条
     */
    private void deleteExample(final int position, String id) {
        // With exactly one item left, nothing is sent. Otherwise the id goes into the action
        // string and no params are sent. On success the item at position is removed and the list
        // redrawn; on failure the server's msg is toasted, and any exception is logged without
        // changing the list.
        if (items.size() == 1) {
            ToastUtils.showToast("至少保留一条");
            return;
        }
        NetWorkRequestUtils.request(activity, "delete_template_msg&id=" + id, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("success")) {
                        items.remove(position);
                        notifyDataSetChanged();
                        ToastUtils.showToast("删除成功");
                    } else {
                        ToastUtils.showToast(jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    Log.e("ExampleWordAdapter", "delete_template_msg response not applied", e);
                }
            }
        });
    }

}
