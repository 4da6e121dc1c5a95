// Stand-in for React Native's Arguments: creates the maps and arrays that cross to JavaScript,
// and makes native ones from Java maps and lists (as the bridge does with a call's arguments).
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

public class Arguments {
  public static WritableMap createMap() {
    return new WritableNativeMap();
  }

  public static WritableArray createArray() {
    return new WritableNativeArray();
  }

  public static WritableNativeMap makeNativeMap(Map<String, Object> map) {
    WritableNativeMap nativeMap = new WritableNativeMap();
    for (Map.Entry<String, Object> entry : map.entrySet()) {
      nativeMap.putValue(entry.getKey(), toNative(entry.getValue()));
    }
    return nativeMap;
  }

  @SuppressWarnings("rawtypes")
  public static WritableNativeArray makeNativeArray(List objects) {
    WritableNativeArray nativeArray = new WritableNativeArray();
    for (Object item : objects) {
      nativeArray.pushValue(toNative(item));
    }
    return nativeArray;
  }

  // JavaScript knows one number type: every number becomes a Double.
  @SuppressWarnings("unchecked")
  private static Object toNative(Object value) {
    if (value instanceof Number) {
      return ((Number) value).doubleValue();
    }
    if (value instanceof Map) {
      return makeNativeMap((Map<String, Object>) value);
    }
    if (value instanceof List) {
      return makeNativeArray((List<?>) value);
    }
    return value;
  }
}
