package com.lorrera.recruit.view.contract;

import android.app.Activity;

import org.json.JSONObject;

/**
 * The main screen. openPage receives both the Activity to start from and a message.
 */
public interface MainView extends BaseView {
    void onTabSelected(int position);

    void showWithTitle(JSONObject jsonObject, String title);

    void onRetry();

    /**
     * The id travels with the dialog, so responses can be told apart.
     */
    void showDialog(int id, String auditMsg, String buttonText, String link);

    void onBack();

    void showOptions(JSONObject jsonObject);

    void showDetail(JSONObject jsonObject);

    void onLoad();

    void hideLoading();

    void showMessage(String message);

    void openPage(Activity activity, String message);
}
