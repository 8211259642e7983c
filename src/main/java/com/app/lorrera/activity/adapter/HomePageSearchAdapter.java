/*
 * Shows home-page search suggestions, each a JSONObject whose type decides the row style and what
 * a tap does. updateResults stores the results together with the keyword they belong to, then
 * refreshes. Company rows (type "2") show the name and a match count with an arrow, and on tap ask
 * the host HomePageSearchActivity to open results. Other rows highlight each name character that
 * appears anywhere in the keyword, and on tap save the name to history and run a search with it.
 * Exceptions while binding are printed, and the row is returned as is.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.HomePageSearchActivity;
import com.app.lorrera.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomePageSearchAdapter extends BaseAdapter {

    private Activity activity;
    private List<JSONObject> results = new ArrayList<>();
    /**
     * Starts empty, so highlighting matches nothing until updateResults supplies a keyword; a null
     * keyword makes toCharArray throw, which getView catches.
     */
    private String keyword = "";
    private LayoutInflater inflater;

    public HomePageSearchAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * results is stored as given, so getCount needs it to be non-null.
     */
    public void updateResults(List<JSONObject> results, String keyword) {
        this.results = results;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomePageSearchHolder holder;
        try {
            final JSONObject jsonObject = results.get(position);
            if (convertView == null) {
                holder = new HomePageSearchHolder();
                // Inflating with the parent and false gives the row the list's layout parameters
                // without attaching it.
                convertView = inflater.inflate(R.layout.item_common_home_page_search, parent, false);
                holder.valueView = convertView.findViewById(R.id.tv_searchValue);
                holder.divisionLine = convertView.findViewById(R.id.view_divisionLine);
                holder.shortDivisionLine = convertView.findViewById(R.id.view_shortDivisionLine);
                convertView.setTag(holder);
            } else {
                holder = (HomePageSearchHolder) convertView.getTag();
            }
            int num = jsonObject.optInt("num");
            final String name = jsonObject.optString("name");
            final boolean isCompany = jsonObject.optString("type").equals("2");
            // Company rows use the full-width divider and an end arrow; other rows use the short
            // divider and no drawable.
            holder.shortDivisionLine.setVisibility(isCompany ? View.GONE : View.VISIBLE);
            holder.divisionLine.setVisibility(isCompany ? View.VISIBLE : View.GONE);
            holder.valueView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, isCompany ? R.mipmap.list_row_arrow : 0, 0);
            if (isCompany) {
                // Both the quoted name and the count are colored, with fixed text between and
                // after them, e.g. name "abc" and num 3 both appear highlighted.
                String format = "\"<font color=#0ddfce>" + name + "</font>\"相关公司<font color=#0ddfce>" + num + "</font>个";
                holder.valueView.setText(CommonUtils.fromHtml(format));
            } else {
                // 高亮名称中出现在关键字里的字符
                char[] keywordChars = keyword.toCharArray();
                char[] nameChars = name.toCharArray();
                String highlighted = "";
                // Matching is per character and ignores position: with keyword "ab" and name
                // "bca", "b" and "a" are wrapped in font tags and "c" stays plain.
                for (char n : nameChars) {
                    boolean matched = false;
                    String temp = "" + n;
                    for (char mark : keywordChars) {
                        if (("" + n).equals("" + mark)) {
                            matched = true;
                        }
                    }
                    if (matched) {
                        temp = "<font color='#0ddfce'>" + temp + "</font>";
                    }
                    highlighted = highlighted + temp;
                    // The text is set after each character, so the view ends up showing the fully
                    // built string.
                    holder.valueView.setText(CommonUtils.fromHtml(highlighted));
                }
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCompany and name are final copies from this bind, so the listener acts on
                    // the row as it was last bound.
                    if (isCompany) {
                        ((HomePageSearchActivity) activity).navigateToResult(name, true);
                    } else {
                        ((HomePageSearchActivity) activity).saveSearchHistory(name);
                        ((HomePageSearchActivity) activity).doSearch(name);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private class HomePageSearchHolder {
        TextView valueView;
        View divisionLine, shortDivisionLine;
    }
}
