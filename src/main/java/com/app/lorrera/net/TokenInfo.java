/*
 * Immutable holder for the token string passed at construction.
 */
package com.app.lorrera.net;

public class TokenInfo {
    private String token;

    public TokenInfo(int appId, String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
