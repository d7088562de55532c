/*
 * React Native stand-in: a map handed back to JavaScript.
 */
package com.facebook.react.bridge;

import java.util.LinkedHashMap;

public class WritableMap extends LinkedHashMap<String, Object> {
    public void putString(String key, String value) {
        put(key, value);
    }

    public void putDouble(String key, double value) {
        put(key, value);
    }

    public void putNull(String key) {
        put(key, null);
    }
}
