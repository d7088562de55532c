package coop.up.beneficiaire;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.batch.android.Batch;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import coop.up.beneficiaire.rnappauth.RNAppAuthModule;

import org.devio.rn.splashscreen.SplashScreen;

import security.SecurityCheck;

public class MainActivity extends ReactActivity {

  /**
   * The same code is passed by GPayModule.addToGpay, so the push tokenize result can be told apart
   * from other results.
   */
  static Integer tapRequestCode = 1337;
  /**
   * Native modules set this before starting a flow, and onActivityResult emits through it.
   */
  public ReactApplicationContext reactContext;
  public RNAppAuthModule appAuthModule;

  /**
   * Returns the name of the main component registered from JavaScript. This is
   * used to schedule rendering of the component.
   */
  protected String getMainComponentName() {
    return "Beneficiaire";
  }

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new MainActivity.MainActivityDelegate(this, getMainComponentName());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == tapRequestCode) {
      // Any other result code is reported as GPAY_EVENT_KO together with the intent.
      if (resultCode == Activity.RESULT_CANCELED) {
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit("GPAY_EVENT_CANCELLED", "cancelled");
      } else if (resultCode == Activity.RESULT_OK) {
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit("GPAY_EVENT_OK", "ok");
      } else {
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit("GPAY_EVENT_KO", "error (" + Integer.toString(resultCode) + ") " + String.valueOf(data));
      }
    } else if (appAuthModule != null) {
      appAuthModule.onActivityResult(this, requestCode, resultCode, data);
    }
  }

  public static class MainActivityDelegate extends ReactActivityDelegate {
    public MainActivityDelegate(ReactActivity activity, String mainComponentName) {
      super(activity, mainComponentName);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Portrait is forced on every version except Android 8.0 (API 26).
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    // Close the app when the security check fails
    SecurityCheck mSecurity = new SecurityCheck(this);
    if (mSecurity.shouldClose()) {
      // finishAffinity does not stop this method, so the splash screen and super.onCreate still
      // run.
      finishAffinity();
    }
    SplashScreen.show(this, ResourceIds.themeResId, false);
    // The saved state is dropped, so the activity always starts as if new.
    super.onCreate(null);
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Batch receives every new intent before it becomes the current one.
    Batch.onNewIntent(this, intent);
    // Keep the new intent as the activity's current intent
    setIntent(intent);
    intent.putExtras(getIntent());
  }

}
