/*
 * Runs the home-page search screen: a keyword box whose edits fetch live suggestions, plus saved
 * search history, hot-search chips and a city picker. Each text change clears the shared results
 * list, requests "like_position" and refills the list and adapter only if the box still holds the
 * keyword sent. History is kept newest first, capped at 15, and stored in a file as one ";"-joined
 * string. A search either returns the keyword and city code to the caller (result mode) or opens a
 * job or company listing, and always closes this screen. onCreate must bind views before initData,
 * because initData writes to them.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.HomePageSearchAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.CityLocator;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.basic.file.FileUtils;
import com.basic.location.GeoUtils;
import com.basic.location.LocationInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageSearchActivity extends BaseActivity implements TextWatcher {
    private EditText searchEdit;
    private ListView resultList;
    private HomePageSearchAdapter resultAdapter;
    private ScrollView resultScrollView;
    private RelativeLayout groupSearchLayout;
    private String advertId;
    /**
     * Suggestion rows from the last accepted "like_position" response; the adapter receives this
     * same list on each update.
     */
    private List<JSONObject> results = new ArrayList();
    /**
     * Saved keywords, newest first and at most 15 entries, mirrored in the history file.
     */
    private List<String> historyItems = new ArrayList();
    private AutoLineFeedWidget hotWidget;
    private AutoLineFeedWidget historyWidget;
    /**
     * Reused for every suggestion request and cleared before each one is filled.
     */
    private HashMap<String, String> searchParams = new HashMap<>();
    private LinearLayout hotSearchLayout;
    private LinearLayout historyLayout;
    private ImageView clearButton;
    /**
     * Cached hot-search keywords from the server; while it is null or empty, the hot section is
     * built from the bundled raw resource.
     */
    private JSONArray hotJobs = null;
    private View advContainer;
    private ImageView advImage;
    private TextView locationView;

    /**
     * Read only while working out returnResultMode in initData.
     */
    private boolean fromCompanyFragment = false;  // 是否是从企业搜索跳转过来
    /**
     * True when launched from the company search screens; hides the city picker, group search and
     * hot searches, and makes searches return a result instead of opening a listing.
     */
    private boolean returnResultMode = false;  // 是否需要返回搜索的结果值

    /**
     * History chips search straight away without re-saving, so their position in the list is
     * unchanged.
     */
    private void onHistoryClick(String keyword, View view) {
        this.doSearch(keyword);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 273 is the request code that the city-picker click in onClick uses; the result is also
        // saved in preferences so initData finds it on the next launch.
        if (requestCode == 273 && data != null && resultCode == RESULT_OK) {
            String location_name = data.getStringExtra("result_location_name");
            String location_code = data.getStringExtra("result_location_code");
            locationView.setText(location_name);
            locationView.setTag(location_code);
            UserPreferences.setSearchLocationCityName(location_name);
            UserPreferences.setSearchLocationCityCode(location_code);
        }
    }

    /**
     * The success flag is ignored; the label changes only when both the city name and the code are
     * non-empty. The city code is held as the view's tag and sent as "search_city".
     */
    private void applyLocation(boolean success, String cityName, String cityCode) {
        if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(cityCode)) {
            locationView.setText(cityName);
            locationView.setTag(cityCode);
        }
    }

    /**
     * On a successful fix, the address is matched to a city. The lambda reorders the callback's
     * (code, name) into applyLocation's (name, code). This result is not written to preferences.
     */
    private void onLocationLoaded(boolean success, LocationInfo info) {
        if (success) {
            new CityLocator(this).matchCity(
                    info.getAddress(),
                    (matched, code, name) -> applyLocation(matched, name, code));
        }
    }

    /**
     * Returning true consumes the keyboard's search action; any other action is left to the
     * default handling.
     */
    private boolean onEditorSearch(TextView v, int actionId, KeyEvent event) {
        // Saves the history entry before searching, because doSearch finishes the activity.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // 点击搜索按钮的操作
            this.saveSearchHistory(this.searchEdit.getText().toString());
            this.doSearch(this.searchEdit.getText().toString());
            return true;
        }
        return false;
    }

    /**
     * A null page leaves the advert views as they were; a page without "kuaimi_drainage" hides
     * them.
     */
    private void showAdvert(JSONObject page) {
        if (page != null) {
            JSONObject drainage = page.optJSONObject("kuaimi_drainage");
            if (drainage != null) {
                String banner = drainage.optString("banner");
                String link = drainage.optString("link");
                this.advertId = drainage.optString("advert_id");
                // The link stored as the tag is read back as the advert target when the image is
                // clicked.
                this.advImage.setTag(link);
                // The image and its container appear only once the loader delivers a non-null
                // bitmap.
                ImageLoader.getInstance().loadImageWithCallback(this, banner, this.advImage, bitmap -> this.showAdvertImage(bitmap), false);
            } else {
                this.advImage.setVisibility(View.GONE);
                this.advContainer.setVisibility(View.GONE);
            }
        }
    }

    private void showAdvertImage(Bitmap bitmap) {
        if (bitmap != null) {
            this.advImage.setImageBitmap(bitmap);
            this.advImage.setVisibility(View.VISIBLE);
            this.advContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the views, registers click handlers with this activity, and starts in the idle state:
     * the history/hot scroll view shown and the result list hidden.
     */
    private void bindViews() {
        this.resultScrollView = this.findViewSafely(R.id.scrollView);
        this.resultList = this.findViewSafely(R.id.listView);
        this.resultAdapter = new HomePageSearchAdapter(this);
        this.resultList.setAdapter(this.resultAdapter);
        this.searchEdit = this.findViewSafely(R.id.et_searchKey);
        this.groupSearchLayout = this.findClickableView(R.id.rl_groupSearch, true);
        RelativeLayout titleLayout = this.findViewSafely(R.id.rl_title);
        this.hotSearchLayout = this.findViewSafely(R.id.ll_hotSearch);
        this.historyLayout = this.findViewSafely(R.id.ll_searchHistory);
        this.historyWidget = this.findViewSafely(R.id.al_addSearchHistoryItem);
        this.hotWidget = this.findViewSafely(R.id.alf_hotPositionOrCompany);
        this.hotWidget.removeAllViews();
        this.clearButton = this.findClickableView(R.id.iv_clearInputKeyword, true);
        this.locationView = this.findClickableView(R.id.tv_selectLocation, true);
        this.searchEdit.addTextChangedListener(this);
        this.findClickableView(R.id.iv_clearHistoryData, true);
        this.findClickableView(R.id.tv_search, true);
        this.findClickableView(R.id.iv_back, true);
        this.resultList.setVisibility(View.GONE);
        this.resultScrollView.setVisibility(View.VISIBLE);
        searchEdit.setOnEditorActionListener((view, actionId, event) -> onEditorSearch(view, actionId, event));
        // Inflated with the list as parent only for layout params (attach is false), then added as
        // the list's header so the advert scrolls with the results.
        this.advContainer = LayoutInflater.from(this).inflate(R.layout.common_blue_recruit_adv, this.resultList, false);
        this.advImage = this.advContainer.findViewById(R.id.iv_blueRecruitAdv);
        this.resultList.addHeaderView(this.advContainer);
        this.advImage.setVisibility(View.GONE);
        this.advImage.setOnClickListener(this);
    }

    /**
     * Even when the write fails, the in-memory list is still cleared, so the screen shows no
     * history until the next launch reads the file again.
     */
    private void clearHistory() {
        try {
            // Truncates the history file, empties historyItems in memory and hides the section.
            FileUtils.writeText(AppPaths.historySearchPath, "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.historyItems.clear();
        this.historyLayout.setVisibility(View.GONE);
    }

    private void initData() {
        // Only the simple class names of the two company search screens switch on result mode; any
        // other or missing value keeps normal mode.
        String eventSource = getIntent().getStringExtra("comeFromThatActivity");
        if (!TextUtils.isEmpty(eventSource)) {  // 非空才处理
            this.fromCompanyFragment = SearchCompanyFragment.class.getSimpleName().equals(eventSource);
            this.returnResultMode = this.fromCompanyFragment || eventSource.equals(SearchCompanyActivity.class.getSimpleName());
        }
        this.locationView.setVisibility(this.returnResultMode ? View.GONE : View.VISIBLE);
        // A prefilled keyword fires afterTextChanged, which starts a suggestion request at once;
        // the cursor is then placed at the end.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("keywords"))) {
            this.searchEdit.setText(getIntent().getStringExtra("keywords"));
            this.searchEdit.setSelection(this.searchEdit.getText().toString().length());
        }
        this.groupSearchLayout.setVisibility(this.returnResultMode ? View.GONE : View.VISIBLE);
        String cityName = UserPreferences.getSearchLocationCityName();
        String cityCode = UserPreferences.getSearchLocationCityCode();
        // With no saved city, a location lookup starts and a fixed default city is shown until
        // applyLocation replaces it.
        if (TextUtils.isEmpty(cityCode) || TextUtils.isEmpty(cityName)) {
            // 获取当前位置信息
            this.loadLocationData();
            cityName = "重庆";
            cityCode = "0300";
        }
        this.locationView.setText(cityName);
        this.locationView.setTag(cityCode);
        // History must be loaded before showSearchHistory renders it.
        this.loadHistory();
        this.loadHotSearch();
        this.showSearchHistory();
    }

    /**
     * An unreadable or empty file returns early and leaves the list as it was. The split drops
     * trailing empty strings, so the stored text "a;b;" gives ["a", "b"].
     */
    private void loadHistory() {
        String content = null;
        try {
            content = FileUtils.readText(AppPaths.historySearchPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(content)) return;
        this.historyItems.clear();
        Collections.addAll(this.historyItems, content.split(";"));
    }

    /**
     * Uses the cached server list if present; otherwise it fetches once. The finally block renders
     * in every case, so a failed or unsuccessful response falls back to the bundled list.
     */
    private void loadHotSearch() {
        if (this.returnResultMode) {
            this.hotSearchLayout.setVisibility(View.GONE);
        } else if (this.hotJobs != null && this.hotJobs.length() > 0) {
            this.showHotSearch();
        } else {
            NetWorkRequest.request(this, "hot_jobsort", null, new StringCallback() {
                @Override
                public void onResult(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.optBoolean("success")) {
                            hotJobs = json.optJSONArray("data");
                        }
                    } catch (Exception e) {
                        LogUtils.logError(e.getLocalizedMessage());
                    } finally {
                        showHotSearch();
                    }
                }
            });
        }
    }

    private void onHotPositionClick(String job, View view) {
        this.doSearch(job);
    }

    /**
     * Server data is an array of plain strings; the bundled resource is an object whose "data"
     * array holds objects with a "name" field. isLocal chooses how each element is read.
     */
    private void showHotSearch() {
        if (this.returnResultMode) {
            this.hotSearchLayout.setVisibility(View.GONE);
        } else {
            try {
                this.hotSearchLayout.setVisibility(View.VISIBLE);
                this.hotWidget.removeAllViews();
                this.hotWidget.setSpacing(10, 10);
                JSONArray datas;
                boolean isLocal = false;
                if (this.hotJobs != null && this.hotJobs.length() > 0) {
                    datas = this.hotJobs;
                } else {
                    String localData = FileUtils.readTextStream(this.getResources().openRawResource(R.raw.home_page_search_hot_job));
                    // An empty bundled resource hides the section instead of showing an empty
                    // block.
                    if (TextUtils.isEmpty(localData)) {
                        this.hotSearchLayout.setVisibility(View.GONE);
                        return;
                    }
                    datas = new JSONObject(localData).optJSONArray("data");
                    isLocal = true;
                }
                for (int i = 0; i < datas.length(); ++i) {
                    View itemView = LayoutInflater.from(this).inflate(R.layout.item_home_page_search_hot, null);
                    TextView textView = itemView.findViewById(R.id.tv_hotPositionOrCompany);
                    if (isLocal) {
                        JSONObject item = datas.optJSONObject(i);
                        String name = item.optString("name");
                        textView.setText(name);
                        itemView.setOnClickListener(view -> onHotPositionClick(name, view));
                    } else {
                        final String keyword = datas.optString(i);
                        textView.setText(keyword);
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                doSearch(keyword);
                                // A remote hot keyword also sends a fire-and-forget request with
                                // no callback, naming the tapped keyword.
                                NetWorkRequest.request(HomePageSearchActivity.this,
                                        "hot_jobsortscan&keyword=" + keyword, null, null);
                            }
                        });
                    }
                    this.hotWidget.addView(itemView);
                }
            } catch (Exception e) {
                this.hotSearchLayout.setVisibility(View.GONE);
                LogUtils.logError(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Rebuilds every chip from historyItems each time, so calling it repeatedly does not duplicate
     * chips.
     */
    private void showSearchHistory() {
        try {
            if (this.historyItems != null && this.historyItems.size() > 0) {
                historyWidget.setSpacing(10, 10);
                this.historyLayout.setVisibility(View.VISIBLE);
                this.historyWidget.removeAllViews();
                for (String history : this.historyItems) {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View itemView = inflater.inflate(R.layout.item_home_page_search_hot, null);
                    String text = TextUtils.isEmpty(history) ? "" : history;
                    // 去掉/job或者/company
                    String keyword = text.replace("/job", "").replace("/company", "");
                    ((TextView)itemView.findViewById(R.id.tv_hotPositionOrCompany)).setText(keyword);
                    itemView.setOnClickListener(view -> onHistoryClick(keyword, view));
                    this.historyWidget.addView(itemView);
                }
            } else {
                this.historyLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            this.historyLayout.setVisibility(View.GONE);
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    private void loadLocationData() {
        GeoUtils.toRequest(this).register((success, info) -> onLocationLoaded(
                success, info));
    }

    /**
     * Empty input is ignored. A keyword already in the list keeps its place and is not moved to
     * the front.
     */
    public void saveSearchHistory(String content) {
        if (TextUtils.isEmpty(content)) return;
        boolean contains = false;
        Iterator iterator = this.historyItems.iterator();
        while (iterator.hasNext()) {
            String item = (String) iterator.next();
            if (item.equals(content)) {
                contains = true;
                break;
            }
        }
        if (!contains) {
            // Below 15 entries, a new keyword is put first. At 15, it is put first and the last is
            // dropped: a 16th keyword makes 16 entries, and removing the oldest leaves 15.
            if (this.historyItems.size() < 15) {
                if (this.historyItems.size() == 0) {
                    this.historyItems.add(content);
                } else {
                    this.historyItems.add(0, content);
                }
            } else {
                this.historyItems.add(0, content);
                this.historyItems.remove(this.historyItems.size() - 1);
            }
        }
        // Serialised as each item followed by ";", e.g. ["b", "a"] becomes "b;a;", which
        // loadHistory splits back into the same list.
        String data = "";
        if (this.historyItems != null && this.historyItems.size() > 0) {
            for (String item : this.historyItems) {
                data += item + ";";
            }
        }
        // The file is rewritten on every call, even when the list did not change.
        try {
            FileUtils.writeText(AppPaths.historySearchPath, data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always searches jobs. It saves no history; the search button and keyboard action save before
     * calling it.
     */
    public void doSearch(String keyword) {
        this.navigateToResult(keyword, false);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Cleared on every edit. The response for the current keyword refills this same list.
        this.results.clear();
        // An empty box goes back to the idle view: history and hot chips shown, and the adapter
        // given the now-empty list.
        if (TextUtils.isEmpty(this.searchEdit.getText().toString())) {
            this.showSearchHistory();
            this.showHotSearch();
            this.resultAdapter.updateResults(this.results, this.searchEdit.getText().toString());
            this.resultScrollView.setVisibility(View.VISIBLE);
            this.resultList.setVisibility(View.GONE);
            this.advImage.setVisibility(View.GONE);
            this.advContainer.setVisibility(View.GONE);
            this.clearButton.setVisibility(View.GONE);
        } else {
            this.clearButton.setVisibility(View.VISIBLE);
            final String keyword = this.searchEdit.getText().toString();
            this.searchParams.clear();
            this.searchParams.put("keyword", this.searchEdit.getText().toString());
            // Result mode asks for company suggestions; normal mode asks for job suggestions, up
            // to 15.
            this.searchParams.put("searchtype", returnResultMode ? "company" : "job");
            this.searchParams.put("topnum", "15");
            NetWorkRequest.request(this, "like_position", searchParams, new StringCallback() {
                public void onResult(String response) {
                    // Drops stale responses. After typing "ab" then "abc", the reply for "ab"
                    // arrives with the box holding "abc" and is ignored.
                    if (!keyword.equals(searchEdit.getText().toString())) {
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(response);
                        // getBoolean throws when "success" is missing; that JSONException is
                        // caught below and the response is discarded.
                        if (json.getBoolean("success")) {
                            JSONArray data = json.optJSONArray("data");
                            JSONObject page = json.optJSONObject("page");
                            results.clear();
                            for (int i = 0; i < data.length(); ++i) {
                                JSONObject item = data.optJSONObject(i);
                                results.add(item);
                            }
                            // The box is checked again so an empty field never shows the result
                            // list.
                            if (results.size() == 0 || TextUtils.isEmpty(
                                    searchEdit.getText().toString())) {
                                resultScrollView.setVisibility(View.VISIBLE);
                                resultList.setVisibility(View.GONE);
                                advImage.setVisibility(View.GONE);
                                advContainer.setVisibility(View.GONE);
                            } else {
                                resultScrollView.setVisibility(View.GONE);
                                resultList.setVisibility(View.VISIBLE);
                                showAdvert(page);
                            }

                            resultAdapter.updateResults(results,
                                    searchEdit.getText().toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    @Override
    public void beforeTextChanged(CharSequence str, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence str, int start, int before, int count) {
    }

    /**
     * In result mode, the keyword and the city code from the location view's tag go back to the
     * caller. Otherwise a listing screen is opened with the same two values. The screen finishes
     * in both cases.
     */
    public void navigateToResult(String keyword, boolean isCompany) {
        if (this.returnResultMode) {
            Intent intent = new Intent();
            intent.putExtra("keyword", keyword);
            intent.putExtra("search_city", CommonUtils.getViewTag(this.locationView));
            this.setResult(RESULT_OK, intent);
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("keyword", keyword);
            params.put("search_city", CommonUtils.getViewTag(this.locationView));
            // Company searches also send search_type "2" and an empty code; job searches send only
            // the searchtype.
            if (isCompany) {
                params.put("code", "");
                params.put("search_type", "2");
                params.put("searchtype", "company");
                CommonUtils.startActivity(this, SearchCompanyActivity.class, params);
            } else {
                params.put("searchtype", "job");
                CommonUtils.startActivity(this, JobListActivity.class, params);
            }
        }
        this.finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent intent;
        switch (view.getId()) {
            case R.id.rl_groupSearch: // 集团搜索
                CommonUtils.startActivity(this, GroupSearchActivity.class);
                break;
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.tv_selectLocation: // 选择服务城市
                intent = new Intent(this, CityLocationActivity.class);
                intent.putExtra("intent_key_current_city_name", this.locationView.getText().toString());
                intent.putExtra("intent_key_current_city_code", CommonUtils.getViewTag(this.locationView));
                this.startActivityForResult(intent, 273);
                break;
            case R.id.iv_clearInputKeyword:
                // Clearing the text fires afterTextChanged, which restores the idle view.
                this.searchEdit.setText("");
                this.clearButton.setVisibility(View.GONE);
                break;
            case R.id.iv_clearHistoryData:
                this.clearHistory();
                break;
            case R.id.iv_blueRecruitAdv:
                // The tag holds the advert link set in showAdvert; an empty tag means no advert
                // has been loaded, so the click does nothing.
                String showid = CommonUtils.getViewTag(this.advImage);
                if (!TextUtils.isEmpty(showid)) {
                    CommonUtils.openAdvert(this, showid, "1", this.advertId, "6");
                }
                break;
            case R.id.tv_search: // 点击搜索按钮
                // Saves the history entry first, because doSearch finishes the activity.
                this.saveSearchHistory(this.searchEdit.getText().toString());
                this.doSearch(this.searchEdit.getText().toString());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_home_page_search);
        this.bindViews();
        this.initData();
        this.initStatusBar(R.color.color_ffffff);
    }
}
