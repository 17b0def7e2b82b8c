package com.talveren.giraffe.thirdparty.bridge;

import com.facebook.android.Facebook;

/**
 * Base of the bridge's listeners for the Facebook dialogs that FbFragmentDialog shows.
 */
public abstract class FbDialogListener implements Facebook.DialogListener {
}
