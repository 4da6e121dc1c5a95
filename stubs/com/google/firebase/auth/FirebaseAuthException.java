// Stand-in for Firebase Auth's FirebaseAuthException: a failed auth operation.
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
  public FirebaseAuthException(String message) {
    // Firebase's constructor also takes an error code, given back by getErrorCode.
    super(message);
  }
}
