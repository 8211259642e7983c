/*
 * A paged list of JSON rows with three form fields.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface FormView extends BaseDataView {
    void showItems(List<JSONObject> smartResumeData);

    void updateItemStatus(int count, boolean hasNextPage);

    /**
     * The arguments are positional: consumeMoney, spreadMoney, then balance.
     */
    void showFormField(String consumeMoney, String spreadMoney, String balance);
}
