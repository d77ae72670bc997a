/*
 * Keeps one name/value map per calling method, in a static table keyed by the caller's class and
 * method name. put adds to that map, and getRequestData from the same method hands the map over
 * and removes it. A second call gets null, and overloaded methods share one key.
 */
package com.tellevia.util;

import java.util.HashMap;
import java.util.Map;

public class RequestForm {

    private static Map<String, Map<String, Object>> data = new HashMap<String, Map<String, Object>>();

    public static void put(String name, Object value) {
        String key = getKey();
        if (!data.containsKey(key)) data.put(key, new HashMap<String, Object>());
        data.get(key).put(name, value);
        ILog.e(name + " : " + value);
    }

    public static Map getRequestData() {
        Map<String, Object> temp = null;
        String key = getKey();
        if (data.containsKey(key)) {
            temp = data.get(key);
            data.remove(key);
        }
        return temp;
    }

    private static String getKey() {
        // Frame 4 is picked to skip the runtime and helper frames, so put and getRequestData must
        // be called directly from the method doing the work; a key looks like "com.x.Foo.bar()".
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
        return stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName() + "()";
    }

}
