/*
 * Registers OpenSettingsModule with React Native: each createNativeModules call builds a fresh
 * module, keeps it in a field and returns it as the only module; no view managers are provided.
 */
package coop.up.beneficiaire;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OpenSettingsPackage implements ReactPackage {

  private OpenSettingsModule openSettingsModule;

  public OpenSettingsPackage() {
    super();
  }

  @Override
  public List createNativeModules(ReactApplicationContext reactContext) {
    List modules = new ArrayList();
    openSettingsModule = new OpenSettingsModule(reactContext);
    modules.add(openSettingsModule);
    return modules;
  }

  @Override
  public List createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

}
