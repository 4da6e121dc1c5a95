/*
 * Builds the Firebase module through the app's own packages on a fresh React context and records
 * every event sent to JavaScript as a name and payload pair, so tests can drive the module and
 * check what JavaScript would see. Both call and run idle the Robolectric main looper after the
 * call, so any work the module posts there finishes before the test asserts anything. The stored
 * method reads a database path back the same way, through a single-value listener followed by an
 * idle.
 */
package com.lormetor.module.firebase;

import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lormetor.MainApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;

/**
 * Plays the JavaScript side for the tests: the Firebase module as the app's package creates it,
 * the events it sends (a FIREBASE_EVENT listed as "FIREBASE_EVENT/<type>" with its payload) and
 * what its promises settle with.
 */
final class FirebaseJs {
  /**
   * A marker that no promise can settle with, null included, so a promise resolved with null still
   * counts as settled.
   */
  private static final Object UNSETTLED = new Object();
  final PLFirebaseManagerModule fb;
  /**
   * The names list and the payloads list grow together: entry i of one belongs to entry i of the
   * other, and sent relies on that pairing.
   */
  final List<String> names = new ArrayList<>();
  final List<Map<String, Object>> payloads = new ArrayList<>();

  @SuppressWarnings("unchecked")
  FirebaseJs() {
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    ReactApplicationContext context = new ReactApplicationContext(app);
    context.addJSEventListener((name, data) -> {
      // This cast assumes every event carries a native map; an event with other data would throw
      // here, inside the emitting call.
      Map<String, Object> map = ((ReadableNativeMap) data).toHashMap();
      boolean wrapped = name.equals("FIREBASE_EVENT");
      // For example, FIREBASE_EVENT with type VEVENT_ADDED_OR_UPDATED is listed as
      // "FIREBASE_EVENT/VEVENT_ADDED_OR_UPDATED", and only its "payload" entry is kept.
      names.add(wrapped ? name + "/" + map.get("type") : name);
      payloads.add(wrapped ? (Map<String, Object>) map.get("payload") : map);
    });
    PLFirebaseManagerModule found = null;
    // Every package is scanned and the last match wins; when no package creates the module, fb
    // stays null and every test fails on its first use.
    for (ReactPackage reactPackage : app.getPackages()) {
      for (NativeModule module : reactPackage.createNativeModules(context)) {
        if (module instanceof PLFirebaseManagerModule) {
          found = (PLFirebaseManagerModule) module;
        }
      }
    }
    fb = found;
  }

  /** Makes a call with a promise, lets the main looper run, and gives what it settled with. */
  Object call(Consumer<Promise> call) {
    // A one-element array, so the anonymous Promise can write the result that this method returns.
    Object[] settled = {UNSETTLED};
    call.accept(new Promise() {
      @Override
      public void resolve(Object value) {
        // Native maps and arrays become plain Java collections, so tests can compare them with
        // ordinary equals.
        settled[0] = value instanceof ReadableNativeMap ? ((ReadableNativeMap) value).toHashMap()
          : value instanceof ReadableNativeArray ? ((ReadableNativeArray) value).toArrayList() : value;
      }

      @Override
      public void reject(String code) {
        // A rejection comes back as the string "reject <code>", so tests compare it like any other
        // value.
        settled[0] = "reject " + code;
      }
    });
    // A promise settled from a task on the main looper has no value until the idle runs; if it is
    // still unsettled after that, the assertion fails the test.
    idle();
    assertNotSame("promise not settled", UNSETTLED, settled[0]);
    return settled[0];
  }

  void run(Runnable call) {
    call.run();
    idle();
  }

  /** The payloads of the events sent under name so far. */
  List<Map<String, Object>> sent(String name) {
    List<Map<String, Object>> found = new ArrayList<>();
    for (int i = 0; i < names.size(); i++) {
      if (names.get(i).equals(name)) {
        found.add(payloads.get(i));
      }
    }
    return found;
  }

  Map<String, Object> last(String name) {
    List<Map<String, Object>> found = sent(name);
    return found.isEmpty() ? null : found.get(found.size() - 1);
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A JavaScript object: keys and values in turn. */
  static ReadableMap map(Object... keysAndValues) {
    Map<String, Object> map = new LinkedHashMap<>();
    // Arguments are read as key and value pairs, so map("s", "x", "uat", 5) gives {s=x, uat=5} in
    // that order; an odd count throws at i + 1, and a key that is not a String throws on the cast.
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return Arguments.makeNativeMap(map);
  }

  static ReadableArray array(Object... items) {
    return Arguments.makeNativeArray(Arrays.asList(items));
  }

  /** What a database of the replacement holds at path (url null: the default database). */
  static Object stored(String url, String path) {
    Object[] value = {null};
    // A null url means the default instance; any other url opens that named database.
    FirebaseDatabase database = url == null ? FirebaseDatabase.getInstance() : FirebaseDatabase.getInstance(url);
    database.getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot snapshot) {
        value[0] = snapshot.getValue();
      }

      @Override
      public void onCancelled(DatabaseError error) {}
    });
    // The result stays null when the path holds nothing or the read is cancelled.
    idle();
    return value[0];
  }
}
