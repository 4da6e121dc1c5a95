// Stand-in for React Native's DeviceEventManagerModule: only its RCTDeviceEventEmitter, the
// JavaScript module through which native code sends events to the listeners registered in JS.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
  public interface RCTDeviceEventEmitter {
    void emit(String eventName, Object data);
  }
}
