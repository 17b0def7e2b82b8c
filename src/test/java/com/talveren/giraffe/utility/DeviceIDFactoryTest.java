/*
 * Checks that DeviceIDFactory.initialize saves the id it ends up with in the preferences, and that
 * an id already stored there is the one it uses.
 */
package com.talveren.giraffe.utility;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.talveren.giraffe.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIDFactoryTest {

    @Test
    public void derivedIdIsStoredAndAStoredIdWins() {
        Context context = RuntimeEnvironment.getApplication();
        // The static uuid is set to null before each initialize so the assertion sees only what
        // that call produced.
        DeviceIDFactory.uuid = null;
        DeviceIDFactory.initialize(context);
        assertEquals(DeviceIDFactory.getDeviceUuid().toString(),
                PreferencesManager.getSharedPreferences(context).getString(Constants.Preferences.PREFS_DEVICE_ID, null));

        String stored = "00000000-0000-0000-0000-000000000001";
        PreferencesManager.setPreference(Constants.Preferences.PREFS_DEVICE_ID, stored, context);
        DeviceIDFactory.uuid = null;
        DeviceIDFactory.initialize(context);
        assertEquals(stored, DeviceIDFactory.getDeviceUuid().toString());
    }
}
