/*
 * Stand-in for the Facebook SDK's session and dialogs, a sign-in service that is not rebuilt here.
 * Its login dialog names the app and the permissions: "Log in" makes the session valid with a new
 * access token, "Cancel" cancels. Its other dialogs show the action and its parameters: "Send"
 * completes with them, "Cancel" cancels. It talks to no server.
 */
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.UUID;

public class Facebook {
    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private final String appId;
    private volatile String accessToken;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public boolean isSessionValid() {
        // Any token counts; unlike the SDK, no expiry time is checked.
        return accessToken != null;
    }

    public Dialog authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
        return new AlertDialog.Builder(activity)
                .setTitle("Facebook")
                .setMessage("App " + appId + " asks for " + Arrays.toString(permissions))
                .setPositiveButton("Log in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        accessToken = UUID.randomUUID().toString();
                        Bundle values = new Bundle();
                        values.putString("access_token", accessToken);
                        listener.onComplete(values);
                    }
                })
                .setNegativeButton("Cancel", cancel(listener))
                .create();
    }

    /** The stand-in logs in through its own dialog, never through another activity. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public Dialog dialog(Context context, String action, final Bundle params, final DialogListener listener) {
        if (!isSessionValid()) {
            listener.onFacebookError(new FacebookError("No valid session for " + action));
            return null;
        }
        StringBuilder message = new StringBuilder();
        for (String key : params.keySet()) {
            message.append(key).append(": ").append(params.get(key)).append('\n');
        }
        return new AlertDialog.Builder(context)
                .setTitle(action)
                .setMessage(message)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onComplete(new Bundle(params));
                    }
                })
                .setNegativeButton("Cancel", cancel(listener))
                .create();
    }

    public String logout(Context context) throws MalformedURLException, IOException {
        // Only the token is cleared; unlike the SDK, no logout request goes out.
        accessToken = null;
        return "true";
    }

    private static DialogInterface.OnClickListener cancel(final DialogListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
            }
        };
    }
}
