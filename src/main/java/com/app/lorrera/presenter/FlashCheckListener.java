/*
 * Answers the masked-name dialog shown when a login reply carries code "4". Both choices write
 * checkType, a user name and the token from that reply into the original request map. The map is
 * then resent through the presenter with the same callback.
 */
package com.app.lorrera.presenter;

import com.app.lorrera.widget.CheckNameDialog;

import java.util.HashMap;

class FlashCheckListener implements CheckNameDialog.CheckNameListener {

    final LoginResponseHandler responseHandler;
    /**
     * Token taken from the code "4" reply and returned as check_token on the retry.
     */
    final String token;

    FlashCheckListener(LoginResponseHandler loginResponseHandler, String token) {
        this.responseHandler = loginResponseHandler;
        this.token = token;
    }

    /**
     * Cancel (not the earlier owner) sends checkType "1" with an empty name and the token from the
     * code "4" response.
     */
    @Override public void onCancel() {
        HashMap map = responseHandler.map;
        if (map != null) {
            map.put("checkType", "1");
            responseHandler.map.put("check_user_name", "");
            responseHandler.map.put("check_token", token);
        }
        // The retry builds a new LoginResponseHandler over the same map, so another code "4" reply
        // shows the dialog again.
        responseHandler.presenter.login(responseHandler.map, responseHandler.callback);
    }

    /**
     * Confirm sends checkType "2" with the name typed in the dialog.
     */
    @Override public void onConfirm(String userName) {
        HashMap map = responseHandler.map;
        if (map != null) {
            map.put("checkType", "2");
            responseHandler.map.put("check_user_name", userName);
            responseHandler.map.put("check_token", token);
        }
        responseHandler.presenter.login(responseHandler.map, responseHandler.callback);
    }
}
