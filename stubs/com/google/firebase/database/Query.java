// Replacement for Firebase Realtime Database's Query: a location with an ordering (default, by key
// or by a child), inclusive bounds and a limit, following Firebase's documented ordering; rejects
// the combinations Firebase rejects. Listeners see the children that the query selects.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
  private static final String KEY = "$key";

  final FirebaseDatabase db;
  final List<String> path;
  // null: default order (by priority, which nothing here sets, then key), KEY, or a child path
  private String orderBy;
  // bounds are a String or a Double; null when unset
  private Object start;
  private Object end;
  private int limit;
  private boolean fromLast;

  Query(FirebaseDatabase db, List<String> path) {
    this.db = db;
    this.path = path;
  }

  private Query copy() {
    Query query = new Query(db, path);
    query.orderBy = orderBy;
    query.start = start;
    query.end = end;
    query.limit = limit;
    query.fromLast = fromLast;
    return query;
  }

  /**
   * Firebase also offers orderByValue and orderByPriority, which are absent here.
   */
  public Query orderByChild(String child) {
    return order(child);
  }

  public Query orderByKey() {
    return order(KEY);
  }

  private Query order(String by) {
    if (orderBy != null) {
      throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
    }
    Query query = copy();
    query.orderBy = by;
    return query.checked();
  }

  /**
   * Bounds here are only a String or a double; Firebase also takes a boolean and a second key
   * argument.
   */
  public Query startAt(String value) {
    return bound(value, true);
  }

  public Query startAt(double value) {
    return bound(value, true);
  }

  public Query endAt(String value) {
    return bound(value, false);
  }

  public Query endAt(double value) {
    return bound(value, false);
  }

  /**
   * Only a String is taken here; Firebase also has equalTo for double and boolean values, and
   * versions with a key.
   */
  public Query equalTo(String value) {
    if (start != null || end != null) {
      throw new IllegalArgumentException("Can't call equalTo() and " + (start != null ? "startAt" : "endAt") + "() combined");
    }
    return bound(value, true).bound(value, false);
  }

  private Query bound(Object value, boolean isStart) {
    if (isStart ? start != null : end != null) {
      throw new IllegalArgumentException("Can't call " + (isStart ? "startAt" : "endAt") + "() or equalTo() multiple times");
    }
    Query query = copy();
    if (isStart) {
      query.start = value;
    } else {
      query.end = value;
    }
    return query.checked();
  }

  private Query checked() {
    if (KEY.equals(orderBy) && (start != null && !(start instanceof String) || end != null && !(end instanceof String))) {
      throw new IllegalArgumentException("You must use startAt(String value), endAt(String value) or equalTo(String value) in combination with orderByKey(). Other type of values or using the version with 2 parameters is not supported");
    }
    return this;
  }

  public Query limitToFirst(int limit) {
    return limit(limit, false);
  }

  public Query limitToLast(int limit) {
    return limit(limit, true);
  }

  private Query limit(int count, boolean last) {
    if (count <= 0) {
      throw new IllegalArgumentException("Limit must be a positive integer!");
    }
    if (limit > 0) {
      throw new IllegalArgumentException("Can't call limitTo" + (last ? "Last" : "First") + " on query with previously set limit!");
    }
    Query query = copy();
    query.limit = count;
    query.fromLast = last;
    return query;
  }

  public void addListenerForSingleValueEvent(ValueEventListener listener) {
    DataSnapshot snapshot = new DataSnapshot(key(), view(db.read(path)), this);
    FirebaseDatabase.post(() -> listener.onDataChange(snapshot));
  }

  public ValueEventListener addValueEventListener(ValueEventListener listener) {
    db.attach(new Registration(listener));
    return listener;
  }

  public ChildEventListener addChildEventListener(ChildEventListener listener) {
    db.attach(new Registration(listener));
    return listener;
  }

  /** Detaches the listener from this query (the same location and parameters it was added with). */
  public void removeEventListener(ValueEventListener listener) {
    // Only this ValueEventListener overload exists here; Firebase also has
    // removeEventListener(ChildEventListener), so no method here detaches a child listener through
    // a query.
    db.detach(this, listener);
  }

  boolean sameAs(Query other) {
    return path.equals(other.path) && Objects.equals(orderBy, other.orderBy) && Objects.equals(start, other.start)
      && Objects.equals(end, other.end) && limit == other.limit && fromLast == other.fromLast;
  }

  private String key() {
    return path.isEmpty() ? null : path.get(path.size() - 1);
  }

  /** The children of node that the query selects, in its order. */
  List<Map.Entry<String, Object>> children(Object node) {
    List<Map.Entry<String, Object>> children = new ArrayList<>();
    if (node instanceof Map) {
      for (Map.Entry<String, Object> child : Nodes.<Map<String, Object>>cast(node).entrySet()) {
        if ((start == null || compareTo(child, start) >= 0) && (end == null || compareTo(child, end) <= 0)) {
          children.add(child);
        }
      }
    }
    children.sort(this::compare);
    if (limit > 0 && children.size() > limit) {
      return fromLast ? children.subList(children.size() - limit, children.size()) : children.subList(0, limit);
    }
    return children;
  }

  /** What a value listener on the query sees: the whole node, or only the selected children. */
  Object view(Object node) {
    if (start == null && end == null && limit == 0) {
      return node;
    }
    Map<String, Object> selected = Nodes.map();
    for (Map.Entry<String, Object> child : children(node)) {
      selected.put(child.getKey(), child.getValue());
    }
    return selected.isEmpty() ? null : selected;
  }

  int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
    int byValue = KEY.equals(orderBy) ? 0 : Nodes.compareValues(sortValue(a), sortValue(b));
    return byValue != 0 ? byValue : Nodes.compareKeys(a.getKey(), b.getKey());
  }

  private int compareTo(Map.Entry<String, Object> child, Object bound) {
    return KEY.equals(orderBy) ? Nodes.compareKeys(child.getKey(), (String) bound) : Nodes.compareValues(sortValue(child), bound);
  }

  private Object sortValue(Map.Entry<String, Object> child) {
    return orderBy == null || KEY.equals(orderBy) ? null : Nodes.get(child.getValue(), Nodes.path(orderBy));
  }

  /** One listener on this query; remembers what it last saw, to raise only the changes. */
  final class Registration {
    final Object listener;
    private Object seen;

    Registration(Object listener) {
      this.listener = listener;
    }

    Query query() {
      return Query.this;
    }

    void refresh(Object root, boolean attach) {
      Object node = Nodes.get(root, path);
      if (listener instanceof ValueEventListener) {
        Object now = view(node);
        if (attach || !Objects.equals(now, seen)) {
          DataSnapshot snapshot = new DataSnapshot(key(), now, Query.this);
          deliver(() -> ((ValueEventListener) listener).onDataChange(snapshot));
        }
        seen = now;
        return;
      }
      ChildEventListener childListener = (ChildEventListener) listener;
      Map<String, Object> before = seen == null ? Collections.emptyMap() : Nodes.cast(seen);
      Map<String, Object> now = new LinkedHashMap<>();
      for (Map.Entry<String, Object> child : children(node)) {
        now.put(child.getKey(), child.getValue());
      }
      for (Map.Entry<String, Object> child : before.entrySet()) {
        if (!now.containsKey(child.getKey())) {
          DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue(), null);
          deliver(() -> childListener.onChildRemoved(snapshot));
        }
      }
      String previous = null;
      // Only added, changed and removed events are raised: a child whose position changes gets no
      // onChildMoved, which Firebase raises.
      for (Map.Entry<String, Object> child : now.entrySet()) {
        DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue(), null);
        String previousKey = previous;
        if (!before.containsKey(child.getKey())) {
          deliver(() -> childListener.onChildAdded(snapshot, previousKey));
        } else if (!before.get(child.getKey()).equals(child.getValue())) {
          deliver(() -> childListener.onChildChanged(snapshot, previousKey));
        }
        previous = child.getKey();
      }
      seen = now;
    }

    // Nothing reaches a listener once it is removed, even an event raised before.
    private void deliver(Runnable event) {
      FirebaseDatabase.post(() -> {
        if (db.listening(this)) {
          event.run();
        }
      });
    }
  }
}
