/*
 * Pairs the success and error callbacks of one JavaScript call: the resolve methods pass the fixed
 * string "Success", an array or a string to the success callback, and reject passes a message to
 * the error callback.
 */
package com.reactlibrary.sqlcipher;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableArray;

public class ResultCallbacks {
    private Callback successCallback;
    private Callback errorCallback;

    public ResultCallbacks(Callback successCallback, Callback errorCallback) {
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
    }

    public void reject(String errorMessage) { this.errorCallback.invoke(errorMessage); }

    public void resolve() { this.successCallback.invoke("Success"); }

    public void resolveArray(WritableArray array) { this.successCallback.invoke(array); }

    public void resolveString(String string) { this.successCallback.invoke(string); }
}
