/*
 * Hosts the Facebook login as a dialog fragment and turns its result into a token-change broadcast
 * plus a callback for the requesting bridge. The Facebook instance and the bridge live in static
 * fields, so a fragment rebuilt through the no-argument constructor still reaches them, while
 * serial and permissions come back from the saved state. Once a result has arrived, the dialog
 * closes on the next resume.
 */
package com.talveren.giraffe.thirdparty.bridge;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.talveren.giraffe.Constants;
import com.talveren.giraffe.core.NotificationBroker;

import java.util.ArrayList;

public class FbAuthFragmentDialog extends DialogFragment {

	/**
	 * These static fields hold the values from the latest full-constructor call and are shared by
	 * every instance.
	 */
	private static Facebook FACEBOOK;
	private static String TAG = "FacebookBridge";
	private static FacebookBridge bridge;

	private boolean forceDialogAuth;
	private String serial;
	private String[] permissions;
	private boolean mCloseDialog = false;
	
	/**
	 * Used when the fragment is recreated; forceDialogAuth is not saved, so a restored fragment
	 * takes the non-forced path.
	 */
	public FbAuthFragmentDialog(){
		this.forceDialogAuth = false;
	}

	public FbAuthFragmentDialog(Facebook facebook, FacebookBridge facebookBridge, String[] permissions, String serial, boolean forceDialogAuth) {
		super();
		this.permissions = permissions;
		this.serial = serial;
		bridge = facebookBridge;
		FACEBOOK = facebook;
		this.forceDialogAuth = forceDialogAuth;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("serial", serial);
		outState.putStringArray("permissions", permissions);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			serial = savedInstanceState.getString("serial");
			permissions = savedInstanceState.getStringArray("permissions");
		}

		Dialog authorize;

		if (forceDialogAuth) {
			// -1 forces the web dialog login
			authorize = FACEBOOK.authorize(this.getActivity(), permissions, -1, new FBLoginDialogListener());
		}else {
			authorize = FACEBOOK.authorize(this.getActivity(), permissions, 0, new FBLoginDialogListener());

			// When authorize returns no dialog, the default fragment dialog is used, so this path
			// never returns null.
			if (authorize == null) {
				authorize = super.onCreateDialog(savedInstanceState);
			}
		}

		return authorize;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Results only set the flag; the dismiss waits for the next resume.
		if(mCloseDialog){
			dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the login activity's result to the Facebook instance to complete the
		// authorization.
		FACEBOOK.authorizeCallback(requestCode, resultCode, data);
		mCloseDialog = true;
	}

	protected class FBLoginDialogListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			Log.i(TAG, "Facebook Login Completed!");
			String token = values.getString("access_token");
			ArrayList<Object> params = new ArrayList<Object>();
			// The list is [true, token]; FacebookBridge's Observer reads index 0 to decide whether
			// to run a parked action.
			params.add(true);
			params.add(token);
			NotificationBroker.getInstance().sendMessage(Constants.Notifications.FACEBOOK_TOKEN_CHANGE, params, Constants.NotificationFilters.Types.TYPE_BRIDGE_COMMUNICATION, Constants.NotificationFilters.Categories.CATEGORY_SOCIAL);
			sendNotification(Constants.NotificationsCallbacks.CALLBACK_SUCCEED);
		}

		@Override
		public void onFacebookError(FacebookError error) {
			Log.i(TAG, "onFacebookError=>" + error.getMessage());
			// Failure and cancel clear the bridge's parked action and unsubscribe its observer.
			bridge.dropPendingAction();
			sendNotification(Constants.NotificationsCallbacks.CALLBACK_FAIL);
		}

		@Override
		public void onError(DialogError error) {
			Log.i(TAG, "onError=>" + error.getMessage());
			bridge.dropPendingAction();
			sendNotification(Constants.NotificationsCallbacks.CALLBACK_FAIL);
		}

		@Override
		public void onCancel() {
			Log.i(TAG, "onCancel=>Action Canceled");
			bridge.dropPendingAction();
			sendNotification(Constants.NotificationsCallbacks.CALLBACK_CANCEL);
		}

		private void sendNotification(String callbackMethod) {
			// A null serial, as sent by forceAuthentication, means no callback goes out, but the
			// dialog is still marked to close.
			if (serial != null) {
				bridge.sendNotification(serial, callbackMethod);
			}
			mCloseDialog =true;
		}
	}
}
