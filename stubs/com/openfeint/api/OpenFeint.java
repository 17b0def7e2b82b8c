/*
 * Stand-in for the OpenFeint SDK (a game server with its dashboard), which is not rebuilt here: it
 * keeps everything in memory for one device and answers at once.
 */
package com.openfeint.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.openfeint.api.resource.CurrentUser;
import com.openfeint.internal.OpenFeintInternal;

/**
 * Start-up and approval. Each start begins logged out. Without approval, and when the delegate asks for its own approval flow,
 * initialize waits for userApprovedFeint or userDeclinedFeint; otherwise it approves at once. On
 * approval the device's local player logs in.
 */
public class OpenFeint {

    public static void initialize(Context context, OpenFeintSettings settings, OpenFeintDelegate delegate) {
        OpenFeintInternal of = OpenFeintInternal.getInstance();
        of.context = context;
        of.delegate = delegate;
        of.getSettings().putAll(settings.settings);
        of.currentUser = null;
        if (of.hasUserApprovedFeint() || !delegate.showCustomApprovalFlow(context)) {
            userApprovedFeint(false);
        }
    }

    public static void userApprovedFeint(boolean wantIntroFlow) {
        OpenFeintInternal of = OpenFeintInternal.getInstance();
        of.approved = true;
        if (of.delegate != null && of.currentUser == null) {
            of.currentUser = of.localPlayer;
            of.delegate.userLoggedIn(of.currentUser);
        }
    }

    /** The player says no: OpenFeint is not approved, and a player logged in is logged out. */
    public static void userDeclinedFeint() {
        OpenFeintInternal of = OpenFeintInternal.getInstance();
        of.approved = false;
        CurrentUser user = of.currentUser;
        of.currentUser = null;
        if (user != null && of.delegate != null) {
            of.delegate.userLoggedOut(user);
        }
    }

    public static CurrentUser getCurrentUser() {
        return OpenFeintInternal.getInstance().currentUser;
    }

    public static boolean isNetworkConnected() {
        Context context = OpenFeintInternal.getInstance().context;
        if (context == null) {
            return false;
        }
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
