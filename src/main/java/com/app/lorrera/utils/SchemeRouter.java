/*
 * Turns a JSON routing object into screen navigation. route and dispatch take the same path: drop
 * null input, send a logged-out user to login when need_login is "1", then choose a target screen
 * from the face string. Several targets read a params array of key/value objects through
 * parseParams. The activity passed to dispatch is kept in a field so the helper methods can start
 * screens from it. Any exception during routing is swallowed, so a malformed object simply opens
 * nothing.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.app.lorrera.activity.CampusRecruitCompanyListActivity;
import com.app.lorrera.activity.CampusTalkDetailActivity;
import com.app.lorrera.activity.CompanyDetailActivity;
import com.app.lorrera.activity.InterviewNoteActivity;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.JobFairCompanyListActivity;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.activity.MyAlreadyReleasedHouseActivity;
import com.app.lorrera.activity.NewUserGuideMessageActivity;
import com.app.lorrera.activity.RentHouseBrokerActivity;
import com.app.lorrera.activity.ResumeEditActivity;
import com.app.lorrera.activity.WhoLookMyResumeActivity;
import com.app.lorrera.activity.X5WebView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchemeRouter {

    private static final SchemeRouter INSTANCE = new SchemeRouter();
    private SchemeRouter() {}
    public static SchemeRouter getInstance() {
        return INSTANCE;
    }

    /**
     * Set on every dispatch and read by openCompanyDetail and openJobDetail; it holds the last
     * activity passed in until the next call.
     */
    private Activity activity;

    public void route(Activity activity,JSONObject obj) {
        dispatch(activity,obj,false);
    }

    public void dispatch(Activity activity,JSONObject obj,boolean addIdToParam) {
        if (activity == null) {
            return;
        }
        if (obj == null) {
            return;
        }

        try {
            this.activity = activity;
            // Login is forced only when the token is empty and need_login is "1"; a missing
            // need_login reads as "" through optString, so the route goes ahead.
            if (TextUtils.isEmpty(UserPreferences.getUserToken()) && obj.optString("need_login").equals("1")) {
                LoginActivity.launch(activity);
                return;
            }

            String face = obj.optString("face");

            // An unknown or missing face value (optString gives "") falls to default and opens
            // nothing.
            switch (face) {
                case "0":
                    Intent intent = new Intent(activity, X5WebView.class);
                    intent.putExtra("url", obj.optString("link"));
                    intent.putExtra("source", "adv");
                    intent.putExtra("show_top", obj.optString("show_top"));
                    activity.startActivity(intent);
                    break;
                case "2":
                    CommonUtils.startActivity(activity, ResumeEditActivity.class);
                    break;
                case "3":
                // Both open the company detail screen; face "4" sets showWhichPage to "1" and face
                // "3" sets it to "0".
                case "4":
                    openCompanyDetail(obj,face.equals("4"));
                    break;
                case "5":
                    CommonUtils.startActivity(activity, InterviewNoteActivity.class);
                    break;
                case "6":
                    CommonUtils.startActivity(activity, WhoLookMyResumeActivity.class);
                    break;
                case "7":   // 我的出租房源
                    CommonUtils.startActivity(activity, MyAlreadyReleasedHouseActivity.class,"currentPage","2");
                    break;
                case "8":   // 房屋托管
                    CommonUtils.startActivity(activity, RentHouseBrokerActivity.class);
                    break;
                case "9":
                    openJobDetail(obj);
                    break;
                case "10":  // 招聘会
                    CommonUtils.startActivity(activity, JobFairCompanyListActivity.class,parseParams(obj));
                    break;
                case "13":
                    CommonUtils.startActivity(activity, CampusRecruitCompanyListActivity.class,parseParams(obj));
                    break;
                case "14":
                    CommonUtils.startActivity(activity, CampusTalkDetailActivity.class,parseParams(obj));
                    break;
                case "-1":
                    // 引导页
                    CommonUtils.startActivity(activity, NewUserGuideMessageActivity.class);
                    break;
                default:
                    break;
            }

        }catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Builds a map from params, e.g. [{"key":"id","value":"7"}] gives {id=7}; a repeated key keeps
     * the last value and a missing key or value becomes "". Returns null when params is absent or
     * empty, and also when any element is not an object, because the resulting exception is
     * caught.
     */
    private HashMap<String, String> parseParams(JSONObject obj) {
        try {
            JSONArray jsonArray = obj.optJSONArray("params");
            if (jsonArray != null && jsonArray.length() > 0) {
                HashMap<String, String> param = new HashMap<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject ele = jsonArray.optJSONObject(i);
                    param.put(ele.optString("key"),ele.optString("value"));
                }
                return param;
            }
        }catch (Exception e) {
            e.getLocalizedMessage();
        }

        return null;

    }

    private void openCompanyDetail(JSONObject obj,boolean showTab) {
        HashMap<String, String> param = parseParams(obj);
        // No screen opens unless there is at least one parameter.
        if (param != null && param.size() > 0) {
            param.put("showWhichPage", showTab ? "1" : "0");
            CommonUtils.startActivity(activity, CompanyDetailActivity.class, param);
        }
    }

    private void openJobDetail(JSONObject obj) {
        HashMap<String, String> param = parseParams(obj);
        String jobFlag = "";
        if (param != null && param.size() > 0) {
            jobFlag = CommonUtils.getMapValue(param,"job_flag");
        }
        // Nothing opens unless params yields a non-empty job_flag; from_school from the same map
        // is passed along.
        if (!TextUtils.isEmpty(jobFlag)) {
            JobDetailSlideActivity.startJobDetailFull(activity,"",jobFlag,"",CommonUtils.getMapValue(param,"from_school"),"",0);
        }

    }

}
