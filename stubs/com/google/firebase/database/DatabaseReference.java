// Replacement for Firebase Realtime Database's DatabaseReference: a location in one in-memory
// database; writes (set, update with slash keys, remove, transactions) resolve
// ServerValue.TIMESTAMP and call their completion listener on the main looper.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DatabaseReference extends Query {
  private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
  private static final Random RANDOM = new Random();
  private static final int[] lastRandom = new int[12];
  private static long lastPushTime;

  public interface CompletionListener {
    void onComplete(DatabaseError error, DatabaseReference ref);
  }

  DatabaseReference(FirebaseDatabase db, List<String> path) {
    super(db, path);
  }

  public DatabaseReference child(String pathString) {
    List<String> childPath = new ArrayList<>(path);
    // Keys are not validated; Firebase rejects ., #, $, [ and ] in keys.
    childPath.addAll(Nodes.path(pathString));
    return new DatabaseReference(db, childPath);
  }

  /**
   * A child with a new key: 8 characters of the creation time then 12 random ones, in an alphabet
   * whose character order is its ASCII order, so keys sort by creation time. Within one
   * millisecond the random part is incremented, so keys stay unique and ordered.
   */
  public DatabaseReference push() {
    char[] key = new char[20];
    synchronized (lastRandom) {
      long now = System.currentTimeMillis();
      if (now == lastPushTime) {
        int i = lastRandom.length - 1;
        while (i >= 0 && lastRandom[i] == 63) {
          lastRandom[i--] = 0;
        }
        if (i >= 0) {
          lastRandom[i]++;
        }
      } else {
        lastPushTime = now;
        for (int i = 0; i < lastRandom.length; i++) {
          lastRandom[i] = RANDOM.nextInt(64);
        }
      }
      for (int i = 7; i >= 0; i--, now /= 64) {
        key[i] = PUSH_CHARS.charAt((int) (now % 64));
      }
      for (int i = 0; i < lastRandom.length; i++) {
        key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
      }
    }
    return child(new String(key));
  }

  public String getKey() {
    return path.isEmpty() ? null : path.get(path.size() - 1);
  }

  public void setValue(Object value) {
    setValue(value, null);
  }

  /**
   * Returns nothing here; Firebase's setValue, updateChildren and removeValue return a Task<Void>.
   */
  public void setValue(Object value, CompletionListener listener) {
    db.write(Collections.singletonMap(path, Nodes.toNode(value, System.currentTimeMillis())));
    complete(listener);
  }

  public void updateChildren(Map<String, Object> update) {
    updateChildren(update, null);
  }

  /** Each key is a path below this location; all of them are written at once. */
  public void updateChildren(Map<String, Object> update, CompletionListener listener) {
    long now = System.currentTimeMillis();
    Map<List<String>, Object> writes = new LinkedHashMap<>();
    for (Map.Entry<String, Object> entry : update.entrySet()) {
      // A later key overwrites an earlier one on the same or an ancestor path; Firebase rejects
      // overlapping keys.
      writes.put(child(entry.getKey()).path, Nodes.toNode(entry.getValue(), now));
    }
    db.write(writes);
    complete(listener);
  }

  public void removeValue() {
    setValue(null, null);
  }

  public void removeValue(CompletionListener listener) {
    setValue(null, listener);
  }

  /** Runs the handler as a client with nothing cached would, and commits its result atomically. */
  public void runTransaction(Transaction.Handler handler) {
    Transaction.Result result;
    // doTransaction runs on the calling thread, under the database lock; Firebase runs it on a
    // background thread.
    synchronized (db) {
      // As a client with nothing cached here: the first attempt sees null, and a stored value makes
      // the handler run again on it, as when the server turns the first attempt down.
      Object stored = db.read(path);
      Transaction.Result first = handler.doTransaction(new MutableData(new Object[] {null}, Collections.emptyList()));
      result = first.committed && stored != null
          ? handler.doTransaction(new MutableData(new Object[] {stored}, Collections.emptyList())) : first;
      if (result.committed) {
        db.write(Collections.singletonMap(path, result.data.root[0]));
      }
    }
    DataSnapshot snapshot = new DataSnapshot(getKey(), db.read(path), null);
    FirebaseDatabase.post(() -> handler.onComplete(null, result.committed, snapshot));
  }

  private void complete(CompletionListener listener) {
    if (listener != null) {
      FirebaseDatabase.post(() -> listener.onComplete(null, this));
    }
  }

  @Override
  public String toString() {
    return db.url + "/" + String.join("/", path);
  }
}
