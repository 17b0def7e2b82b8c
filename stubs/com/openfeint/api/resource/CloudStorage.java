/*
 * Stand-in for the OpenFeint SDK (a game server with its dashboard), which is not rebuilt here: it
 * keeps everything in memory for one device and answers at once.
 */
package com.openfeint.api.resource;

import com.openfeint.api.OpenFeint;
import com.openfeint.internal.APICallback;

import java.util.HashMap;
import java.util.Map;

/** Blobs by name for each player; without a player, or for an unknown name, it fails. */
public class CloudStorage {
    public abstract static class SaveCB extends APICallback {
        public abstract void onSuccess();
    }

    public abstract static class LoadCB extends APICallback {
        public abstract void onSuccess(byte[] blob);
    }

    private static final Map<String, byte[]> BLOBS = new HashMap<String, byte[]>();

    public static void save(String name, byte[] data, SaveCB cb) {
        if (OpenFeint.getCurrentUser() == null) {
            cb.onFailure("No player is logged in.");
            return;
        }
        synchronized (BLOBS) {
            BLOBS.put(OpenFeint.getCurrentUser().userID() + "/" + name, data.clone());
        }
        cb.onSuccess();
    }

    public static void load(String name, LoadCB cb) {
        byte[] blob = null;
        if (OpenFeint.getCurrentUser() != null) {
            synchronized (BLOBS) {
                blob = BLOBS.get(OpenFeint.getCurrentUser().userID() + "/" + name);
            }
        }
        if (blob == null) {
            cb.onFailure("No blob named " + name);
        } else {
            cb.onSuccess(blob.clone());
        }
    }
}
