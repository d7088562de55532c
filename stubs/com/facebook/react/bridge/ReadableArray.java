/*
 * React Native stand-in: an array that JavaScript hands to a native method.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class ReadableArray {
    private final List<Object> values;

    public ReadableArray(List<Object> values) {
        this.values = values;
    }

    public ArrayList<Object> toArrayList() {
        return new ArrayList<>(values);
    }
}
