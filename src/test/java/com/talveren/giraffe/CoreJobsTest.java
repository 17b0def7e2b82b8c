/*
 * Robolectric tests of the Unity bridge core: properties loading and host composition, calling
 * bridge methods by name, registration keys, the notification broker and analytics sessions. They
 * rely on UnityTestCase for activity, facade, args and unity(), which lists the messages sent to
 * Unity. analytics() reads the lines the analytics bridge logs, so calls can be checked by their
 * log text.
 */
package com.talveren.giraffe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.talveren.giraffe.core.NotificationBroker;
import com.talveren.giraffe.data.Configuration;
import com.talveren.giraffe.thirdparty.bridge.ApsalarBridge;
import com.talveren.giraffe.thirdparty.bridge.Bridge;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoreJobsTest extends UnityTestCase {
    /**
     * Options as Unity passes them to initializeWithOptions: a staging target, http, game version
     * 2.1 (which becomes appVersion in events) and the analytics key k1 that appears in session
     * logs.
     */
    private static final String PROPERTIES = "{\"PRODUCT_NAME\":\"giraffe\",\"GII_DEPLOY_TARGET\":\"staging\",\"PROTOCOL\":\"http\","
            + "\"Analytics\":{\"gameVersion\":\"2.1\",\"Apsalar\":{\"apsalarKey\":\"k1\",\"apsalarSecret\":\"s1\"}}}";

    private List<String> analytics() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Apsalar")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void activityAsksUnityToLoadProperties() {
        // At startup the activity sends Unity exactly one message, asking it to load properties;
        // the broker test below counts on that first entry.
        assertEquals(Collections.singletonList("NativeUnityManager.HandleMessage: [\"LoadProperties\"]"), unity());
    }

    @Test
    public void propertiesLoadFromAssetsWithOptionalOverride() {
        // With no override name, only the asset values and the dev hosts derived from them are
        // used. An override file replaces hostnames, and a name with no file leaves the defaults.
        Map<String, String> properties = PropertiesLoader.fetchProperties(activity, null);
        assertEquals("giraffe", properties.get("PRODUCT_NAME"));
        assertEquals("giraffe-gii3.dev.gameplatform.example", properties.get("GII_PRODUCT_HOSTNAME"));

        properties = PropertiesLoader.fetchProperties(activity, "override.properties");
        assertEquals("giraffe.gameplatform.example", properties.get("GII_PRODUCT_HOSTNAME"));
        assertEquals("https://api-gpf.gameplatform.example", properties.get("GII_GAMEPLATFORM_HTTPS_API_ROOT"));

        // a missing override file adds nothing
        properties = PropertiesLoader.fetchProperties(activity, "missing.properties");
        assertEquals("gpf-gii3.dev.gameplatform.example", properties.get("GII_GAMEPLATFORM_HOSTNAME"));
    }

    @Test
    public void hostsAreComposedByDeployTarget() {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("PRODUCT_NAME", "zoo");
        assertEquals("https://zoo.gameplatform.example", PropertiesLoader.propertiesCompose(properties).get("GII_PRODUCT_HTTPS_ROOT"));

        properties.put("GII_DEPLOY_TARGET", "Staging");
        properties.put("GII_STAGING_SUFFIX", "stg9");
        // The return value is not needed, because propertiesCompose writes the composed keys into
        // the map it is given, which the next assertion reads.
        PropertiesLoader.propertiesCompose(properties);
        // Both "Staging" here and "staging" in PROPERTIES select staging. The suffix stg9 is
        // joined into the API host, and the root keeps plain http.
        assertEquals("http://api-zoo-stg9.gameplatform.example", properties.get("GII_PRODUCT_HTTPS_API_ROOT"));

        properties.put("GII_DEPLOY_TARGET", "1");
        // Targets that are not recognised, such as "1" or "moon", fall back to the dev hostnames.
        assertEquals("gpf-gii3.dev.gameplatform.example", PropertiesLoader.propertiesCompose(properties).get("GII_GAMEPLATFORM_HOSTNAME"));
        properties.put("GII_DEPLOY_TARGET", "moon");
        assertEquals("zoo-gii3.dev.gameplatform.example", PropertiesLoader.propertiesCompose(properties).get("GII_PRODUCT_HOSTNAME"));
    }

    @Test
    public void unityCallsBridgeMethodsByNameSerialAndActivity() {
        // Initialization comes first so the analytics bridge has its key; the event then carries
        // appVersion 2.1 from the options.
        facade.invokeJava("initializeWithOptions", args(PROPERTIES));
        facade.invokeJava("analyticsEvent", args("level_up"));
        assertTrue(analytics().get(analytics().size() - 1).startsWith("event level_up {\"appVersion\":\"2.1\""));

        // A name with no registered method is not an error. Unity gets NotSupportedAndroidMethod
        // with the serial 42, the argument and the lookup key that failed.
        facade.invokeJava("flyAway:42", args("now"));
        assertEquals("NativeUnityManager.HandleMessage: [\"NotSupportedAndroidMethod\",[\"42\",\"now\",\"flyawayjava.lang.stringjava.lang.string\"]]",
                unity().get(unity().size() - 1));
    }

    @Test
    public void registrationKeysCarryTheSerialAndTheActivityPosition() throws Exception {
        ArrayList<Object> arguments = args("x");
        // Worked example: "Shout:7" with one string argument gives the lowercase name plus one
        // class name per argument, two strings in all, because the serial 7 is moved to the front
        // of the argument list, as the next line checks.
        assertEquals("shoutjava.lang.stringjava.lang.string", UnityJavaFacade.RegisteredMethod.generateRegistrationKey("Shout:7", arguments));
        assertEquals(args("7", "x"), arguments);

        UnityJavaFacade.RegisteredMethod method = new UnityJavaFacade.RegisteredMethod(new ApsalarBridge(),
                ApsalarBridge.class.getMethod("analyticsEvent", Activity.class, String.class, String.class));
        assertEquals("analyticseventjava.lang.stringjava.lang.string", method.getKey());
        // The Activity parameter is left out of the key, and its position, 0, is kept separately.
        assertEquals(0, method.getActivityIndex());
    }

    /**
     * Two ping overloads that differ only by the Activity parameter, so both produce the key
     * "ping".
     */
    public static class TwinBridge extends Bridge {
        public void ping() {}

        public void ping(Activity activity) {}

        @Override
        protected com.talveren.giraffe.Constants.NotificationFilters.Categories getCategory() {
            return null;
        }
    }

    @Test
    public void twoMethodsWithOneKeyStopRegistration() {
        // The facade is reset before the clash and rebuilt after it, so the failed registration
        // does not leave later code without a working facade.
        facade.reset();
        try {
            new UnityJavaFacade() {
                @Override
                protected Collection<Bridge> initializeBridges() {
                    return Collections.<Bridge>singletonList(new TwinBridge());
                }
            };
            fail();
        } catch (RuntimeException e) {
            assertEquals("Bridge method : \"ping\" for bridge : \"" + TwinBridge.class.getName() + " already registered !", e.getMessage());
        }
        facade = new UnityJavaFacade();
    }

    @Test
    public void brokerDeliversByTypeAndSurvivesFailingListeners() {
        NotificationBroker broker = NotificationBroker.getInstance();
        broker.addNotified(new NotificationBroker.Notified() {
            @Override
            public void notify(String method, ArrayList<Object> args) {
                throw new IllegalStateException();
            }
        });
        // Bridge-communication messages stay inside Java and only TYPE_NATIVE ones reach Unity.
        // The throwing listener does not stop delivery, so Unity ends with two messages:
        // LoadProperties and "native".
        broker.sendMessage("internal", args(), Constants.NotificationFilters.Types.TYPE_BRIDGE_COMMUNICATION,
                Constants.NotificationFilters.Categories.CATEGORY_SOCIAL);
        broker.sendMessage("native", args(true), Constants.NotificationFilters.Types.TYPE_NATIVE,
                Constants.NotificationFilters.Categories.CATEGORY_SOCIAL);
        assertEquals("NativeUnityManager.HandleMessage: [\"native\",[true]]", unity().get(unity().size() - 1));
        assertEquals(2, unity().size());
    }

    @Test
    public void initializationConfiguresAndStartsAnalytics() {
        facade.invokeJava("initializeWithOptions", args(PROPERTIES));
        Configuration config = Configuration.getInstance();
        // With the staging target and no suffix, the gpf host gets the stg1 suffix, and PROTOCOL
        // http is kept.
        assertEquals("gpf-stg1.gameplatform.example", config.getGpfhost());
        assertEquals("http", config.getProtocol());
        assertEquals("startSession k1", analytics().get(0));
    }

    @Test
    public void unreadablePropertiesStopInitialization() {
        // Options that are not JSON make the call return null, and the analytics session never
        // starts.
        assertNull(facade.invokeJava("initializeWithOptions", args("not json")));
        assertTrue(analytics().isEmpty());
    }

    @Test
    public void analyticsSessionsAndEvents() {
        facade.invokeJava("initializeWithOptions", args(PROPERTIES));
        // Entries before this count come from initialization, so the sublist holds only the three
        // calls below.
        int started = analytics().size();
        facade.invokeJava("endAnalyticsSession");
        facade.invokeJava("reStartAnalyticsSession");
        facade.invokeJava("analyticsEvent", args("buy", "{\"item\":\"sword\",\"appVersion\":\"mine\"}"));
        List<String> analytics = analytics().subList(started, started + 3);
        assertEquals("endSession", analytics.get(0));
        assertEquals("restartSession k1", analytics.get(1));
        // The game version from the options overrides the appVersion the caller passed, while
        // other fields such as item are kept.
        assertTrue(analytics.get(2), analytics.get(2).startsWith("event buy {\"item\":\"sword\",\"appVersion\":\"2.1\","));
    }
}
