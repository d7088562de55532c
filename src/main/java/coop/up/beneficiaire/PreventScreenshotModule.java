/*
 * Sets or clears FLAG_SECURE on the current activity's window for JavaScript, and settles a
 * promise with the outcome. Both forbid and allow go through setSecure, which rejects at once when
 * no activity is current.
 */
package coop.up.beneficiaire;

import android.app.Activity;
import android.view.WindowManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Forbids or allows screenshots of the current activity through FLAG_SECURE on its window.
 */
public class PreventScreenshotModule extends ReactContextBaseJavaModule {

    public PreventScreenshotModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "PreventScreenshotModule";
    }

    @ReactMethod
    public void forbid(Promise promise) {
        setSecure(true, promise);
    }

    @ReactMethod
    public void allow(Promise promise) {
        setSecure(false, promise);
    }

    /**
     * The window is changed on the UI thread, and the promise resolves once that is done.
     */
    private void setSecure(final boolean secure, final Promise promise) {
        // The flag belongs to this activity's window; an activity started later has its own window
        // without it.
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject(new IllegalStateException("No current activity"));
            return;
        }
        // run is queued for the UI thread, so forbid and allow return before the flag changes;
        // callers should wait on the promise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (secure) {
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    } else {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                    promise.resolve(null);
                } catch (Exception e) {
                    // An exception from the window call rejects the promise instead of escaping on
                    // the UI thread.
                    promise.reject(e);
                }
            }
        });
    }
}
