/*
 * Stand-in for the Apsalar analytics SDK, an outside service that is not rebuilt here: each call
 * writes what it received to the Android log under the tag "Apsalar".
 */
package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class Apsalar {
    private static final String TAG = "Apsalar";

    public static void startSession(Context context, String key, String secret) {
        Log.i(TAG, "startSession " + key);
    }

    public static void restartSession(Context context, String key, String secret) {
        Log.i(TAG, "restartSession " + key);
    }

    public static void endSession() {
        Log.i(TAG, "endSession");
    }

    public static void event(String name, JSONObject params) {
        Log.i(TAG, "event " + name + " " + params);
    }
}
