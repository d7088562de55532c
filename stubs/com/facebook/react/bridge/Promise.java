/*
 * React Native stand-in: the result of a call, handed back to the JavaScript side.
 */
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message, Throwable throwable);

    void reject(Throwable throwable);
}
