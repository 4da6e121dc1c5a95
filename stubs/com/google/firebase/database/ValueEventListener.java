// Replacement for Firebase Realtime Database's ValueEventListener: told of a location's or query's
// data on attach and on each change.
package com.google.firebase.database;

public interface ValueEventListener {
  void onDataChange(DataSnapshot snapshot);

  void onCancelled(DatabaseError error);
}
