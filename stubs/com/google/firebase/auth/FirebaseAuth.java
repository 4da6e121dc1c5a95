// Stand-in for Firebase Auth's FirebaseAuth (a sign-in service that can't be had): accounts kept
// in memory. Creating an account and signing in check what they are given; a custom token is a
// JWT whose payload names an account the stand-in holds in its "uid" claim. Auth-state listeners
// are told on registration and on each sign-in and sign-out, on the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAuth {
  private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
  private static final SecureRandom RANDOM = new SecureRandom();
  private static FirebaseAuth instance;

  public interface AuthStateListener {
    void onAuthStateChanged(FirebaseAuth auth);
  }

  private final Map<String, FirebaseUser> accountsByEmail = new HashMap<>();
  private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
  /**
   * Accounts and the signed-in user live only in memory; Firebase keeps a signed-in user across
   * app restarts.
   */
  private FirebaseUser currentUser;
  // the language of the e-mails that Firebase would send
  private String languageCode;

  public static synchronized FirebaseAuth getInstance() {
    if (instance == null) {
      instance = new FirebaseAuth();
    }
    return instance;
  }

  public FirebaseUser getCurrentUser() {
    return currentUser;
  }

  public void addAuthStateListener(AuthStateListener listener) {
    listeners.add(listener);
    new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
  }

  public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
    if (password.length() < 6) {
      return new Task<>(null, new FirebaseAuthWeakPasswordException("The given password is invalid. [ Password should be at least 6 characters ]"));
    }
    if (accountsByEmail.containsKey(email)) {
      return failure("The email address is already in use by another account.");
    }
    StringBuilder uid = new StringBuilder();
    while (uid.length() < 28) {
      uid.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
    }
    FirebaseUser user = new FirebaseUser(uid.toString(), email, password, System.currentTimeMillis());
    accountsByEmail.put(email, user);
    return signIn(user);
  }

  public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
    FirebaseUser user = accountsByEmail.get(email);
    if (user == null) {
      return failure("There is no user record corresponding to this identifier.");
    }
    if (!user.password.equals(password)) {
      return failure("The password is invalid or the user does not have a password.");
    }
    return signIn(user);
  }

  public Task<AuthResult> signInWithCustomToken(String token) {
    String uid;
    try {
      // Only the payload's uid claim is read and the signature is never checked, whereas Firebase
      // verifies the token on its server.
      uid = new JSONObject(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8)).getString("uid");
    } catch (RuntimeException | JSONException e) {
      return failure("The custom token format is incorrect.");
    }
    for (FirebaseUser user : accountsByEmail.values()) {
      if (user.getUid().equals(uid)) {
        return signIn(user);
      }
    }
    return failure("There is no user record corresponding to this identifier.");
  }

  public Task<Void> sendPasswordResetEmail(String email) {
    // No e-mail is sent here, and nothing reads languageCode.
    return accountsByEmail.containsKey(email)
      ? new Task<>(null, null)
      : new Task<>(null, new FirebaseAuthException("There is no user record corresponding to this identifier."));
  }

  public void setLanguageCode(String languageCode) {
    this.languageCode = languageCode;
  }

  public void signOut() {
    currentUser = null;
    notifyListeners();
  }

  private Task<AuthResult> signIn(FirebaseUser user) {
    currentUser = user;
    notifyListeners();
    return new Task<>(() -> user, null);
  }

  private static Task<AuthResult> failure(String message) {
    // Every failure but a weak password is a plain FirebaseAuthException; Firebase throws
    // subclasses such as FirebaseAuthInvalidUserException.
    return new Task<>(null, new FirebaseAuthException(message));
  }

  private void notifyListeners() {
    for (AuthStateListener listener : listeners) {
      new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }
  }
}
