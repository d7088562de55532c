/*
 * Creates one GPayModule per createNativeModules call and adds no view managers; the field keeps
 * the last module created.
 */
package coop.up.beneficiaire;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GPayPackage implements ReactPackage {

  /**
   * The field name matches the class name; new GPayModule(...) still resolves to the class because
   * Java expects a type there.
   */
  private GPayModule GPayModule;

  public GPayPackage() {
    super();
  }

  @Override
  public List createNativeModules(ReactApplicationContext reactContext) {
    List modules = new ArrayList();
    GPayModule = new GPayModule(reactContext);
    modules.add(GPayModule);
    return modules;
  }

  @Override
  public List createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

}
