package com.telvetor.twitter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import twitter4j.TwitterException;

/**
 * The post dialog used to invite friends: the player picks friends from the friends menu, and the
 * text goes to each of them as a direct message instead of a public status.
 */
public class TwitterPostDirectDialog extends TwitterPostDialog {
	private String invitation;

	public TwitterPostDirectDialog() {
	}

	public TwitterPostDirectDialog(Twitter.DialogListener listener) {
		super(listener);
	}

	@Override
	protected void sendTweet(View v) {
		// The text is read on the UI thread; the messages are sent from the background task.
		invitation = getPostText().getText().toString();
		super.sendTweet(v);
	}

	@Override
	protected void postTweet(View view, Activity activity) {
		// When checkTwitter fails, nothing is sent and the listener is not called.
		if (checkTwitter()) {
			try {
				int sent = 0;
				// A null list counts as empty, which reports that no friend was picked.
				for (FriendActionItem friend : friendsList != null ? friendsList : new java.util.ArrayList<FriendActionItem>()) {
					if (friend.selected) {
						Twitter.getTwitterInstance().sendDirectMessage(friend.user.substring(1), invitation);
						sent++;
					}
				}
				if (mListener != null) {
					if (sent > 0) {
						mListener.onComplete(new Bundle());
					} else {
						mListener.onTwitterError(new TwitterError("No friend was picked."));
					}
				}
			} catch (TwitterException e) {
				// A failed message ends the loop, and messages already sent stay sent.
				if (mListener != null) {
					mListener.onTwitterError(new TwitterError(e.getMessage()));
				}
			}
		}
	}
}
