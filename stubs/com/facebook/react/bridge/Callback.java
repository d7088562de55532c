/*
 * React Native stand-in: a JavaScript function handed to a native method.
 */
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
