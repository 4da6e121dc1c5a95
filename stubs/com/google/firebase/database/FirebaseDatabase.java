// Replacement for Firebase Realtime Database's FirebaseDatabase (the server can't be had): one
// in-memory tree per database URL. Writes apply at once and raise the events of every listener
// that sees a change; events and completions are delivered on the main looper, as Firebase does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
  private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();

  final String url;
  private Object root;
  private final List<Query.Registration> registrations = new ArrayList<>();

  private FirebaseDatabase(String url) {
    this.url = url;
    // The client keeps .info/connected itself; this database is always reachable.
    root = Nodes.put(null, Nodes.path(".info/connected"), 0, true);
  }

  /** The default app's database. */
  public static FirebaseDatabase getInstance() {
    return getInstance("[DEFAULT]");
  }

  public static synchronized FirebaseDatabase getInstance(String url) {
    // Any string, unchecked, names its own tree; Firebase parses it as a database URL and throws
    // on a bad one.
    return INSTANCES.computeIfAbsent(url, FirebaseDatabase::new);
  }

  public DatabaseReference getReference() {
    return new DatabaseReference(this, Collections.emptyList());
  }

  synchronized Object read(List<String> path) {
    return Nodes.get(root, path);
  }

  /** Applies each value (already a node, null to delete) at its path, then raises the events. */
  synchronized void write(Map<List<String>, Object> updates) {
    for (Map.Entry<List<String>, Object> update : updates.entrySet()) {
      root = Nodes.put(root, update.getKey(), 0, update.getValue());
    }
    for (Query.Registration registration : registrations) {
      registration.refresh(root, false);
    }
  }

  synchronized void attach(Query.Registration registration) {
    registrations.add(registration);
    registration.refresh(root, true);
  }

  synchronized void detach(Query query, Object listener) {
    registrations.removeIf(r -> r.listener == listener && r.query().sameAs(query));
  }

  synchronized boolean listening(Query.Registration registration) {
    return registrations.contains(registration);
  }

  static void post(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }
}
