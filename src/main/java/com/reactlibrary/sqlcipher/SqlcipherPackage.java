/*
 * Registers the SQLCipher native module with React Native and loads the SQLCipher native libraries
 * before creating it; the package adds no view managers.
 */
package com.reactlibrary.sqlcipher;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SqlcipherPackage implements ReactPackage {

    @Override
    public List createNativeModules(ReactApplicationContext reactContext) {

        // Runs before the module is constructed, so the native code the SQLCipher database classes
        // call into is loaded before any database can be opened.
        SQLiteDatabase.loadLibs(reactContext);

        List<NativeModule> modules = new ArrayList<>();

        modules.add(new SqlcipherPlugin(reactContext));

        return modules;
    }

    @Override
    public List createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
