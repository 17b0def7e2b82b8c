/*
 * Stand-in for the OpenFeint SDK (a game server with its dashboard), which is not rebuilt here: it
 * keeps everything in memory for one device and answers at once.
 */
package com.openfeint.internal;

import android.content.Context;

import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.resource.CurrentUser;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/** The SDK's state on this device: settings, delegate, approval and the player logged in. */
public class OpenFeintInternal {
    private static final OpenFeintInternal INSTANCE = new OpenFeintInternal();

    private final Map<String, Object> settings = new HashMap<String, Object>();
    public Context context;
    public OpenFeintDelegate delegate;
    public boolean approved;
    public CurrentUser currentUser;
    /** The device's own player, made once: a number for an id and a name from it. */
    public final CurrentUser localPlayer;

    private OpenFeintInternal() {
        String id = String.valueOf(100000 + new Random().nextInt(900000));
        localPlayer = new CurrentUser(id, "Player " + id);
    }

    public static OpenFeintInternal getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> getSettings() {
        return settings;
    }

    public static String getUserID() {
        return INSTANCE.currentUser != null ? INSTANCE.currentUser.userID() : null;
    }

    public String getOFVersion() {
        return "1.0 (stand-in)";
    }

    public boolean hasUserApprovedFeint() {
        return approved;
    }
}
