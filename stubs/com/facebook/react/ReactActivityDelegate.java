/*
 * React Native stand-in: on create, makes the React context for the activity and creates the
 * native modules of every package the application's host lists.
 */
package com.facebook.react;

import android.os.Bundle;

import com.facebook.react.bridge.ReactApplicationContext;

public class ReactActivityDelegate {
    private final ReactActivity activity;
    private final String mainComponentName;
    private ReactApplicationContext reactContext;

    public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    protected void onCreate(Bundle savedInstanceState) {
        reactContext = new ReactApplicationContext(activity);
        ReactNativeHost host = ((ReactApplication) activity.getApplication()).getReactNativeHost();
        for (ReactPackage reactPackage : host.getPackages()) {
            reactContext.addNativeModules(reactPackage.createNativeModules(reactContext));
        }
    }

    public ReactApplicationContext getReactApplicationContext() {
        return reactContext;
    }
}
