/*
 * Stand-in for the OpenFeint SDK (a game server with its dashboard), which is not rebuilt here: it
 * keeps everything in memory for one device and answers at once.
 */
package com.openfeint.internal.resource;

public class StringResourceProperty extends ResourceProperty {
    public StringResourceProperty(String field) {
        super(field);
    }

    public String get(Object resource) {
        return (String) value(resource);
    }
}
