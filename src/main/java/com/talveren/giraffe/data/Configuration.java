/*
 * Keeps the app's startup options in one shared Configuration object. initializeWithOptions copies
 * each known option, looked up by the name of its Constants.InitialProperty constant, into a typed
 * field, and keeps the whole map for later lookups. The getters then return those copied values,
 * so initializeWithOptions has to run before they hold anything.
 */
package com.talveren.giraffe.data;

import com.talveren.giraffe.Constants;

import java.util.Map;

public class Configuration {
	/**
	 * Created lazily by getInstance and cleared by resetInstance.
	 */
	private static Configuration instance;

	private String productName;
	private String protocol;
	private String host;
	private String apihost;
	private String gpfhost;
	private String gpfapihost;
	private String facebookApplicationId;
	private String ofId;
	private Integer ofDashBoardOrientation;
	private String ofConsumerKey;
	private String ofConsumerSecret;
	private String ggpConsumerKey;
	private String ggpConsumerSecret;
	private String appId;
	/**
	 * The same map object passed to initializeWithOptions. getInitialProperty reads from it, so it
	 * stays null until that call.
	 */
	private Map<String, String> config;

	
	public static Configuration getInstance() {
		if (instance == null) {
			instance = new Configuration();
		}
		return instance;
	}

	/**
	 * Initializes the Configuration from the options provided
	 * 
	 * @param inizializationOptions
	 * @return
	 */
	public Configuration initializeWithOptions(Map<String, String> inizializationOptions) {
		// Writes into the shared instance and not into this object. Calling it on a separately
		// constructed Configuration still fills the one that getInstance returns.
		Configuration app = getInstance();
		app.config = inizializationOptions;
		app.productName = inizializationOptions.get(Constants.InitialProperty.PRODUCT_NAME.name());
		app.protocol = inizializationOptions.get(Constants.InitialProperty.PROTOCOL.name());
		app.host = inizializationOptions.get(Constants.InitialProperty.GII_PRODUCT_HOSTNAME.name());
		app.apihost = inizializationOptions.get(Constants.InitialProperty.GII_PRODUCT_API_HOSTNAME.name());
		app.facebookApplicationId = inizializationOptions.get(Constants.InitialProperty.OF_FACEBOOK_APP_ID.name());
		app.ofId = inizializationOptions.get(Constants.InitialProperty.OF_APP_ID.name());
		// The option is read as text and turned into an Integer. When it is absent, "0" is used,
		// giving orientation 0. A value that is not numeric makes Integer.parseInt throw
		// NumberFormatException, and then the fields after this step are not set.
		String ofDashBoardOrientationPar = inizializationOptions.get(Constants.InitialProperty.OF_INITIAL_DASHBOARD_ORIENTATION.name());
		if(ofDashBoardOrientationPar == null)
			ofDashBoardOrientationPar = "0";
		app.ofDashBoardOrientation = Integer.parseInt(ofDashBoardOrientationPar);
		app.ofConsumerKey = inizializationOptions.get(Constants.InitialProperty.OF_PRODUCT_KEY.name());
		app.ofConsumerSecret = inizializationOptions.get(Constants.InitialProperty.OF_SECRET_KEY.name());
		app.ggpConsumerKey = inizializationOptions.get(Constants.InitialProperty.GGP_CONSUMER_KEY.name());
		app.ggpConsumerSecret = inizializationOptions.get(Constants.InitialProperty.GGP_SECRET_KEY.name());
		app.appId = inizializationOptions.get(Constants.InitialProperty.GGP_APP_ID.name());
		app.gpfhost = inizializationOptions.get(Constants.InitialProperty.GII_GAMEPLATFORM_HOSTNAME.name());
		app.gpfapihost = inizializationOptions.get(Constants.InitialProperty.GII_GAMEPLATFORM_API_HOSTNAME.name());
		return app;
	}
	
	/**
	 * Looks the property up by its enum constant name in the stored map. It returns null for
	 * options that were not supplied, and throws NullPointerException if initializeWithOptions has
	 * not run yet.
	 */
	public String getInitialProperty(Constants.InitialProperty prop) {
		return config.get(prop.name());
	}

	public String getProtocol() {
		return protocol;
	}

	public String getHost() {
		return host;
	}

	public String getApihost() {
		return apihost;
	}

	public String getFacebookApplicationId() {
		return facebookApplicationId;
	}
	
	public String getOFConsumerKey() {
		return ofConsumerKey;
	}

	public String getOFConsumerSecret() {
		return ofConsumerSecret;
	}
	
	public String getGGPConsumerKey() {
		return ggpConsumerKey;
	}

	public String getGGPConsumerSecret() {
		return ggpConsumerSecret;
	}

	public String getGpfhost() {
		return gpfhost;
	}

	public String getGpfapihost() {
		return gpfapihost;
	}

	public Integer getOfDashBoardOrientation() {
		return ofDashBoardOrientation;
	}

	public void setOfDashBoardOrientation(Integer ofDashBoardOrientation) {
		this.ofDashBoardOrientation = ofDashBoardOrientation;
	}

	public String getOfId() {
		return ofId;
	}
	
	public String getProductName() {
		return productName;
	}
	
	public String getAppId() {
		return appId;
	}
	
	/**
	 * Drops the shared instance, so the next getInstance call creates a fresh, empty
	 * Configuration.
	 */
	protected void resetInstance() {
		instance = null;
	}
}
