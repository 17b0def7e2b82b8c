/*
 * Stand-in for the OpenFeint SDK (a game server with its dashboard), which is not rebuilt here: it
 * keeps everything in memory for one device and answers at once.
 */
package com.openfeint.api;

/** An in-game notification, handed to the delegate set with setDelegate before it shows. */
public class Notification {
    public enum Category {
        Foreground, HighScore
    }

    public enum Type {
        NewMessage, Success
    }

    public interface Delegate {
        void notificationWillShow(Notification notification);
    }

    private static Delegate delegate;
    private final String text;
    private final Category category;
    private final Type type;

    public Notification(String text, Category category, Type type) {
        this.text = text;
        this.category = category;
        this.type = type;
    }

    public static void setDelegate(Delegate delegate) {
        Notification.delegate = delegate;
    }

    public static Delegate getDelegate() {
        return delegate;
    }

    public String getText() {
        return text;
    }

    public Category getCategory() {
        return category;
    }

    public Type getType() {
        return type;
    }
}
