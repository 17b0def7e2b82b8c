/*
 * Stand-in for the OpenFeint SDK (a game server with its dashboard), which is not rebuilt here: it
 * keeps everything in memory for one device and answers at once.
 */
package com.openfeint.internal.resource;

public class FloatResourceProperty extends ResourceProperty {
    public FloatResourceProperty(String field) {
        super(field);
    }

    public float get(Object resource) {
        return (Float) value(resource);
    }
}
