// Replacement for Firebase Realtime Database's DataSnapshot: a location's data as read. Values
// come back as Firebase gives them (Long, Double, String, Boolean, HashMap for a node), or mapped
// to a model class through its public fields.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
  private final String key;
  private final Object node;
  // the query whose order the children follow; null for key order
  private final Query order;

  DataSnapshot(String key, Object node, Query order) {
    this.key = key;
    this.node = node;
    this.order = order;
  }

  public String getKey() {
    return key;
  }

  public boolean exists() {
    return node != null;
  }

  public boolean hasChildren() {
    return node instanceof Map;
  }

  public Iterable<DataSnapshot> getChildren() {
    List<DataSnapshot> children = new ArrayList<>();
    if (node instanceof Map) {
      List<Map.Entry<String, Object>> entries = new ArrayList<>(Nodes.<Map<String, Object>>cast(node).entrySet());
      if (order != null) {
        entries.sort(order::compare);
      }
      for (Map.Entry<String, Object> entry : entries) {
        children.add(new DataSnapshot(entry.getKey(), entry.getValue(), null));
      }
    }
    return children;
  }

  public Object getValue() {
    // Array-like nodes come back as a HashMap here; Firebase returns data keyed 0, 1, 2 and so on
    // as a List.
    return Nodes.plain(node);
  }

  public <T> T getValue(Class<T> valueType) {
    return Nodes.cast(Nodes.convert(Nodes.plain(node), valueType));
  }
}
