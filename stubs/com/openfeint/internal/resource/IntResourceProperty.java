/*
 * Stand-in for the OpenFeint SDK (a game server with its dashboard), which is not rebuilt here: it
 * keeps everything in memory for one device and answers at once.
 */
package com.openfeint.internal.resource;

public class IntResourceProperty extends ResourceProperty {
    public IntResourceProperty(String field) {
        super(field);
    }

    public int get(Object resource) {
        return (Integer) value(resource);
    }
}
