package com.telvetor.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talveren.giraffe.WebViewDialog;

import java.io.File;

import twitter4j.IDs;
import twitter4j.StatusUpdate;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * The library's one Twitter client, built on twitter4j. A session starts through the OAuth sign-in
 * dialog that authorize returns and is kept in the app's preferences until logout.
 */
public class Twitter {
	public interface DialogListener {
		void onTwitterError(TwitterError e);

		void onError(DialogError e);

		void onComplete(Bundle values);

		void onCancel();
	}

	/** Where the sign-in page sends the player back; the sign-in dialog catches it. */
	private static final String CALLBACK_URL = "twittersdk://callback";
	private static final String PREFERENCES = "twitter_sdk_session";
	/**
	 * One shared instance. SignInDialog's no-argument constructor reads its key, secret and
	 * listener.
	 */
	private static Twitter instance;

	private twitter4j.Twitter client;
	private User user;
	private SharedPreferences preferences;
	private String consumerKey;
	private String consumerSecret;
	private DialogListener listener;

	public static Twitter getTwitterInstance() {
		if (instance == null) {
			instance = new Twitter();
		}
		return instance;
	}

	public DialogFragment authorize(Activity activity, String consumerKey, String consumerSecret, DialogListener listener) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.listener = listener;
		// This is the only place preferences is set. startSession writes to it, so a session can
		// start only after authorize has run.
		preferences = activity.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// Each call starts from a fresh twitter4j client, so no request token from an earlier
		// attempt is reused.
		return new SignInDialog(newSignIn(), listener);
	}

	/** A twitter4j client for this app that has not signed in yet. */
	private twitter4j.Twitter newSignIn() {
		twitter4j.Twitter signIn = new TwitterFactory().getInstance();
		signIn.setOAuthConsumer(consumerKey, consumerSecret);
		return signIn;
	}

	/** A new sign-in dialog for the same app and listener. */
	public DialogFragment changeAccount(Activity activity) {
		return authorize(activity, consumerKey, consumerSecret, listener);
	}

	public boolean isSessionValid() {
		return client != null;
	}

	public User getUser() {
		return user;
	}

	/** The accounts the player follows; none when Twitter cannot be reached. */
	public User[] getUserFriends() {
		try {
			// -1 asks for the first page of followed ids. Later pages are not read.
			IDs ids = client.getFriendsIDs(-1);
			// With no ids, the lookup call is skipped and an empty array is returned.
			return ids.getIDs().length == 0 ? new User[0] : (User[]) client.lookupUsers(ids.getIDs()).toArray(new User[0]);
		} catch (TwitterException e) {
			Log.e(getClass().getName(), "Friends could not be read", e);
			return new User[0];
		}
	}

	public void updateStatus(String text) throws TwitterException {
		client.updateStatus(text);
	}

	public void updateStatusWithMedia(String text, File media) throws TwitterException {
		StatusUpdate update = new StatusUpdate(text);
		update.setMedia(media);
		client.updateStatus(update);
	}

	public void sendDirectMessage(String screenName, String text) throws TwitterException {
		client.sendDirectMessage(screenName, text);
	}

	public void logout() {
		client = null;
		user = null;
		// preferences stays null until authorize has run.
		if (preferences != null) {
			preferences.edit().clear().commit();
		}
	}

	private void startSession(twitter4j.Twitter signedIn, AccessToken token) throws TwitterException {
		// Credentials are checked before client is set, so a failure leaves isSessionValid false
		// and stores nothing.
		user = signedIn.verifyCredentials();
		client = signedIn;
		preferences.edit().putString("token", token.getToken()).putString("secret", token.getTokenSecret())
				.putString("screen_name", user.getScreenName()).commit();
	}

	/**
	 * The OAuth sign-in page: gets a request token, loads the authorization page, and on the callback
	 * URL trades the verifier for the access token. Network work runs off the UI thread; the listener
	 * is called on it.
	 */
	public static class SignInDialog extends WebViewDialog {
		private final twitter4j.Twitter signIn;
		private final Twitter.DialogListener listener;
		private RequestToken requestToken;

		/** For the framework to re-create the dialog: a new sign-in for the same app and listener. */
		public SignInDialog() {
			// This depends on authorize having run on the shared instance; otherwise the key,
			// secret and listener are null.
			this(getTwitterInstance().newSignIn(), getTwitterInstance().listener);
		}

		SignInDialog(twitter4j.Twitter signIn, Twitter.DialogListener listener) {
			// This dialog reports to its own Twitter listener, so the base class is given none.
			super(CALLBACK_URL, (WebViewDialog.DialogListener) null);
			this.signIn = signIn;
			this.listener = listener;
		}

		@Override
		protected void loadUrl() {
			// The activity is taken before the thread starts, while the dialog is still attached.
			final Activity activity = getActivity();
			new Thread() {
				@Override
				public void run() {
					// Network calls stay off the UI thread. The request token is fetched here, and
					// the page is loaded back on the UI thread.
					try {
						requestToken = signIn.getOAuthRequestToken(CALLBACK_URL);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mWebView.loadUrl(requestToken.getAuthorizationURL());
							}
						});
					} catch (TwitterException e) {
						fail(activity, e);
					}
				}
			}.start();
		}

		@Override
		protected WebViewClient getWebClient() {
			return new CustomWebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, final String url) {
					// Any other URL loads normally in the web view.
					if (!url.startsWith(CALLBACK_URL)) {
						return false;
					}
					final Activity activity = getActivity();
					// The dialog closes at once. The access token is fetched in the background,
					// and onComplete follows only if startSession succeeds.
					dismiss();
					new Thread() {
						@Override
						public void run() {
							try {
								getTwitterInstance().startSession(signIn, signIn.getOAuthAccessToken(requestToken, Uri.parse(url).getQueryParameter("oauth_verifier")));
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										listener.onComplete(new Bundle());
									}
								});
							} catch (TwitterException e) {
								fail(activity, e);
							}
						}
					}.start();
					// Returning true keeps the web view from loading the callback URL itself.
					return true;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// The listener hears of the failure before the base class handles it.
					listener.onError(new DialogError(description, errorCode, failingUrl));
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
			};
		}

		private void fail(Activity activity, final TwitterException e) {
			// Listener calls always happen on the UI thread, failures included.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listener.onTwitterError(new TwitterError(e.getMessage()));
				}
			});
		}
	}
}
