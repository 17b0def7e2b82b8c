/*
 * Wraps the Apsalar analytics SDK. An init call stores the key, secret, game version and the
 * device's Wi-Fi MAC address, and the session and event methods pass those stored values to the
 * static Apsalar calls. Init must run before any session or event call, because those calls read
 * the fields it sets. Each event is sent with a JSON object built from optional caller parameters
 * plus device and time fields, and the bridge reports under the analytics category.
 */
package com.talveren.giraffe.thirdparty.bridge;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.apsalar.sdk.Apsalar;
import com.google.gson.reflect.TypeToken;
import com.talveren.giraffe.Constants;
import com.talveren.giraffe.utility.GsonUtility;
import com.talveren.giraffe.utility.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ApsalarBridge extends Bridge{
	private static String TAG = "ApsalarBridge";
	protected String analyticsKey;
	protected String analyticsSecret;
	protected String gameVersion;
	protected String macAddressString;

	/**
	 * Pulls the key and secret out of a property map by their configured names; a missing entry is
	 * stored as null.
	 */
	protected void initApsalarWithOptions(Activity activity, Map<String,String> properties, String gameVersion) {
		initApsalarWithOptions(activity, properties.get(Constants.AnalyticsProperties.APSALAR_KEY), properties.get(Constants.AnalyticsProperties.APSALAR_SECRET), gameVersion);
	}

	public void initApsalarWithOptions(Activity activity, String apsalarKey, String apsalarSecret, String gameVersion) {
		Logger.i(this.getClass(), "Apsalar initialized");
		analyticsKey = apsalarKey;
		analyticsSecret = apsalarSecret;
		WifiManager wimanager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Read once at init, so every event reuses this cached value instead of querying the Wi-Fi
		// service again.
		macAddressString = wimanager.getConnectionInfo().getMacAddress();
		this.gameVersion = gameVersion;
	}

	public void startAnalyticsSession(Activity activity) {
		Logger.logInfo(TAG, "Starting Apsalar session");
		Apsalar.startSession(activity, analyticsKey, analyticsSecret);
	}

	public void reStartAnalyticsSession(Activity activity) {
		Logger.logInfo(TAG, "Restarting Apsalar session");
		Apsalar.restartSession(activity, analyticsKey, analyticsSecret);
	}

	public void endAnalyticsSession() {
		Logger.logInfo(TAG, "Ending Apsalar session");
		Apsalar.endSession();
	}

	public void analyticsEvent(Activity activity, String event) {
		analyticsEvent(activity, event, null);
	}

	public void analyticsEvent(Activity activity, String eventName, String jsonParameters) {
		try {
			JSONObject params = new JSONObject();
			// Without caller parameters the event still carries the five device and time fields
			// added below.
			if(jsonParameters != null) {
				Map<String, String> parameters = GsonUtility.fromJson(jsonParameters,
						Map.class, new TypeToken<Map<String, String>>() {
				}.getType());
				params = new JSONObject(parameters);
			}
			Logger.logInfo(TAG, "Sending Apsalar Event");
			Logger.logInfo(TAG, eventName);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			// These keys are put after the caller's parameters, so a caller entry with the same
			// name, such as timestamp, is overwritten.
			params.put("appVersion", gameVersion);
			params.put("udid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
			params.put("macAddress", macAddressString);
			// The time is formatted in the default time zone as year-month-day hour:minute:second
			// with US digits, and the zone's display name is sent alongside it so the receiver can
			// read it.
			params.put("timestamp", sdf.format(Calendar.getInstance().getTime()));
			params.put("timezone", TimeZone.getDefault().getDisplayName());
            Logger.i(this.getClass(),"udid: "+Settings.Secure
                    .getString(activity.getContentResolver(), Settings.Secure
                            .ANDROID_ID));
			Apsalar.event(eventName, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Constants.NotificationFilters.Categories getCategory() {
		return Constants.NotificationFilters.Categories.CATEGORY_ANALYTICS;
	}
}
