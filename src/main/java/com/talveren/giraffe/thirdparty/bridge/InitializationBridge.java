/*
 * Runs startup from a JSON property string. It initializes the device ID factory, parses the
 * properties and feeds them to PropertiesLoader and Configuration, then sets up analytics and the
 * optional GGP and Open Feint bridges looked up through BridgeManager. The order matters: later
 * steps read the Configuration filled earlier, and startApsalar depends on the bridge fields set
 * by initAnalytics.
 */
package com.talveren.giraffe.thirdparty.bridge;

import android.app.Activity;
import android.util.Log;

import com.talveren.giraffe.Constants;
import com.talveren.giraffe.PropertiesLoader;
import com.talveren.giraffe.core.BridgeManager;
import com.talveren.giraffe.data.AnalyticsParameters;
import com.talveren.giraffe.data.Configuration;
import com.talveren.giraffe.utility.DeviceIDFactory;
import com.talveren.giraffe.utility.GsonUtility;
import com.talveren.giraffe.utility.Logger;

import java.util.Map;

public class InitializationBridge extends Bridge {
	private ApsalarBridge apsalarBridge;
	private Bridge bridge;

	public void initializeWithOptions(Activity mainActivity, String jsonProperties) {
    DeviceIDFactory.initialize(mainActivity);

		Map<String, String> properties = null;
		try {
			properties = GsonUtility.fromString(jsonProperties);
		} catch (Exception e) {
			Log.e(getClass().getName(), "Error loading properties", e);
			// A parse failure is logged and rethrown unchecked, so none of the later steps run.
			throw new RuntimeException(e);
		}

		PropertiesLoader.propertiesCompose(properties);

		Configuration config = Configuration.getInstance();
		config.initializeWithOptions(properties);

		initAnalytics(mainActivity, properties);
		startApsalar(mainActivity);
        initGGP(mainActivity, config);
		initOF(mainActivity, config);
	}

	private void initAnalytics(Activity activity, Map<String, String> properties) {
		bridge = BridgeManager.getInstance().getBridge(BridgeManager.Bridges.ANALYTICS);

		// With no dedicated analytics bridge, Apsalar is set up directly from the Analytics
		// property, parsed as AnalyticsParameters.
		if (bridge == null) {
			AnalyticsParameters parameters = AnalyticsParameters.fromJson(properties.get(Constants.InitialProperty.Analytics.name()));
			apsalarBridge = (ApsalarBridge) BridgeManager.getInstance().getBridge(BridgeManager.Bridges.APSALAR);
			apsalarBridge.initApsalarWithOptions(activity, parameters.getApsalar(), parameters.getGameVersion());
		} else {
			// A registered analytics bridge gets the raw property map through a reflective call,
			// so its initWithOptions must accept an Activity and the map.
			bridge.invokeJava("initWithOptions", activity, properties);
		}
	}

	private void startApsalar(Activity activity) {
		// The same null test as in initAnalytics picks the path, so both steps use the same
		// bridge.
		if (bridge == null) {
			if (apsalarBridge != null) {
				apsalarBridge.startAnalyticsSession(activity);
			}
		} else {
			bridge.invokeJava("startAnalyticsSession", activity);
		}
	}

	private boolean initGGP(Activity mainActivity, Configuration config) {
		boolean initialized = false;
		String initGGP = config.getInitialProperty(Constants.InitialProperty.GGP_AUTO_INIT);

		// Auto-init is on when the property is missing or exactly 1; any other value skips it.
		if (initGGP == null || "1".equals(initGGP)) {
			Bridge GGPBridge = BridgeManager.getInstance().getBridge(BridgeManager.Bridges.GGP);

            if (GGPBridge != null) {
                GGPBridge.invokeJava("initGGP", mainActivity, config.getAppId(), config.getProductName(), config.getGGPConsumerKey(), config.getGGPConsumerSecret());
            } else {
                Logger.i(getClass(), "GGP is not available and should be removed from properties.");
            }
			// Counts as initialized even when the bridge is missing, as long as auto-init was
			// requested.
			initialized = true;
		}

		return initialized;
	}

	private boolean initOF(Activity mainActivity, Configuration config) {
		boolean initialized = false;
		String initOF = config.getInitialProperty(Constants.InitialProperty.OF_AUTO_INIT);

		if (initOF == null || "1".equals(initOF)) {
			Bridge OFBridge = BridgeManager.getInstance().getBridge(BridgeManager.Bridges.OPEN_FEINT);

            if (OFBridge != null) {
                // The optional extension bridge is initialized before the main Open Feint bridge.
                Bridge OFXBridge = BridgeManager.getInstance().getBridge(BridgeManager.Bridges.OPEN_FEINTX);
                if (OFXBridge != null) {
                    OFXBridge.invokeJava("initOpenFeintX", mainActivity);
                }

                OFBridge.invokeJava("initOpenFeint", mainActivity);
            } else {
                Logger.i(getClass(), "Open Feint is not available and should be removed from properties.");
            }
            initialized = true;
        }

		return initialized;
	}

	@Override
	protected Constants.NotificationFilters.Categories getCategory() {
		return Constants.NotificationFilters.Categories.CATEGORY_OPEN_FEINT;
	}
}
