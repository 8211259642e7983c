/*
 * Lists blocked users in swipeable rows, where a swipe reveals a remove button. The swipe library
 * calls generateView to inflate a row and attach a listener that tracks the currently open row in
 * openSwipeLayout, then calls fillValues to bind the user's photo, name and time. The remove
 * button gets a DeleteClickListener, which asks for confirmation. Through ConfirmCallback it then
 * has blackListManager remove the user and closes the open row. The activity, presenter and
 * openSwipeLayout fields are package-private so those helper classes can reach them.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.BlacklistPresenter;
import com.lorrera.recruit.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BlackListAdapter extends BaseSwipeAdapter {
    Activity activity;
    BlacklistPresenter blackListManager;
    private List<JSONObject> items = new ArrayList<>();

    public BlackListAdapter(Activity activity, BlacklistPresenter blackListManager) {
        this.activity = activity;
        this.blackListManager = blackListManager;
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
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id, and generateView uses it to find the layout.
        return R.id.swipe;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the layout last passed to the listener's e callback and is cleared when f gets that layout.
     * ConfirmCallback closes it after a removal. Only one row is tracked at a time.
     */
    SwipeLayout openSwipeLayout = null;

    @Override
    public void fillValues(int position, View convertView) {
        try {
            // Any exception while binding is caught below, so a bad item leaves its row partly
            // bound instead of stopping the list.
            final JSONObject jsonObject = items.get(position);
            ImageView img = (ImageView) convertView.findViewById(R.id.iv_header);
            TextView name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView time = (TextView) convertView.findViewById(R.id.tv_time);
            TextView tv_deleteBlack = (TextView) convertView.findViewById(R.id.tv_deleteBlack);
            String imgUrl = jsonObject.optString("photo");
            // The tag is set only when there is a URL, so a recycled row keeps the tag of the item
            // it showed before.
            if (!TextUtils.isEmpty(imgUrl)) {
                img.setTag(imgUrl);
                ImageLoader.getInstance().display(activity, imgUrl, img, R.mipmap.enp_user_img_);
            }
            // Shows the placeholder when the row was never tagged or its tag differs from this
            // item's URL. For example, a row reused from an item with photo a.jpg for an item with
            // no photo still has tag a.jpg, which differs from the empty string, so the
            // placeholder replaces the old picture. When the photo is non-empty, the tag was just
            // set to it, so neither branch fires and the loader's image stands.
            if (img.getTag() == null) {
                img.setImageResource(R.mipmap.enp_user_img_);
            } else {
                if (!img.getTag().toString().equals(imgUrl)) {
                    img.setImageResource(R.mipmap.enp_user_img_);
                }
            }

            String rong_id = jsonObject.optString("rong_id");
            String username = jsonObject.optString("user_name");
            name.setText(username);
            time.setText(jsonObject.optString("create_time"));
            // A new listener is attached on every bind, so the button always carries this item's
            // name, rong_id and position.
            tv_deleteBlack.setOnClickListener(new DeleteClickListener(this, username, rong_id, position));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.enp_activity_chat_black_listview_item, null);
        SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {


            @Override
            public void onOpen(SwipeLayout layout) {
                // Only the most recently opened row is kept; opening another row replaces it.
                openSwipeLayout = layout;
            }

            @Override
            public void onClose(SwipeLayout layout) {
                // Clears the field only if the closing row is the recorded one, so closing a
                // different row does not lose track of the open one.
                if (openSwipeLayout == layout) {
                    openSwipeLayout = null;
                }
            }

            @Override
            public void onStartOpen(SwipeLayout layout) {
            }

            @Override
            public void onStartClose(SwipeLayout layout) {
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
            }
        });
        return view;
    }
}
