// Replacement for Firebase Realtime Database's Transaction: the handler a transaction runs and
// the result it returns.
package com.google.firebase.database;

public class Transaction {
  public interface Handler {
    Result doTransaction(MutableData currentData);

    void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
  }

  public static class Result {
    final boolean committed;
    final MutableData data;

    private Result(boolean committed, MutableData data) {
      this.committed = committed;
      this.data = data;
    }
  }

  /**
   * Firebase's Transaction.abort() is not here.
   */
  public static Result success(MutableData data) {
    return new Result(true, data);
  }
}
