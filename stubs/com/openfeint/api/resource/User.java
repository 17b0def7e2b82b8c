/*
 * Stand-in for the OpenFeint SDK (a game server with its dashboard), which is not rebuilt here: it
 * keeps everything in memory for one device and answers at once.
 */
package com.openfeint.api.resource;

public class User {
    private final String id;
    public String name;
    public String profilePictureUrl;

    public User(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String userID() {
        return id;
    }
}
