/*
 * Unity player activity that, after the base onCreate finishes, sends the LoadProperties
 * notification to Unity with a null payload.
 */
package com.talveren.giraffe;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class BaseActivity extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UnityJavaFacade.SendMessageToUnity(Constants.Notifications.LOAD_PROPERTIES, null);
	}
}
