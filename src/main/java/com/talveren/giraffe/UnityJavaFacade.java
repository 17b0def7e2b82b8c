/*
 * Bridges calls between Unity and Java: a call name from Unity becomes a lookup key that is
 * dispatched by reflection to a public method of a bridge supplied by BridgeManager, and broker
 * notifications go back to Unity as JSON. The constructor fills a static key-to-method table once
 * and subscribes the instance to native and C2DM notifications. Both sides build keys the same
 * way, as the lower-cased method name followed by parameter class names with any Activity left
 * out, so invokeJava can insert the Activity at its recorded position. reset empties the table so
 * the next constructed instance registers again.
 */
package com.talveren.giraffe;

import android.app.Activity;
import android.util.Log;

import com.talveren.giraffe.core.BridgeManager;
import com.talveren.giraffe.core.NotificationBroker;
import com.talveren.giraffe.thirdparty.bridge.Bridge;
import com.talveren.giraffe.utility.GsonUtility;
import com.talveren.giraffe.utility.Logger;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class UnityJavaFacade implements NotificationBroker.Notified {
    /**
     * Shared by all instances; null before the first constructor call and again after reset.
     */
    private static Map<String, RegisteredMethod> REGISTERED_BRIDGES;
    private static final String UNITY_MANAGER_GAME_OBJECT = "NativeUnityManager";
    private static final String UNITY_HANDLER_METHOD = "HandleMessage";

    /**
     * Pairs a bridge instance with one of its public methods and the key under which invokeJava
     * finds it.
     */
    public static class RegisteredMethod {
        private Bridge bridge;
        private Method method;
        /**
         * Index of the Activity parameter in the method signature, or -1 when there is none.
         */
        private int useActivity;
        private String key;

        public RegisteredMethod(Bridge bridge, Method method) {
            this.bridge = bridge;
            this.method = method;
            processRegistration(bridge, method);
        }

        /**
         * Example: setScore(Activity, java.lang.Integer) gives key "setscorejava.lang.integer"
         * with the Activity at index 0. If several parameters are Activity, the last one's index
         * is kept.
         */
        private void processRegistration(Bridge bridge, Method method) {
            String keyValue = method.getName();
            Class<?>[] params = method.getParameterTypes();
            useActivity = -1;
            for (int i = 0; i < params.length; i++) {
                Class<?> param = params[i];
                if (!param.getName().equals(Activity.class.getName())) {
                    keyValue += param.getName();
                } else {
                    useActivity = i;
                }
            }

            key = keyValue.toLowerCase();
        }

        /**
         * Mirrors processRegistration but uses the runtime classes of the arguments, so a method
         * is reachable only when its declared parameter types equal those classes: a primitive int
         * parameter contributes "int", while a boxed Integer argument contributes
         * "java.lang.integer". A null element makes getClass throw NullPointerException.
         */
        public static String generateRegistrationKey(String method, ArrayList<Object> args) {
            String[] split = method.split(":");
            String keyValue = split[0];

            // Text after the first colon is inserted into the caller's list as a String first
            // argument, which invokeJava then passes on. For "login:guest" with no arguments the
            // key is "loginjava.lang.string" and args becomes ["guest"]; text after a second colon
            // is dropped.
            if (split.length > 1) {
                args.add(0, split[1]);
            }
            if (args.size() > 0) {
                Object[] params = args.toArray();
                for (int i = 0; i < params.length; i++) {
                    keyValue += params[i].getClass().getName();
                }
            }

            return keyValue.toLowerCase();
        }

        public Bridge getBridge() {
            return bridge;
        }

        public Method getMethod() {
            return method;
        }

        public boolean getUseActivity() {
            return useActivity >= 0;
        }

        public int getActivityIndex() {
            return useActivity;
        }

        public String getKey() {
            return key;
        }
    }

    public UnityJavaFacade() {
        registerBridges();

        NotificationBroker.getInstance().addNotified(this, new Constants.NotificationFilters.Types[]{
                Constants.NotificationFilters.Types.TYPE_NATIVE,
                Constants.NotificationFilters.Types.TYPE_C2DM
        });
    }

    @Override
    protected void finalize() throws Throwable {
        NotificationBroker.getInstance().removeNotified(this);

        super.finalize();
    }

    /**
     * Unity receives a JSON array with the method name, plus the argument list as a second element
     * when args is not null.
     */
    public static void SendMessageToUnity(String methodName, ArrayList<Object> args) {
        ArrayList<Object> unityArgs = new ArrayList<Object>();
        unityArgs.add(methodName);
        if (args != null) {
            unityArgs.add(args);
        }

        UnityPlayer.UnitySendMessage(UNITY_MANAGER_GAME_OBJECT, UNITY_HANDLER_METHOD, GsonUtility.toJson(unityArgs));
    }

    public String invokeJava(String method, ArrayList<Object> args, Activity activity) {
        if (args == null) {
            args = new ArrayList<Object>();
        }

        // Computed before the Activity is added, matching registration keys, which leave the
        // Activity out.
        String methodKey = RegisteredMethod.generateRegistrationKey(method, args);

        Logger.i(this.getClass(), "Invoking: " + methodKey);

        String returnValue = null;

        // An unknown call is reported back to Unity with the computed key appended to its
        // arguments, and null is returned.
        if (!REGISTERED_BRIDGES.containsKey(methodKey)) {
            args.add(methodKey);
            SendMessageToUnity(Constants.Notifications.NOT_SUPPORTED_ANDROID_METHOD, args);
        } else {
            RegisteredMethod registeredMethod = REGISTERED_BRIDGES.get(methodKey);

            try {
                Logger.i(this.getClass(), method);

                if (registeredMethod.getUseActivity()) {
                    int activityIndex = registeredMethod.getActivityIndex();
                    // The Activity goes in at the index it has in the declared signature, so the
                    // array lines up with the parameters.
                    args.add(activityIndex, activity);
                }

                Object o = registeredMethod.getMethod().invoke(registeredMethod.getBridge(), args.toArray());

                // A void method or a null result gives null here, as do the failures caught below,
                // which are only logged.
                if (o != null) {
                    returnValue = GsonUtility.toJson(o);
                }
            } catch (SecurityException e) {
                Log.e(this.getClass().getName(), "error invoking: " + methodKey, e);
            } catch (IllegalArgumentException e) {
                Log.e(this.getClass().getName(), "error invoking: " + methodKey, e);
            } catch (IllegalAccessException e) {
                Log.e(this.getClass().getName(), "error invoking: " + methodKey, e);
            } catch (InvocationTargetException e) {
                Log.e(this.getClass().getName(), "error invoking: " + methodKey, e);
            }
        }

        return returnValue;
    }

    public String invokeJava(String method, ArrayList<Object> args) {
        return invokeJava(method, args, UnityPlayer.currentActivity);
    }

    public String invokeJava(String method) {
        return invokeJava(method, new ArrayList<Object>(), UnityPlayer.currentActivity);
    }

    /**
     * Runs only while the table is null, so later instances reuse existing registrations and
     * bridges are initialized once. getDeclaredMethods covers methods declared by the bridge class
     * itself, not inherited ones.
     */
    private void registerBridges() {
        if (REGISTERED_BRIDGES == null) {
            REGISTERED_BRIDGES = new HashMap<String, RegisteredMethod>();

            Collection<Bridge> pool = initializeBridges();

            for (Bridge bridge : pool) {
                Logger.i(UnityJavaFacade.class, "Registering BRIDGE: " + bridge.getClass().getName());
                Method[] methods = bridge.getClass().getDeclaredMethods();
                if (methods != null) {
                    for (Method method : methods) {
                        if (Modifier.isPublic(method.getModifiers())) {
                            RegisteredMethod registration = new RegisteredMethod(bridge, method);
                            String registrationKey = registration.getKey();
                            Logger.i(UnityJavaFacade.class, "Registering method: " + registrationKey);
                            // Two public methods with one key, such as overloads differing only by
                            // an Activity parameter or names differing only in case, stop
                            // registration with a RuntimeException; entries added before it
                            // remain.
                            if (REGISTERED_BRIDGES.containsKey(registrationKey)) {
                                RuntimeException e = new RuntimeException(
                                        "Bridge method : \"" + registrationKey + "\"" +
                                                " for bridge : \"" + bridge.getClass().getName() + " already registered !");
                                Log.e(UnityJavaFacade.class.getName(), e.getMessage(), e);
                                throw e;
                            } else {
                                REGISTERED_BRIDGES.put(registrationKey, registration);
                            }
                        }
                    }
                }
            }
        }
    }

    protected Collection<Bridge> initializeBridges() {
        BridgeManager.initialize();

        return BridgeManager.getInstance().getInitializedBridges();
    }

    /**
     * Broker notifications of the subscribed types are forwarded to Unity unchanged.
     */
    @Override
    public void notify(String methodName, ArrayList<Object> args) {
        SendMessageToUnity(methodName, args);
    }

    protected Collection<RegisteredMethod> getRegisteredMethods() {
        return REGISTERED_BRIDGES.values();
    }

    /**
     * Nulls the table so the next constructor rebuilds it; invokeJava and getRegisteredMethods
     * need that rebuild first.
     */
    protected void reset() {
        REGISTERED_BRIDGES.clear();
        REGISTERED_BRIDGES = null;
    }
}
