package com.talveren.giraffe.utility;

import com.google.gson.Gson;
import com.talveren.giraffe.exception.UnRegisteredGsonException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonUtility {
	
	/**
	 * Plain HashMap with no locking, so registering while other threads serialize is
	 * unsynchronized.
	 */
	private static Map<Class<?>, Gson> GSON_INSTANCES_MAP = new HashMap<Class<?>, Gson>();
	
	static { 
		initializeGsonInstances(); 
	}
	
	public static String toJson(Object objectToSerialize) {
		String jsonString = null;
		// Throws NullPointerException when objectToSerialize is null, because getClass is called
		// before any check.
		Gson gson = fetchGson(objectToSerialize.getClass());
		
		if(gson != null) {
			jsonString = gson.toJson(objectToSerialize);
		}
		
		return jsonString;
	}

	public static String toJson(Object objectToSerialize, Type genericType) {

		String jsonString = null;
		// The Gson is chosen by the runtime class, not by genericType.
		Gson gson = fetchGson(objectToSerialize.getClass());

		if (gson != null) {
			jsonString = gson.toJson(objectToSerialize, genericType);
		}

		return jsonString;	
	}
	
	public static <T> T fromJson(String jsonMessage, Class<T> classType) {
		T objectFromJson = null;
		
		// A null message yields null without looking up a Gson.
		if(jsonMessage != null) {
			Gson gson = fetchGson(classType);
			
			if(gson != null) {
				objectFromJson = gson.fromJson(jsonMessage, classType);
			}	
		}
		
		return objectFromJson;
	}
	
	/**
	 * Retrieves contents for file and returns a Map composed of key/value pairs read as if 
	 * they were JSON objects
	 *
	 * @param stream JSON file stream
	 * @return Map composed of key/value pairs of the read data
	 * @throws JSONException If an exception occurred during the parsing process
	 */
	public static Map<String, String> fromFile(final InputStream stream) throws JSONException, IOException {
		// Reads the whole stream into memory before parsing.
		return fromString(Utils.readWholeFileToString(stream));
	}
	
	public static Map<String, String> fromString(final String jsonString) throws JSONException, IOException {
		
		Map<String, String>pairsMap = new HashMap<String, String>();
		final JSONObject j = new JSONObject(jsonString);
		
		for(Iterator<?> keys = j.keys(); keys.hasNext();) {
			final String key = keys.next().toString();
			// Nested objects and arrays are flattened to their JSON text, and numbers or booleans
			// to their string form.
			pairsMap.put(key, j.get(key).toString());
		}
		
		return pairsMap;
	}
	
	/**
	 * Unlike the two-argument overload, a null jsonMessage is passed straight to Gson.
	 */
	public static <T> T fromJson(String jsonMessage, Class<?> classType, Type genericType) {
		T objectFromJson = null;
		Gson gson = fetchGson(classType);
		
		if(gson != null) {
			objectFromJson = gson.fromJson(jsonMessage, genericType);
		}
		
		return objectFromJson;
	}
	
	private static Gson fetchGson(Class<?> classType) {
		
		Gson gson = null;
		
		// a null type cannot be looked up; unregistered types fall back to a default Gson instance
		if(classType == null) {
			throw new UnRegisteredGsonException("Gson for type : " + classType + " not found !\n"
										      + "Please register Gson at GsonUtility class !" );
		}
		
		gson = GSON_INSTANCES_MAP.get(classType);
		
		// Any type not registered gets a fresh default Gson on every call; only a null type
		// throws.
		if(gson == null) {
			gson = new Gson();
		}
		
		return gson;
	}
	
	/**
	 * A later registration for the same class replaces the earlier one.
	 */
	public static void registerNewInstance(Class<?> classType, Gson gson) {
		GSON_INSTANCES_MAP.put(classType, gson);
	}
	
	private static void initializeGsonInstances() {
		Gson commonGson = new Gson();
		GSON_INSTANCES_MAP.put(String.class, commonGson);
	}
}
