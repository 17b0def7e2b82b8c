/*
 * Produces one UUID per install and keeps it in a static field. initialize first reads a stored id
 * from shared preferences; otherwise it derives a name-based UUID from the Android secure id,
 * falls back to the telephony device id, then to a random UUID, and stores the result.
 * getDeviceUuid returns null until initialize has run.
 */
package com.talveren.giraffe.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.talveren.giraffe.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

public class DeviceIDFactory {
	
	/**
	 * Null until initialize sets it, and it is only written inside the synchronized block.
	 */
	protected static UUID uuid;

    protected DeviceIDFactory() {}

    /**
     * Generate id value based on android_id & imei
    */
    public static void initialize(Context context) {
	    // Double-checked locking: the outer test skips the lock once set, and the inner test stops
	    // a thread that waited on the lock from computing again.
	    if (uuid == null) {
	        synchronized (DeviceIDFactory.class) {
	            if (uuid == null) {
	            	
	                final SharedPreferences prefs = PreferencesManager.getSharedPreferences(context);
                    final String id = prefs.getString(Constants.Preferences.PREFS_DEVICE_ID, null);
	
	                if (id != null) {
	                    // A stored value that is not in UUID string form makes fromString throw
	                    // IllegalArgumentException.
	                    uuid = UUID.fromString(id);
	                } else {
	                    final String androidId = getDeviceIdSecure(context);
	                    try {
	                        // The literal is the receiver of equals, so a null androidId reaches
	                        // the null check instead of throwing.
	                        if (!"9774d56d682e549c".equals(androidId) && androidId != null) {
	                            // nameUUIDFromBytes is deterministic, so the same id always yields
	                            // the same UUID.
	                            uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
	                        } else {
	                            final String deviceId = getDeviceIdTelephony(context);
	                            // A random UUID is used only when neither id is usable; storing it
	                            // below keeps it stable on later launches.
	                            uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
	                        }
	                    } catch (UnsupportedEncodingException e) {
	                        throw new RuntimeException(e);
	                    }
	
	                    PreferencesManager.setPreference(Constants.Preferences.PREFS_DEVICE_ID, uuid.toString(), context);
	                }
	            }
	        }
	    }
	}
    
    public static UUID getDeviceUuid() {
    	return uuid;
    }

    /**
     * May return null, which initialize handles like the excluded value.
     */
    public static String getDeviceIdSecure(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceIdTelephony(Context context) {
    	  return getDeviceIdTelephony((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
    }
    
    /**
     * If getDeviceId returns null, encode throws, the exception is logged, and null is returned.
     */
    public static String getDeviceIdTelephony(TelephonyManager mTelephonyMgr) {
    	String uid = mTelephonyMgr.getDeviceId();
    	
        try {
        	uid = URLEncoder.encode(uid, "UTF8");
        } catch (Exception e) {
			Logger.logInfo(DeviceIDFactory.class, "Url encoding exception:" + e.getMessage());
		}
    	
        return uid;
    }
}
