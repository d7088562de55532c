/*
 * React Native stand-in: an array handed back to JavaScript.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableArray extends ArrayList<Object> {
    public void pushMap(WritableMap map) {
        add(map);
    }
}
