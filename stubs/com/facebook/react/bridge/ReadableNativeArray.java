// Stand-in for React Native's ReadableNativeArray: a JavaScript array's items; numbers are kept
// (and given back by toArrayList) as Double.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class ReadableNativeArray implements ReadableArray {
  protected final List<Object> items = new ArrayList<>();

  @Override
  public int size() {
    return items.size();
  }

  @Override
  public String getString(int index) {
    return (String) items.get(index);
  }

  @Override
  public ReadableArray getArray(int index) {
    return (ReadableArray) items.get(index);
  }

  public ArrayList<Object> toArrayList() {
    ArrayList<Object> list = new ArrayList<>();
    for (Object item : items) {
      list.add(plain(item));
    }
    return list;
  }

  // A nested map or array as the HashMap or ArrayList that JavaScript's value reads as.
  static Object plain(Object value) {
    if (value instanceof ReadableNativeMap) {
      return ((ReadableNativeMap) value).toHashMap();
    }
    if (value instanceof ReadableNativeArray) {
      return ((ReadableNativeArray) value).toArrayList();
    }
    return value;
  }
}
