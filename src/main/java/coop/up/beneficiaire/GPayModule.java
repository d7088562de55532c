/*
 * Bridges JavaScript to the Tap and Pay issuer API: it pushes a card token into Google Pay, asks
 * whether a card is already tokenized, and reports wallet data changes as device events. checkGPay
 * must be called first, because addToGpay silently returns until checkGPay has set listnerInited
 * and registered the listener. addToGpay and isCardTokenized store the React context on
 * MainActivity, whose onActivityResult uses it to emit GPAY_EVENT_OK, GPAY_EVENT_CANCELLED or
 * GPAY_EVENT_KO for the push request.
 */
package coop.up.beneficiaire;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.tapandpay.TapAndPay;
import com.google.android.gms.tapandpay.TapAndPayClient;
import com.google.android.gms.tapandpay.issuer.IsTokenizedRequest;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.UserAddress;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class GPayModule extends ReactContextBaseJavaModule {
    /**
     * Cleared by checkGPay when there is no activity or the listener is already registered; no
     * call here sets it back to true.
     */
    public boolean canUseGPay = true;
    /**
     * Set once by the first checkGPay call that has an activity; it prevents a second listener and
     * unlocks addToGpay.
     */
    private boolean listnerInited = false;

    public GPayModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "GPayModule";
    }

    /**
     * Any Tap and Pay data change is sent to JavaScript as GPAY_EVENT_REMOVED with the payload
     * "removed"; without an activity nothing is registered.
     */
    private void listenForChanges() {
        MainActivity activity = (MainActivity) getCurrentActivity();
        if (activity != null) {
            TapAndPayClient tapAndPayClient = TapAndPay.getClient(activity);
            final ReactApplicationContext reactContext = this.getReactApplicationContext();
            tapAndPayClient.registerDataChangedListener(new TapAndPay.DataChangedListener() {
                @Override
                public void onDataChanged() {
                    reactContext
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("GPAY_EVENT_REMOVED", "removed");
                }
            });
        }
    }

    @ReactMethod
    public void addToGpay(String token, String last4, String cardAddress) {
        MainActivity activity = (MainActivity) getCurrentActivity();
        if (activity == null || this.listnerInited == false) {
            return;
        }

        activity.reactContext = this.getReactApplicationContext();
        TapAndPayClient tapAndPayClient = TapAndPay.getClient(activity);

        // Create the address object that is going to be associated with the user
        //
        // address2 and administrative_area are not handled
        final Gson gson = new Gson();
        // cardAddress must be JSON whose keys match the snake_case CardAddress fields, e.g.
        // {"name":"A","country_code":"FR"}; keys that are absent stay null.
        CardAddress cardAddressObj = gson.fromJson(cardAddress, CardAddress.class);
        UserAddress userAddress = UserAddress.newBuilder()
                .setAddress1(cardAddressObj.address1)
                .setCountryCode(cardAddressObj.country_code)
                .setLocality(cardAddressObj.locality)
                .setName(cardAddressObj.name)
                .setPhoneNumber(cardAddressObj.phone_number)
                .setPostalCode(cardAddressObj.postal_code)
                .build();

        // last4 serves both as the last digits and in the display name, e.g. last4 "1234" yields a
        // name ending in "**** 1234".
        PushTokenizeRequest request = new PushTokenizeRequest.Builder()
                .setOpaquePaymentCard(token.getBytes())
                .setNetwork(3)
                .setTokenServiceProvider(3)
                .setDisplayName("ExampleCo **** " + last4)
                .setLastDigits(last4)
                .setUserAddress(userAddress)
                .build();

        // Returns at once; the outcome reaches JavaScript later through
        // MainActivity.onActivityResult under this request code.
        tapAndPayClient.pushTokenize(activity, request, MainActivity.tapRequestCode);
    }

    @ReactMethod
    public void checkGPay() {
        if (getCurrentActivity() == null || listnerInited == true)
            this.canUseGPay = false;
        else {
            listnerInited = true;
            listenForChanges();
        }
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        return constants;
    }

    @ReactMethod
    public void isCardTokenized(String cardLastDigitsSecret, Promise promise) {
        try {
            IsTokenizedRequest request = new IsTokenizedRequest.Builder()
                    .setIdentifier(cardLastDigitsSecret)
                    .setNetwork(3)
                    .setTokenServiceProvider(3)
                    .build();

            // With no current activity the next line throws, and the catch below turns that into a
            // rejection of the promise.
            MainActivity activity = (MainActivity) getCurrentActivity();
            activity.reactContext = this.getReactApplicationContext();

            TapAndPay.getClient(activity).isTokenized(request)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            // Boolean.TRUE.equals maps a null result to false, so a successful
                            // task always resolves a plain true or false.
                            if (Boolean.TRUE.equals(task.getResult()))
                                promise.resolve(true);
                            else
                                promise.resolve(false);
                        } else {
                            promise.reject("IsCardTokenizedError", task.getException().getMessage(),
                                    task.getException());
                        }
                    });
        } catch (Exception e) {
            promise.reject("IsCardTokenizedError", e.getMessage(), e);
        }
    }

}
