/*
 * React Native stand-in: the context that native modules share. Events emitted through
 * RCTDeviceEventEmitter go to the listeners registered here, in place of JavaScript.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.facebook.react.modules.core.DeviceEventManagerModule;

public class ReactApplicationContext extends ContextWrapper {

    public interface EventListener {
        void onEvent(String eventName, Object data);
    }

    private final Activity currentActivity;
    private final List<NativeModule> nativeModules = new ArrayList<>();
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (eventName, data) -> {
        for (EventListener listener : listeners) {
            listener.onEvent(eventName, data);
        }
    };

    /** An activity given here is the current one; any other context leaves none. */
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
        this.currentActivity = context instanceof Activity ? (Activity) context : null;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public <T> T getJSModule(Class<T> moduleInterface) {
        return moduleInterface.cast(emitter);
    }

    public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    public void addNativeModules(List<NativeModule> modules) {
        nativeModules.addAll(modules);
    }

    public NativeModule getNativeModule(String name) {
        for (NativeModule module : nativeModules) {
            if (module.getName().equals(name)) {
                return module;
            }
        }
        return null;
    }
}
