/*
 * Stand-in for the OpenFeint SDK (a game server with its dashboard), which is not rebuilt here: it
 * keeps everything in memory for one device and answers at once.
 */
package com.openfeint.internal.resource;

import java.util.LinkedHashMap;
import java.util.Map;

/** A resource's properties by their server names. */
public class ResourceClass {
    public final Map<String, ResourceProperty> mProperties = new LinkedHashMap<String, ResourceProperty>();
}
