/*
 * Holds an error code and message for a request result. The code starts at 0 and the message at
 * null until set, and setReason keeps nothing.
 */
package com.app.lorrera.net;

public class StatusInfo {
    private int errorCode;
    private String errorMessage;
    public String getErrorMessage() {
        return errorMessage;
    }
    public int getErrorCode() {
        return errorCode;
    }
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
    public void setReason(String reason) {
        // Do nothing
    }
}
