/*
 * Android application that owns the React Native host; the host's package list decides which
 * native modules JavaScript can reach.
 */
package coop.up.beneficiaire;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.reactlibrary.sqlcipher.SqlcipherPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The application: its React Native host lists the native packages that every React context gets.
 */
public class MainApplication extends Application implements ReactApplication {

  /**
   * Made once with the application and returned by every getReactNativeHost call.
   */
  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      // A new native module becomes reachable by adding its package to this list.
      return Arrays.<ReactPackage>asList(
          new GPayPackage(),
          new PinDigiPackage(),
          new OpenSettingsPackage(),
          new PreventScreenshotPackage(),
          new SqlcipherPackage());
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }
}
