package com.talveren.giraffe.core;

import android.util.Log;

import com.talveren.giraffe.Constants;
import com.talveren.giraffe.utility.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * 
 * Manage notification between components.
 */
public class NotificationBroker {
	/**
	 * Notified interface
	 *
	 */
	public interface Notified {
		public void notify(String method, ArrayList<Object> args);
	} 
	
	public interface NotificationFilter {
		public boolean filter(String method, ArrayList<Object> args, HashMap<Object, Object> filterArgs);
	}
	
	/**
	 * Each listener maps to one filter; registering the same listener again replaces its previous
	 * filter rather than adding a second one.
	 */
	private Hashtable<Notified, NotificationFilter> notifiedApps;

	private static NotificationBroker instance = new NotificationBroker();
	
	public static NotificationBroker getInstance() {
		return instance;
	}
	
	private NotificationBroker() {
		notifiedApps = new Hashtable<Notified,NotificationFilter>();
	}
	
	/**
	 * Add Object {@link Notified}
	 * @param notified
	 */
	public void addNotified(Notified notified, final Constants.NotificationFilters.Types type) {
		addNotified(notified, new Constants.NotificationFilters.Types[]{type});
	}
	
	/**
	 * Add Object {@link Notified} with a list of possible NotificationFilters.Types
	 * @param notified
	 * @param types
	 */
	public void addNotified(Notified notified, final Constants.NotificationFilters.Types[] types) {
		addNotified(notified,  new NotificationFilter(){
			@Override
			public boolean filter(String method, ArrayList<Object> args, HashMap<Object, Object> filterArgs) {
				// A null types array matches nothing, so that listener never receives messages.
				if(types!=null)
					for(Constants.NotificationFilters.Types type: types) {
						// Matches only when the message carries this exact Type under the key
						// "Type"; messages sent without a Type are never delivered to
						// type-filtered listeners.
						if(type.equals(filterArgs.get(Constants.NotificationFilters.FILTER_TYPE)))
							return true;
					}
				return false;
			}
		}); 
	}

	/**
	 * Add component that extends {@link Notified} to the list of components to
	 * be notified.
	 * 
	 * @param notified
	 *            The component who requires notification.
	 */
	public void addNotified(Notified notified) {
		addNotified(notified, new NotificationFilter(){
			@Override
			public boolean filter(String method, ArrayList<Object> args, HashMap<Object, Object> filterArgs) {
				// Accepts every message regardless of type or category.
				return true;
			}
		});
	}

	/**
	 * Add a notified with its filter
	 * @param filter {@link NotificationFilter}
	 */
	public void addNotified(Notified notified, NotificationFilter filter) {
		notifiedApps.put(notified, filter);
		Logger.i(getClass(), "Added Notified: " + notified.toString());
	}
	
	/**
	 * Remove notified
	 * @param notified
	 * @return boolean
	 */
	public boolean removeNotified(Notified notified) {
		if (notifiedApps.remove(notified) != null) {
			Logger.i(getClass(), "Removed Notified: " + notified.toString());
			return true;
		} else {
			Logger.i(getClass(), "Imposible to remove Notified: " + notified.toString());
			return false;
		}
	}
	
	/**
	 * Remove all notified from the queue
	 * @return
	 */
	public boolean removeAllNotified() {
		notifiedApps.clear();
		Logger.i(getClass(), "Removed All Notified");
		// Always true right after clear; the return value is kept only for callers that expect a
		// boolean.
		return notifiedApps.isEmpty();
	}

	/**
	 * Send all registered components notification on method received and
	 * passing parameters args
	 * 
	 * @param method
	 *            Method invoked which requires all notified components to be
	 *            notified.
	 * @param args
	 *            Parameters to be delivered to the notified components
	 */
	public void sendMessage(String method, ArrayList<Object> args, Constants.NotificationFilters.Types type, Constants.NotificationFilters.Categories category) {
		HashMap<Object, Object> filterArgs = new HashMap<Object, Object>();
		filterArgs.put(Constants.NotificationFilters.FILTER_TYPE, type);
		filterArgs.put(Constants.NotificationFilters.FILTER_CATEGORY, category);
		sendMessage(method, args, filterArgs);
	}
	
	/**
	 * Send notification to all the notified that satisfy the filters configured
	 * @param method
	 * @param args
	 * @param filterArgs
	 */
	public void sendMessage(String method, ArrayList<Object> args, HashMap<Object, Object> filterArgs) {
		Log.i(getClass().toString(), "Recieved method: " + method);
		// Iterates over a copy so listeners may add or remove registrations from inside notify
		// without a ConcurrentModificationException.
		Set<Map.Entry<Notified, NotificationFilter>> entrySet = new HashSet<Map.Entry<Notified, NotificationFilter>>(notifiedApps.entrySet());
		for (Map.Entry<Notified, NotificationFilter> entry : entrySet) {
			if(entry.getValue().filter(method, args, filterArgs)) {
				// A failing listener is logged and skipped so the remaining listeners are still
				// notified; exceptions thrown by a filter are not caught and stop delivery.
				try {
					entry.getKey().notify(method, args);
				} catch(Exception e) {
					Log.e(getClass().toString(),"Error notifying",e);
				}
			}
 		}
	}
}
