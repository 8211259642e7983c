/*
 * Loads a city list from a raw JSON resource once, at construction, and matches a free-text
 * location name against it. The constructor keeps the resource's "data" array in cityArray.
 * matchCity walks that array by substring containment, checking province entries first and then
 * each matching province's "children", and reports a code and name through LocateCallback. If
 * loading fails, cityArray stays null and every later matchCity call reports no match.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.app.lorrera.R;
import com.basic.file.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;

public class CityLocator {
    private JSONArray cityArray;

    public CityLocator(Activity activity) {
        this.cityArray = loadCityData(activity);
    }

    /**
     * Returns null for a null activity, an empty resource, a missing "data" key, or any read or
     * parse exception, whose message is logged.
     */
    private JSONArray loadCityData(Activity activity) {
        if (activity == null) {
            return null;
        }
        try {
            InputStream inputStream = activity.getResources().openRawResource(R.raw.location_city);
            String json = FileUtils.readTextStream(inputStream);
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                return jsonObject.optJSONArray("data");
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
        return null;
    }

    public JSONArray getCityArray() {
        return cityArray;
    }

    /**
     * 通过城市名称获取对应的地址代码
     *
     * @param cityName 城市名称
     * @param callback 返回的回调函数
     */
    public void matchCity(String cityName, LocateCallback callback) {
        String city = "", area = "";
        boolean matched = true;
        try {
            if (TextUtils.isEmpty(cityName) || cityArray == null || cityArray.length() <= 0) {
                matched = false;
                return;
            }
            for (int i = 0; i < cityArray.length(); i++) {
                JSONObject provinceObject = cityArray.optJSONObject(i);
                //省份名称、地址代码
                String provinceName = provinceObject.optString("area_name");
                String provinceCode = provinceObject.optString("area_code");
                //定位名称在省份中发现，分析是否为直辖市
                if (cityName.contains(provinceName)) {
                    if (provinceCode.equals("0300")) {
                        //属于直辖市
                        city = provinceName;
                        area = provinceCode;
                    }
                    //在下级城市中查找匹配项
                    JSONArray childCities = provinceObject.optJSONArray("children");
                    for (int j = 0; j < childCities.length(); j++) {
                        JSONObject cityObject = childCities.optJSONObject(j);
                        String cityMatchName = cityObject.optString("area_name");
                        String cityMatchCode = cityObject.optString("area_code");
                        // Children coded "0300" are skipped; the first other child whose name
                        // occurs in cityName ends the search, returning through the finally block.
                        if (cityName.contains(cityMatchName) && !cityMatchCode.equals("0300")) {
                            city = cityMatchName;
                            area = cityMatchCode;
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        } finally {
            // The finally block runs on every path, including the early returns and caught
            // exceptions, so the callback fires once per call with whatever city and area hold at
            // that point; empty input gives (false, "", "").
            if (callback != null) {
                callback.onResult(matched, area, city);
            }
        }
    }

    public interface LocateCallback {

        /**
         * 返回城市的地址代码
         *
         * @param matched      是否定位成功
         * @param districtCode 城市的地址代码
         * @param districtName 城市的名称
         */
        void onResult(boolean matched, String districtCode, String districtName);
    }
}
