/*
 * Shows Twitter login and posting dialogs and reports each dialog's result to the caller as a
 * succeed, fail or cancel callback under the caller's serial. Login goes through a static Twitter
 * field set from Twitter.getTwitterInstance(), with the consumer key and secret read from
 * Configuration. twitterAuthorize is the overridable step that builds the login dialog. The
 * posting dialogs are built and shown directly, without going through the login step.
 */
package com.talveren.giraffe.thirdparty.bridge;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.talveren.giraffe.Constants;
import com.talveren.giraffe.DialogActivity;
import com.talveren.giraffe.data.Configuration;
import com.telvetor.twitter.DialogError;
import com.telvetor.twitter.Twitter;
import com.telvetor.twitter.TwitterError;
import com.telvetor.twitter.TwitterPostDialog;
import com.telvetor.twitter.TwitterPostDirectDialog;

public class TwitterBridge extends Bridge {
    /**
     * Null until the first login dialog; the status and logout calls read
     * Twitter.getTwitterInstance() directly instead of this field.
     */
    private static Twitter TWITTER;

    public void dialogTwitterAuthentication(String serial, Activity activity) {
        // With a valid session no dialog is shown and no callback is sent for this serial.
        if (TWITTER == null || (!TWITTER.isSessionValid())) {
            showTwitterFragment(serial, activity);
        }
    }

    protected void showTwitterFragment(String serial, Activity activity) {
        // Set here, just before twitterAuthorize runs, because that hook reads this field.
        TWITTER = Twitter.getTwitterInstance();
        String consumerKey = Configuration.getInstance().getInitialProperty(Constants.InitialProperty.TWITTER_CONSUMER_KEY);
        String consumerSecret = Configuration.getInstance().getInitialProperty(Constants.InitialProperty.TWITTER_CONSUMER_SECRET);

        DialogFragment dialog = twitterAuthorize(activity, consumerKey, consumerSecret, new GenericTwitterListener(serial));

        DialogActivity.show(activity, dialog);
    }

    /**
     * Overridable hook that builds the login dialog; it depends on showTwitterFragment having set
     * TWITTER first.
     */
    protected DialogFragment twitterAuthorize(Activity activity, String consumerKey, String consumerSecret, Twitter.DialogListener dialogListener) {
        return TWITTER.authorize(activity, consumerKey, consumerSecret, dialogListener);
    }

    public void dialogFindFriendsFromTwitterWithDefaultInvitationText(String serial, Activity activity, String text) {
        TwitterPostDirectDialog dialog = new TwitterPostDirectDialog(new GenericTwitterListener(serial));
        // Only the default text is set; the other four values are null.
        dialog.setValues(null, null, text, null, null);

        DialogActivity.show(activity, dialog);
    }

    public void dialogShareOnTwitter(String serial, Activity activity, String title, String description,
                                     String defaultText, String imageURL, String linkURL) {

        TwitterPostDialog dialog = new TwitterPostDialog(new GenericTwitterListener(serial));
        dialog.setValues(title, description, defaultText, imageURL, linkURL);

        DialogActivity.show(activity, dialog);
    }

    public boolean hasTwitterConnected() {
        return Twitter.getTwitterInstance().isSessionValid();
    }

    public void logoutTwitter() {
        Twitter.getTwitterInstance().logout();
    }

    @Override
    protected Constants.NotificationFilters.Categories getCategory() {
        return Constants.NotificationFilters.Categories.CATEGORY_SOCIAL;
    }

    /**
     * Each listener carries one serial, and each of the four outcomes sends exactly one callback;
     * both error kinds map to fail.
     */
    private class GenericTwitterListener implements Twitter.DialogListener {
        private String mSerial;

        public GenericTwitterListener(String serial) {
            mSerial = serial;
        }

        @Override
        public void onTwitterError(TwitterError e) {
            TwitterBridge.this.sendNotification(mSerial, Constants.NotificationsCallbacks.CALLBACK_FAIL);
        }

        @Override
        public void onError(DialogError e) {
            TwitterBridge.this.sendNotification(mSerial, Constants.NotificationsCallbacks.CALLBACK_FAIL);
        }

        @Override
        public void onComplete(Bundle values) {
            TwitterBridge.this.sendNotification(mSerial, Constants.NotificationsCallbacks.CALLBACK_SUCCEED);
        }

        @Override
        public void onCancel() {
            TwitterBridge.this.sendNotification(mSerial, Constants.NotificationsCallbacks.CALLBACK_CANCEL);
        }
    }
}
