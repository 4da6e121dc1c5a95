// Replacement for Firebase Realtime Database's MutableData: the data a transaction handler
// reads and changes; children share their transaction's value.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class MutableData {
  final Object[] root;
  private final List<String> path;

  MutableData(Object[] root, List<String> path) {
    this.root = root;
    this.path = path;
  }

  public boolean hasChild(String childPath) {
    return Nodes.get(Nodes.get(root[0], path), Nodes.path(childPath)) != null;
  }

  public MutableData child(String childPath) {
    List<String> childFullPath = new ArrayList<>(path);
    childFullPath.addAll(Nodes.path(childPath));
    return new MutableData(root, childFullPath);
  }

  public void setValue(Object value) {
    root[0] = Nodes.put(root[0], path, 0, Nodes.toNode(value, System.currentTimeMillis()));
  }
}
