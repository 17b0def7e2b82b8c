/*
 * Stand-in for the Facebook SDK's dialog error, part of a sign-in service that is not rebuilt here.
 */
package com.facebook.android;

public class DialogError extends Exception {
    private final int errorCode;
    private final String failingUrl;

    public DialogError(String message, int errorCode, String failingUrl) {
        super(message);
        this.errorCode = errorCode;
        this.failingUrl = failingUrl;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getFailingUrl() {
        return failingUrl;
    }
}
