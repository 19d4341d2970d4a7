/*
 * Keeps objects in a static map shared by the whole process, so code can hand them on by string
 * key. removeValue takes an entry out and returns it. Null keys and values are never stored.
 */
package com.qihoo.theten.utils;

import java.util.HashMap;
import java.util.Map;

public final class ObjectStore {
    
    public static Map<String, Object> store = new HashMap<String, Object>();
    
    public static void putValue(String key, Object object) {
        if (key != null && object != null) {
            store.put(key, object);
        }
    }
    
    public static Object removeValue(String key) {
        if (key != null) {
            return store.remove(key);
        }
        return null;
    }
}
