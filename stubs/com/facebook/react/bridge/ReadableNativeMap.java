// Stand-in for React Native's ReadableNativeMap: a JavaScript object's entries in insertion order;
// numbers are JavaScript numbers, so they are kept (and given back by toHashMap) as Double.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReadableNativeMap implements ReadableMap {
  protected final Map<String, Object> values = new LinkedHashMap<>();

  public HashMap<String, Object> toHashMap() {
    // Keeps insertion order; React Native's HashMap keeps none.
    HashMap<String, Object> map = new LinkedHashMap<>();
    for (Map.Entry<String, Object> entry : values.entrySet()) {
      map.put(entry.getKey(), ReadableNativeArray.plain(entry.getValue()));
    }
    return map;
  }
}
