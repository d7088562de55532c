/*
 * React Native stand-in: a module that JavaScript calls by name.
 */
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
