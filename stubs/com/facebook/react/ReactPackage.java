/*
 * React Native stand-in: the host is not rebuilt here. A package hands the host its native modules.
 */
package com.facebook.react;

import java.util.List;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List createViewManagers(ReactApplicationContext reactContext);
}
