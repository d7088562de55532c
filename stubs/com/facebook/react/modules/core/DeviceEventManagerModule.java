/*
 * React Native stand-in: the emitter that sends device events to JavaScript.
 */
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
