/*
 * Shows a drop-down list of server-side suggestions under an EditText while the user types. The
 * popup registers itself as the field's TextWatcher, so each edit calls search(), which sends the
 * keyword to "auto_resume_complete". The reply goes to onSearchResult(), which drops stale or late
 * replies, fills the shared suggestions list and then shows or dismisses the popup. The inner
 * SuggestAdapter draws each row with the characters found in the keyword highlighted. A row tap
 * goes first to a select listener and then to an optional click listener. The static show helpers
 * wire these listeners up after construction.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入建议组件
 */
public class InputSuggestPopup extends PopupWindow implements TextWatcher {
    /**
     * Sent as "searchtype" with each request; the value "company_info" also makes rows hold
     * JSONObjects instead of Strings.
     */
    private String searchType;
    private Activity activity;
    private SuggestAdapter suggestAdapter;
    /**
     * Reused for every response: it is cleared and refilled, then handed to the adapter, which
     * keeps the same list instance.
     */
    private List<Object> suggestions;
    private EditText editText;

    /**
     * initView() runs last because it uses activity and editText, and it attaches this popup as
     * the field's TextWatcher, so suggestions start with the next edit.
     */
    public InputSuggestPopup(Activity activity, EditText editText, String searchType) {
        this.activity = activity;
        this.searchType = searchType;
        this.editText = editText;
        this.suggestions = new ArrayList<>();
        initView();
    }

    public interface SuggestSelectListener {
        void onSelect(String value);
    }


    /**
     * Nothing is shown here; the popup first appears when a search response arrives with results.
     * Choosing a row copies its text into the field and closes the popup.
     */
    public static void show(final Activity activity, final EditText editText, String searchType) {
        final InputSuggestPopup suggestPopup = new InputSuggestPopup(activity, editText, searchType);
        suggestPopup.setSelectListener(new SuggestSelectListener() {
            @Override
            public void onSelect(String value) {
                // The watcher is removed around setText so that filling in the chosen value does
                // not start a new search, which would reopen the popup; it is added back
                // afterwards so later typing still searches.
                editText.removeTextChangedListener(suggestPopup);
                editText.setText(value);
                editText.setSelection(value.length());
                editText.addTextChangedListener(suggestPopup);
                suggestPopup.dismiss();
            }
        });
    }

    public interface SuggestClickListener {
        void onItemClick(InputSuggestPopup suggestPopup, Object data);
    }

    /**
     * Same text fill-in as show(), but the popup is not dismissed here; clickListener gets the
     * popup and decides whether to close it.
     */
    public static void showWithClickListener(Activity activity, final EditText editText, String searchType, SuggestClickListener clickListener) {
        final InputSuggestPopup suggestPopup = new InputSuggestPopup(activity, editText, searchType);
        suggestPopup.setSelectListener(new SuggestSelectListener() {
            @Override
            public void onSelect(String value) {
                editText.removeTextChangedListener(suggestPopup);
                editText.setText(value);
                editText.setSelection(value.length());
                editText.addTextChangedListener(suggestPopup);
            }
        });

        // The adapter calls the select listener before this click listener, so the field already
        // holds the chosen text when clickListener runs.
        suggestPopup.setClickListener(clickListener, suggestPopup);
    }

    /**
     * Delegates to the adapter, so initView() must have created suggestAdapter first, which the
     * constructor guarantees.
     */
    public void setSelectListener(SuggestSelectListener selectListener) {
        suggestAdapter.setSelectListener(selectListener);
    }


    public void setClickListener(SuggestClickListener clickListener, InputSuggestPopup suggestPopup) {
        suggestAdapter.setItemClickListener(clickListener, suggestPopup);
    }

