// Stand-in for React Native's WritableNativeArray: a ReadableNativeArray that native code fills.
package com.facebook.react.bridge;

public class WritableNativeArray extends ReadableNativeArray implements WritableArray {
  @Override
  public void pushString(String value) {
    items.add(value);
  }

  void pushValue(Object value) {
    items.add(value);
  }
}
