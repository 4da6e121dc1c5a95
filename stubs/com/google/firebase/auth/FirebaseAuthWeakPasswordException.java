// Stand-in for Firebase Auth's FirebaseAuthWeakPasswordException: a password too short to accept.
package com.google.firebase.auth;

public class FirebaseAuthWeakPasswordException extends FirebaseAuthException {
  public FirebaseAuthWeakPasswordException(String message) {
    // Firebase's exception also carries a reason, given back by getReason.
    super(message);
  }
}
