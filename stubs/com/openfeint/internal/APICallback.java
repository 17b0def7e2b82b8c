/*
 * Stand-in for the OpenFeint SDK (a game server with its dashboard), which is not rebuilt here: it
 * keeps everything in memory for one device and answers at once.
 */
package com.openfeint.internal;

import android.util.Log;

/** Base of every callback: a failure is logged unless a subclass handles it. */
public abstract class APICallback {
    public void onFailure(String exceptionMessage) {
        Log.w("OpenFeint", exceptionMessage);
    }
}
