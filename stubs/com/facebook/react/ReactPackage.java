// Stand-in for React Native's ReactPackage (the JavaScript host is not served here): the app's
// packages create its native modules; the host takes them from createNativeModules.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {
  /**
   * React Native's ReactPackage also requires createViewManagers.
   */
  List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
