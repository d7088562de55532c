/*
 * Registers PinDigiModule2 with React Native; each createNativeModules call constructs a new
 * module, whose constructor configures logging and opens the encrypted store, and no view managers
 * are added.
 */
package coop.up.beneficiaire;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PinDigiPackage implements ReactPackage {

  private PinDigiModule2 pinDigiModule;

  public PinDigiPackage() {
    super();
  }

  @Override
  public List createNativeModules(ReactApplicationContext reactContext) {
    List modules = new ArrayList();
    pinDigiModule = new PinDigiModule2(reactContext);
    modules.add(pinDigiModule);
    return modules;
  }

  @Override
  public List createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

}
