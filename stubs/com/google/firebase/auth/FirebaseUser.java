// Stand-in for Firebase Auth's FirebaseUser: an account of the sign-in stand-in. Its ID token is
// an unsigned JWT naming the account, made fresh on each request.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseUser {
  private final String uid;
  final String email;
  final String password;
  private final long creationTimestamp;

  FirebaseUser(String uid, String email, String password, long creationTimestamp) {
    this.uid = uid;
    this.email = email;
    this.password = password;
    this.creationTimestamp = creationTimestamp;
  }

  public String getUid() {
    return uid;
  }

  public FirebaseUserMetadata getMetadata() {
    return () -> creationTimestamp;
  }

  public Task<Void> reauthenticate(AuthCredential credential) {
    if (!email.equals(credential.email)) {
      return new Task<>(null, new FirebaseAuthException("The supplied credentials do not correspond to the previously signed in user."));
    }
    if (!password.equals(credential.password)) {
      return new Task<>(null, new FirebaseAuthException("The password is invalid or the user does not have a password."));
    }
    return new Task<>(null, null);
  }

  public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
    // forceRefresh is ignored and each token is unsigned (alg none) with a uid claim; Firebase ID
    // tokens are RS256-signed and name the account in sub.
    Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
    try {
      String payload = new JSONObject().put("uid", uid).put("email", email).put("iat", System.currentTimeMillis() / 1000).toString();
      String token = encoder.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
        + encoder.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".";
      return new Task<>(new GetTokenResult(token), null);
    } catch (JSONException e) {
      return new Task<>(null, e);
    }
  }
}
