/*
 * Stand-in for the OpenFeint SDK (a game server with its dashboard), which is not rebuilt here: it
 * keeps everything in memory for one device and answers at once.
 */
package com.openfeint.api.resource;

/** The player logged in on this device. */
public class CurrentUser extends User {
    public CurrentUser(String id, String name) {
        super(id, name);
    }
}
