/*
 * Stand-in for the OpenFeint SDK (a game server with its dashboard), which is not rebuilt here: it
 * keeps everything in memory for one device and answers at once.
 */
package com.openfeint.internal.notifications;

import com.openfeint.api.Notification;

/** Shows a notification by handing it to the notification delegate. */
public class SimpleNotification {

    public static void show(String text, Notification.Category category, Notification.Type type) {
        Notification.Delegate delegate = Notification.getDelegate();
        if (delegate != null) {
            delegate.notificationWillShow(new Notification(text, category, type));
        }
    }

    public static void show(String text, String imageName, Notification.Category category, Notification.Type type) {
        show(text, category, type);
    }
}
