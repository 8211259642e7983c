/*
 * Mutable holder for a result's message and numeric code. Until set, message is null and code is
 * 0.
 */
package com.lorrera.recruit.support;

public class ResultBean {

    private String message;
    private int code;

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDetail(String detail) {
    }
}
