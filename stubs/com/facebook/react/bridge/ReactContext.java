// Stand-in for React Native's ReactContext: the Android Context that native modules run in.
// getJSModule(RCTDeviceEventEmitter.class) hands each event to the listeners that the JavaScript
// side registered with addJSEventListener.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
  private final List<RCTDeviceEventEmitter> jsListeners = new CopyOnWriteArrayList<>();
  private final RCTDeviceEventEmitter emitter = (eventName, data) -> {
    for (RCTDeviceEventEmitter listener : jsListeners) {
      listener.emit(eventName, data);
    }
  };

  public ReactContext(Context base) {
    super(base);
  }

  public void addJSEventListener(RCTDeviceEventEmitter listener) {
    jsListeners.add(listener);
  }

  public <T> T getJSModule(Class<T> jsInterface) {
    // Any class but RCTDeviceEventEmitter throws ClassCastException here; React Native returns a
    // proxy for each JavaScript module.
    return jsInterface.cast(emitter);
  }

  // The JavaScript here runs headless: no activity is ever resumed, so there is none to give.
  public Activity getCurrentActivity() {
    return null;
  }
}
