/*
 * React Native stand-in: holds the packages the application registers.
 */
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
    protected ReactNativeHost(Application application) {
    }

    protected abstract List<ReactPackage> getPackages();
}
