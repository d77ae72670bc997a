/*
 * Static registry of activities keyed by simple class name, with a parallel list of the names;
 * BaseFragmentActivity adds itself on create and removes itself on destroy. close finishes one
 * registered activity, and closeAll finishes every one and empties both containers. removeAll
 * empties both without finishing anything.
 */
package com.tellevia.global;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SessionConfig
{
	public static final String CLIENT_ID = "CLIENT_ID";
	public static final String USER="USER";
	
	public static final String ROBOT="__ROBOT";
	
	public static final String ROBOT_LIST="__ROBOT_List";
	
	
	private static final Map<String, Activity> activities = new HashMap<String, Activity>();
	private static final List<String> activitieNames=new ArrayList<String>();

    /**
     * Add activity to container.
     */
    public static void add(Activity activity) {
        // A second instance of the same class replaces the first in the map while the name list
        // keeps both entries, and remove or close then drops only one of those names.
        activities.put(activity.getClass().getSimpleName(), activity);
        activitieNames.add(activity.getClass()
                .getSimpleName());
    }

    /**
     * remove activity form container.
     */
    public static void remove(String activity) {
        activities.remove(activity);
        activitieNames.remove(activity);
    }

    /**
     * get activity instance
     */
    public static Activity get(String activity) {
        return activities.get(activity);
    }

    /**
     * close activity instance
     */
    public static void close(String activity) {
        // Unknown names are ignored, so closing an activity that was never added or was already
        // removed does nothing.
        if (activities.containsKey(activity)) {
            activities.get(activity).finish();
            activities.remove(activity);
            activitieNames.remove(activity);
        }
    }

    /**
     * forget all activities without finishing them.
     */
    public static void removeAll() {
        activities.clear();
        activitieNames.clear();
    }
    /**
     * finish all activities and clear the container.
     */
    public static void closeAll() {
        Set<String> set = activities.keySet();
        for (String key : set) {
            activities.get(key).finish();
        }
        activities.clear();
        activitieNames.clear();
    }

    public static void closeAllToLogin() {
    }
	
}
