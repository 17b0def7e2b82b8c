/*
 * Drives Facebook login, request and feed dialogs through one static Facebook instance shared by
 * all bridge objects. Actions that need a session go through forceAuthentication: if the user is
 * logged in they run on the UI thread; otherwise the action is parked in pendingAction, an
 * Observer subscribes to bridge-communication messages and the login dialog opens. A token-change
 * message carrying true runs the parked action, and FbAuthFragmentDialog calls dropPendingAction
 * on cancel or error. Dialog outcomes reach the caller as succeed, cancel or fail callbacks sent
 * under the caller's serial.
 */
package com.talveren.giraffe.thirdparty.bridge;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.FbFragmentDialog;
import com.talveren.giraffe.Constants;
import com.talveren.giraffe.DialogActivity;
import com.talveren.giraffe.core.NotificationBroker;
import com.talveren.giraffe.data.Configuration;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class FacebookBridge extends Bridge {
    /**
     * Static so the session outlives any one bridge instance; it is created lazily on the first
     * authentication call, using the configured app id.
     */
    private static Facebook FACEBOOK;
    private Observer observer = new Observer();
    /**
     * Holds at most one action waiting for login, so a second request made before login finishes
     * replaces the first.
     */
    private Runnable pendingAction;

    public void dialogFacebookAuthentication(String serial, Activity activity) {
        String[] permissions = {"publish_stream", "user_photos",
                "user_birthday", "offline_access", "email"};
        dialogFacebookAuthentication(serial, activity, permissions);
    }

    public void dialogFacebookAuthentication(String serial, Activity activity, String[] permissions) {
        if (FACEBOOK == null) {
            FACEBOOK = new Facebook(Configuration.getInstance().getFacebookApplicationId());
        }

        // With a valid session no dialog is shown and no callback is sent for this serial.
        if (!FACEBOOK.isSessionValid()) {
            String forceWeb = Configuration.getInstance().getInitialProperty(Constants.InitialProperty.FACEBOOK_FORCE_DIALOG_AUTH);
            // Only the text true, in any letter case, turns on forced dialog login; a missing or
            // other value leaves it off.
            boolean forceDialogAuth = forceWeb == null ? false : Boolean.parseBoolean(forceWeb);
            DialogActivity.show(activity, new FbAuthFragmentDialog(FACEBOOK, this, permissions, serial, forceDialogAuth));
        }
    }

    public boolean hasFacebookConnected() {
        // False until an authentication call has created the instance.
        return FACEBOOK == null ? false : FACEBOOK.isSessionValid();
    }

    public void dialogFacebookAppFriendRequest(String serial, Activity activity, String message) {
        dialogFacebookRequest(serial, activity, message, "app_users");
    }

    private void forceAuthentication(final Activity activity, final Runnable run) {
        if (!hasFacebookConnected()) {
            NotificationBroker.getInstance().addNotified(observer, Constants.NotificationFilters.Types.TYPE_BRIDGE_COMMUNICATION);
            pendingAction = run;
            // A null serial means the login dialog sends no callback of its own; the parked action
            // reports through its own serial instead.
            dialogFacebookAuthentication(null, activity);
        } else {
            // Already logged in, so the action runs straight away on the UI thread, where its
            // dialog is shown.
            activity.runOnUiThread(run);
        }
    }

    /**
     * A login that was cancelled or failed drops the action that waited for it.
     */
    void dropPendingAction() {
        NotificationBroker.getInstance().removeNotified(observer);
        pendingAction = null;
    }

    public void dialogFacebookAppFriendInvitation(String serial, Activity activity, String message) {
        dialogFacebookRequest(serial, activity, message, "app_non_users");
    }

    public void dialogFacebookRequest(final String serial, final Activity activity, final String message, final String filter) {
        forceAuthentication(activity, new Runnable() {
            @Override
            public void run() {
                Bundle params = null;
                // Both values are needed; if either is null the dialog still opens, only without
                // parameters.
                if (message != null && filter != null) {
                    params = new Bundle();
                    params.putString("message", message);
                    params.putString("filters", filter);
                } else {
                    Log.e(getClass().getName(), "dialogFacebookRequest - message and filter is required.");
                }

                DialogActivity.show(activity, new FbFragmentDialog(FACEBOOK, "apprequests",
                        params, new GenericFBDialogListener(serial)));
            }
        });
    }

    public void dialogShareOnFacebook(final String serial, final Activity activity, final String title, final String description,
                                      final String defaultText, final String imageURL, final String linkURL) {
        forceAuthentication(activity, new Runnable() {
            @Override
            public void run() {
                Bundle params = new Bundle();
                params.putString("caption", defaultText);
                params.putString("name", title);
                params.putString("link", linkURL);
                params.putString("description", description);
                params.putString("picture", imageURL);

                DialogActivity.show(activity, new FbFragmentDialog(FACEBOOK, "feed",
                        params, new GenericFBDialogListener(serial)));
            }
        });
    }

    public void logoutFacebook(final Activity activity) {
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(false);

        // Observers, including a parked request's Observer, see the token change as false, which
        // never runs the pending action.
        NotificationBroker.getInstance().sendMessage(Constants.Notifications.FACEBOOK_TOKEN_CHANGE, params,
                Constants.NotificationFilters.Types.TYPE_BRIDGE_COMMUNICATION, Constants.NotificationFilters.Categories.CATEGORY_SOCIAL);

        if (FACEBOOK != null) {
            // Logout is a network call that can throw IOException, so it runs on its own thread
            // and failures are only printed.
            new Thread() {
                @Override
                public void run() {
                    try {
                        FACEBOOK.logout(activity);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    @Override
    protected Constants.NotificationFilters.Categories getCategory() {
        return Constants.NotificationFilters.Categories.CATEGORY_SOCIAL;
    }

    /**
     * Maps each Facebook dialog outcome to one callback for the stored serial; both error kinds
     * report as fail.
     */
    public class GenericFBDialogListener extends FbDialogListener {
        private String mSerial;

        public GenericFBDialogListener(String serial) {
            mSerial = serial;
        }

        @Override
        public void onComplete(Bundle values) {
            FacebookBridge.this.sendNotification(mSerial, Constants.NotificationsCallbacks.CALLBACK_SUCCEED);
        }

        @Override
        public void onCancel() {
            FacebookBridge.this.sendNotification(mSerial, Constants.NotificationsCallbacks.CALLBACK_CANCEL);
        }

        @Override
        public void onFacebookError(FacebookError e) {
            FacebookBridge.this.sendNotification(mSerial, Constants.NotificationsCallbacks.CALLBACK_FAIL);
        }

        @Override
        public void onError(DialogError e) {
            FacebookBridge.this.sendNotification(mSerial, Constants.NotificationsCallbacks.CALLBACK_FAIL);
        }
    }

    private class Observer implements NotificationBroker.Notified {
        @Override
        public void notify(String method, ArrayList<Object> methodArguments) {
            // Only a token change whose first argument is true counts as a login, and the cast
            // expects that argument to be a Boolean.
            if (Constants.Notifications.FACEBOOK_TOKEN_CHANGE.equals(method) && (Boolean) methodArguments.get(0)) {
                if (pendingAction != null) {
                    // Unsubscribes before running so the action fires only once; pendingAction
                    // itself is not cleared here.
                    NotificationBroker.getInstance().removeNotified(this);
                    pendingAction.run();
                }
            }
        }
    }
}
