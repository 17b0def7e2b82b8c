/*
 * Stand-in for the OpenFeint SDK (a game server with its dashboard), which is not rebuilt here: it
 * keeps everything in memory for one device and answers at once.
 */
package com.openfeint.internal.resource;

/** A server property of a resource, read from the resource's public field of that name. */
public abstract class ResourceProperty {
    private final String field;

    protected ResourceProperty(String field) {
        this.field = field;
    }

    protected Object value(Object resource) {
        try {
            return resource.getClass().getField(field).get(resource);
        } catch (Exception e) {
            throw new IllegalArgumentException(field, e);
        }
    }
}
