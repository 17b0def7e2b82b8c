package com.talveren.giraffe.core;

import android.util.Log;

import com.talveren.giraffe.thirdparty.bridge.Bridge;

import java.util.Collection;
import java.util.Hashtable;

/**
 * 
 * Manager of the {@link Bridge} instances
 *
 */
public class BridgeManager {
	
	/**
	 * Enumeration of all the possible Bridges
	 */
	public enum Bridges {
		/**
		 * Each constant holds the fully qualified name of its implementation, loaded by reflection
		 * so a game only needs the bridge classes it ships; renaming or moving a bridge class
		 * requires updating the string here.
		 */
		INITIALIZATION("com.talveren.giraffe.thirdparty.bridge.InitializationBridge"),
		GIRAFFE("com.talveren.giraffe.thirdparty.bridge.GiraffeBridge"),
		ANALYTICS("com.talveren.giraffe.thirdparty.bridge.AnalyticsBridge"),
		APSALAR("com.talveren.giraffe.thirdparty.bridge.ApsalarBridge"),
		FACEBOOK("com.talveren.giraffe.thirdparty.bridge.FacebookBridge"),
		TWITTER("com.talveren.giraffe.thirdparty.bridge.TwitterBridge"),
		JUMPTAP("com.talveren.giraffe.thirdparty.bridge.JumpTapBridge"),
		GGP("com.talveren.giraffe.thirdparty.bridge.GGPBridge"),
		GGP_LEADERBOARD("com.talveren.giraffe.thirdparty.bridge.ggp.LeaderboardBridge"),
		GGP_PEOPLE("com.talveren.giraffe.thirdparty.bridge.ggp.PeopleBridge"),
		OPEN_FEINT("com.talveren.giraffe.thirdparty.bridge.OpenFeintBridge"),
		OPEN_FEINTX("com.talveren.giraffe.thirdparty.bridge.OpenFeintXBridge"),
		CHARTBOOST("com.talveren.giraffe.thirdparty.bridge.ChartBoostBridge"),
		MILLENNIAL("com.talveren.giraffe.thirdparty.bridge.MillennialBridge"),
		TAPJOY("com.talveren.giraffe.thirdparty.bridge.TapJoyBridge"),
		FLURRY("com.talveren.giraffe.thirdparty.bridge.FlurryBridge"),
		FIKSU("com.talveren.giraffe.thirdparty.bridge.FiksuBridge"),
		INMOBI("com.talveren.giraffe.thirdparty.bridge.InMobiBridge"),
		SOMO("com.talveren.giraffe.thirdparty.bridge.SomoBridge"),
		MOBCLIX("com.talveren.giraffe.thirdparty.bridge.MobClixBridge"),
		ADFONIC("com.talveren.giraffe.thirdparty.bridge.AdFonicBridge"),
		RADIUMONE("com.talveren.giraffe.thirdparty.bridge.RadiumOneBridge"),
		ADSMOBI("com.talveren.giraffe.thirdparty.bridge.AdsMobiBridge"),
		MOJIVA("com.talveren.giraffe.thirdparty.bridge.MojivaBridge"),
		GREYSTRIPE("com.talveren.giraffe.thirdparty.bridge.GreyStripeBridge"),
		MDOTM("com.talveren.giraffe.thirdparty.bridge.MdotMBridge"),
		APPSFIRE("com.talveren.giraffe.thirdparty.bridge.AppsFireBridge"),
		AIRPUSH("com.talveren.giraffe.thirdparty.bridge.AirpushBridge"),
		MOBFOX("com.talveren.giraffe.thirdparty.bridge.MobFoxBridge"),
		SPONSORPAY("com.talveren.giraffe.thirdparty.bridge.SponsorPayBridge"),
		OFFERMOBI("com.talveren.giraffe.thirdparty.bridge.OfferMobiBridge"),
		YOC("com.talveren.giraffe.thirdparty.bridge.YocBridge"),
		GREE_SOCIAL("com.talveren.giraffe.thirdparty.bridge.GreeSocialBridge");
		
		private String bridgeClass;
		
		private Bridges(String clazz) {
			this.bridgeClass = clazz;
		}
		
		public Bridge initInstance() {
			Bridge b = null;
			try {
				// The cast is unchecked: a class that loads but does not implement Bridge fails
				// later where it is used, not here.
				Class<? extends Bridge> instanceClass = (Class<? extends Bridge>) Class.forName(bridgeClass);
				b = instanceClass.newInstance();
			} catch (Exception e) {
				Log.w("BridgeManager", "Could not initialize bridge:"+bridgeClass);
			}
			return b;
		}

		public String getBridgeClass() {
			return bridgeClass;
		}
	}
	
	private static BridgeManager instance = null;
	private Hashtable<Bridges, Bridge> bridgesInstances;
	
	/**
	 * Get the instance of the {@link BridgeManager}
	 * @return {@link BridgeManager}
	 */
	public static BridgeManager getInstance() {
		// Returns null until one of the initialize methods has run, and again after resetInstance.
		return instance;
	}
	
	/**
	 * Initialize all the possible bridges a priori
	 */
	public static void initialize() {
		initialize(Bridges.values());
	}
	
	/**
	 * Initialize only the bridges used by the game
	 * @param bridges
	 */
	public static void initialize(Bridges[] bridges) {
		// Initialization happens once; a second call throws until resetInstance clears the
		// singleton.
		if(instance!=null)
			throw new RuntimeException("The BridgeManager has been already initialized.");
		instance = new BridgeManager(bridges);
	}
	
	private BridgeManager(Bridges[] initalize) {
		bridgesInstances = new Hashtable<Bridges, Bridge>();
		for(Bridges b : initalize) {
			initializeBridge(b);
		}
	}
	
	private void initializeBridge(Bridges b) {
		Bridge bridge = b.initInstance();
		// Bridges that fail to load are left out, so getInitializedBridges never contains null
		// from this path.
		if(bridge != null)
			bridgesInstances.put(b, bridge);
	}
	
	/**
	 * Get the instance of a Bridge implementation from its id
	 * @param b {@link Bridges}
	 * @return {@link Bridge}
	 */
	public Bridge getBridge(Bridges b) {
		// Bridges not requested at initialization are created lazily on first lookup; a class that
		// cannot load is retried on every call and this returns null.
		if(!bridgesInstances.containsKey(b)) {
			initializeBridge(b);
		}
		return bridgesInstances.get(b);
	}
	
	/**
	 * Get all the {@link Bridge} already initialized.
	 * @return {@link Collection}
	 */
	public Collection<Bridge> getInitializedBridges() {
		// This is a live view of the table, so bridges added later by getBridge or setBridge show
		// up in it.
		return bridgesInstances.values();
	}
	
	/**
	 * Overrides the instance of {@link Bridges} b with the instance given {@link Bridge}. Use carefully please.
	 * @param bridge {@link Bridges}
	 * @param i {@link Bridge}
	 */
	public void setBridge(Bridges bridge, Bridge i) {
		// Hashtable rejects null, so passing a null bridge or instance throws instead of removing
		// the entry.
		bridgesInstances.put(bridge, i);
	}
	
	/**
	 * Reset the current instance of the BridgeManager
	 */
	public static void resetInstance() {
		if(instance!= null) {
			// After reset, any caller still holding the old instance will get a
			// NullPointerException on its next call, because its table is set to null.
			instance.bridgesInstances.clear();
			instance.bridgesInstances = null;
		}
		instance = null;
	}
	
}
