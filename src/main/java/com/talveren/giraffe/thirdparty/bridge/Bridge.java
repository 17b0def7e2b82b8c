/*
 * Base class for native bridges. It packs callback results into argument lists and hands them to
 * the shared NotificationBroker, tagged as native messages in the category the subclass supplies.
 * Subclasses can also be driven by method name through invokeJava, which resolves the method
 * reflectively on the runtime class.
 */
package com.talveren.giraffe.thirdparty.bridge;

import android.util.Log;

import com.talveren.giraffe.Constants;
import com.talveren.giraffe.core.NotificationBroker;
import com.talveren.giraffe.utility.ReflectionUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public abstract class Bridge {
    private NotificationBroker notificationBroker = NotificationBroker.getInstance();

    protected void sendNotification(String serial, String callbackMethodName) {
        ArrayList<Object> arguments = new ArrayList<Object>();
        sendNotification(serial, callbackMethodName, arguments);
    }

    protected void sendNotification(String serial, String callbackMethodName, Object messageObject) {
        ArrayList<Object> arguments = new ArrayList<Object>();
        arguments.add(messageObject);
        sendNotification(serial, callbackMethodName, arguments);
    }

    /**
     * The callback name goes in at index 0, so receivers get [callback, args...] under the serial;
     * the list passed in is changed in place.
     */
    protected void sendNotification(String serial, String callbackMethodName,  ArrayList<Object> arguments) {
        arguments.add(0, callbackMethodName);
        notificationBroker.sendMessage(serial, arguments, Constants.NotificationFilters.Types.TYPE_NATIVE, getCategory());
    }

    protected void sendNotification(String methodName, Object messageObject) {
        ArrayList<Object> arguments = new ArrayList<Object>();
        arguments.add(messageObject);
        sendNotification(methodName, arguments);
    }

    /**
     * Unlike the serial overloads, the method name is the message itself and no callback name is
     * put in front.
     */
    protected void sendNotification(String methodName,  ArrayList<Object> arguments) {
        notificationBroker.sendMessage(methodName, arguments, Constants.NotificationFilters.Types.TYPE_NATIVE, getCategory());
    }

    /**
     * Returns the invoked method's result, or null when nothing matches, when the method is void
     * or when invocation throws, so callers cannot tell these cases apart.
     */
    protected Object invokeJava(String methodName, Object... args) {
        try {
            Set<Method> methods = ReflectionUtil.getMatchingMethods(getClass(), methodName, args);
            Iterator<Method> iterator = methods.iterator();
            // only the first matching method is invoked
            if (iterator.hasNext()) {
                Method method = iterator.next();
                return method.invoke(this, args);
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "Error invoking method: " + methodName, e);
        }

        return null;
    }

    protected abstract Constants.NotificationFilters.Categories getCategory();
}
