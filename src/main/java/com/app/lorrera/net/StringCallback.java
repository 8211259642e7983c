/*
 * Receives a response as a string; the login and account code parses it as JSON.
 */
package com.app.lorrera.net;

public interface StringCallback {
    void onResult(String result);
}
