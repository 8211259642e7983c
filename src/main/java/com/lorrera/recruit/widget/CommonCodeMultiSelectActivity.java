/*
 * Shows one level of a coded list fetched from the server and lets the user pick up to five
 * entries, drawing each pick as a removable chip in a CommonMultiselectDeleteArea. onCreate reads
 * the extras, builds the views, requests the level under parentCode through apiName, and draws the
 * chips for the current picks. Rows with children open another instance of this activity with
 * request code 1 and pass it the picks as JSON. A confirmed child result is forwarded and this
 * screen finishes, so the chain of screens unwinds. Picks live in the static selectedItems array,
 * which every instance shares; each toggle edits it and then rebuilds the chips from it.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.support.AppContextHolder;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonCodeMultiSelectActivity extends BaseActivity {
    /**
     * These four fields are filled from the extras "name", "code", "apiname" and "canReturnNull";
     * each default stays when its extra is missing.
     */
    private String itemName = "";
    private String parentCode = "";
    private String apiName = "";
    private Boolean canReturnNull = false;

    private ScrollView scrollView;
    private LinearLayout parentLayout;
    private CommonMultiselectDeleteArea deleteArea;
    /**
     * Rows of the last successful response; a row's index here is also its key in viewsByIndex.
     */
    private JSONArray listData;
    /**
     * True while the "all" row is ticked; taps on other rows are ignored until it is cleared.
     */
    private boolean allSelected = false;
    private List<View> itemViews = new ArrayList<View>();

    /**
     * Static, so a child screen and its parent read and write the same array; readIntentExtras
     * replaces it whenever a "data" extra is passed.
     */
    private static JSONArray selectedItems; //已选的所有数据

    /**
     * Set while rows are built, so only rows after the "all" row see its value.
     */
    private boolean hasAllOption = false;  //“全部”项是否已选

    /**
     * Maps list position to its row view, so a chip click can untick the matching row.
     */
    private Map<Integer,View> viewsByIndex = new HashMap<Integer,View>();

    /**
     * Appends without a duplicate check; the shown callers test the five-item limit before
     * calling.
     */
    public void addSelected(JSONObject origin) {
        if (selectedItems==null) {
            selectedItems = new JSONArray();
            selectedItems.put(origin);

        } else {
            selectedItems.put(origin);
        }
    }

    /**
     * Ticks a leaf row (image enp_fuxuan02, tag enp_isselect "1") for every row when the "all"
     * option is picked, otherwise only when an entry with equal name and code is in selectArray;
     * it never unticks, since rows start at "0".
     */
    private  void  applySelectedState(JSONArray selectArray, JSONObject itemData, ImageView checkImage, View itemRow) {
        try {
            if (hasAllOption) {
                allSelected=true;
                checkImage.setImageResource(R.mipmap.enp_fuxuan02);
                itemRow.setTag(R.id.enp_isselect, "1");
            }
            else  if (selectArray!=null && selectArray.length()>0) {
                for (int i = 0; i < selectArray.length(); i++) {
                    JSONObject selItem = selectArray.getJSONObject(i);
                    if (selItem.getString("name").equals(itemData.getString("name")) &&  selItem.getString("code").equals(itemData.getString("code"))) {
                        checkImage.setImageResource(R.mipmap.enp_fuxuan02);
                        itemRow.setTag(R.id.enp_isselect, "1");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void  showSelectAtLeastOne(){
        // Only get_callings and get_search_area produce a message; other API names show nothing.
        if(apiName.equals("get_callings")) {
            ToastUtils.showToast("至少选择一条所属行业");
        } else if (apiName.equals("get_search_area")) {
            ToastUtils.showToast("至少选择一条" + itemName);
        }
    }

    /**
     * Same per-API wording as the at-least-one message, with get_jobsort added.
     */
    private void  showSelectAtMostFive(){
        if(apiName.equals("get_callings")) {
            ToastUtils.showToast("最多选择五条所属行业");
        } else if (apiName.equals("get_search_area")) {
            ToastUtils.showToast("最多选择五条" + itemName);
        }else if ("get_jobsort".equals(apiName)) {
            ToastUtils.showToast("最多选择五条");
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        this.finish();
    }

    @Override
    public void onLoadRetryClick() {
        // Repeats the request with the current parentCode and apiName.
        requestList();
        super.onLoadRetryClick();
    }

    @Override
    public void onTitleRightClick() {
        super.onTitleRightClick();

        try {
            // An empty selection is accepted only when the caller passed canReturnNull; the result
            // "data" is then an empty string, not "[]".
            if ((selectedItems==null) || (selectedItems.length() ==0)) {
                if (!canReturnNull) {
                    showSelectAtLeastOne();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("data", "");
                    setResult(RESULT_OK, intent);

                    finish();
                }
            } else {
                Intent intent = new Intent();
                // The whole selection, including picks made on other levels, goes back as a JSON
                // array string.
                intent.putExtra("data", selectedItems.toString());
                setResult(RESULT_OK, intent);

                finish();
            }

        }catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Measures the chip at its natural size and copies that size and its margins into the area;
     * every chip calls this, so the area ends up with the last chip's values.
     */
    public void measureDeleteCell(Button cell) {
         cell.measure(
             View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
             View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int cellHeight = cell.getMeasuredHeight();
        int cellWidth = cell.getMeasuredWidth();
        ViewGroup.MarginLayoutParams cellLayoutParam = (ViewGroup.MarginLayoutParams)(cell.getLayoutParams());
        int  cellMarginLeft = cellLayoutParam.leftMargin;
        int cellMarginTop = cellLayoutParam.topMargin;

         deleteArea.setmCellHeight (cellHeight);
         deleteArea.setmCellWidth(cellWidth);
         deleteArea.setmCellMarginLeft(cellMarginLeft);
         deleteArea.setmCellMarginTop(cellMarginTop);

        // Screen width of the default display, handed to the area.
        WindowManager wm = (WindowManager) AppContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        deleteArea.setmCellWindowWidth(width);
    }

     public void  initViews() {
        initLoadingLayout();
        initTitleBar(itemName,"保存",true,false,"#ffffff");
        scrollView = (ScrollView) this.findViewById(R.id.scrollview);

        parentLayout =(LinearLayout) findViewById(R.id.parentarea);
        deleteArea = (CommonMultiselectDeleteArea)(findViewById(R.id.delarea));
        // Zero cell size until refreshDeleteArea measures the first chip.
        deleteArea.setmCellHeight(0);
        deleteArea.setmCellWidth(0);
        // Clears any rows before showItems adds the fetched ones.
        parentLayout.removeAllViews();
    }

    /**
     * Matches on code only, unlike removeSelected, which also compares names; scans the whole
     * array without stopping at the first hit.
     */
    public boolean  isCodeSelected(JSONObject rowData){
        boolean selected = false;
        if ((selectedItems!=null) && (selectedItems.length()>0)) {
            for (int i=0;i<selectedItems.length();i++) {
                try {
                    if (selectedItems.getJSONObject(i).getString("code").equals(rowData.getString("code")) ) {
                        selected = true;
                    }
                }catch (JSONException e) {
                 e.printStackTrace();
                }
            }
        }
        return selected;
    }

    /*** 获取指定职能下的级联项  */
    public void requestList() {

        HashMap<String, String> params = new HashMap<String, String>();
        // The server is asked for the children of parentCode.
        params.put("parentcode", parentCode);
        setLoadingState(1, scrollView, "");
        NetWorkRequestUtils.request(this, apiName, params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject resultObj = new JSONObject(json);
                    // showItems runs before the loading state changes, so the rows exist when the
                    // list is shown; invalid JSON or a missing "success" key leads to state 3 with
                    // no message.
                    if (resultObj.getBoolean("success")) {
                        //显示列表项
                        showItems(json);
                        setLoadingState(2, scrollView, "");
                    } else {
                        String errMsg = resultObj.optString("msg");
                        setLoadingState(3, scrollView, errMsg);
                    }
                } catch (JSONException e) {
                    setLoadingState(3, scrollView, "");
                    e.getLocalizedMessage();
                }
            }
        });

    }

    public void readIntentExtras() {
        // A missing "data" extra leaves the static selection as another instance left it; an empty
        // one clears it.
        if (getIntent().getStringExtra("name")!=null) {
            itemName = getIntent().getStringExtra("name");
        }
        if (getIntent().getStringExtra("code")!=null) {
            parentCode = getIntent().getStringExtra("code");
        }

        if (getIntent().getStringExtra("apiname")!=null) {
            apiName = getIntent().getStringExtra("apiname");
        }

        canReturnNull = getIntent().getBooleanExtra("canReturnNull",false);

        if (getIntent().getStringExtra("data")!=null) {
            /**接收已选数据ITEM*/
            String selItemsString = getIntent().getStringExtra("data");
            // Cleared first, so a malformed string leaves no selection rather than the old one.
            selectedItems = null;
            if (!TextUtils.isEmpty(selItemsString)) {
                try {
                    selectedItems = new JSONArray(selItemsString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**判断所选职能数量及是否为许可范围*/
    public boolean  tryAddSelected(JSONObject selectedItem, View btnSelector,View parentView) {

        /**原有项表中去除已选同级   重新刷新赋值已选项*/
        JSONArray selectItemsNew = new JSONArray();
        // Every picked entry whose code appears anywhere in listData is overwritten with a
        // {"key":"del"} placeholder, then the other entries are copied to selectItemsNew; so
        // ticking the "all" row drops its siblings' picks before adding itself.
        boolean alreadyExist = false;
        if ((selectedItems!=null) && (selectedItems.length()>0)) {
            for (int i=0;i<selectedItems.length(); i++) {
                for (int j=0;j<listData.length();j++) {
                    try {
                        if (selectedItems.getJSONObject(i).getString("code").equals(listData.getJSONObject(j).getString("code"))) {
                            alreadyExist = true;
                            JSONObject placeholder = new JSONObject();
                            placeholder.put("key","del");
                            selectedItems.put(i,placeholder);
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            for (int k=0 ; k<selectedItems.length();k++) {
                try {
                    JSONObject entry = selectedItems.getJSONObject(k);
                    if (!entry.optString("key").equals("del")) {
                        selectItemsNew.put(selectedItems.getJSONObject(k));
                    }
                }catch (JSONException e) {e.printStackTrace(); }
            }
        }

        /**判断能否继续添加职能*/
        boolean canAdd = true;
        // Reduces to: five or more chips and no pick from this level. Example: five chips, two
        // from this level: the two go, the new item is added, four remain. Five chips all from
        // other levels: refused, and selectedItems is left as it was, since no placeholder was
        // written.
        if ((deleteArea.getChildCount() >=5) && !(deleteArea.getChildCount() >=5 && alreadyExist==true)){
            canAdd = false;
        } else {
            selectItemsNew.put(selectedItem);
            selectedItems = selectItemsNew ;
        }

        return canAdd;
    }

    /**
     * Parses the response, builds one row per entry of "data" and wires each row's clicks; a JSON
     * error ends the loop and keeps the rows built so far.
     */
    public  void  showItems(String json) {
        JSONObject resultObj = null;

        try {
            resultObj = new JSONObject(json);
            listData = resultObj.getJSONArray("data");

            itemViews.clear();
            viewsByIndex.clear();
            for (int i=0; i<listData.length(); i++) {
                LayoutInflater inflater=LayoutInflater.from(this);
                LinearLayout itemRow=(LinearLayout)inflater.inflate(R.layout.enp_activity_code_multi_select_listview_itm,null);
                JSONObject itemData = listData.getJSONObject(i);
                // getInt throws when "all" is absent, which ends the row loop; for the "all" row
                // hasAllOption is recomputed before later rows call applySelectedState.
                if (itemData.getInt("all")==1 ) {
                    hasAllOption = isCodeSelected(itemData);
                    itemRow.setTag(R.id.enp_isFirstData,"1");
                } else {
                    itemRow.setTag(R.id.enp_isFirstData,"0");
                }
                // Every row starts unticked; applySelectedState may change this to "1".
                itemRow.setTag(R.id.enp_isselect,"0");
                String   itemname = itemData.getString("name");
                String  isChild = itemData.getString("is_child");
                View  topLine = itemRow.findViewById(R.id.linetop);
                // Only the first row shows its top divider.
                if (i==0) {
                    topLine.setVisibility(View.VISIBLE);
                } else {
                    topLine.setVisibility(View.GONE);
                }
                TextView nameText =(TextView)itemRow.findViewById(R.id.name);
                nameText.setText(itemname);
                TextView distanceText =(TextView)itemRow.findViewById(R.id.textView1);
                distanceText.setText("");
                /**分别是带箭头的有子级按钮和无子级条目选择按钮*/
                ImageView childArrow  = (ImageView)itemRow.findViewById(R.id.jiantou);
                ImageView selectButton = (ImageView)itemRow.findViewById(R.id.selectbtn);

                // Rows with children show an arrow instead of a tick button and are never ticked
                // here.
                if (isChild.equals("1")) {
                    selectButton.setVisibility(View.GONE);
                    childArrow.setVisibility(View.VISIBLE);
                }
                else {
                    selectButton.setVisibility(View.VISIBLE);
                    childArrow.setVisibility(View.GONE);
                    applySelectedState(selectedItems, itemData, selectButton, itemRow);
                }

                //将当前项数据存入标记数据
                itemRow.setTag(R.id.enp_data, itemData);

                itemRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject rowData = (JSONObject) v.getTag(R.id.enp_data);
                            String itemname = rowData.getString("name");
                            String itemcode = rowData.getString("code");
                            String isChild = rowData.getString("is_child");

                            // Built on every click but started only for rows with children;
                            // canReturnNull is not passed on, so the child uses its false default.
                            Intent intent = new Intent(CommonCodeMultiSelectActivity.this, CommonCodeMultiSelectActivity.class);
                            intent.putExtra("name", itemname);
                            intent.putExtra("code", itemcode);
                            intent.putExtra("apiname", apiName);
                            //传递已选ＩＴＥＭ
                            intent.putExtra("data", selectedItems==null?"":selectedItems.toString());

                            if (isChild.equals("1")) {
                                // Request code 1 is the one onActivityResult checks.
                                startActivityForResult(intent, 1);
                            } else {
                                //改变数据的选择及标记状态
                                if (v.getTag(R.id.enp_isFirstData).toString().equals("1")) {
                                    if (v.getTag(R.id.enp_isselect).equals("0")) {

                                        if (tryAddSelected(rowData, selectButton, itemRow)) {
                                            refreshDeleteArea();
                                            if (itemViews.size() > 0) {
                                                for (View item : itemViews) {
                                                    ImageView rowSelectButton = (ImageView) item.findViewById(R.id.selectbtn);
                                                    rowSelectButton.setImageResource(R.mipmap.enp_fuxuan02);
                                                    item.setTag(R.id.enp_isselect, "1");
                                                }
                                            }
                                            allSelected = true;
                                        } else {
                                            showSelectAtMostFive();
                                        }
                                    } else {

                                        removeSelected(rowData);
                                        refreshDeleteArea();
                                        //更新数据选项的状态
                                        if (itemViews.size() > 0) {
                                            for (View item : itemViews) {
                                                ImageView rowSelectButton = (ImageView) item.findViewById(R.id.selectbtn);
                                                rowSelectButton.setImageResource(R.mipmap.enp_fuxuan01);
                                                item.setTag(R.id.enp_isselect, "0");
                                            }
                                        }
                                        allSelected = false;
                                    }
                                } else {
                                    // While "all" is ticked, other rows cannot be toggled.
                                    if (allSelected) {return ;}
                                    if (v.getTag(R.id.enp_isselect).equals("1")) {
                                        v.setTag(R.id.enp_isselect,"0");
                                        // selectButton is the button captured in this row's loop
                                        // iteration.
                                        selectButton.setImageResource(R.mipmap.enp_fuxuan01);

                                        removeSelected(rowData);
                                        refreshDeleteArea();

                                    }else {
                                        // The chip count stands for the selection size, since each
                                        // change is followed by refreshDeleteArea.
                                        if (deleteArea.getChildCount() >=5){
                                            showSelectAtMostFive();
                                        }else {
                                            v.setTag(R.id.enp_isselect,"1");
                                            selectButton.setImageResource(R.mipmap.enp_fuxuan02);

                                            addSelected(rowData);
                                            refreshDeleteArea();
                                        }
                                    }

                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                itemViews.add(itemRow);
                // Position i is stored so chip clicks can find a row by its listData index.
                viewsByIndex.put(i,itemRow);
                parentLayout.addView(itemRow);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes every entry whose trimmed name and code both equal the given item's.
     * On a JSONException the selection is left unchanged.
     */
    public void removeSelected(JSONObject origin) {
        JSONArray orgItems = selectedItems;
        JSONArray finalItems = new JSONArray();
        try {
            JSONObject tempJson ;
            if ((orgItems!=null)&&(orgItems.length()>0)) {
                for (int j=0; j<orgItems.length();j++) {
                    tempJson = orgItems.getJSONObject(j);
                    // Names compare after trimming, codes through optString, so a missing code
                    // matches only another missing or empty code.
                    if (!tempJson.getString("name").trim().equals(origin.get("name").toString().trim())
                            || !tempJson.optString("code").equals(origin.optString("code"))) {
                        finalItems.put(tempJson);
                    }
                }
            }

            selectedItems = finalItems;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds every chip from selectedItems; each chip keeps its JSON entry as its tag, so its
     * click removes exactly that entry.
     */
    public void  refreshDeleteArea() {
        deleteArea.removeAllViews();
        if ((selectedItems!=null)&&(selectedItems.length()>0)) {
            try {
                for  (int k=0;k<selectedItems.length();k++) {
                    RelativeLayout itemWrapper = null;
                    LayoutInflater inflater = LayoutInflater.from(this);
                    itemWrapper = (RelativeLayout) inflater.inflate(R.layout.enp_activity_code_multi_select_del, null);
                    Button deleteButton = (Button) itemWrapper.findViewById(R.id.del);
                    deleteButton.setText(selectedItems.getJSONObject(k).getString("name"));
                    deleteButton.setTag(selectedItems.getJSONObject(k));

                    // Measured before being added, so the area has a cell size for its next
                    // onMeasure.
                    measureDeleteCell(deleteButton);
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // deleteButton is the one from this iteration, so the tag is this
                            // chip's own entry.
                            JSONObject itemObject = (JSONObject)deleteButton.getTag();

                            try {
                                // A chip whose name matches the first list row, when that row is
                                // the "all" option, is treated as the "all" option, so every row
                                // is cleared. Other chips clear only the rows with the same name and code.
                                if (listData != null && listData.getJSONObject(0).optInt("all") == 1
                                        && listData.getJSONObject(0).getString("name").equals(itemObject.getString("name"))
                                        && listData.getJSONObject(0).optString("code").equals(itemObject.optString("code"))) {
                                    if (itemViews.size()>0) {
                                        for (View item:itemViews) {
                                            ImageView rowSelectButton = (ImageView)item.findViewById(R.id.selectbtn);
                                            rowSelectButton.setImageResource(R.mipmap.enp_fuxuan01);
                                            item.setTag(R.id.enp_isselect,"0");
                                            allSelected = false;
                                        }
                                    }
                                } else {
                                    // Only rows whose name and code both match are unticked; j is
                                    // also the key in viewsByIndex.
                                    for (int j=0;listData!=null && j<listData.length();j++) {
                                        if (listData.getJSONObject(j).getString("name").equals(itemObject.getString("name"))
                                                && listData.getJSONObject(j).optString("code").equals(itemObject.optString("code"))) {
                                            View rowView = viewsByIndex.get(j);
                                            ImageView rowSelectButton = (ImageView)rowView.findViewById(R.id.selectbtn);
                                            rowSelectButton.setImageResource(R.mipmap.enp_fuxuan01);
                                            rowView.setTag(R.id.enp_isselect,"0");
                                        }
                                    }

                                }
                                // Removal and rebuild come after the rows are updated; the rebuild
                                // leaves this chip out.
                                removeSelected(itemObject);
                                refreshDeleteArea();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    deleteArea.addView(itemWrapper);
                }
            } catch (JSONException e) {
               e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed child result counts; after a cancel this screen stays open with
        // whatever the child left in the shared array.
        if (requestCode==1 && resultCode==RESULT_OK){
            setResult(RESULT_OK,data);    // 保存选择数据
            finish();
            // Runs after finish is requested; clearing the shared array means a later screen
            // opened without a "data" extra starts empty.
            selectedItems=null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_code_multi_select);
        // Extras come first because the title, the request and the chips read them.
        readIntentExtras();

        initViews();
        requestList();

        // Chips are drawn from the incoming selection while the list is still loading.
        refreshDeleteArea();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        // Redraws the chips from the shared array, which a child screen may have changed while
        // this one was stopped; row ticks are not redone here.
        refreshDeleteArea();
        super.onRestart();
    }

}
