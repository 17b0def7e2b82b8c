/*
 * Stand-in for the OpenFeint SDK (a game server with its dashboard), which is not rebuilt here: it
 * keeps everything in memory for one device and answers at once.
 */
package com.openfeint.api;

import java.util.HashMap;
import java.util.Map;

public class OpenFeintSettings {
    public final String name;
    public final String key;
    public final String secret;
    public final String id;
    public final Map<String, Object> settings = new HashMap<String, Object>();

    public OpenFeintSettings(String name, String key, String secret, String id) {
        this.name = name;
        this.key = key;
        this.secret = secret;
        this.id = id;
    }
}
