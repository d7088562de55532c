package coop.up.beneficiaire;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Opens this app's page in the device's settings.
 */
public class OpenSettingsModule extends ReactContextBaseJavaModule {

    public OpenSettingsModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "OpenSettings";
    }

    @ReactMethod
    public void openSettings() {
        ReactApplicationContext context = getReactApplicationContext();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Started from the application context, so it needs a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
