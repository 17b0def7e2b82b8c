package com.facebook.android;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class FbFragmentDialog extends DialogFragment {

	private String action;

	private Bundle params;

	private Facebook.DialogListener listener;

	private static Facebook FACEBOOK;

	private static Facebook.DialogListener LISTENER;

	public FbFragmentDialog() {
	}

	public FbFragmentDialog(final Facebook facebook, final String action,
			final Bundle params, final Facebook.DialogListener listener) {
		this.action = action;
		this.params = params;
		this.listener = listener;
		// The instance and listener are held in static fields so that a fragment re-created through
		// the empty constructor can still reach them; the most recently constructed dialog wins.
		FACEBOOK = facebook;
		LISTENER = listener;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("action", this.action);
		outState.putBundle("params", this.params);
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		// After re-creation action and params come back from the saved state, and the listener from
		// the static field.
		if (savedInstanceState != null) {
			this.action = savedInstanceState.getString("action");
			this.params = savedInstanceState.getBundle("params");
			this.listener = LISTENER;
		}

		try {
			// A null params is replaced by an empty Bundle, and any exception from FACEBOOK.dialog
			// is swallowed so the fallback below still yields a dialog.
			final Dialog facebookDialog = FACEBOOK.dialog(getActivity(), action, params == null ? new Bundle() : params, listener);
			if (facebookDialog != null) {
				return facebookDialog;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return super.onCreateDialog(savedInstanceState);
	}
}
