/*
 * Stand-in for the OpenFeint SDK (a game server with its dashboard), which is not rebuilt here: it
 * keeps everything in memory for one device and answers at once.
 */
package com.openfeint.api;

import android.content.Context;

import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.User;

/** What the game hears from OpenFeint; every method does nothing unless overridden. */
public abstract class OpenFeintDelegate {
    public void userLoggedIn(CurrentUser user) {
    }

    public void userLoggedOut(User user) {
    }

    public void onLoginError(int responseCode) {
    }

    public void onRegistrationError(int responseCode, int retryAttempt) {
    }

    public void onDashboardAppear() {
    }

    public void onDashboardDisappear() {
    }

    /** True when the game asks the player for approval itself, before OpenFeint logs in. */
    public boolean showCustomApprovalFlow(Context context) {
        return false;
    }
}
