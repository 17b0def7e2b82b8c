/*
 * Stand-in for the OpenFeint SDK (a game server with its dashboard), which is not rebuilt here: it
 * keeps everything in memory for one device and answers at once.
 */
package com.openfeint.internal.resource;

public class DateResourceProperty extends ResourceProperty {
    public DateResourceProperty(String field) {
        super(field);
    }

    public java.util.Date get(Object resource) {
        return (java.util.Date) value(resource);
    }
}
