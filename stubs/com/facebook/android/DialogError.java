/*
 * Stand-in for the Facebook SDK's dialog error, part of a sign-in service that is not rebuilt here.
 */
package com.facebook.android;

public class DialogError extends Exception {

    public DialogError(String message, int errorCode, String failingUrl) {
        // Unlike the SDK, code and URL live only in the message.
        super(message + " (" + errorCode + ", " + failingUrl + ")");
    }
}
