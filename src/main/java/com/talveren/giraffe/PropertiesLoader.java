/*
 * Builds a string map of game-platform settings: it reads a JSON properties asset, merges an
 * optional override asset over it, then derives hostnames and URL roots from the product name,
 * deploy target and environment suffixes. fetchProperties does the loading and merging and hands
 * the map to propertiesCompose, which writes the derived keys into that same map and returns it.
 * The target string is resolved through getDeployTargetFromString into the private DeployTarget
 * enum, whose declaration order also defines the numeric form of a target.
 */
package com.talveren.giraffe;

import android.app.Activity;
import android.util.Log;

import com.talveren.giraffe.utility.GsonUtility;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class PropertiesLoader {
    public static final String DEPLOY_TARGET_PRODUCTION = "production";
    public static final String DEPLOY_TARGET_STAGING = "staging";
    public static final String DEPLOY_TARGET_DEVELOPMENT = "development";
    private static final String PROPERTIES_JSON_FILENAME = "properties.json";

    /**
     * Asset folder that holds both the base file and any override file.
     */
    private static String PROPERTIES_DIRECTORY = "GiraffePreferences/";
    private static final String GII_DOMAIN = "gameplatform.example";
    private static final String GII_DEV_DOMAIN = "dev.gameplatform.example";
    private static final String GII_API_HOST_PREFIX = "api";
    private static final String GII_GPF_HOST_PREFIX = "gpf";

    /**
     * Names match case-insensitively, so "Staging" and "STAGING" both select STAGING. Anything
     * else is read as an enum ordinal: "0" is PRODUCTION, "1" DEVELOPMENT and "2" STAGING. A
     * non-number such as "qa" or an out-of-range value such as "7" throws inside the try and falls
     * back to DEVELOPMENT.
     */
    private static DeployTarget getDeployTargetFromString(String deployTargetString) {
        DeployTarget target;
        if (DEPLOY_TARGET_PRODUCTION.equalsIgnoreCase(deployTargetString)) {
            target = DeployTarget.PRODUCTION;
        } else if (DEPLOY_TARGET_STAGING.equalsIgnoreCase(deployTargetString)) {
            target = DeployTarget.STAGING;
        } else if (DEPLOY_TARGET_DEVELOPMENT.equalsIgnoreCase(deployTargetString)) {
            target = DeployTarget.DEVELOPMENT;
        } else {
            try {
                int deployTargetInt = Integer.parseInt(deployTargetString);
                target = DeployTarget.values()[deployTargetInt];
            } catch (Exception e) {
                target = DeployTarget.DEVELOPMENT;
            }
        }
        return target;
    }

    /**
     * Mutates and returns the map it is given. Example: PRODUCT_NAME "zoo" on STAGING with the
     * default suffix gives product host zoo-stg1.gameplatform.example, API host
     * api-zoo-stg1.gameplatform.example and platform host gpf-stg1.gameplatform.example, with the
     * HTTPS roots built on the "http" scheme.
     */
    public static Map<String, String> propertiesCompose(Map<String, String> properties) {
        String giiStagingSuffix = "stg1";
        if (properties.containsKey("GII_STAGING_SUFFIX")) {
            giiStagingSuffix = properties.get("GII_STAGING_SUFFIX");
        }
        String giiDevSuffix = "gii3";
        if (properties.containsKey("GII_DEV_SUFFIX")) {
            giiDevSuffix = properties.get("GII_DEV_SUFFIX");
        }

        String productName = properties.get("PRODUCT_NAME");
        // Only logged; composition carries on, and string concatenation then puts the text "null"
        // at the front of every product hostname.
        if (productName == null) {
            Log.e("PropertiesLoader", "Need to define PRODUCT_NAME.");
        }
        String deployTargetString = properties.get("GII_DEPLOY_TARGET");
        // A missing target means production; the upper-case default still matches because the
        // comparison ignores case.
        if (deployTargetString == null) {
            deployTargetString = "PRODUCTION";
        }
        DeployTarget giiDeployTarget = getDeployTargetFromString(deployTargetString);

        String giiProductHostname;
        String giiGamePlatformHostname;
        String giiHttpsProtocol;

        // Production uses the bare domain; the other targets add a dash and a suffix, and
        // development also switches to the dev domain.
        if (giiDeployTarget == DeployTarget.PRODUCTION) {
            giiProductHostname = productName + "." + GII_DOMAIN;
            giiGamePlatformHostname = GII_GPF_HOST_PREFIX + "." + GII_DOMAIN;
            giiHttpsProtocol = "https";
        } else if (giiDeployTarget == DeployTarget.STAGING) {
            giiProductHostname = productName + "-" + giiStagingSuffix + "." + GII_DOMAIN;
            giiGamePlatformHostname = GII_GPF_HOST_PREFIX + "-" + giiStagingSuffix + "." + GII_DOMAIN;
            giiHttpsProtocol = "http";
        } else {
            giiProductHostname = productName + "-" + giiDevSuffix + "." + GII_DEV_DOMAIN;
            giiGamePlatformHostname = GII_GPF_HOST_PREFIX + "-" + giiDevSuffix + "." + GII_DEV_DOMAIN;
            giiHttpsProtocol = "http";
        }

        // Add product-specific parameters to the properties.
        properties.put("GII_PRODUCT_HOSTNAME", giiProductHostname);
        properties.put("GII_GAMEPLATFORM_HOSTNAME", giiGamePlatformHostname);

        // The API host puts "api-" before the whole product hostname, for example
        // api-zoo.gameplatform.example in production.
        String giiProductApiHostname = GII_API_HOST_PREFIX + "-" + giiProductHostname;
        properties.put("GII_PRODUCT_API_HOSTNAME", giiProductApiHostname);

        // The HTTP roots always use "http"; only the HTTPS roots follow the scheme picked per
        // target above.
        properties.put("GII_PRODUCT_HTTP_ROOT", "http://" + giiProductHostname);
        properties.put("GII_PRODUCT_HTTP_API_ROOT", "http://" + giiProductApiHostname);
        properties.put("GII_PRODUCT_HTTPS_ROOT", giiHttpsProtocol + "://" + giiProductHostname);
        properties.put("GII_PRODUCT_HTTPS_API_ROOT", giiHttpsProtocol + "://" + giiProductApiHostname);

        // Add other host parameters to the properties for which each product should access.
        String giiGamePlatformApiHostname = GII_API_HOST_PREFIX + "-" + giiGamePlatformHostname;
        properties.put("GII_GAMEPLATFORM_API_HOSTNAME", giiGamePlatformApiHostname);

        properties.put("GII_GAMEPLATFORM_HTTP_ROOT", "http://" + giiGamePlatformHostname);
        properties.put("GII_GAMEPLATFORM_HTTP_API_ROOT", "http://" + giiGamePlatformApiHostname);
        properties.put("GII_GAMEPLATFORM_HTTPS_ROOT", giiHttpsProtocol + "://" + giiGamePlatformHostname);
        properties.put("GII_GAMEPLATFORM_HTTPS_API_ROOT", giiHttpsProtocol + "://" + giiGamePlatformApiHostname);

        return properties;
    }

    /**
     * Override keys replace same-named base keys, and the composed keys written afterwards replace
     * same-named keys from either file. Because merging comes before composition, overriding
     * PRODUCT_NAME, GII_DEPLOY_TARGET or a suffix changes the derived hosts.
     */
    public static Map<String, String> fetchProperties(Activity activity, String overridePropertiesFile) {
        InputStream inputStream = null;
        Map<String, String> properties = new HashMap<String, String>();

        // An open failure is only logged; inputStream then stays null and still goes to the parser
        // below.
        try {
            inputStream = activity.getAssets().open(PROPERTIES_DIRECTORY + "giraffe.properties");
        } catch (IOException e) {
            Log.e("PropertiesLoader", PROPERTIES_JSON_FILENAME + " file not found.", e);
        }

        // If parsing throws, properties stays the empty map created above and composition still
        // runs.
        try {
            properties = GsonUtility.fromFile(inputStream);
        } catch (Exception e) {
            Log.e("PropertiesLoader", PROPERTIES_JSON_FILENAME + " is invalid.", e);
        }

        // A null or empty override name skips the override step.
        if (overridePropertiesFile != null && overridePropertiesFile.length() > 0) {
            InputStream overInputStream = null;

            try {
                overInputStream = activity.getAssets().open(PROPERTIES_DIRECTORY + overridePropertiesFile);
            } catch (IOException e) {
                Log.e("PropertiesLoader", "the override properties file was not found: " + overridePropertiesFile, e);
            }

            Map<String, String> overProperties = new HashMap<String, String>();
            try {
                overProperties = GsonUtility.fromFile(overInputStream);
            } catch (Exception e) {
                Log.e("PropertiesLoader", "the override properties file is invalid: " + overridePropertiesFile, e);
            }

            // If opening or parsing the override threw, overProperties is still empty and this
            // merge changes nothing.
            properties.putAll(overProperties);
        }

        return PropertiesLoader.propertiesCompose(properties);
    }

    /**
     * Order matters: numeric target strings are mapped through values(), so reordering these
     * constants changes what "1" or "2" select.
     */
    private enum DeployTarget {
        PRODUCTION,
        DEVELOPMENT,
        STAGING
    }
}
