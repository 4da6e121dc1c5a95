// Stand-in for Play services' Task: the outcome of an operation, here always already complete
// (the sign-in stand-in answers at once) with a result or an exception. Listeners are called on
// the main looper, as Play services does; one bound to an activity is dropped once it is destroyed.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
  private final T result;
  private final Exception exception;

  public Task(T result, Exception exception) {
    this.result = result;
    this.exception = exception;
  }

  public boolean isSuccessful() {
    return exception == null;
  }

  public T getResult() {
    if (exception != null) {
      // A failure throws IllegalStateException here; Play services throws
      // RuntimeExecutionException.
      throw new IllegalStateException(exception);
    }
    return result;
  }

  public Exception getException() {
    return exception;
  }

  public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
    return addOnCompleteListener(null, listener);
  }

  public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
    new Handler(Looper.getMainLooper()).post(() -> {
      // Dropped only once destroyed; Play services drops it at onStop.
      if (activity == null || !activity.isDestroyed()) {
        listener.onComplete(this);
      }
    });
    return this;
  }
}
