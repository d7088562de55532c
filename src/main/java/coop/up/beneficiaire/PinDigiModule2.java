/*
 * Exposes two services to JavaScript: a Smart PIN request sent to a remote host, whose outcome is
 * reported as PINDIGI_EVENT_OK or PINDIGI_EVENT_KO device events, and a string key-value store
 * backed by EncryptedSharedPreferences, whose methods answer through promises. The constructor
 * configures the Smart PIN library's logging and opens the encrypted store once, and every storage
 * method checks that store first. askForPin validates its five arguments, waits for the service's
 * result and emits the outcome; it emits nothing when no activity is attached.
 */
package coop.up.beneficiaire;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.util.HashMap;
import java.util.Map;

import brilavio.customer.secure.CustomerSecure;
import brilavio.smartpin.service.SmartPinResult;
import brilavio.smartpin.service.SmartPinServicev2;
import brilavio.utility.logginglayer.DebugManager;
import brilavio.utility.logginglayer.ExceptionManager;
import brilavio.utility.logginglayer.Logs;
import brilavio.utility.logginglayer.MemoryManager;
import brilavio.utility.logginglayer.MonitoringManager;
import brilavio.utility.logginglayer.abstracted.ILogs;

public class PinDigiModule2 extends ReactContextBaseJavaModule {

    /**
     * Null when the encrypted store could not be created.
     */
    private SharedPreferences sharedPreferences;

    private static final String NATIVE_MODULE_NAME = "PinDigiModule2";
    /**
     * Name of the preferences file that holds the encrypted entries; changing it would leave
     * values already stored in the old file unreachable.
     */
    private static final String SHARED_PREFERENCES_FILENAME = "RN_ENCRYPTED_STORAGE_SHARED_PREF";

    public PinDigiModule2(ReactApplicationContext context) {
        super(context);

        /**
         * Configure log output for Smart PIN v2 lib
         */
        Logs.Config("./logs", context);
        ILogs.initialize(new MonitoringManager(), new DebugManager(), new ExceptionManager(), new MemoryManager());

        try {
            // Aliases are encrypted with AES256-SIV, which is deterministic, so the same alias
            // always maps to the same stored key; values use AES256-GCM under a master key built
            // by MasterKey.Builder.
            sharedPreferences = EncryptedSharedPreferences.create(
                    context,
                    SHARED_PREFERENCES_FILENAME,
                    new MasterKey.Builder(context)
                            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                            .build(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (Exception e) {
            // Leave storage uninitialized; storage methods reject when it is unavailable
            sharedPreferences = null;
        }
    }


    /**
     * Returns false as soon as any argument is null or empty, so all five must be present; an
     * empty expiryDate fails even when the other four are set.
     */
    private Boolean checkArgs(String cardholderCode, String hostAddress, String pan, String expiryDate, String cardholderFirstName) {
        if (cardholderCode == null || cardholderCode.length() == 0) {
            return false;
        }

        if (hostAddress == null || hostAddress.length() == 0) {
            return false;
        }

        if (pan == null || pan.length() == 0) {
            return false;
        }

        if (expiryDate == null || expiryDate.length() == 0) {
            return false;
        }

        if (cardholderFirstName == null || cardholderFirstName.length() == 0) {
            return false;
        }

        return true;
    }

    private Boolean isMessageValid(String message) {
        // Accepts exactly four ASCII digits, because matches tests the whole string: "0427"
        // passes, while "042" and "04a7" fail.
        return message.matches("[0-9]+") && message.length() == 4;
    }

    @ReactMethod
    public void askForPin(String cardholderCode, String hostAddress, String pan, String expiryDate, String cardholderFirstName) {
        ReactApplicationContext reactContext = getReactApplicationContext();

        // No event can be emitted without a context, so the call returns without reporting
        // anything.
        if (reactContext == null) {
            return;
        }

        if (checkArgs(cardholderCode, hostAddress, pan, expiryDate, cardholderFirstName) == false) {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("PINDIGI_EVENT_KO", "Invalid parameters");
            return;
        }

        MainActivity activity = (MainActivity) getCurrentActivity();

        if (activity != null) {
            // Stored on the activity as well, and the service below is built from this same
            // context.
            activity.reactContext = reactContext;
            CustomerSecure theCustomer = new CustomerSecure(cardholderCode);
            SmartPinServicev2 service = new SmartPinServicev2(activity.reactContext);
            service.setCustomer(theCustomer, "GroupeUp");
            service.setTimeout(20);
            service.setHttpParameters(hostAddress, null, -1);
            String requestorID = "GUP";
            // The call waits for this result, and its message alone decides between the OK and KO
            // events below.
            SmartPinResult response = service.processRequestCardholder(cardholderFirstName, requestorID, pan, expiryDate);

            if (response != null) {
                String pinDigi = response.getMessage();

                if (isMessageValid(pinDigi)) {
                    reactContext
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("PINDIGI_EVENT_OK", pinDigi);
                } else {
                    // The KO payload is the whole result's string form, not just its message.
                    reactContext
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("PINDIGI_EVENT_KO", response.toString());
                }
            } else {
                reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("PINDIGI_EVENT_KO", "response is null");
            }
        }
    }

    @Override
    public String getName() {
        return NATIVE_MODULE_NAME;
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        return constants;
    }

    @ReactMethod
    public void getItem(String alias, Promise promise) {
        if (sharedPreferences == null) {
            promise.reject(new NullPointerException("Could not initialize SharedPreferences"));
            return;
        }

        // Resolves null when the alias has no stored value.
        String result = sharedPreferences.getString(alias, null);
        promise.resolve(result);
    }

    @ReactMethod
    public void removeItem(String alias, Promise promise) {
        if (sharedPreferences == null) {
            promise.reject(new NullPointerException("Could not initialize SharedPreferences"));
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(alias);
        if (editor.commit()) {
            // Resolves with the alias, whether or not a value was stored under it before.
            promise.resolve(alias);
        } else {
            promise.reject(new Exception(String.format("An error occured while removing %s", alias)));
        }
    }

    @ReactMethod
    public void setItem(String alias, String value, Promise promise) {
        if (sharedPreferences == null) {
            promise.reject(new NullPointerException("Could not initialize SharedPreferences"));
            return;
        }


        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(alias, value);
        /**
         * commit() est synchrone, contrairement Ã  apply()
         */
        if (editor.commit()) {
            // Resolves with the value just written.
            promise.resolve(value);
        } else {
            promise.reject(new Exception(String.format("An error occurred while saving %s", alias)));
        }
    }

    @ReactMethod
    public void clear(Promise promise) {
        if (sharedPreferences == null) {
            promise.reject(new NullPointerException("Could not initialize SharedPreferences"));
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes every entry in the encrypted file; on success the promise resolves with null.
        editor.clear();
        if (editor.commit()) {
            promise.resolve(null);
        } else {
            promise.reject(new Exception("An error occured while clearing SharedPreferences"));
        }
    }
}