    /**
     * 初始化设置
     */
    private void configure() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A translucent dark fill; setAlpha(150) then sets the drawable's alpha to 150 of 255.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        dw.setAlpha(150);
        setBackgroundDrawable(dw);
        // Lets a touch outside the popup dismiss it.
        setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // INPUT_METHOD_NEEDED keeps the soft keyboard usable while the list is open, so the user
        // can keep typing into the EditText.
        setInputMethodMode(INPUT_METHOD_NEEDED);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_window_input_suggest, null);
        ListView lvSuggest = contentView.findViewById(R.id.lv_suggest);

        setContentView(contentView);

        // Window settings are applied after setContentView, once the content exists.
        configure();

        suggestAdapter = new SuggestAdapter(activity);
        lvSuggest.setAdapter(suggestAdapter);
        // From here on, every text change in the field goes through afterTextChanged and then
        // search().
        editText.addTextChangedListener(this);
    }

    /**
     * 当有搜索结果时
     *
     * @param keyword 搜索关键字
     * @param result  搜索结果
     */
    private void onSearchResult(String keyword, String result) {
        try {
            // The reply arrives through a callback, so the activity may already be closing;
            // touching the popup then is skipped.
            if (null == activity || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // A response for text that is no longer in the field is ignored.
            if (!keyword.equals(editText.getText().toString())) {
                return;
            }

            JSONObject jsonObject = new JSONObject(result);
            // getBoolean throws if "success" is missing, and the catch below handles that. When
            // success is false, the previous list and popup state stay as they are.
            if (jsonObject.getBoolean("success")) {
                JSONArray data = jsonObject.optJSONArray("data");
                suggestions.clear();
                for (int i = 0; i < data.length(); i++) {
                    // For "company_info" each element is kept as a JSONObject whose "company_name"
                    // the adapter shows; for other types each element is read as a plain string.
                    if (searchType.equals("company_info")) {
                        //特殊处理
                        suggestions.add(data.optJSONObject(i));
                    } else {
                        suggestions.add(data.optString(i));
                    }

                }
                suggestAdapter.setData(suggestions, keyword);
                // The field is checked again because the user may have cleared it while the
                // request was running.
                if (suggestions.size() > 0 && !TextUtils.isEmpty(editText.getText())) {
                    showPopup();
                } else {
                    dismiss();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private void search(String keyword) {
        // Searching only when the field is focused stops programmatic changes to an unfocused
        // field from opening the popup. Empty text closes the popup instead of sending a request.
        if (!TextUtils.isEmpty(keyword) && editText.isFocused()) {
            HashMap<String, String> data = new HashMap<>();
            data.put("keyword", keyword);
            data.put("searchtype", searchType);
            // Asks the server for at most 30 suggestions.
            data.put("topnum", "30");
            // The lambda keeps this keyword so onSearchResult can compare it with the text in the
            // field when the reply arrives.
            NetWorkRequest.request(activity, "auto_resume_complete", data, result -> onSearchResult(keyword, result));
        } else {
            dismiss();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Every edit, including each typed character, starts its own request; the equality check
        // in onSearchResult drops replies for text that has since changed.
        search(editable.toString());
    }


    /**
     * show方法
     */
    public void showPopup() {
        // On API 24 the popup is placed with showAtLocation at absolute screen coordinates
        // directly under the field, instead of being anchored with showAsDropDown as on other
        // versions.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            int[] location = new int[2];
            editText.getLocationOnScreen(location);

            int popupHeight = getHeight();
            // The height is clamped only when it is MATCH_PARENT or at least the screen height. It
            // becomes the space below the field; for example, screen 1920, field top 400 and field
            // height 100 give 1920 - 400 - 100 = 1420.
            if (popupHeight == ViewGroup.LayoutParams.MATCH_PARENT || CommonUtils.getScreenHeight(activity) <= popupHeight) {
                setHeight(CommonUtils.getScreenHeight(activity) - location[1] - editText.getHeight());
            }
            showAtLocation(editText, Gravity.NO_GRAVITY, 0, location[1] + editText.getHeight());
            // update() applies the height that was just set to a popup that may already be
            // showing.
            update();
        } else {
            showAsDropDown(editText, 0, 0);
        }


    }


    /**
     * Static nested class, so it holds no reference to the popup except the one passed in
     * setItemClickListener.
     */
    private static class SuggestAdapter extends BaseAdapter {
        private List<Object> suggestions = new ArrayList<>();
        private LayoutInflater inflater;
        /**
         * Starts empty so that rows drawn before any data arrives highlight nothing.
         */
        private String keyword = "";
        private SuggestSelectListener selectListener;
        private SuggestClickListener itemClickListener;
        private InputSuggestPopup popup;

        SuggestAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Keeps a reference to the caller's list instead of copying it, so later changes to that
         * list are seen by getCount and getView.
         */
        public void setData(List<Object> data, String keyword) {
            suggestions = data;
            this.keyword = keyword;
            notifyDataSetChanged();
        }

        public void setSelectListener(SuggestSelectListener selectListener) {
            this.selectListener = selectListener;
        }

        public void setItemClickListener(SuggestClickListener itemClickListener, InputSuggestPopup popup) {
            this.itemClickListener = itemClickListener;
            this.popup = popup;
        }

        @Override
        public int getCount() {
            return suggestions.size();
        }

        @Override
        public Object getItem(int position) {
            return suggestions.get(position);
        }


        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids are stable only until the list is refilled.
            return position;
        }

        /**
         * Rows are built with the view-holder pattern. The text and click handler are set again on
         * every bind, so a recycled view never keeps an older row's value.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            try {
                Object suggest = suggestions.get(position);
                String suggestValue = "";
                JSONObject suggestJSONObject = null;
                if (suggest instanceof String) {
                    suggestValue = (String) suggest;
                } else if (suggest instanceof JSONObject) {
                    suggestJSONObject = ((JSONObject) suggest);
                    suggestValue = suggestJSONObject.optString("company_name");
                }

                SuggestViewHolder holder;
                if (null == itemView) {
                    holder = new SuggestViewHolder();
                    itemView = inflater.inflate(R.layout.item_common_home_page_search, parent, false);
                    holder.valueText = itemView.findViewById(R.id.tv_searchValue);
                    holder.shortDivider = itemView.findViewById(R.id.view_shortDivisionLine);
                    // Both divider lines are hidden once, at inflate time. Recycled views keep
                    // that state, so the else branch does not need to repeat it.
                    itemView.findViewById(R.id.view_divisionLine).setVisibility(View.GONE);
                    holder.shortDivider.setVisibility(View.GONE);
                    itemView.setTag(holder);
                } else {
                    holder = (SuggestViewHolder) itemView.getTag();
                }


                // Highlighting works per character, not per substring: each character of the
                // suggestion that occurs anywhere in the keyword is coloured. For example, keyword
                // "ab" and suggestion "cab" colour both "a" and "b" but not "c", and keyword "ba"
                // gives the same result.
                char[] keywordChars = keyword.toCharArray();
                char[] textChars = suggestValue.toCharArray();
                String highlighted = "";
                for (char testChar : textChars) {
                    String testStr = "" + testChar;

                    boolean matched = false;
                    for (char keywordChar : keywordChars) {
                        if (("" + testChar).equals("" + keywordChar)) {
                            matched = true;
                        }
                    }

                    if (matched) {
                        testStr = "<font color='#0ddfce'>" + testStr + "</font>";
                    }

                    highlighted += testStr;
                }
                // The row text is parsed as HTML so the font tags become coloured spans.
                holder.valueText.setText(CommonUtils.fromHtml(highlighted));

                //重新赋值
                String finalSuggestValue = suggestValue;
                JSONObject finalSuggestJSONObject = suggestJSONObject;
                // The lambda needs effectively final copies of the values bound to this row. For
                // string rows the JSONObject passed on is null.
                itemView.setOnClickListener((view) -> onItemClick(finalSuggestValue, finalSuggestJSONObject, view));
            } catch (Exception e) {
                e.printStackTrace();
            }


            return itemView;
        }

        /**
         * view is not used. Either listener may be unset; with neither set, a tap does nothing.
         */
        private void onItemClick(String text, JSONObject suggestion, View view) {
            if (null != selectListener) {
                selectListener.onSelect(text);
            }
            if (null != itemClickListener) {
                //调用回调
                itemClickListener.onItemClick(popup, suggestion);
            }
        }

        private static class SuggestViewHolder {
            TextView valueText;
            View shortDivider;
        }
    }


}
