/*
 * Fetches the company resource for the signed-in account and feeds it to the resume form view. The
 * request is sent only when AppPrefs holds an account id, and the response is read only when its
 * success flag is true. The data object is first passed whole to showInfo. It is then unpacked
 * into the arguments of showResumeForm and, when ads are present, into two lists for showTagPairs.
 * The company name, account user name, account photo and release-position flag are written to
 * AppPrefs only for an account linked to a company. attach must run first, because the request and
 * callbacks use the stored activity and view.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.view.contract.ResumeFormView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads company details for the resume form and mirrors some of them into AppPrefs.
 */
public class CompanyResourcePresenter {
    private Activity activity;
    private ResumeFormView view;
    public void attach(Activity activity, ResumeFormView view) {
        this.activity = activity;
        this.view = view;
    }
    public void loadCompanyResource() {
        // Without a stored account id no request is sent, and the view keeps whatever it showed
        // before.
        if (TextUtils.isEmpty(AppPrefs.getAccountId())) {
            return;
        }
        NetWorkRequestUtils.request(activity, "get_company_resource", null,
                new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResponse(String value) {
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            if (jsonObject.optBoolean("success")) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                // Only the exact string "1" counts as linked. A missing field
                                // yields "" and so false, and that value is also stored as the
                                // bind-account flag.
                                boolean isRelatedCompany = data.optString(
                                        "is_related_company").equals("1");
                                int photo_count = data.optInt("company_photo_count");
                                // A missing photo count reads as 0, so photo is false unless the
                                // count is positive.
                                boolean photo = photo_count > 0;
                                AppPrefs.setBindAccount(isRelatedCompany);
                                if (view != null) view.showInfo(data);
                                String companyName = data.optString("company_name");
                                String logoPath = data.optString("logo_path");
                                String isAudit = data.optString("is_audit");
                                String accountUserName = data.optString("account_user_name");
                                String accountName = data.optString("account_name");
                                String accountPhoto = data.optString("account_photo");
                                String hasPubJobNum = data.optString("has_pub_job_num");
                                int completenessRate = data.optInt("company_percent");
                                // Any non-zero count, negative ones included, marks new interview
                                // messages.
                                boolean isNewNum = data.optInt("new_interview_msg_num") != 0;
                                if (isRelatedCompany) {
                                    // An empty or "0" count clears the release-position flag. Any
                                    // other string, for example "3", sets it.
                                    if (TextUtils.isEmpty(hasPubJobNum) || hasPubJobNum.equals("0")) {
                                        AppPrefs.setReleasePosition(false);
                                    }
                                    else {
                                        AppPrefs.setReleasePosition(true);
                                    }
                                    AppPrefs.setCompanyName(companyName);
                                    AppPrefs.setAccountUserName(accountUserName);
                                    AppPrefs.setAccountPhoto(accountPhoto);
                                }
                                String identifica_audit = data.optString("identifica_audit");
                                String identifica_audit_url = data.optString("identifica_audit_url");
                                view.showResumeForm(isAudit, isNewNum, accountName, accountPhoto,
                                        companyName, completenessRate, isRelatedCompany, photo,
                                        identifica_audit, identifica_audit_url);
                                JSONArray ad_list = data.optJSONArray("ad_list");
                                // Entry i of ad_list fills index i of both lists, so pictures and
                                // tags stay paired by position. A missing or empty ad_list skips
                                // showTagPairs.
                                if (ad_list != null && ad_list.length() > 0) {
                                    List<String> pictures = new ArrayList<>();
                                    List<String> tags = new ArrayList<>();
                                    for (int i = 0; i < ad_list.length(); i++) {
                                        JSONObject object = ad_list.optJSONObject(i);
                                        pictures.add(object.optString("picture"));
                                        tags.add(object.optString("link"));
                                    }
                                    view.showTagPairs(pictures, tags);
                                }
                            }
                        } catch (Exception e) {
                            // Errors are logged, and a failure after showInfo leaves the view
                            // partly updated.
                            Log.e("CompanyResourcePresenter", "get_company_resource failed", e);
                        }
                    }
                });
    }

}
