/*
 * Finds a class's declared methods that have a given name and whose parameters accept a given
 * argument array. Each result is cached under a key built from the class, the method name and the
 * runtime types of the arguments. isCompatible checks the count first and then each argument: null
 * fits any non-primitive, and a boxed value fits its matching primitive.
 */
package com.talveren.giraffe.utility;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ReflectionUtil {
	
	/**
	 * Keyed by toCacheKey strings; entries are never removed.
	 */
	private static final Map<String, Set<Method>> methodCache = new HashMap<String, Set<Method>>();

	public static Set<Method> getMatchingMethods(Class<?> clazz, String methodName, Object[] args) throws Exception {
		Set<Method> methods = null;
		String cacheKey = toCacheKey(clazz, methodName, args);
		
		methods = methodCache.get(cacheKey);
		
		if(methods == null) {
			Set<Method> tmpMethods = new HashSet<Method>();
			
			// getDeclaredMethods lists this class's own methods, non-public included, but not
			// inherited ones.
			for (Method candidate : clazz.getDeclaredMethods()) {
				if (candidate.getName().equals(methodName) && isCompatible(candidate, args)) {
					tmpMethods.add(candidate);
				}
			}
			
			// Empty results are cached as well, so a name with no match is not scanned again for
			// the same argument types.
			methods = Collections.unmodifiableSet(tmpMethods);
			methodCache.put(cacheKey, methods);
		}
		
		return methods;
	}
	
	/**
	 * Example: for String.valueOf with args {1, null}, the key is
	 * java.lang.String-valueOf-java.lang.Integer-null.
	 */
	private static String toCacheKey(Class<?> clazz, String methodName, Object[] args) {
		StringBuilder sb = new StringBuilder(clazz.getName());
		
		sb.append("-" + methodName);
		
		// args must be non-null; a zero-length array adds nothing after the method name.
		for (Object obj : args) {
            sb.append('-').append(obj == null ? "null" : obj.getClass().getName());
        }
		
		return sb.toString();
	}
	
	public static boolean isCompatible(Method method, Object[] params) throws Exception {
		
		boolean result = false;
		final Class<?>[] parameterTypes = method.getParameterTypes();
		
		if (params.length == parameterTypes.length) {
			
			for (int i = 0; i < params.length; i++) {
				final Object object = params[i];
				final Class<?> paramType = parameterTypes[i];
				
				if (!isCompatible(object, paramType)) {
					return result;
				}
			}
			
			result = true;
		}
		
		return result;
	}
	
	private static boolean isCompatible(Object object, Class<?> paramType) throws Exception {
		
		boolean result = true;
		
		if (object == null) {
            if (paramType.isPrimitive()) {
            	result = false;
            }
        } else if (!paramType.isInstance(object)) {
            // A value that is not an instance can still match a primitive through its wrapper:
            // Integer against int passes, Long against int fails.
            result = paramType.isPrimitive() ? isWrapperTypeOf(object.getClass(), paramType) : false;
        }
		
		return result;
	}
	
	private static boolean isWrapperTypeOf(Class<?> candidate, Class<?> primitiveType) throws Exception {
		boolean result = false;

        try {
            // Wrapper classes have a static TYPE field that holds their primitive class; a class
            // without that field lands in the catch and yields false.
            if (!candidate.isPrimitive() && candidate.getDeclaredField("TYPE").get(null).equals(primitiveType)) { 
            	result = true; 
            }
        } catch (NoSuchFieldException ignore) {
        }
        
        return result;
	}
}
