/*
 * Stand-in for the OpenFeint SDK (a game server with its dashboard), which is not rebuilt here: it
 * keeps everything in memory for one device and answers at once.
 */
package com.openfeint.internal.resource;

public class BooleanResourceProperty extends ResourceProperty {
    public BooleanResourceProperty(String field) {
        super(field);
    }

    public boolean get(Object resource) {
        return (Boolean) value(resource);
    }
}
