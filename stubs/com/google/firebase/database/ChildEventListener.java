// Replacement for Firebase Realtime Database's ChildEventListener: told of each child that a
// location or query sees, as it is added, changed or removed.
package com.google.firebase.database;

public interface ChildEventListener {
  void onChildAdded(DataSnapshot snapshot, String previousChildName);

  void onChildChanged(DataSnapshot snapshot, String previousChildName);

  void onChildRemoved(DataSnapshot snapshot);

  void onChildMoved(DataSnapshot snapshot, String previousChildName);

  void onCancelled(DatabaseError error);
}
