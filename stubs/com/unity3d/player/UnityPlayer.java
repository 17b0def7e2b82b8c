/*
 * Stand-in for Unity's player, the host program that loads this plug-in: it is not rebuilt here.
 * It keeps the activity in front and writes every message sent to Unity to the Android log.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Logs only; Unity invokes the method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
