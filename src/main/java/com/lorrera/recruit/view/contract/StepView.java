package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface StepView extends BaseView {
    void showStep(int step);

    void showItems(List<JSONObject> interviewData);

    void updateItemStatus(int position, boolean isChecked);

    void showMessage(String msg);

    /**
     * Four positional counts. Only the first is named total.
     */
    void setCounts(int total, int count2, int count3, int count4);
}
