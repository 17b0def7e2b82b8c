/*
 * Thin wrappers over Log.i that write only while Constants.DEBUG is true; the Class overloads use
 * the class name as the tag, and i forwards to logInfo.
 */
package com.talveren.giraffe.utility;

import android.util.Log;

import com.talveren.giraffe.Constants;

public class Logger {
	public static void logInfo(Class<?> clazz, String message) {
		if (Constants.DEBUG) {
            Log.i(clazz.getName(), message);
		}
	}

	public static void logInfo(String tag, String message) {
		if (Constants.DEBUG) {
            Log.i(tag, message);
		}
	}

    public static void i(Class<?> clazz, String message) {
        logInfo(clazz, message);
    }

    public static void i(String tag, String message) {
        logInfo(tag, message);
    }
}
