/*
 * Carries the JCA provider name that selects the Android key store.
 */
package brilavio.fw.android;

import android.os.Environment;

public class KeyStoreEnvironment extends Environment {

  public static final String providerName = "AndroidKeyStore";
  
}
