/*
 * A paged message list with a notice line.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface MessageView extends BaseDataView {
    void showMessages(List<JSONObject> messages);

    /**
     * Receives the loaded count and whether more messages follow.
     */
    void updateMessageStatus(int count, boolean hasNextPage);

    void showNotice(String errorMessage);
}
