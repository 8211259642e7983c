package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface ResumeFormView extends BaseActionView {
    /**
     * Ten positional arguments. quality is the only int, so the order must match implementations.
     */
    void showResumeForm(String name, boolean male, String age, String edu, String work, int quality, boolean shouche, boolean balance, String phone, String mail);

    void showTagPairs(List<String> key, List<String> value);
    void showInfo(JSONObject info);
}
