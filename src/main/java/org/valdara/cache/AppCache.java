/*
 * Holds process-wide static fields (a string, a location and two maps) that any class can read or
 * replace; all start as null.
 */
package org.valdara.cache;

import android.location.Location;

import java.util.HashMap;
import java.util.Map;

public class AppCache {
    public static String value = null;
    public static Location location = null;
    public static HashMap<String,Object> stringCache;
    public static Map<Integer,Object> intCache;
}
