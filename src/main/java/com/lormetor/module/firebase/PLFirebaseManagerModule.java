/*
 * Exposes Firebase Authentication and the Realtime Database to React Native JavaScript, as
 * promise-returning calls and as bridge events. Every database access first picks a database
 * through getReadShard or getWriteShards. These test the path against the masterNodes and
 * publicNodes patterns, then fall back to a calendars shard, to the business shard named by
 * setCurrentDatabase, or to the root database. Reads either settle a promise once or attach
 * listeners whose changes reach JavaScript as device events: some are wrapped by emit under the
 * single name FIREBASE_EVENT, others are sent under their own names. Subscriptions with a monitor
 * and stopMonitoring pair keep their reference and listener in fields so the stop call can detach
 * them later. Snapshots become bridge values through castSnapshot, or JSON strings through the
 * model classes and LoganSquare.
 */
package com.lormetor.module.firebase;

import android.provider.Settings;
import android.util.Log;

import com.bluelinelabs.logansquare.LoganSquare;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.lormetor.model.PLAppUpdate;
import com.lormetor.model.PLAttendance;
import com.lormetor.model.PLBinding;
import com.lormetor.model.PLCustomer;
import com.lormetor.model.PLTimeclock;
import com.lormetor.model.PLTimeclockCode;
import com.lormetor.model.PLVevent;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * JavaScript reaches these methods by NAME, the same constant that getName returns.
 */
@ReactModule(name = PLFirebaseManagerModule.NAME)
public class PLFirebaseManagerModule extends ReactContextBaseJavaModule {
  public static final String NAME = "PLFirebaseManager";
  /**
   * Shared auth instance: monitorAuth registers its listener on it, and removeVevent and
   * deleteFromTimeclock read the signed-in uid from it.
   */
  private FirebaseAuth auth;
  /**
   * Holds only the listener from the latest monitorAuth call; each call registers a new one and
   * overwrites this field.
   */
  private FirebaseAuth.AuthStateListener authListener;
  private ReactContext context;
  /**
   * Default database of the app, obtained with no URL; getReadShard returns it for master paths
   * and as the fallback when no current database has been set.
   */
  private DatabaseReference root;
  /**
   * Database opened from the public URL given to the constructor; public paths are read from it,
   * and business paths are read from it and also written to it whenever the sharding status
   * allows.
   */
  private DatabaseReference publicDatabase;
  /**
   * URL template for calendar shards; getReadShard substitutes a positive shard index for
   * %shardIndex%.
   */
  private String calendarsDatabaseURLPattern;
  /**
   * URL template for business shards; getReadShard substitutes currentDatabase for %shardName%
   * when that value is neither null nor DEFAULT.
   */
  private String businessDatabaseURLPattern;
  /**
   * Null until setCurrentDatabase runs; the value DEFAULT routes by shard index, and any other
   * value is taken as a business shard name.
   */
  private String currentDatabase;
  /**
   * Compared against UNSHARDED and SHARDING. Any status other than UNSHARDED reads business nodes
   * from publicDatabase, and only SHARDING writes them to both databases. It must not be null,
   * since equals is called on it.
   */
  private String businessShardingStatus;
  /**
   * A Query rather than a reference, because monitorPOSPeriod narrows it to the newest period with
   * limitToLast.
   */
  private Query posRef;
  private DatabaseReference productsRef;
  private DatabaseReference discountsRef;

  /**
   * Each reference from here down pairs with the listener of the same prefix below: a monitor
   * method sets both, and the matching stopMonitoring method clears both.
   */
  private DatabaseReference maintenanceModeRef;
  private DatabaseReference loyaltyProgramsRef;
  private DatabaseReference giftVouchersRef;
  private DatabaseReference emittedGiftVouchersRef;
  private DatabaseReference paymentMethodsRef;
  private DatabaseReference stripeRelationRef;
  private DatabaseReference stripeTPERef;
  private DatabaseReference deferredPaymentsRef;
  private DatabaseReference curesRef;
  private DatabaseReference emittedCuresRef;
  private DatabaseReference accessCodesRef;
  private DatabaseReference bankCollectionRef;
  private DatabaseReference blackListedPhoneNumbersRef;
  private DatabaseReference businessGoodsTagsRef;
  private DatabaseReference reviewsRef;
  private DatabaseReference pendingReviewsRef;
  private DatabaseReference rejectedReviewsRef;
  private DatabaseReference businessNotificationsRef;

  /**
   * Kept so the stopMonitoring methods can pass the very instance that was added to
   * removeEventListener, which detaches only that instance.
   */
  private ValueEventListener posListener;
  private ValueEventListener discountsListener;
  private ValueEventListener productsListener;

  private ValueEventListener maintenanceModeListener;
  private ValueEventListener loyaltyProgramsListener;
  private ValueEventListener giftVouchersListener;
  private ValueEventListener emittedGiftVouchersListener;
  private ValueEventListener paymentMethodsListener;
  private ValueEventListener stripeRelationListener;
  private ValueEventListener stripeTPEListener;
  private ValueEventListener deferredPaymentsListener;
  private ValueEventListener curesListener;
  private ValueEventListener emittedCuresListener;
  private ValueEventListener accessCodesListener;
  private ValueEventListener bankCollectionListener;
  private ValueEventListener blackListedPhoneNumbersListener;
  private ValueEventListener businessGoodsTagsListener;
  private ValueEventListener reviewsListener;
  private ValueEventListener pendingReviewsListener;
  private ValueEventListener rejectedReviewsListener;
  private ValueEventListener businessNotificationsListener;

  /**
   * Regular expressions checked with Pattern.matches, which must match the whole path. A path in
   * neither list is routed by currentDatabase and the shard index.
   */
  private List<String> masterNodes;
  private List<String> publicNodes;

  public PLFirebaseManagerModule(
    ReactApplicationContext reactContext,
    String publicDatabaseURL,
    String calendarsDatabaseURLPattern,
    String businessDatabaseURLPattern,
    String businessShardingStatus
  ) {
    super(reactContext);
    context = reactContext;
    // The default instance and the instance for publicDatabaseURL are separate databases, so the
    // same path can hold different data in each.
    root = FirebaseDatabase.getInstance().getReference();
    publicDatabase = FirebaseDatabase.getInstance(publicDatabaseURL).getReference();
    this.calendarsDatabaseURLPattern = calendarsDatabaseURLPattern;
    this.businessDatabaseURLPattern = businessDatabaseURLPattern;
    this.auth = FirebaseAuth.getInstance();
    this.businessShardingStatus = businessShardingStatus;

    // Every pattern allows an optional leading slash, and all but proapp require a slash after the
    // node name, so pros/abc matches while a bare name such as timestamps or business_customers
    // matches nothing. proapp matches only the node itself, with or without a trailing slash. The
    // dot in .info is a regex wildcard, so .info/connected matches.
    masterNodes = Arrays.asList(
      "^/?.info/.*",
      "^/?admin_access_tokens/.*",
      "^/?admin_phones/.*",
      "^/?app-updates/.*",
      "^/?business_domain_names/.*",
      "^/?business_gift_vouchers/.*",
      "^/?business_goods_tags/.*",
      "^/?business_pending_reviews/.*",
      "^/?business_ovh_queue/.*",
      "^/?business_websites/.*",
      "^/?business_websites_queue/.*",
      "^/?businesses_with_pos_module/.*",
      "^/?pending_pros/.*",
      "^/?pending_reviews_keys/.*",
      "^/?phone_number_blacklisting_businesses/.*",
      "^/?proapp/?$",
      "^/?proapp-ios/.*",
      "^/?pros/.*",
      "^/?pros_password_resets/.*",
      "^/?redirections/.*",
      "^/?slugs/.*",
      "^/?sms_queue/.*",
      "^/?sms_usage/.*",
      "^/?stripe_redirects/.*",
      "^/?stripe_relations/.*",
      "^/?tiny_urls/.*",
      "^/?timestamps/.*",
      "^/?users/.*",
      "^/?user_buyings/.*",
      "^/?user_queries/.*",
      "^/?user_vevents/.*",
      "^/?verified_users/.*",
      "^/?verification_attempts/.*",
      "^/?verifications_attempts/.*",
      "^/?verification_codes/.*",
      "^/?vevent_short_codes/.*"
    );
    // Matches here are read from publicDatabase. brand_content, brand_content_localized and
    // absence_reasons use /?.* so their bare names match too, whereas businesses needs a slash and
    // a child.
    publicNodes = Arrays.asList(
      "^/?admins/.*",
      "^/?app_is_available/.*",
      "^/?apps-remote-control/.*",
      "^/?app_settings/.*",
      "^/?brand_content/?.*",
      "^/?brand_content_localized/?.*",
      "^/?businesses/.*",
      "^/?business_timestamp/.*",
      "^/?maintenance/.*",
      "^/?pros_acls/.*",
      "^/?absence_reasons/?.*"
    );
  }

  /**
   * Returns at the first matching pattern; an empty list gives false.
   */
  private boolean pathMatchesNodes(List<String> nodes, String path) {
    for (String nodePattern : nodes) {
      // Pattern.matches compiles the pattern again on every call and anchors it to both ends of
      // the path.
      if (Pattern.matches(nodePattern, path)) {
        return true;
      }
    }
    return false;
  }

  // Picks the database a path is read from: master, public, a calendars shard or the current business shard.
  private DatabaseReference getReadShard(Integer shardIndex, String path) {
    // The master list is checked before the public list, so a path matching both goes to root.
    // Example: with currentDatabase DEFAULT, shardIndex 3 and path calendar_vevents/c1, neither
    // list matches, and the calendars template gets 3 in place of %shardIndex%. With shardIndex 0,
    // the same path goes to getBusinessesShardingSafeReadShard, which returns root because the
    // path is not under businesses.
    if (this.pathMatchesNodes(this.masterNodes, path)) {
      Log.e("PLANITY", path + " DEFAULT");
      return this.root;
    } else if (this.pathMatchesNodes(this.publicNodes, path)) {
      Log.e("PLANITY", path + " PUBLIC");
      return this.publicDatabase;
    } else {
      // Before setCurrentDatabase is called, every path outside both lists falls back to root and
      // the shard index is ignored.
      if (this.currentDatabase == null) {
        Log.e("PLANITY", path + " currentDatabase is NULL");
        return this.root;
      } else if (this.currentDatabase.equals("DEFAULT")) {
        // shardIndex is unboxed here, so a null index from JavaScript throws NullPointerException
        // on this branch; zero or a negative index goes to the businesses helper.
        if (shardIndex > 0) {
          Log.e("PLANITY", path + " CALENDARS " + shardIndex);
          // getInstance with a URL returns the SDK instance kept for that URL, so repeated reads
          // of one calendars shard share one instance.
          return FirebaseDatabase.getInstance(this.calendarsDatabaseURLPattern.replace("%shardIndex%", String.valueOf(shardIndex))).getReference();
        } else {
          Log.e("PLANITY", path + " GO TO BUSINESSES HELPER");
          return this.getBusinessesShardingSafeReadShard(path);
        }
      } else {
        Log.e("PLANITY", path + this.currentDatabase);
        // Any name other than DEFAULT is put in place of %shardName%, and shardIndex plays no part
        // in this branch.
        return FirebaseDatabase.getInstance(this.businessDatabaseURLPattern.replace("%shardName%", this.currentDatabase)).getReference();
      }
    }
  }

  private List<DatabaseReference> getWriteShards(Integer shardIndex, String path) {
    // While the status is SHARDING, a path under businesses/ with at least one character after the
    // slash is written to both root and publicDatabase, and reads of such paths already come from
    // publicDatabase. The bare path businesses does not match .+ and takes the single-database
    // branch.
    if (this.businessShardingStatus.equals("SHARDING") && Pattern.matches("^/?businesses/.+", path)) {
      return Arrays.asList(this.root, this.publicDatabase);
    } else {
      // Otherwise the list holds exactly the one database used for reads, so callers can loop over
      // the result in every case.
      return Arrays.asList(this.getReadShard(shardIndex, path));
    }
  }

  private DatabaseReference getBusinessesShardingSafeReadShard(String path) {
    // Called both from getReadShard and directly by monitorBusiness and monitorModuleStripeTPE.
    // getReadShard sends businesses/ paths to publicDatabase through the public list before it can
    // reach this helper, so only the direct callers see the UNSHARDED case, in which business
    // nodes come from root. Every non-business path gets root.
    if (!this.businessShardingStatus.equals("UNSHARDED") && Pattern.matches("^/?businesses/.+", path)) {
      return this.publicDatabase;
    } else {
      return this.root;
    }
  }

  @ReactMethod
  public void setCurrentDatabase(String databaseName, Promise promise) {
    Log.e("PLANITY", "Setting currentDatabase to " + databaseName);
    // Affects only routing done after this point; references and listeners that already exist keep
    // the database they were built on.
    this.currentDatabase = databaseName;
    promise.resolve(true);
  }

  @ReactMethod
  public void timeIsAuto(Promise promise) {
    // Resolves 1 when the device takes its time automatically and 0 otherwise, and 0 also when the
    // setting is missing. The calendar and attendance monitors compare server-written uat values
    // with System.currentTimeMillis, which depends on this device clock.
    promise.resolve(
      Settings.Global.getInt(
        context.getContentResolver(),
        Settings.Global.AUTO_TIME,
        0
      )
    );
  }

  @ReactMethod
  public void monitorAuth() {
    // The SDK calls an auth state listener as soon as it is added and then on each sign-in or
    // sign-out, so JavaScript receives the current state without asking for it.
    this.authListener =
      new FirebaseAuth.AuthStateListener() {
        @Override
        public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
          FirebaseUser user = firebaseAuth.getCurrentUser();
          WritableMap args;
          if (user != null) {
            // Sent as a double because the bridge has no long type; millisecond values are held
            // exactly by a double up to 2^53.
            Long creationTimestamp = user
              .getMetadata()
              .getCreationTimestamp();
            args = Arguments.createMap();
            args.putString("uid", user.getUid());
            args.putDouble("creationTimestamp", creationTimestamp.doubleValue());
            emit("AUTH_STATUS_CHANGED", args);
          } else {
            // A signed-out state is an AUTH_STATUS_CHANGED event with an empty payload, so
            // JavaScript tells the two cases apart by whether uid is present.
            args = Arguments.createMap();
            emit("AUTH_STATUS_CHANGED", args);
          }
        }
      };
    auth.addAuthStateListener(authListener);
  }

  @ReactMethod
  public void authWithEmailAndPassword(final String email, final String password) {
    // Only failure is reported from here. A successful sign-in reaches JavaScript through the
    // listener registered by monitorAuth, so monitorAuth must have run for a success to be seen.
    auth
      .signInWithEmailAndPassword(email, password)
      .addOnCompleteListener(
        getCurrentActivity(),
        new OnCompleteListener<AuthResult>() {
          @Override
          public void onComplete(Task<AuthResult> task) {
            if (!task.isSuccessful()) {
              // The failure payload sends the email and password back inside credentials, without
              // the error from the task.
              WritableMap newArgs = Arguments.createMap();
              WritableMap credentials = Arguments.createMap();
              credentials.putString("email", email);
              credentials.putString("password", password);
              newArgs.putMap("credentials", credentials);
              emit("FIREBASE_USER_AUTH_FAILED", newArgs);
            }
          }
        }
      );
  }

  @ReactMethod
  public void signInWithToken(String token, Promise promise) {
    // Resolves true or false and never rejects. The listener is tied to the current activity, and
    // such listeners are dropped when the activity stops, so a result that arrives after that
    // leaves the promise pending.
    auth
      .signInWithCustomToken(token)
      .addOnCompleteListener(
        getCurrentActivity(),
        new OnCompleteListener<AuthResult>() {
          @Override
          public void onComplete(Task<AuthResult> task) {
            if (task.isSuccessful()) {
              promise.resolve(true);
            } else {
              promise.resolve(false);
            }
          }
        }
      );
  }

  @ReactMethod
  public void confirmPassword(String email, String password, Promise promise) {
    // Needs a signed-in user, because getCurrentUser is dereferenced without a check; with nobody
    // signed in the call throws. Any reauthentication failure, wrong password included, resolves
    // false.
    AuthCredential credential = EmailAuthProvider.getCredential(email, password);
    auth
      .getCurrentUser()
      .reauthenticate(credential)
      .addOnCompleteListener(
        new OnCompleteListener<Void>() {
          @Override
          public void onComplete(Task<Void> task) {
            if (task.isSuccessful()) {
              promise.resolve(true);
            } else {
              promise.resolve(false);
            }
          }
        }
      );
  }

  @ReactMethod
  public void getAuthToken(final Promise promise) {
    FirebaseUser currentUser = auth.getCurrentUser();
    if (currentUser != null) {
      // getIdToken(true) asks the server for a fresh token rather than returning a cached one, so
      // each call needs the network. Both a failed refresh and the absence of a user resolve null.
      currentUser
        .getIdToken(true)
        .addOnCompleteListener(
          task -> {
            if (task.isSuccessful()) {
              String idToken = task.getResult().getToken();
              promise.resolve(idToken);
            } else {
              promise.resolve(null);
            }
          }
        );
    } else {
      promise.resolve(null);
    }
  }

  @ReactMethod
  public void getTimestamp(final Promise promise) {
    // Gets server time by writing ServerValue.TIMESTAMP under a new push key and reading it back.
    // The routing path timestamps has no trailing slash, so it matches no master pattern and is
    // routed by currentDatabase, and the write lands under timestamps in that database.
    final DatabaseReference timestampRef = this.getReadShard(0, "timestamps").child("timestamps").push();
    // The listener is attached before the write so the first snapshot that holds the value is
    // caught; snapshots without a value are ignored.
    timestampRef.addValueEventListener(
        new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot ds) {
            if (ds.exists()) {
              // The database hands back whole numbers as Long, and the promise receives it as a
              // double for the bridge.
              Long timestamp = (Long) ds.getValue();
              promise.resolve(timestamp.doubleValue());
              // The listener is detached before the node is deleted, so the deletion reaches no
              // callback, and the delete keeps used timestamps from piling up under timestamps.
              timestampRef.removeEventListener(this);
              timestampRef.removeValue();
            }
          }

          @Override
          public void onCancelled(DatabaseError dbe) {}
        });
    timestampRef.setValue(ServerValue.TIMESTAMP);
  }

  @ReactMethod
  public void createAccount(final String email, final String password, final Promise promise) {
    auth
      .createUserWithEmailAndPassword(email, password)
      .addOnCompleteListener(
        getCurrentActivity(),
        new OnCompleteListener<AuthResult>() {
          @Override
          public void onComplete(Task<AuthResult> task) {
            if (task.isSuccessful()) {
              // Resolves the uid of the account just created, which is now the signed-in user.
              FirebaseUser firebaseUser = auth.getCurrentUser();
              if (firebaseUser != null) {
                promise.resolve(firebaseUser.getUid());
              } else {
                promise.reject("USER_NOT_FOUND");
              }
            } else {
              // The exception is recognised by the canonical name of its class, so only a
              // weak-password failure maps to WEAK_PASSWORD; every other failure, such as an email
              // already in use, becomes USER_NOT_CREATED.
              if (
                task
                  .getException()
                  .getClass()
                  .getCanonicalName()
                  .equals("com.google.firebase.auth.FirebaseAuthWeakPasswordException")
              ) {
                promise.reject("WEAK_PASSWORD");
              } else {
                promise.reject("USER_NOT_CREATED");
              }
            }
          }
        }
      );
  }

  @ReactMethod
  public void sendPasswordResetEmail(String email, final Promise promise) {
    auth
      .sendPasswordResetEmail(email)
      .addOnCompleteListener(
        getCurrentActivity(),
        new OnCompleteListener<Void>() {
          @Override
          public void onComplete(Task<Void> task) {
            // Resolves the task's success flag and never rejects, so JavaScript gets no reason for
            // a failure.
            promise.resolve(task.isSuccessful());
          }
        }
      );
  }

  @ReactMethod
  public void setLanguageCode(String languageCode, final Promise promise) {
    // Sets the language of the emails that Firebase Authentication sends later, such as password
    // resets, and resolves at once.
    auth.setLanguageCode(languageCode);
    promise.resolve(null);
  }

  @ReactMethod
  public void unauth() {
    // No callback here; listeners registered by monitorAuth report the sign-out.
    auth.signOut();
  }

  @ReactMethod
  public void monitorPasswordResets(final String uid) {
    // pros_password_resets/uid matches a master pattern, so this always reads root. Every change
    // to an existing value emits USER_PASSWORD_WAS_RESET, and so does the value present when the
    // listener attaches, so JavaScript receives the current checkpoint once at the start.
    this.getReadShard(0, "pros_password_resets/" + uid)
      .child("pros_password_resets")
      .child(uid)
      .addValueEventListener(
        new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot ds) {
            if (ds.exists()) {
              // The cast needs a whole-number value; any other type throws ClassCastException
              // inside the callback.
              Long checkpoint = (Long) ds.getValue();
              WritableMap newArgs = Arguments.createMap();
              newArgs.putString("uid", uid);
              newArgs.putDouble("passwordResetCheckpoint", checkpoint.doubleValue());
              emit("USER_PASSWORD_WAS_RESET", newArgs);
            }
          }

          @Override
          public void onCancelled(DatabaseError dbe) {}
        }
      );
  }

  @ReactMethod
  public void monitorPro(final String uid, final boolean hasProFirebaseData) {
    // Four cases give two events. A missing node while hasProFirebaseData is true gives
    // PRO_HAS_CHANGED, a present node while it is false gives HAS_PRO_FIREBASE_DATA, and the other
    // two cases stay silent. The flag is fixed when this method is called, and the first snapshot
    // on attach is checked too.
    this.getReadShard(0, "pros/" + uid)
      .child("pros")
      .child(uid)
      .addValueEventListener(
        new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot ds) {
            if (!ds.exists() && hasProFirebaseData) {
              WritableMap newArgs = Arguments.createMap();
              emit("PRO_HAS_CHANGED", newArgs);
            } else if (ds.exists() && !hasProFirebaseData) {
              WritableMap newArgs = Arguments.createMap();
              newArgs.putString("uid", uid);
              emit("HAS_PRO_FIREBASE_DATA", newArgs);
            }
          }

          @Override
          public void onCancelled(DatabaseError dbe) {}
        }
      );
  }

  @ReactMethod
  public void monitorPresence() {
    // .info/connected is a virtual node kept by the SDK that turns true or false as the connection
    // to the database is made or lost; it matches the master list, so this watches root's
    // connection.
    this.getReadShard(0, ".info/connected")
      .child(".info/connected")
      .addValueEventListener(
        new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot ds) {
            boolean connected = ds.getValue(Boolean.class);
            WritableMap newArgs = Arguments.createMap();
            newArgs.putBoolean("connected", connected);
            emit("PRESENCE_STATUS_CHANGED", newArgs);
          }

          @Override
          public void onCancelled(DatabaseError dbe) {}
        }
      );
  }

  @ReactMethod
  public void monitorAppUpdates() {
    // proapp matches the exact-node master pattern, so this reads root. The snapshot is mapped to
    // PLAppUpdate and serialized to JSON; a mapping or serialization error drops that update
    // without a trace.
    this.getReadShard(0, "proapp")
      .child("proapp")
      .addValueEventListener(
        new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot ds) {
            try {
              PLAppUpdate appUpdate = ds.getValue(PLAppUpdate.class);
              try {
                WritableMap newArgs = Arguments.createMap();
                newArgs.putString("json", LoganSquare.serialize(appUpdate));
                newArgs.putString("jsonName", "appUpdate");
                emit("LAST_APP_VERSION_CHANGED", newArgs);
              } catch (IOException e) {}
            } catch (DatabaseException dbe) {}
          }

          @Override
          public void onCancelled(DatabaseError dbe) {}
        }
      );
  }

  @ReactMethod
  public void monitorRemoteControl() {
    // Reads publicDatabase directly, with no routing. The payload is always empty: JavaScript
    // learns only that the node changed, including once when the listener first attaches, and has
    // to fetch the content itself.
    this.publicDatabase.child("apps-remote-control/pro-app")
      .addValueEventListener(
        new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot ds) {
            try {
              WritableMap newArgs = Arguments.createMap();
              emit("REMOTE_CONTROL_SIGNALLED", newArgs);
            } catch (DatabaseException dbe) {}
          }

          @Override
          public void onCancelled(DatabaseError dbe) {}
        }
      );
  }

  @ReactMethod
  public void monitorUpdates() {
    // A child listener fires onChildAdded for every child already present and then for each new
    // one, so JavaScript gets one NEW_APP_UPDATE per existing entry at the start. Changes and
    // removals of entries are ignored.
    this.getReadShard(0, "app-updates/pro-app/android")
      .child("app-updates/pro-app/android")
      .addChildEventListener(
        new ChildEventListener() {
          @Override
          public void onChildAdded(DataSnapshot ds, String previousChildKey) {
            try {
              WritableMap newArgs = Arguments.createMap();
              // getValue without a class yields plain Java maps, lists and wrappers, which
              // LoganSquare serializes as generic JSON; an IOException is only printed.
              newArgs.putString("json", LoganSquare.serialize(ds.getValue()));
              newArgs.putString("jsonName", "appUpdate");
              emit("NEW_APP_UPDATE", newArgs);
            } catch (IOException e) {
              e.printStackTrace();
            }
          }

          @Override
          public void onChildChanged(DataSnapshot ds, String s) {}

          @Override
          public void onChildRemoved(DataSnapshot ds) {}

          @Override
          public void onChildMoved(DataSnapshot ds, String s) {}

          @Override
          public void onCancelled(DatabaseError dbe) {}
        }
      );
  }

  @ReactMethod
  public void pushIds(final String path, final Integer count, Integer shardIndex, Promise promise) {
    // push() generates each key on the device and writes nothing, so no network is needed. Push
    // keys sort in the order they were generated. A count of 0 resolves an empty array, and a null
    // count throws on unboxing.
    DatabaseReference parent = this.getReadShard(shardIndex, path).child(path);
    WritableArray ids = Arguments.createArray();
    for (int i = 0; i < count; i++) {
      DatabaseReference reference = parent.push();
      ids.pushString(reference.getKey());
    }
    promise.resolve(ids);
  }

  @ReactMethod
  public void pushId(final String path, Integer shardIndex, Promise promise) {
    // One key made the same way as in pushIds; the database chosen only shapes the reference,
    // because nothing is written.
    DatabaseReference reference = this.getReadShard(shardIndex, path).child(path).push();
    promise.resolve(reference.getKey());
  }

  @ReactMethod
  public void monitorBusiness(final String businessId, final Boolean isCurrent) {
    // Uses the sharding helper directly, not getReadShard: root while the status is UNSHARDED and
    // publicDatabase otherwise. Only an existing node emits, so a deleted business is not
    // reported. castSnapshot has to return a map here, so the business node must have children.
    this.getBusinessesShardingSafeReadShard("businesses/" + businessId)
      .child("businesses")
      .child(businessId)
      .addValueEventListener(
        new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot ds) {
            if (ds.exists()) {
              WritableMap newArgs = Arguments.createMap();
              newArgs.putString("id", businessId);
              newArgs.putBoolean("isCurrent", isCurrent);
              newArgs.putMap("business", (WritableMap) castSnapshot(ds));
              emit("BUSINESS_HAS_LOADED", newArgs);
            }
          }

          @Override
          public void onCancelled(DatabaseError dbe) {}
        }
      );
  }

  @ReactMethod
  public void monitorBusinessCustomers(final String businessId) {
    // The routing path is the bare business_customers, which matches no list and is routed by
    // currentDatabase with shard index 0. onChildAdded fires for every existing customer before
    // any new one, so the initial list arrives as one event per customer.
    this.getReadShard(0, "business_customers")
      .child("business_customers")
      .child(businessId)
      .addChildEventListener(
        new ChildEventListener() {
          @Override
          public void onChildAdded(DataSnapshot ds, String previousChildKey) {
            try {
              // A failure to map the customer or to serialize it drops the event, so a malformed
              // customer never reaches JavaScript.
              PLCustomer customer = ds.getValue(PLCustomer.class);
              try {
                String json = LoganSquare.serialize(customer);
                WritableMap newArgs = Arguments.createMap();
                newArgs.putString("businessId", businessId);
                newArgs.putString("customerId", ds.getKey());
                newArgs.putString("json", json);
                newArgs.putString("jsonName", "customer");
                emit("CUSTOMER_HAS_BEEN_ADDED_OR_UPDATED", newArgs);
              } catch (IOException e) {}
            } catch (DatabaseException dbe) {}
          }

          @Override
          public void onChildChanged(DataSnapshot ds, String previousChildKey) {
            try {
              PLCustomer customer = ds.getValue(PLCustomer.class);
              try {
                String json = LoganSquare.serialize(customer);
                WritableMap newArgs = Arguments.createMap();
                newArgs.putString("businessId", businessId);
                newArgs.putString("customerId", ds.getKey());
                newArgs.putString("json", json);
                newArgs.putString("jsonName", "customer");
                emit("CUSTOMER_HAS_BEEN_ADDED_OR_UPDATED", newArgs);
              } catch (IOException e) {}
            } catch (DatabaseException dbe) {}
          }

          @Override
          public void onChildRemoved(DataSnapshot ds) {
            // A removal sends only the ids; the removed data is not serialized.
            WritableMap newArgs = Arguments.createMap();
            newArgs.putString("businessId", businessId);
            newArgs.putString("customerId", ds.getKey());
            emit("CUSTOMER_HAS_BEEN_DELETED", newArgs);
          }

          @Override
          public void onChildMoved(DataSnapshot ds, String s) {}

          @Override
          public void onCancelled(DatabaseError dbe) {}
        }
      );
  }

  @ReactMethod
  public void monitorVevents(final String calendarId, String start, Integer shardIndex, final Promise promise) {
    // Works in two phases. A one-time query for events whose s is at or after start settles the
    // promise, then a live child listener on uat picks up later writes. s is compared as a string,
    // so start must use the same text form as the stored values.
    this.getReadShard(shardIndex, "calendar_vevents/" + calendarId)
      .child("calendar_vevents")
      .child(calendarId)
      .orderByChild("s")
      .startAt(start)
      .addListenerForSingleValueEvent(
        new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot ds) {
            if (ds.exists()) {
              WritableMap payload = castVevents(ds);
              promise.resolve(payload);
            } else {
              promise.resolve(null);
            }

            // The live query covers children whose uat is at or after the device time at this
            // point. persistVevent, removeVevent, markVeventAsUpdated and updateVeventHonored all
            // set uat to server time, so each of their later writes brings the child into this
            // range.
            getReadShard(shardIndex, "calendar_vevents/" + calendarId)
              .child("calendar_vevents")
              .child(calendarId)
              .orderByChild("uat")
              .startAt(System.currentTimeMillis())
              .addChildEventListener(
                new ChildEventListener() {
                  // A child that enters the ordered range fires onChildAdded even if it existed
                  // before, which is why added and changed share one event name.
                  @Override
                  public void onChildAdded(DataSnapshot ds, String previousChildKey) {
                    emitVevent(ds, calendarId, "VEVENT_ADDED_OR_UPDATED");
                  }

                  @Override
                  public void onChildChanged(DataSnapshot ds, String previousChildKey) {
                    emitVevent(ds, calendarId, "VEVENT_ADDED_OR_UPDATED");
                  }

                  @Override
                  public void onChildRemoved(DataSnapshot ds) {
                    // removeVevent only marks an event, so a soft deletion arrives as
                    // VEVENT_ADDED_OR_UPDATED with dat set; this event needs the node to be
                    // removed for real, for example through delete.
                    emitVevent(ds, calendarId, "VEVENT_REMOVED");
                  }

                  @Override
                  public void onChildMoved(DataSnapshot ds, String s) {}

                  @Override
                  public void onCancelled(DatabaseError dbe) {}
                }
              );
          }

          @Override
          public void onCancelled(DatabaseError dbe) {
            // If the first phase fails, the promise rejects with the message and no live listener
            // is attached.
            promise.reject(dbe.getMessage());
          }
        }
      );
  }

  /**
   * Builds the payload shared by the three live vevent events: calendarId, veventId, the JSON and
   * jsonName vevent. A failed mapping or serialization drops the event, and a removed child is
   * serialized from the data it held before removal.
   */
  private void emitVevent(DataSnapshot ds, String calendarId, String rctEventName) {
    WritableMap newArgs = Arguments.createMap();
    newArgs.putString("calendarId", calendarId);
    newArgs.putString("veventId", ds.getKey());
    try {
      PLVevent vevent = ds.getValue(PLVevent.class);
      newArgs.putString("json", LoganSquare.serialize(vevent));
      newArgs.putString("jsonName", "vevent");
      emit(rctEventName, newArgs);
    } catch (IOException e) {
    } catch (DatabaseException dbe) {
    } // Simply do not emit
  }

  /**
   * Attendance counterpart of emitVevent, used by the live listener of monitorAttendances;
   * failures drop the event in the same way.
   */
  private void emitAttendance(DataSnapshot ds, String calendarId, String rctEventName) {
    WritableMap newArgs = Arguments.createMap();
    newArgs.putString("calendarId", calendarId);
    newArgs.putString("attendanceId", ds.getKey());
    try {
      PLAttendance attendance = ds.getValue(PLAttendance.class);
      newArgs.putString("json", LoganSquare.serialize(attendance));
      newArgs.putString("jsonName", "attendance");
      emit(rctEventName, newArgs);
    } catch (IOException e) {
    } catch (DatabaseException dbe) {
    } // Simply do not emit
  }

  @ReactMethod
  public void monitorBindings(final String calendarId, String start, final Promise promise) {
    // Bindings always use shard index 0, so with currentDatabase DEFAULT they come from root and
    // never from a calendars shard.
    Integer SHARD_INDEX = 0;
    // Computing the logged reference calls getReadShard once more with the same arguments, so it
    // shows the same database the query uses.
    Log.e("PLANITY", String.valueOf(this.getReadShard(SHARD_INDEX, "calendar_bindings/" + calendarId)));
    this.getReadShard(SHARD_INDEX, "calendar_bindings/" + calendarId)
      .child("calendar_bindings")
      .child(calendarId)
      .orderByChild("s")
      .startAt(start)
      .addListenerForSingleValueEvent(
        new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot ds) {
            if (ds.exists()) {
              WritableMap payload = castBindings(ds);
              promise.resolve(payload);
            } else {
              promise.resolve(null);
            }

            // Same window as in monitorVevents: the live listener on uat starts at the device time
            // after the first phase, and persistBinding and removeBinding both set uat to server
            // time.
            getReadShard(SHARD_INDEX, "calendar_bindings/" + calendarId)
              .child("calendar_bindings")
              .child(calendarId)
              .orderByChild("uat")
              .startAt(System.currentTimeMillis())
              .addChildEventListener(
                new ChildEventListener() {
                  @Override
                  public void onChildAdded(DataSnapshot ds, String previousChildKey) {
                    WritableMap newArgs = Arguments.createMap();
                    newArgs.putString("calendarId", calendarId);
                    newArgs.putString("bindingId", ds.getKey());
                    try {
                      PLBinding binding = ds.getValue(PLBinding.class);
                      try {
                        newArgs.putString("json", LoganSquare.serialize(binding));
                        newArgs.putString("jsonName", "binding");
                        emit("BINDING_ADDED_OR_UPDATED", newArgs);
                      } catch (IOException e) {}
                    } catch (DatabaseException dbe) {}
                  }

                  @Override
                  public void onChildChanged(DataSnapshot ds, String previousChildKey) {
                    WritableMap newArgs = Arguments.createMap();
                    newArgs.putString("calendarId", calendarId);
                    newArgs.putString("bindingId", ds.getKey());
                    try {
                      PLBinding binding = ds.getValue(PLBinding.class);
                      try {
                        newArgs.putString("json", LoganSquare.serialize(binding));
                        newArgs.putString("jsonName", "binding");
                        emit("BINDING_ADDED_OR_UPDATED", newArgs);
                      } catch (IOException e) {}
                    } catch (DatabaseException dbe) {}
                  }

                  @Override
                  public void onChildRemoved(DataSnapshot ds) {
                    // Unlike the vevent and customer removal events, this one still carries the
                    // binding as JSON, read from the snapshot of the removed child.
                    WritableMap newArgs = Arguments.createMap();
                    newArgs.putString("calendarId", calendarId);
                    newArgs.putString("bindingId", ds.getKey());
                    try {
                      PLBinding binding = ds.getValue(PLBinding.class);
                      try {
                        newArgs.putString("json", LoganSquare.serialize(binding));
                        newArgs.putString("jsonName", "binding");
                        emit("BINDING_REMOVED", newArgs);
                      } catch (IOException e) {}
                    } catch (DatabaseException dbe) {}
                  }

                  @Override
                  public void onChildMoved(DataSnapshot ds, String s) {}

                  @Override
                  public void onCancelled(DatabaseError dbe) {}
                }
              );
          }

          @Override
          public void onCancelled(DatabaseError dbe) {
            promise.reject(dbe.getMessage());
          }
        }
      );
  }

  @ReactMethod
  public void fetchVevents(final String calendarId, String start, String stop, Integer shardIndex, final Promise promise) {
    this.getReadShard(shardIndex, "calendar_vevents/" + calendarId)
      .child("calendar_vevents")
      .child(calendarId)
      .orderByChild("s")
      .startAt(start)
      .endAt(stop + "\uf8ff")
      .addListenerForSingleValueEvent(
        new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot ds) {
            if (ds.exists()) {
              WritableMap payload = castVevents(ds);
              promise.resolve(payload);
            } else {
              promise.resolve(null);
            }
          }

          @Override
          public void onCancelled(DatabaseError dbe) {
            promise.reject(dbe.getMessage());
          }
        }
      );
  }

  @ReactMethod
  public void fetchVeventsUpdated(
    final String calendarId,
    double from,
    double to,
    Integer shardIndex,
    final Promise promise
  ) {
    // Filters on the numeric uat from from to to, both inclusive, which returns every event
    // written in that window whatever its s.
    this.getReadShard(shardIndex, "calendar_vevents/" + calendarId)
      .child("calendar_vevents")
      .child(calendarId)
      .orderByChild("uat")
      .startAt(from)
      .endAt(to)
      .addListenerForSingleValueEvent(
        new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot ds) {
            if (ds.exists()) {
              WritableMap payload = castVevents(ds);
              promise.resolve(payload);
            } else {
              promise.resolve(null);
            }
          }

          @Override
          public void onCancelled(DatabaseError dbe) {
            promise.reject(dbe.getMessage());
          }
        }
      );
  }

  @ReactMethod
  public void fetchBindings(final String calendarId, String start, String stop, final Promise promise) {
    // The same s range as fetchVevents, applied to bindings with shard index 0.
    this.getReadShard(0, "calendar_bindings/" + calendarId)
      .child("calendar_bindings")
      .child(calendarId)
      .orderByChild("s")
      .startAt(start)
      .endAt(stop + "\uf8ff")
      .addListenerForSingleValueEvent(
        new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot ds) {
            if (ds.exists()) {
              WritableMap payload = castBindings(ds);
              promise.resolve(payload);
            } else {
              promise.resolve(null);
            }
          }

          @Override
          public void onCancelled(DatabaseError dbe) {
            promise.reject(dbe.getMessage());
          }
        }
      );
  }

  @ReactMethod
  public void fetchVevent(
    final String veventId,
    final String calendarId,
    Integer shardIndex,
    final Promise promise
  ) {
    // Resolves one event as a JSON string, or null when it is absent. Mapping, serialization and
    // read errors reject, whereas the generic fetch resolves null on errors.
    this.getReadShard(shardIndex, "calendar_vevents/" + calendarId)
      .child("calendar_vevents")
      .child(calendarId)
      .child(veventId)
      .addListenerForSingleValueEvent(
        new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot ds) {
            if (ds.exists()) {
              try {
                PLVevent vevent = ds.getValue(PLVevent.class);
                try {
                  String json = LoganSquare.serialize(vevent);
                  promise.resolve(json);
                } catch (IOException e) {
                  promise.reject(e.getMessage());
                }
              } catch (DatabaseException dbe) {
                promise.reject(dbe.getMessage());
              }
            } else {
              promise.resolve(null);
            }
          }

          @Override
          public void onCancelled(DatabaseError dbe) {
            promise.reject(dbe.getMessage());
          }
        }
      );
  }

  @ReactMethod
  public void fetchCustomers(
    final String businessId,
    String since,
    String until,
    final Promise promise
  ) {
    // since and until arrive as strings and are parsed as doubles before the query is built, so a
    // non-numeric value throws NumberFormatException from the method itself. Both ends of the
    // createdAt range are inclusive.
    this.getReadShard(0, "business_customers/" + businessId)
      .child("business_customers")
      .child(businessId)
      .orderByChild("createdAt")
      .startAt(Double.parseDouble(since))
      .endAt(Double.parseDouble(until))
      .addListenerForSingleValueEvent(
        new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot ds) {
            if (ds.exists()) {
              // castSnapshot gives a map keyed by customer id whose values are the raw customer
              // maps, not LoganSquare JSON as in monitorBusinessCustomers.
              WritableMap payload = castSnapshot(ds);
              promise.resolve(payload);
            } else {
              promise.resolve(null);
            }
          }

          @Override
          public void onCancelled(DatabaseError dbe) {
            promise.reject(dbe.getMessage());
          }
        }
      );
  }

  @ReactMethod
  public void monitorRecurringVevents(final String calendarId) {
    // Every existing recurring event arrives as its own RECURRING_VEVENT_ADDED_OR_UPDATED right
    // after attaching. Values are raw maps from castSnapshot, so each recurring event node must
    // have children.
    this.getReadShard(0, "calendar_recurring_vevents/" + calendarId)
      .child("calendar_recurring_vevents")
      .child(calendarId)
      .addChildEventListener(
        new ChildEventListener() {
          @Override
          public void onChildAdded(DataSnapshot ds, String previousChildKey) {
            WritableMap newArgs = Arguments.createMap();
            newArgs.putString("calendarId", calendarId);
            newArgs.putString("veventId", ds.getKey());
            newArgs.putMap("vevent", (WritableMap) castSnapshot(ds));
            emit("RECURRING_VEVENT_ADDED_OR_UPDATED", newArgs);
          }

          @Override
          public void onChildChanged(DataSnapshot ds, String previousChildKey) {
            WritableMap newArgs = Arguments.createMap();
            newArgs.putString("calendarId", calendarId);
            newArgs.putString("veventId", ds.getKey());
            newArgs.putMap("vevent", (WritableMap) castSnapshot(ds));
            emit("RECURRING_VEVENT_ADDED_OR_UPDATED", newArgs);
          }

          @Override
          public void onChildRemoved(DataSnapshot ds) {
            WritableMap newArgs = Arguments.createMap();
            newArgs.putString("veventId", ds.getKey());
            newArgs.putString("calendarId", calendarId);
            emit("RECURRING_VEVENT_REMOVED", newArgs);
          }

          @Override
          public void onChildMoved(DataSnapshot ds, String s) {}

          @Override
          public void onCancelled(DatabaseError dbe) {}
        }
      );
  }

  @ReactMethod
  public void monitorRecurringBindings(final String calendarId) {
    // Same flow as monitorRecurringVevents for recurring bindings, with bindingId and binding in
    // place of the vevent fields.
    this.getReadShard(0, "calendar_recurring_bindings/" + calendarId)
      .child("calendar_recurring_bindings")
      .child(calendarId)
      .addChildEventListener(
        new ChildEventListener() {
          @Override
          public void onChildAdded(DataSnapshot ds, String previousChildKey) {
            WritableMap newArgs = Arguments.createMap();
            newArgs.putString("calendarId", calendarId);
            newArgs.putString("bindingId", ds.getKey());
            newArgs.putMap("binding", (WritableMap) castSnapshot(ds));
            emit("RECURRING_BINDING_ADDED_OR_UPDATED", newArgs);
          }

          @Override
          public void onChildChanged(DataSnapshot ds, String previousChildKey) {
            WritableMap newArgs = Arguments.createMap();
            newArgs.putString("calendarId", calendarId);
            newArgs.putString("bindingId", ds.getKey());
            newArgs.putMap("binding", (WritableMap) castSnapshot(ds));
            emit("RECURRING_BINDING_ADDED_OR_UPDATED", newArgs);
          }

          @Override
          public void onChildRemoved(DataSnapshot ds) {
            WritableMap newArgs = Arguments.createMap();
            newArgs.putString("bindingId", ds.getKey());
            newArgs.putString("calendarId", calendarId);
            emit("RECURRING_BINDING_REMOVED", newArgs);
          }

          @Override
          public void onChildMoved(DataSnapshot ds, String s) {}

          @Override
          public void onCancelled(DatabaseError dbe) {}
        }
      );
  }

  @ReactMethod
  public void persistVevent(
    final String veventId,
    final String calendarId,
    final String json,
    final ReadableArray invalidatedDays,
    final Integer shardIndex
  ) {
    try {
      // The JSON is parsed into PLVevent and the object, not the raw string, is written. A parse
      // error is only logged, and then nothing is written and no invalidation is sent.
      PLVevent vevent = LoganSquare.parse(json, PLVevent.class);
      final DatabaseReference reference = this.getReadShard(shardIndex, "calendar_vevents/" + calendarId)
        .child("calendar_vevents")
        .child(calendarId)
        .child(veventId);
      DatabaseReference.CompletionListener completionListener = new DatabaseReference.CompletionListener() {
        @Override
        public void onComplete(DatabaseError dbe, DatabaseReference reference) {
          // Runs when the set completes, whether it failed or not, and tells JavaScript which days
          // to recompute; bound false marks a change to events rather than bindings.
          invalidateAvailabilities(false, invalidatedDays);
        }
      };
      // setValue replaces the whole node, and the updateChildren that follows writes uat, plus cat
      // when needed, on top of it. Writes from one client apply in the order they are issued, so
      // the set cannot overwrite these timestamps.
      reference.setValue(vevent, completionListener);
      Map<String, Object> toUpdate = new HashMap<String, Object>();
      toUpdate.put("uat", ServerValue.TIMESTAMP);
      // cat is set to server time only when the parsed value is 0; any other value written by
      // setValue is kept.
      if (vevent.cat == 0L) {
        toUpdate.put("cat", ServerValue.TIMESTAMP);
      }
      reference.updateChildren(toUpdate);
    } catch (IOException e) {
      Log.e("PLANITY", e.getMessage());
    }
  }

  @ReactMethod
  public void persistBinding(
    final String bindingId,
    final String calendarId,
    final String json,
    final ReadableArray invalidatedDays
  ) {
    try {
      PLBinding binding = LoganSquare.parse(json, PLBinding.class);
      // Same sequence as persistVevent, with bound true in the invalidation and always shard index
      // 0.
      final DatabaseReference reference = this.getReadShard(0, "calendar_bindings/" + calendarId)
        .child("calendar_bindings")
        .child(calendarId)
        .child(bindingId);
      DatabaseReference.CompletionListener completionListener = new DatabaseReference.CompletionListener() {
        @Override
        public void onComplete(DatabaseError dbe, DatabaseReference reference) {
          invalidateAvailabilities(true, invalidatedDays);
        }
      };
      reference.setValue(binding, completionListener);
      Map<String, Object> toUpdate = new HashMap<String, Object>();
      toUpdate.put("uat", ServerValue.TIMESTAMP);
      if (binding.cat == 0L) {
        toUpdate.put("cat", ServerValue.TIMESTAMP);
      }
      reference.updateChildren(toUpdate);
    } catch (IOException e) {
      Log.e("PLANITY", e.getMessage());
    }
  }

  @ReactMethod
  public void markVeventAsUpdated(
    final String veventId,
    final String calendarId,
    final Integer shardIndex
  ) {
    // Bumping uat alone makes every live monitorVevents listener receive the event again, because
    // their queries order by uat from their start time.
    Map<String, Object> toUpdate = new HashMap<String, Object>();
    toUpdate.put("uat", ServerValue.TIMESTAMP);
    this.getReadShard(shardIndex, "calendar_vevents/" + calendarId)
      .child("calendar_vevents")
      .child(calendarId)
      .child(veventId)
      .updateChildren(toUpdate);
  }

  /**
   * Returns a map of event id to JSON string. Children that fail to map or serialize, or that map
   * to null, are left out, so the result can hold fewer entries than the snapshot.
   */
  private WritableMap castVevents(DataSnapshot ds) {
    WritableMap payload = Arguments.createMap();
    for (DataSnapshot d : ds.getChildren()) {
      try {
        PLVevent vevent = d.getValue(PLVevent.class);
        if (vevent != null) {
          String json = LoganSquare.serialize(vevent);
          payload.putString(d.getKey(), json);
        }
      } catch (IOException e) {} catch (DatabaseException dbe) {}
    }
    return payload;
  }

  /**
   * Same as castVevents for PLBinding, with the same rule of leaving out children that fail.
   */
  private WritableMap castBindings(DataSnapshot ds) {
    WritableMap payload = Arguments.createMap();
    for (DataSnapshot d : ds.getChildren()) {
      try {
        PLBinding binding = d.getValue(PLBinding.class);
        if (binding != null) {
          String json = LoganSquare.serialize(binding);
          payload.putString(d.getKey(), json);
        }
      } catch (IOException e) {} catch (DatabaseException dbe) {}
    }
    return payload;
  }

  @ReactMethod
  public void removeVevent(
    final String path,
    final ReadableArray invalidatedDays,
    final Integer shardIndex
  ) {
    // Soft delete: the node stays and gets uat, dat and dby, so monitorVevents listeners see it as
    // an update rather than a removal. path is the full node path and is routed with the given
    // shard index.
    Map<String, Object> toUpdate = new HashMap<String, Object>();
    // Throws NullPointerException when nobody is signed in, before anything is written.
    String uid = auth.getCurrentUser().getUid();
    toUpdate.put("uat", ServerValue.TIMESTAMP);
    toUpdate.put("dat", ServerValue.TIMESTAMP);
    toUpdate.put("dby", uid);
    DatabaseReference.CompletionListener completionListener = new DatabaseReference.CompletionListener() {
      @Override
      public void onComplete(DatabaseError dbe, DatabaseReference reference) {
        invalidateAvailabilities(false, invalidatedDays);
      }
    };
    this.getReadShard(shardIndex, path).child(path).updateChildren(toUpdate, completionListener);
  }

  @ReactMethod
  public void removeBinding(
    final String path,
    final ReadableArray invalidatedDays
  ) {
    // Soft delete like removeVevent, but without dby and always with shard index 0.
    Map<String, Object> toUpdate = new HashMap<String, Object>();
    toUpdate.put("uat", ServerValue.TIMESTAMP);
    toUpdate.put("dat", ServerValue.TIMESTAMP);
    DatabaseReference.CompletionListener completionListener = new DatabaseReference.CompletionListener() {
      @Override
      public void onComplete(DatabaseError dbe, DatabaseReference reference) {
        invalidateAvailabilities(true, invalidatedDays);
      }
    };
    this.getReadShard(0, path).child(path).updateChildren(toUpdate, completionListener);
  }

  @ReactMethod
  public void updateVeventHonored(
    final Boolean value,
    final String veventId,
    final String calendarId,
    final Integer shardIndex
  ) {
    // Writes h and bumps uat in one updateChildren, so listeners receive both changes in the same
    // event.
    Map<String, Object> toUpdate = new HashMap<String, Object>();
    toUpdate.put("h", value);
    toUpdate.put("uat", ServerValue.TIMESTAMP);
    this.getReadShard(shardIndex, "calendar_vevents/" + calendarId)
      .child("calendar_vevents")
      .child(calendarId)
      .child(veventId)
      .updateChildren(toUpdate);
  }

  @ReactMethod
  public void delete(final String path, final Integer shardIndex) {
    // Recurring events and bindings are hard-deleted on the read shard only, and the invalidation
    // that follows omits invalidatedDays from its payload.
    if (path.startsWith("calendar_recurring_vevents")) {
      DatabaseReference.CompletionListener completionListener = new DatabaseReference.CompletionListener() {
        @Override
        public void onComplete(DatabaseError dbe, DatabaseReference reference) {
          invalidateAvailabilities(false, null);
        }
      };
      this.getReadShard(shardIndex, path).child(path).removeValue(completionListener);
    } else if (path.startsWith("calendar_recurring_bindings")) {
      DatabaseReference.CompletionListener completionListener = new DatabaseReference.CompletionListener() {
        @Override
        public void onComplete(DatabaseError dbe, DatabaseReference reference) {
          invalidateAvailabilities(true, null);
        }
      };
      this.getReadShard(shardIndex, path).child(path).removeValue(completionListener);
    } else {
      // Every other path is removed from each write shard, so while the status is SHARDING a
      // business node is deleted from both databases.
      for (DatabaseReference reference: this.getWriteShards(shardIndex, path)) {
        reference.child(path).removeValue();
      }
    }
  }

  /**
   * Wraps each event as {type, payload} under the single device event FIREBASE_EVENT, so
   * JavaScript dispatches on type. Methods that call getJSModule themselves send their own event
   * names and do not go through this wrapper.
   */
  private void emit(String eventName, WritableMap payload) {
    WritableMap args = Arguments.createMap();
    args.putString("type", eventName);
    args.putMap("payload", payload);
    context
      .getJSModule(RCTDeviceEventEmitter.class)
      .emit("FIREBASE_EVENT", args);
  }

  /**
   * Sent directly under its own name, not through emit. invalidatedDays is copied entry by entry
   * into a new WritableArray, and each entry is read with getString, so the array must hold
   * strings; null leaves the key out of the payload.
   */
  private void invalidateAvailabilities(Boolean isUpdatingBindings, ReadableArray invalidatedDays) {
    WritableMap args = Arguments.createMap();
    args.putBoolean("bound", isUpdatingBindings);
    if (invalidatedDays != null) {
      WritableArray _invalidatedDays = Arguments.createArray();
      for (int i = 0; i < invalidatedDays.size(); i++) {
        _invalidatedDays.pushString(invalidatedDays.getString(i));
      }
      args.putArray("invalidatedDays", _invalidatedDays);
    }
    context
      .getJSModule(RCTDeviceEventEmitter.class)
      .emit(
        "AVAILABILITIES_WERE_INVALIDATED",
        args
      );
  }

  @ReactMethod
  public void persistBoolean(String path, Boolean data, Integer shardIndex) {
    // Writes to every database from getWriteShards, so business paths reach both databases while
    // the status is SHARDING; a null value makes setValue delete the node.
    for (DatabaseReference reference: this.getWriteShards(shardIndex, path)) {
      reference.child(path).setValue(data);
    }
  }

  @ReactMethod
  public void persistString(String path, String data, Integer shardIndex) {
    for (DatabaseReference reference: this.getWriteShards(shardIndex, path)) {
      reference.child(path).setValue(data);
    }
  }

  @ReactMethod
  public void persistLong(String path, Integer data, Integer shardIndex) {
    for (DatabaseReference reference: this.getWriteShards(shardIndex, path)) {
      // The bridge passes the number as an Integer; it is widened to Long before the write, and a
      // null Integer throws on unboxing.
      reference.child(path).setValue(Long.valueOf(data));
    }
  }

  @ReactMethod
  public void persistDouble(String path, Double data, Integer shardIndex) {
    for (DatabaseReference reference: this.getWriteShards(shardIndex, path)) {
      reference.child(path).setValue(data);
    }
  }

  @ReactMethod
  public void persistMap(String path, ReadableMap map, Integer shardIndex) {
    // The map from JavaScript is cast to ReadableNativeMap for toHashMap, which turns nested maps
    // and arrays into Java collections that setValue accepts. Recurring event and binding paths
    // are written to the read shard only and then trigger invalidation; all other paths go to
    // every write shard.
    HashMap data = ((ReadableNativeMap) map).toHashMap();
    if (path.startsWith("calendar_recurring_vevents")) {
      DatabaseReference.CompletionListener completionListener = new DatabaseReference.CompletionListener() {
        @Override
        public void onComplete(DatabaseError dbe, DatabaseReference ref) {
          invalidateAvailabilities(false, null);
        }
      };
      this.getReadShard(shardIndex, path).child(path).setValue(data, completionListener);
    } else if (path.startsWith("calendar_recurring_bindings")) {
      DatabaseReference.CompletionListener completionListener = new DatabaseReference.CompletionListener() {
        @Override
        public void onComplete(DatabaseError dbe, DatabaseReference ref) {
          invalidateAvailabilities(true, null);
        }
      };
      this.getReadShard(shardIndex, path).child(path).setValue(data, completionListener);
    } else {
      for (DatabaseReference shard: this.getWriteShards(shardIndex, path)) {
        shard.child(path).setValue(data);
      }
    }
  }

  @ReactMethod
  public void persistMapWithTimestamp(String path, ReadableMap map, String timestampKey) {
    HashMap data = ((ReadableNativeMap) map).toHashMap();
    // timestampKey is added after the conversion so the server fills in its value. setValue then
    // replaces the whole node, always routed with shard index 0.
    data.put(timestampKey, ServerValue.TIMESTAMP);
    for (DatabaseReference shard: getWriteShards(0, path)) {
      shard.child(path).setValue(data);
    }
  }

  @ReactMethod
  public void updateMapWithTimestamp(String path, ReadableMap map, String timestampKey) {
    HashMap data = ((ReadableNativeMap) map).toHashMap();
    // Same as persistMapWithTimestamp, but updateChildren merges, so children not named in the map
    // stay as they are.
    data.put(timestampKey, ServerValue.TIMESTAMP);
    for (DatabaseReference shard: getWriteShards(0, path)) {
      shard.child(path).updateChildren(data);
    }
  }

  @ReactMethod
  public void persistMapWithEvent(
    String path,
    ReadableMap map,
    final String eventName
  ) {
    // Writes to the read shard for index 0 only, so a business path is not copied to both
    // databases as getWriteShards would do. eventName is emitted with an empty payload when the
    // write completes, whether it succeeded or not.
    Log.e("PLANITY", "UNSAFE METHOD TO USE ON BUSINESSES");
    HashMap data = ((ReadableNativeMap) map).toHashMap();
    DatabaseReference.CompletionListener completionListener = new DatabaseReference.CompletionListener() {
      @Override
      public void onComplete(DatabaseError dbe, DatabaseReference reference) {
        WritableMap newArgs = Arguments.createMap();
        emit(eventName, newArgs);
      }
    };
    this.getReadShard(0, path).child(path).setValue(data, completionListener);
  }

  @ReactMethod
  public void pushMap(String path, ReadableMap map, final Promise promise) {
    HashMap data = ((ReadableNativeMap) map).toHashMap();
    // The key is generated once, from root, and reused for each write shard, so a dual write
    // stores the entry under the same key in both databases.
    DatabaseReference reference = this.root.child(path).push();
    String key = reference.getKey();
    for (DatabaseReference shard: getWriteShards(0, path)) {
      shard.child(path).child(key).setValue(data);
    }
    // Resolves with the key at once, without waiting for the writes to complete.
    promise.resolve(key);
  }

  @ReactMethod
  public void updateMap(String path, ReadableMap map, Integer shardIndex) {
    HashMap data = ((ReadableNativeMap) map).toHashMap();
    // Merges into each write shard; keys in the map that are absent leave the existing children
    // untouched.
    for (DatabaseReference shard: getWriteShards(shardIndex, path)) {
      shard.child(path).updateChildren(data);
    }
  }

  @ReactMethod
  public void pushTimeStampInPublic(String path, final Promise promise) {
    DatabaseReference.CompletionListener completionListener = new DatabaseReference.CompletionListener() {
      @Override
      public void onComplete(DatabaseError dbe, DatabaseReference reference) {
        promise.resolve(null);
      }
    };
    // Always targets publicDatabase and sets the given path itself; it creates no push key. The
    // promise resolves null on completion even if the write failed.
    publicDatabase.child(path).setValue(ServerValue.TIMESTAMP, completionListener);
  }

  @ReactMethod
  public void updateMapWithEvent(
    String path,
    ReadableMap map,
    final String eventName
  ) {
    // Merge counterpart of persistMapWithEvent: read shard for index 0 only, and an empty
    // eventName event on completion whatever the outcome.
    Log.e("PLANITY", "UNSAFE METHOD TO USE ON BUSINESSES");
    HashMap data = ((ReadableNativeMap) map).toHashMap();
    DatabaseReference.CompletionListener completionListener = new DatabaseReference.CompletionListener() {
      @Override
      public void onComplete(DatabaseError dbe, DatabaseReference reference) {
        WritableMap newArgs = Arguments.createMap();
        emit(eventName, newArgs);
      }
    };
    this.getReadShard(0, path).child(path).updateChildren(data, completionListener);
  }

  @ReactMethod
  public void monitorPOSPeriod(final String businessId) {
    // Ordered by createdAt and limited to the last child, so the query holds only the newest
    // period, and the listener fires again when a newer one appears. The payload map is keyed by
    // the period id, with the period below it.
    this.posRef = this.getReadShard(0, "pos_periods/" + businessId)
      .child("pos_periods")
      .child(businessId)
      .orderByChild("createdAt")
      .limitToLast(1);
    this.posListener = new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot ds) {
        WritableMap newArgs = Arguments.createMap();
        if (ds.exists()) {
          newArgs.putMap("posPeriod", (WritableMap) castSnapshot(ds));
        }
        // Sent directly as FB_POS_PERIOD_HAS_CHANGED; an empty payload means no period exists.
        context
          .getJSModule(RCTDeviceEventEmitter.class)
          .emit("FB_POS_PERIOD_HAS_CHANGED", newArgs);
      }

      @Override
      public void onCancelled(DatabaseError dbe) {}
    };
    // Call stopMonitoringPOSPeriod before monitoring another business, because the fields keep
    // only the latest query and listener and the stop method detaches only those.
    posRef.addValueEventListener(posListener);
  }

  @ReactMethod
  public void stopMonitoringPOSPeriod() {
    // Does nothing when no monitoring is active, and nulling both fields makes a second call do
    // nothing as well.
    if (this.posRef != null) {
      this.posRef.removeEventListener(posListener);
      this.posRef = null;
      this.posListener = null;
    }
  }

  @ReactMethod
  public void monitorProducts(final String businessId) {
    // Same pattern as monitorPOSPeriod without a limit: the whole node is sent on every change,
    // and an empty payload means the node is absent.
    this.productsRef = this.getReadShard(0, "business_products/" + businessId)
      .child("business_products")
      .child(businessId);
    this.productsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot ds) {
          WritableMap newArgs = Arguments.createMap();
          if (ds.exists()) {
            newArgs.putMap("products", (WritableMap) castSnapshot(ds));
          }
          context
            .getJSModule(RCTDeviceEventEmitter.class)
            .emit("BUSINESS_PRODUCTS_HAVE_CHANGED", newArgs);
        }

        @Override
        public void onCancelled(DatabaseError dbe) {}
      };
      productsRef.addValueEventListener(productsListener);
  }

  @ReactMethod
  public void stopMonitoringProducts() {
    if (this.productsRef != null) {
      this.productsRef.removeEventListener(this.productsListener);
      this.productsRef = null;
      this.productsListener = null;
    }
  }

  @ReactMethod
  public void monitorDiscounts(final String businessId) {
    // business_discounts/ is in neither list, so the node follows currentDatabase with shard index
    // 0.
    this.discountsRef = this.getReadShard(0, "business_discounts/" + businessId)
      .child("business_discounts")
      .child(businessId);

    this.discountsListener = new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot ds) {
        WritableMap newArgs = Arguments.createMap();
        if (ds.exists()) {
          newArgs.putMap("discounts", (WritableMap) castSnapshot(ds));
        }
        context
          .getJSModule(RCTDeviceEventEmitter.class)
          .emit("BUSINESS_DISCOUNTS_HAVE_CHANGED", newArgs);
      }

      @Override
      public void onCancelled(DatabaseError dbe) {}
    };
    this.discountsRef.addValueEventListener(this.discountsListener);
  }

  @ReactMethod
  public void stopMonitoringDiscounts() {
    if (this.discountsRef != null) {
      this.discountsRef.removeEventListener(this.discountsListener);
      this.discountsRef = null;
      this.discountsListener = null;
    }
  }

  @ReactMethod
  public void monitorMaintenanceMode() {
    // maintenance/pro-app/android matches the public list, so this reads publicDatabase. The value
    // is cast to String, so the node must be a string leaf.
    this.maintenanceModeRef = this.getReadShard(0, "maintenance/pro-app/android")
      .child("maintenance/pro-app/android");
    this.maintenanceModeListener = new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot ds) {
        WritableMap newArgs = Arguments.createMap();
        if (ds.exists()) {
          newArgs.putString("maintenanceMode", (String) castSnapshot(ds));
        }
        context
          .getJSModule(RCTDeviceEventEmitter.class)
          .emit("MAINTENANCE_MODE_HAS_CHANGED", newArgs);
      }

      @Override
      public void onCancelled(DatabaseError dbe) {}
    };
    this.maintenanceModeRef.addValueEventListener(this.maintenanceModeListener);
  }

  @ReactMethod
  public void stopMonitoringMaintenanceMode() {
    if (this.maintenanceModeRef != null) {
      this.maintenanceModeRef.removeEventListener(this.maintenanceModeListener);
      this.maintenanceModeRef = null;
      this.maintenanceModeListener = null;
    }
  }

  @ReactMethod
  public void monitorLoyaltyPrograms(final String businessId) {
    // business_loyalty_programs/ is in neither list and follows currentDatabase; the node must
    // have children for the map cast to hold.
    this.loyaltyProgramsRef = this.getReadShard(0, "business_loyalty_programs/" + businessId)
      .child("business_loyalty_programs")
      .child(businessId);

    this.loyaltyProgramsListener = new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot ds) {
        WritableMap newArgs = Arguments.createMap();
        if (ds.exists()) {
          newArgs.putMap("loyaltyPrograms", (WritableMap) castSnapshot(ds));
        }
        context
          .getJSModule(RCTDeviceEventEmitter.class)
          .emit("BUSINESS_LOYALTY_PROGRAMS_HAVE_CHANGED", newArgs);
      }

      @Override
      public void onCancelled(DatabaseError dbe) {}
    };
    this.loyaltyProgramsRef.addValueEventListener(this.loyaltyProgramsListener);
  }

  @ReactMethod
  public void stopMonitoringLoyaltyPrograms() {
    if (this.loyaltyProgramsRef != null) {
      this.loyaltyProgramsRef.removeEventListener(this.loyaltyProgramsListener);
      this.loyaltyProgramsRef = null;
      this.loyaltyProgramsListener = null;
    }
  }

  @ReactMethod
  public void monitorGiftVouchers(final String businessId) {
    // business_gift_vouchers/ matches the master list, so this reads root whatever currentDatabase
    // holds.
    this.giftVouchersRef = this.getReadShard(0, "business_gift_vouchers/" + businessId)
      .child("business_gift_vouchers")
      .child(businessId);

    this.giftVouchersListener = new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot ds) {
        WritableMap newArgs = Arguments.createMap();
        if (ds.exists()) {
          newArgs.putMap("giftVouchers", (WritableMap) castSnapshot(ds));
        }
        context
          .getJSModule(RCTDeviceEventEmitter.class)
          .emit("BUSINESS_GIFT_VOUCHERS_HAVE_CHANGED", newArgs);
      }

      @Override
      public void onCancelled(DatabaseError dbe) {}
    };
    this.giftVouchersRef.addValueEventListener(this.giftVouchersListener);
  }

  @ReactMethod
  public void stopMonitoringGiftVouchers() {
    if (this.giftVouchersRef != null) {
      this.giftVouchersRef.removeEventListener(this.giftVouchersListener);
      this.giftVouchersRef = null;
      this.giftVouchersListener = null;
    }
  }

  @ReactMethod
  public void monitorEmittedGiftVouchers(final String businessId) {
    // Unlike business_gift_vouchers, this path is in neither list and follows currentDatabase.
    this.emittedGiftVouchersRef = this.getReadShard(0, "business_emitted_gift_vouchers/" + businessId)
      .child("business_emitted_gift_vouchers")
      .child(businessId);

    this.emittedGiftVouchersListener = new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot ds) {
        WritableMap newArgs = Arguments.createMap();
        if (ds.exists()) {
          newArgs.putMap("emittedGiftVouchers", (WritableMap) castSnapshot(ds));
        }
        context
          .getJSModule(RCTDeviceEventEmitter.class)
          .emit("BUSINESS_EMITTED_GIFT_VOUCHERS_HAVE_CHANGED", newArgs);
      }

      @Override
      public void onCancelled(DatabaseError dbe) {}
    };
    this.emittedGiftVouchersRef.addValueEventListener(this.emittedGiftVouchersListener);
  }

  @ReactMethod
  public void stopMonitoringEmittedGiftVouchers() {
    if (this.emittedGiftVouchersRef != null) {
      this.emittedGiftVouchersRef.removeEventListener(this.emittedGiftVouchersListener);
      this.emittedGiftVouchersRef = null;
      this.emittedGiftVouchersListener = null;
    }
  }

  @ReactMethod
  public void monitorPaymentMethods(final String businessId) {
    // Same ref and listener pairing as the other business monitors, on business_payment_methods
    // routed by currentDatabase.
    this.paymentMethodsRef = this.getReadShard(0, "business_payment_methods/" + businessId)
      .child("business_payment_methods")
      .child(businessId);

    this.paymentMethodsListener = new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot ds) {
        WritableMap newArgs = Arguments.createMap();
        if (ds.exists()) {
          newArgs.putMap("paymentMethods", (WritableMap) castSnapshot(ds));
        }
        context
          .getJSModule(RCTDeviceEventEmitter.class)
          .emit("BUSINESS_PAYMENT_METHODS_HAVE_CHANGED", newArgs);
      }

      @Override
      public void onCancelled(DatabaseError dbe) {}
    };
    this.paymentMethodsRef.addValueEventListener(this.paymentMethodsListener);
  }

  @ReactMethod
  public void stopMonitoringPaymentMethods() {
    if (this.paymentMethodsRef != null) {
      this.paymentMethodsRef.removeEventListener(this.paymentMethodsListener);
      this.paymentMethodsRef = null;
      this.paymentMethodsListener = null;
    }
  }

  @ReactMethod
  public void monitorStripeRelation(final String businessId) {
    // stripe_relations/ is in the master list, so this reads root. The node must be a string leaf.
    // Among the paired monitors, this is the only one whose event goes through emit and so arrives
    // wrapped in FIREBASE_EVENT.
    this.stripeRelationRef = this.getReadShard(0, "stripe_relations/accounts/" + businessId)
      .child("stripe_relations/accounts")
      .child(businessId);

    this.stripeRelationListener = new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot ds) {
        WritableMap newArgs = Arguments.createMap();
        if (ds.exists()) {
          newArgs.putString("stripeRelation", (String) castSnapshot(ds));
        }
        emit("BUSINESS_STRIPE_RELATION_HAVE_CHANGED", newArgs);
      }

      @Override
      public void onCancelled(DatabaseError dbe) {}
    };
    this.stripeRelationRef.addValueEventListener(this.stripeRelationListener);
  }

  @ReactMethod
  public void stopMonitoringStripeRelation() {
    if (this.stripeRelationRef != null) {
      this.stripeRelationRef.removeEventListener(this.stripeRelationListener);
      this.stripeRelationRef = null;
      this.stripeRelationListener = null;
    }
  }

  @ReactMethod
  public void monitorModuleStripeTPE(final String businessId) {
    // Watches a single child of the business node, read through the sharding helper like
    // monitorBusiness. The value is cast to Boolean, so the child must be a boolean leaf.
    this.stripeTPERef = this.getBusinessesShardingSafeReadShard("businesses/" + businessId)
      .child("businesses")
      .child(businessId)
      .child("/modules/stripeTPE");

    this.stripeTPEListener = new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot ds) {
        WritableMap newArgs = Arguments.createMap();
        if (ds.exists()) {
          newArgs.putBoolean("stripeTPE", (Boolean) castSnapshot(ds));
        }
        context
          .getJSModule(RCTDeviceEventEmitter.class)
          .emit("BUSINESS_MODULE_STRIPE_TPE_HAS_LOADED", newArgs);
      }

      @Override
      public void onCancelled(DatabaseError dbe) {}
    };
    this.stripeTPERef.addValueEventListener(this.stripeTPEListener);
  }

  @ReactMethod
  public void stopMonitoringModuleStripeTPE() {
    if (this.stripeTPERef != null) {
      this.stripeTPERef.removeEventListener(this.stripeTPEListener);
      this.stripeTPERef = null;
      this.stripeTPEListener = null;
    }
  }

  @ReactMethod
  public void monitorBusinessDeferredPayments(final String businessId) {
    // Cast to ReadableMap rather than WritableMap; castSnapshot returns a WritableNativeMap, which
    // satisfies either cast.
    this.deferredPaymentsRef = this.getReadShard(0, "business_deferred_payments/" + businessId)
      .child("business_deferred_payments")
      .child(businessId);

    this.deferredPaymentsListener = new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot ds) {
        WritableMap newArgs = Arguments.createMap();
        if (ds.exists()) {
          newArgs.putMap("deferredPayments", (ReadableMap) castSnapshot(ds));
        }
        context
          .getJSModule(RCTDeviceEventEmitter.class)
          .emit("BUSINESS_DEFERRED_PAYMENTS_HAVE_CHANGED", newArgs);
      }

      @Override
      public void onCancelled(DatabaseError dbe) {}
    };
    this.deferredPaymentsRef.addValueEventListener(this.deferredPaymentsListener);
  }

  @ReactMethod
  public void stopMonitoringBusinessDeferredPayments() {
    if (this.deferredPaymentsRef != null) {
      this.deferredPaymentsRef.removeEventListener(this.deferredPaymentsListener);
      this.deferredPaymentsRef = null;
      this.deferredPaymentsListener = null;
    }
  }

  @ReactMethod
  public void monitorCures(final String businessId) {
    // business_cures/ follows currentDatabase; every change re-sends the whole node under cures.
    this.curesRef = this.getReadShard(0, "business_cures/" + businessId)
      .child("business_cures")
      .child(businessId);

    this.curesListener = new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot ds) {
        WritableMap newArgs = Arguments.createMap();
        if (ds.exists()) {
          newArgs.putMap("cures", (WritableMap) castSnapshot(ds));
        }
        context
          .getJSModule(RCTDeviceEventEmitter.class)
          .emit("BUSINESS_CURES_HAVE_CHANGED", newArgs);
      }

      @Override
      public void onCancelled(DatabaseError dbe) {}
    };
    this.curesRef.addValueEventListener(this.curesListener);
  }

  @ReactMethod
  public void stopMonitoringCures() {
    if (this.curesRef != null) {
      this.curesRef.removeEventListener(this.curesListener);
      this.curesRef = null;
      this.curesListener = null;
    }
  }

  @ReactMethod
  public void monitorEmittedCures(final String businessId) {
    // business_emitted_cures/ follows currentDatabase like business_cures.
    this.emittedCuresRef = this.getReadShard(0, "business_emitted_cures/" + businessId)
      .child("business_emitted_cures")
      .child(businessId);

    this.emittedCuresListener = new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot ds) {
        WritableMap newArgs = Arguments.createMap();
        if (ds.exists()) {
          newArgs.putMap("emittedCures", (WritableMap) castSnapshot(ds));
        }
        context
          .getJSModule(RCTDeviceEventEmitter.class)
          .emit("BUSINESS_EMITTED_CURES_HAVE_CHANGED", newArgs);
      }

      @Override
      public void onCancelled(DatabaseError dbe) {}
    };
    this.emittedCuresRef.addValueEventListener(this.emittedCuresListener);
  }

  @ReactMethod
  public void stopMonitoringEmittedCures() {
    if (this.emittedCuresRef != null) {
      this.emittedCuresRef.removeEventListener(this.emittedCuresListener);
      this.emittedCuresRef = null;
      this.emittedCuresListener = null;
    }
  }

  @ReactMethod
  public void monitorAccessCodes(final String businessId) {
    // business_access_codes/ follows currentDatabase; the payload is the whole node under
    // accessCodes.
    this.accessCodesRef = this.getReadShard(0, "business_access_codes/" + businessId)
      .child("business_access_codes")
      .child(businessId);

    this.accessCodesListener = new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot ds) {
        WritableMap newArgs = Arguments.createMap();
        if (ds.exists()) {
          newArgs.putMap("accessCodes", (WritableMap) castSnapshot(ds));
        }
        context
          .getJSModule(RCTDeviceEventEmitter.class)
          .emit("BUSINESS_ACCESS_CODES_HAVE_CHANGED", newArgs);
      }

      @Override
      public void onCancelled(DatabaseError dbe) {}
    };
    this.accessCodesRef.addValueEventListener(this.accessCodesListener);
  }

  @ReactMethod
  public void stopMonitoringAccessCodes() {
    if (this.accessCodesRef != null) {
      this.accessCodesRef.removeEventListener(this.accessCodesListener);
      this.accessCodesRef = null;
      this.accessCodesListener = null;
    }
  }

  @ReactMethod
  public void monitorBankCollection(final String businessId) {
    // A value listener also fires once on attach even when the node is absent, so
    // BANK_COLLECTION_DETECTED arrives at least once, possibly with an empty payload.
    this.bankCollectionRef = this.getReadShard(0, "bank_collection_status/" + businessId)
      .child("bank_collection_status")
      .child(businessId);

    this.bankCollectionListener = new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot ds) {
        WritableMap newArgs = Arguments.createMap();
        if (ds.exists()) {
          newArgs.putMap("bankCollectionStatus", (WritableMap) castSnapshot(ds));
        }
        context
          .getJSModule(RCTDeviceEventEmitter.class)
          .emit("BANK_COLLECTION_DETECTED", newArgs);
      }

      @Override
      public void onCancelled(DatabaseError dbe) {}
    };
    this.bankCollectionRef.addValueEventListener(this.bankCollectionListener);
  }

  @ReactMethod
  public void stopMonitoringBankCollection() {
    if (this.bankCollectionRef != null) {
      this.bankCollectionRef.removeEventListener(this.bankCollectionListener);
      this.bankCollectionRef = null;
      this.bankCollectionListener = null;
    }
  }

  @ReactMethod
  public void getPOSSequence(final String businessId, final String date, final Promise promise) {
    // A transaction on the sequences map of one date, so two clients claiming at once cannot both
    // take the same number: the server applies the function to the latest data and runs it again
    // on conflict.
    DatabaseReference reference = this.getReadShard(0, "pos_periods/" + businessId)
      .child("pos_periods")
      .child(businessId)
      .child(date)
      .child("sequences");
    // The AtomicInteger is a mutable holder that the anonymous handler can set and onComplete can
    // read; a local int captured by the class could not be changed.
    final AtomicInteger sequence = new AtomicInteger(0);
    reference.runTransaction(new Transaction.Handler() {
      @Override
      public Transaction.Result doTransaction(MutableData md) {
        if (md != null) {
          // Claims the lowest sequence number not taken yet; a retry searches again from scratch.
          sequence.set(0);
          int checked = 1;
          // Example: with 1, 2 and 4 taken, checked tests 1 and 2, finds 3 free and stores it, and
          // the loop ends; an empty map gives 1. The loop ends because only finitely many numbers
          // are taken.
          while (sequence.intValue() == 0) {
            if (md.hasChild(String.valueOf(checked)) == false) {
              sequence.set(checked);
            }
            checked += 1;
          }
          // Claims the number by writing true under it; freePOSSequence later deletes that child.
          md.child(String.valueOf(sequence.intValue())).setValue(true);
        }
        return Transaction.success(md);
      }

      @Override
      public void onComplete(DatabaseError dbe, boolean committed, DataSnapshot ds) {
        if (committed) {
          // sequence holds the value from the run that committed, since each rerun resets and
          // recomputes it.
          promise.resolve(sequence.intValue());
        } else {
          // Transaction.success is always returned, so a result that did not commit comes from an
          // error, reported through dbe.
          promise.reject(dbe.getMessage());
        }
      }
    });
  }

  @ReactMethod
  public void freePOSSequence(final String businessId, final String date, final String freedSequence, final Promise promise) {
    DatabaseReference reference = this.getReadShard(0, "pos_periods/" + businessId)
      .child("pos_periods")
      .child(businessId)
      .child(date)
      .child("sequences")
      .child(freedSequence);
    // Deletes the child inside a transaction, not with removeValue. The promise resolves null in
    // every outcome, so JavaScript cannot tell whether the number was freed.
    reference.runTransaction(new Transaction.Handler() {
      @Override
      public Transaction.Result doTransaction(MutableData md) {
        if (md != null) {
          md.setValue(null);
        }
        return Transaction.success(md);
      }

      @Override
      public void onComplete(DatabaseError dbe, boolean committed, DataSnapshot ds) {
        promise.resolve(null);
      }
    });
  }

  @ReactMethod
  public void fetchRelatedPeriod(final String date, final String sequence, final String businessId, final Promise promise) {
    // Both bounds are inclusive: prev returns the latest period created at or before date, and any
    // other value the earliest one created at or after it. Example: with periods created at 100
    // and 200, date 150 gives 100 for prev and 200 otherwise, and date 200 gives 200 in both
    // directions.
    Query query = this.getReadShard(0, "pos_periods/" + businessId)
      .child("pos_periods")
      .child(businessId)
      .orderByChild("createdAt");
    Query subquery = null;
    if (sequence.equals("prev")) {
      subquery = query
        .endAt(Double.parseDouble(date))
        .limitToLast(1);
    } else {
      subquery = query
        .startAt(Double.parseDouble(date))
        .limitToFirst(1);
    }
    subquery.addListenerForSingleValueEvent(
      new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot ds) {
          if (ds.exists()) {
            Object newArgs = castSnapshot(ds);
            promise.resolve(newArgs);
          } else {
            promise.resolve(null);
          }
        }

        @Override
        public void onCancelled(DatabaseError dbe) {
          // A read error is logged and resolves null, the same as an empty result.
          Log.e("PLANITY", dbe.getMessage());
          promise.resolve(null);
        }
      }
    );
  }

  @ReactMethod
  public void fetchAbsolutePeriod(final String businessId, final Double time, final Promise promise) {
    // Adds 60 × 60 × 24 × 1000 = 86,400,000 to time, one day when time is in milliseconds, and
    // returns the latest period created at or before that bound, so a period created up to that
    // long after time can be returned.
    Double endAt = time + (60 * 60 * 24 * 1000);
    this.getReadShard(0, "pos_periods/" + businessId)
      .child("pos_periods")
      .child(businessId)
      .orderByChild("createdAt")
      .endAt(endAt)
      .limitToLast(1)
      .addListenerForSingleValueEvent(
        new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot ds) {
            if (ds.exists()) {
              Object newArgs = castSnapshot(ds);
              promise.resolve(newArgs);
            } else {
              promise.resolve(null);
            }
          }

          @Override
          public void onCancelled(DatabaseError dbe) {
            Log.e("PLANITY", dbe.getMessage());
            promise.resolve(null);
          }
        }
      );
  }

  @ReactMethod
  public void fetchFirstPeriod(final String businessId, final Promise promise) {
    // The earliest period by createdAt; a read error resolves null, as the other period lookups
    // do.
    this.getReadShard(0, "pos_periods/" + businessId)
      .child("pos_periods")
      .child(businessId)
      .orderByChild("createdAt")
      .limitToFirst(1)
      .addListenerForSingleValueEvent(
        new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot ds) {
            if (ds.exists()) {
              Object newArgs = castSnapshot(ds);
              promise.resolve(newArgs);
            } else {
              promise.resolve(null);
            }
          }

          @Override
          public void onCancelled(DatabaseError dbe) {
            Log.e("PLANITY", dbe.getMessage());
            promise.resolve(null);
          }
        }
      );
  }

  @ReactMethod
  public void fetchCancelledReceiptPeriod(final String businessId, final String uid, final Promise promise) {
    // Reads the period stored directly under uid, without any ordering.
    this.getReadShard(0, "pos_periods/" + businessId)
      .child("pos_periods")
      .child(businessId)
      .child(uid)
      .addListenerForSingleValueEvent(
        new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot ds) {
            if (ds.exists()) {
              Object newArgs = castSnapshot(ds);
              promise.resolve(newArgs);
            } else {
              promise.resolve(null);
            }
          }

          @Override
          public void onCancelled(DatabaseError dbe) {
            Log.e("PLANITY", dbe.getMessage());
            promise.resolve(null);
          }
        }
      );
  }

  @ReactMethod
  public void fetchRelatedAccountingPeriod(final String businessId, final String lastKey, final String key, final String sequence, final Promise promise) {
    // Orders the children of pos_stats/businessId/key by key. Bounds are inclusive, so when
    // lastKey itself exists both directions return it; otherwise prev gives the nearest smaller
    // key and any other sequence the nearest larger one.
    Query query = this.getReadShard(0, "pos_stats/" + businessId)
      .child("pos_stats")
      .child(businessId)
      .child(key)
      .orderByKey();
    Query subquery = null;
    if (sequence.equals("prev")) {
      subquery = query
        .endAt(lastKey)
        .limitToLast(1);
    } else {
      subquery = query
        .startAt(lastKey)
        .limitToFirst(1);
    }
    subquery.addListenerForSingleValueEvent(
      new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot ds) {
          if (ds.exists()) {
            Object newArgs = castSnapshot(ds);
            promise.resolve(newArgs);
          } else {
            promise.resolve(null);
          }
        }

        @Override
        public void onCancelled(DatabaseError dbe) {
          Log.e("PLANITY", dbe.getMessage());
          promise.resolve(null);
        }
      }
    );
  }

  @ReactMethod
  public void fetch(final String path, Integer shardIndex, final Promise promise) {
    // One-time read of any path. The result is a map for nodes with children, or a Boolean,
    // Integer, Double or String for a leaf, and null when the node is absent or the read fails.
    this.getReadShard(shardIndex, path)
      .child(path)
      .addListenerForSingleValueEvent(
        new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot ds) {
            if (ds.exists()) {
              Object newArgs = castSnapshot(ds);
              promise.resolve(newArgs);
            } else {
              promise.resolve(null);
            }
          }

          @Override
          public void onCancelled(DatabaseError dbe) {
            Log.e("PLANITY", path + " --> " + dbe.getMessage());
            promise.resolve(null);
          }
        }
      );
  }

  @ReactMethod
  public void fetchNChildren(
    final String path,
    final Integer count,
    final Boolean first,
    final String orderByChild,
    final Promise promise
  ) {
    // Always shard index 0. first true keeps the count lowest children by orderByChild, false the
    // count highest, and unboxing a null first or count throws.
    Query query = this.getReadShard(0, path)
      .child(path)
      .orderByChild(orderByChild);
    Query subquery = null;
    if (first) {
      subquery = query.limitToFirst(count);
    } else {
      subquery = query.limitToLast(count);
    }
    subquery.addListenerForSingleValueEvent(
      new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot ds) {
          if (ds.exists()) {
            Object newArgs = castSnapshot(ds);
            promise.resolve(newArgs);
          } else {
            promise.resolve(null);
          }
        }

        @Override
        public void onCancelled(DatabaseError dbe) {
          Log.e("PLANITY", dbe.getMessage());
          promise.resolve(null);
        }
      }
    );
  }

  @ReactMethod
  public void subscribe(
    final String path,
    final String orderByChild,
    final String startAtString,
    final String equalToString,
    final String endAtString,
    final String startAt,
    Integer shardIndex,
    final Promise promise
  ) {
    // Despite its name this is a one-time read. Filters apply only when orderByChild is non-empty,
    // and the empty string means unset for each filter; the value key selects ordering by key. The
    // numeric startAt is parsed with Double.parseDouble.
    Query baseQuery = this.getReadShard(shardIndex, path).child(path);
    Query query = baseQuery;
    if (!orderByChild.equals("")) {
      if (orderByChild.equals("key")) {
        query = baseQuery.orderByKey();
      } else {
        query = baseQuery.orderByChild(orderByChild);
      }
      // The SDK accepts only one start bound and does not combine equalTo with startAt or endAt,
      // so pass at most one of startAtString and startAt, and use equalToString on its own.
      if (!startAtString.equals("")) {
        query = query.startAt(startAtString);
      }
      if (!startAt.equals("")) {
        query = query.startAt(Double.parseDouble(startAt));
      }
      if (!endAtString.equals("")) {
        query = query.endAt(endAtString);
      }
      if (!equalToString.equals("")) {
        query = query.equalTo(equalToString);
      }
    }
    query.addListenerForSingleValueEvent(
      new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot ds) {
          if (ds.exists()) {
            Object newArgs = castSnapshot(ds);
            promise.resolve(newArgs);
          } else {
            promise.resolve(null);
          }
        }

        @Override
        public void onCancelled(DatabaseError dbe) {
          Log.e("PLANITY", dbe.getMessage());
          promise.resolve(null);
        }
      }
    );
  }

  @ReactMethod
  public void subscribeWithPagination(
    final String path,
    final String orderByChild,
    final String startAtString,
    final String equalToString,
    final String endAtString,
    final Integer limitToFirst,
    final Integer limitToLast,
    Integer shardIndex,
    final Promise promise
  ) {
    // Same filters as subscribe without the numeric start, plus limits where 0 means none. The
    // limits apply even when orderByChild is empty, in which case children come in key order.
    Query baseQuery = this.getReadShard(shardIndex, path).child(path);
    Query query = baseQuery;
    if (!orderByChild.equals("")) {
      if (orderByChild.equals("key")) {
        query = baseQuery.orderByKey();
      } else {
        query = baseQuery.orderByChild(orderByChild);
      }
      if (!startAtString.equals("")) {
        query = query.startAt(startAtString);
      }
      if (!endAtString.equals("")) {
        query = query.endAt(endAtString);
      }
      if (!equalToString.equals("")) {
        query = query.equalTo(equalToString);
      }
    }
    // Pass at most one non-zero limit, since the SDK rejects a query with both limitToFirst and
    // limitToLast.
    if (!limitToFirst.equals(0)) {
      query = query.limitToFirst(limitToFirst);
    }
    if (!limitToLast.equals(0)) {
      query = query.limitToLast(limitToLast);
    }
    query.addListenerForSingleValueEvent(
      new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot ds) {
          if (ds.exists()) {
            Object newArgs = castSnapshot(ds);
            promise.resolve(newArgs);
          } else {
            promise.resolve(null);
          }
        }

        @Override
        public void onCancelled(DatabaseError dbe) {
          Log.e("PLANITY", dbe.getMessage());
          promise.resolve(null);
        }
      }
    );
  }

  @ReactMethod
  public void fetchStockMovements(
    final String businessId,
    final String productId,
    final String startAt,
    final Integer limitToLast,
    final Promise promise
  ) {
    // Reads the movements of one product ordered by createdAt. A non-empty startAt becomes the
    // inclusive upper bound, and the last limitToLast entries at or below it are kept. Example:
    // limitToLast 20 and startAt 5000 return the 20 latest movements created at or before 5000,
    // and passing the oldest createdAt of a page returns that entry again on the next one.
    Query query =
      this.getReadShard(0, "business_stock_movements/" + businessId)
        .child("business_stock_movements")
        .child(businessId)
        .child(productId)
        .orderByChild("createdAt");
    if (!startAt.equals("")) {
      query = query.endAt(Double.parseDouble(startAt));
    }
    query
      .limitToLast(limitToLast)
      .addListenerForSingleValueEvent(
        new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot ds) {
            if (ds.exists()) {
              Object newArgs = castSnapshot(ds);
              promise.resolve(newArgs);
            } else {
              promise.resolve(null);
            }
          }

          @Override
          public void onCancelled(DatabaseError dbe) {
            Log.e("PLANITY", dbe.getMessage());
            promise.resolve(null);
          }
        }
      );
  }

  @ReactMethod
  public void monitorBlacklistedPhoneNumbers(final String businessId) {
    // business_blacklisted_phone_numbers/ is in neither list; the master pattern for
    // phone_number_blacklisting_businesses does not match it, so it follows currentDatabase.
    this.blackListedPhoneNumbersRef = this.getReadShard(0, "business_blacklisted_phone_numbers/" + businessId)
      .child("business_blacklisted_phone_numbers")
      .child(businessId);

    this.blackListedPhoneNumbersListener = new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot ds) {
        WritableMap newArgs = Arguments.createMap();
        if (ds.exists()) {
          newArgs.putMap("blacklistedNumbers", (WritableMap) castSnapshot(ds));
        }
        context
          .getJSModule(RCTDeviceEventEmitter.class)
          .emit("BUSINESS_BLACKLISTED_PHONE_NUMBERS_HAVE_CHANGED", newArgs);
      }

      @Override
      public void onCancelled(DatabaseError dbe) {}
    };
    this.blackListedPhoneNumbersRef.addValueEventListener(this.blackListedPhoneNumbersListener);
  }

  @ReactMethod
  public void stopMonitoringBlacklistedPhoneNumbers() {
    if (this.blackListedPhoneNumbersRef != null) {
      this.blackListedPhoneNumbersRef.removeEventListener(this.blackListedPhoneNumbersListener);
      this.blackListedPhoneNumbersRef = null;
      this.blackListedPhoneNumbersListener = null;
    }
  }

  @ReactMethod
  public void monitorBusinessGoodsTags(final String businessId) {
    // business_goods_tags/ matches the master list, so this reads root.
    this.businessGoodsTagsRef = this.getReadShard(0, "business_goods_tags/" + businessId)
      .child("business_goods_tags")
      .child(businessId);

    this.businessGoodsTagsListener = new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot ds) {
        WritableMap newArgs = Arguments.createMap();
        if (ds.exists()) {
          newArgs.putMap("goodsTags", (WritableMap) castSnapshot(ds));
        }
        context
          .getJSModule(RCTDeviceEventEmitter.class)
          .emit("BUSINESS_GOODS_TAGS_HAVE_CHANGED", newArgs);
      }

      @Override
      public void onCancelled(DatabaseError dbe) {}
    };
    this.businessGoodsTagsRef.addValueEventListener(this.businessGoodsTagsListener);
  }

  @ReactMethod
  public void stopMonitoringBusinessGoodsTags() {
    if (this.businessGoodsTagsRef != null) {
      this.businessGoodsTagsRef.removeEventListener(this.businessGoodsTagsListener);
      this.businessGoodsTagsRef = null;
      this.businessGoodsTagsListener = null;
    }
  }

  @ReactMethod
  public void monitorReviews(final String businessId) {
    // business_reviews/ is in neither list and follows currentDatabase.
    this.reviewsRef = this.getReadShard(0, "business_reviews/" + businessId)
      .child("business_reviews")
      .child(businessId);

    this.reviewsListener = new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot ds) {
        WritableMap newArgs = Arguments.createMap();
        if (ds.exists()) {
          newArgs.putMap("reviews", (WritableMap) castSnapshot(ds));
        }
        context
          .getJSModule(RCTDeviceEventEmitter.class)
          .emit("REVIEWS_HAVE_CHANGED", newArgs);
      }

      @Override
      public void onCancelled(DatabaseError dbe) {}
    };
    this.reviewsRef.addValueEventListener(this.reviewsListener);
  }

  @ReactMethod
  public void stopMonitoringReviews() {
    if (this.reviewsRef != null) {
      this.reviewsRef.removeEventListener(this.reviewsListener);
      this.reviewsRef = null;
      this.reviewsListener = null;
    }
  }

  @ReactMethod
  public void monitorPendingReviews(final String businessId) {
    // business_pending_reviews/ matches the master list, so this reads root, unlike
    // business_reviews and business_rejected_reviews.
    this.pendingReviewsRef = this.getReadShard(0, "business_pending_reviews/" + businessId)
      .child("business_pending_reviews")
      .child(businessId);

    this.pendingReviewsListener = new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot ds) {
        WritableMap newArgs = Arguments.createMap();
        if (ds.exists()) {
          newArgs.putMap("pendingReviews", (WritableMap) castSnapshot(ds));
        }
        context
          .getJSModule(RCTDeviceEventEmitter.class)
          .emit("PENDING_REVIEWS_HAVE_CHANGED", newArgs);
      }

      @Override
      public void onCancelled(DatabaseError dbe) {}
    };
    this.pendingReviewsRef.addValueEventListener(this.pendingReviewsListener);
  }

  @ReactMethod
  public void stopMonitoringPendingReviews() {
    if (this.pendingReviewsRef != null) {
      this.pendingReviewsRef.removeEventListener(this.pendingReviewsListener);
      this.pendingReviewsRef = null;
      this.pendingReviewsListener = null;
    }
  }

  @ReactMethod
  public void monitorRejectedReviews(final String businessId) {
    // business_rejected_reviews/ is in neither list and follows currentDatabase.
    this.rejectedReviewsRef = this.getReadShard(0, "business_rejected_reviews/" + businessId)
      .child("business_rejected_reviews")
      .child(businessId);

    this.rejectedReviewsListener = new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot ds) {
        WritableMap newArgs = Arguments.createMap();
        if (ds.exists()) {
          newArgs.putMap("rejectedReviews", (WritableMap) castSnapshot(ds));
        }
        context
          .getJSModule(RCTDeviceEventEmitter.class)
          .emit("REJECTED_REVIEWS_HAVE_CHANGED", newArgs);
      }

      @Override
      public void onCancelled(DatabaseError dbe) {}
    };
    this.rejectedReviewsRef.addValueEventListener(this.rejectedReviewsListener);
  }

  @ReactMethod
  public void stopMonitoringRejectedReviews() {
    if (this.rejectedReviewsRef != null) {
      this.rejectedReviewsRef.removeEventListener(this.rejectedReviewsListener);
      this.rejectedReviewsRef = null;
      this.rejectedReviewsListener = null;
    }
  }

  @ReactMethod
  public void monitorBusinessNotifications(final String businessId) {
    // business_notifications/ follows currentDatabase; the whole node is re-sent on every change.
    this.businessNotificationsRef = this.getReadShard(0, "business_notifications/" + businessId)
      .child("business_notifications")
      .child(businessId);

    this.businessNotificationsListener = new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot ds) {
        WritableMap newArgs = Arguments.createMap();
        if (ds.exists()) {
          newArgs.putMap("businessNotifications", (WritableMap) castSnapshot(ds));
        }
        context
          .getJSModule(RCTDeviceEventEmitter.class)
          .emit("BUSINESS_NOTIFICATIONS_HAVE_CHANGED", newArgs);
      }

      @Override
      public void onCancelled(DatabaseError dbe) {}
    };
    this.businessNotificationsRef.addValueEventListener(this.businessNotificationsListener);
  }

  @ReactMethod
  public void stopMonitoringBusinessNotifications() {
    if (this.businessNotificationsRef != null) {
      this.businessNotificationsRef.removeEventListener(this.businessNotificationsListener);
      this.businessNotificationsRef = null;
      this.businessNotificationsListener = null;
    }
  }

  // Converts a snapshot into bridge values: a map for nodes with children, a plain value for leaves.
  @SuppressWarnings("unchecked")
  private <T> T castSnapshot(DataSnapshot ds) {
    // Recursion ends at leaves. In the map branch, each converted child is dispatched on the name
    // of its class. Arguments.createMap returns a WritableNativeMap, which is why nested maps are
    // recognised by that name.
    if (ds.hasChildren()) {
      WritableMap newArgs = Arguments.createMap();
      for (DataSnapshot child: ds.getChildren()) {
        Object value = castSnapshot(child);
        switch (value.getClass().getName()) {
          case "java.lang.Boolean":
            newArgs.putBoolean(child.getKey(), (Boolean) value);
            break;
          case "java.lang.Integer":
            newArgs.putInt(child.getKey(), (Integer) value);
            break;
          case "java.lang.Double":
            newArgs.putDouble(child.getKey(), (Double) value);
            break;
          case "java.lang.String":
            newArgs.putString(child.getKey(), (String) value);
            break;
          case "com.facebook.react.bridge.WritableNativeMap":
            newArgs.putMap(child.getKey(), (WritableMap) value);
            break;
        }
      }
      return (T) newArgs;
    } else {
      switch (ds.getValue().getClass().getName()) {
        case "java.lang.Long":
          Long asLong = (Long) ds.getValue();
          // Whole numbers arrive as Long, which the bridge cannot carry: values inside the int
          // range become Integer and larger ones become Double. Example: 42 becomes Integer 42,
          // while 3,000,000,000 exceeds 2,147,483,647 and becomes Double 3.0E9, exact because a
          // double holds whole numbers up to 2^53.
          if (asLong > Integer.MAX_VALUE || asLong < Integer.MIN_VALUE) {
            return (T) Double.valueOf(asLong.doubleValue());
          } else {
            return (T) Integer.valueOf(asLong.intValue());
          }
        case "java.lang.Double":
          return (T) ds.getValue();
        case "java.lang.String":
          return (T) ds.getValue();
        case "java.lang.Boolean":
          return (T) ds.getValue();
        default:
          return null;
      }
    }
  }

  @ReactMethod
  public void fetchTimeclock(final String timeclockId, final String businessId, final Promise promise) {
    // Resolves one timeclock as a JSON string or null, and rejects on mapping, serialization or
    // read errors.
    this.getReadShard(0, "timeclocks_businesses/" + businessId)
      .child("timeclocks_businesses")
      .child(businessId)
      .child(timeclockId)
      .addListenerForSingleValueEvent(
        new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot ds) {
            if (ds.exists()) {
              try {
                PLTimeclock timeclock = ds.getValue(PLTimeclock.class);
                try {
                  String json = LoganSquare.serialize(timeclock);
                  promise.resolve(json);
                } catch (IOException e) {
                  promise.reject(e.getMessage());
                }
              } catch (DatabaseException dbe) {
                promise.reject(dbe.getMessage());
              }
            } else {
              promise.resolve(null);
            }
          }

          @Override
          public void onCancelled(DatabaseError dbe) {
            promise.reject(dbe.getMessage());
          }
        }
      );
  }

  @ReactMethod
  public void monitorTimeclocks(final String businessId, final Double from, final Promise promise) {
    // Like monitorVevents, but the live listener orders by updatedAt and starts at from rather
    // than the device time. Every timeclock with updatedAt at or after from therefore fires
    // onChildAdded on attach, repeating entries the promise may already have delivered; the
    // one-time query filters on start instead.
    this.getReadShard(0, "timeclocks_businesses/" + businessId)
      .child("timeclocks_businesses")
      .child(businessId)
      .orderByChild("start")
      .startAt(from)
      .addListenerForSingleValueEvent(
        new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot ds) {
            if (ds.exists()) {
              WritableMap payload = castTimeclocks(ds);
              promise.resolve(payload);
            } else {
              promise.resolve(null);
            }

            getReadShard(0, "timeclocks_businesses/" + businessId)
              .child("timeclocks_businesses")
              .child(businessId)
              .orderByChild("updatedAt")
              .startAt(from)
              .addChildEventListener(
                new ChildEventListener() {
                  @Override
                  public void onChildAdded(DataSnapshot ds, String previousChildKey) {
                    emitTimeclock(ds, businessId, "TIMECLOCK_ADDED_OR_UPDATED");
                  }

                  @Override
                  public void onChildChanged(DataSnapshot ds, String previousChildKey) {
                    emitTimeclock(ds, businessId, "TIMECLOCK_ADDED_OR_UPDATED");
                  }

                  @Override
                  public void onChildRemoved(DataSnapshot ds) {
                    emitTimeclock(ds, businessId, "TIMECLOCK_REMOVED");
                  }

                  @Override
                  public void onChildMoved(DataSnapshot ds, String s) {}

                  @Override
                  public void onCancelled(DatabaseError dbe) {}
                }
              );
          }

          @Override
          public void onCancelled(DatabaseError dbe) {
            promise.reject(dbe.getMessage());
          }
        }
      );
  }

  @ReactMethod
  public void monitorTimeclocksCodes(final String businessId, final Promise promise) {
    this.getReadShard(0, "timeclock_codes/" + businessId)
      .child("timeclock_codes")
      .child(businessId)
      .addListenerForSingleValueEvent(
        new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot ds) {
            if (ds.exists()) {
              WritableMap payload = castTimeclocksCodes(ds);
              promise.resolve(payload);
            } else {
              promise.resolve(null);
            }

            // This live listener has no start bound, so every existing code is sent again as
            // TIMECLOCK_CODE_ADDED_OR_UPDATED on attach, after the promise has delivered them all.
            getReadShard(0, "timeclock_codes/" + businessId)
              .child("timeclock_codes")
              .child(businessId)
              .orderByChild("updatedAt")
              .addChildEventListener(
                new ChildEventListener() {
                  @Override
                  public void onChildAdded(DataSnapshot ds, String previousChildKey) {
                    emitTimeclockCode(ds, businessId, "TIMECLOCK_CODE_ADDED_OR_UPDATED");
                  }

                  @Override
                  public void onChildChanged(DataSnapshot ds, String previousChildKey) {
                    emitTimeclockCode(ds, businessId, "TIMECLOCK_CODE_ADDED_OR_UPDATED");
                  }

                  @Override
                  public void onChildRemoved(DataSnapshot ds) {
                    emitTimeclockCode(ds, businessId, "TIMECLOCK_CODE_DELETED");
                  }

                  @Override
                  public void onChildMoved(DataSnapshot ds, String s) {}

                  @Override
                  public void onCancelled(DatabaseError dbe) {}
                }
              );
          }

          @Override
          public void onCancelled(DatabaseError dbe) {
            promise.reject(dbe.getMessage());
          }
        }
      );
  }

  @ReactMethod
  public void persistTimeclock(final String timeclockId, final String businessId, final String data) {
    try {
      // Replaces the node on the read shard for index 0 only. Unlike persistVevent, it adds no
      // server timestamps and sends no invalidation; a parse error is only logged.
      PLTimeclock timeclock = LoganSquare.parse(data, PLTimeclock.class);
      getReadShard(0, "timeclocks_businesses/" + businessId)
        .child("timeclocks_businesses")
        .child(businessId)
        .child(timeclockId)
        .setValue(timeclock);
    } catch (IOException e) {
      Log.e("PLANITY", e.getMessage());
    }
  }

  @ReactMethod
  public void persistTimeclockCode(final String timeclockCodeId, final String businessId, final String data) {
    try {
      PLTimeclockCode timeclockCode = LoganSquare.parse(data, PLTimeclockCode.class);
      getReadShard(0, "timeclock_codes/" + businessId)
        .child("timeclock_codes")
        .child(businessId)
        .child(timeclockCodeId)
        .setValue(timeclockCode);
    } catch (IOException e) {
      Log.e("PLANITY", e.getMessage());
    }
  }

  @ReactMethod
  public void deleteTimeClockCode(final String timeclockCodeId, final String businessId) {
    // Hard delete, which reaches live monitorTimeclocksCodes listeners as TIMECLOCK_CODE_DELETED.
    getReadShard(0, "timeclock_codes/" + businessId)
      .child("timeclock_codes")
      .child(businessId)
      .child(timeclockCodeId)
      .removeValue();
  }

  @ReactMethod
  public void fetchTimeclocks(final String businessId, String start, String stop, final Promise promise) {
    // start and stop are parsed as numbers here, unlike the string s range of fetchVevents, so a
    // non-numeric value throws NumberFormatException. Both bounds are inclusive.
    this.getReadShard(0, "timeclocks_businesses/" + businessId)
      .child("timeclocks_businesses")
      .child(businessId)
      .orderByChild("start")
      .startAt(Double.parseDouble(start))
      .endAt(Double.parseDouble(stop))
      .addListenerForSingleValueEvent(
        new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot ds) {
            if (ds.exists()) {
              WritableMap payload = castTimeclocks(ds);
              promise.resolve(payload);
            } else {
              promise.resolve(null);
            }
          }

          @Override
          public void onCancelled(DatabaseError dbe) {
            promise.reject(dbe.getMessage());
          }
        }
      );
  }

  /**
   * Payload shared by the live timeclock events: businessId, timeclockId, the JSON and jsonName
   * timeclock. A failure drops the event.
   */
  private void emitTimeclock(DataSnapshot ds, String businessId, String rctEventName) {
    WritableMap newArgs = Arguments.createMap();
    newArgs.putString("businessId", businessId);
    newArgs.putString("timeclockId", ds.getKey());
    try {
      PLTimeclock timeclock = ds.getValue(PLTimeclock.class);
      newArgs.putString("json", LoganSquare.serialize(timeclock));
      newArgs.putString("jsonName", "timeclock");
      emit(rctEventName, newArgs);
    } catch (IOException e) {
    } catch (DatabaseException dbe) {
    } // Simply do not emit
  }

  private void emitTimeclockCode(DataSnapshot ds, String businessId, String rctEventName) {
    WritableMap newArgs = Arguments.createMap();
    newArgs.putString("businessId", businessId);
    // The code's key travels under calendarId, so JavaScript reads the code id from that field.
    newArgs.putString("calendarId", ds.getKey());
    try {
      PLTimeclockCode timeclockCode = ds.getValue(PLTimeclockCode.class);
      newArgs.putString("json", LoganSquare.serialize(timeclockCode));
      newArgs.putString("jsonName", "timeclockCode");
      emit(rctEventName, newArgs);
    } catch (IOException e) {
    } catch (DatabaseException dbe) {
    } // Simply do not emit
  }

  /**
   * Returns a map of timeclock id to JSON string, leaving out children that fail to map or
   * serialize, or that map to null.
   */
  private WritableMap castTimeclocks(DataSnapshot ds) {
    WritableMap payload = Arguments.createMap();
    for (DataSnapshot d : ds.getChildren()) {
      try {
        PLTimeclock timeclock = d.getValue(PLTimeclock.class);
        if (timeclock != null) {
          String json = LoganSquare.serialize(timeclock);
          payload.putString(d.getKey(), json);
        }
      } catch (IOException e) {
      } catch (DatabaseException dbe) {
      } // Simply do not cast
    }
    return payload;
  }

  /**
   * Same as castTimeclocks for PLTimeclockCode.
   */
  private WritableMap castTimeclocksCodes(DataSnapshot ds) {
    WritableMap payload = Arguments.createMap();
    for (DataSnapshot d : ds.getChildren()) {
      try {
        PLTimeclockCode timeclockCode = d.getValue(PLTimeclockCode.class);
        if (timeclockCode != null) {
          String json = LoganSquare.serialize(timeclockCode);
          payload.putString(d.getKey(), json);
        }
      } catch (IOException e) {
      } catch (DatabaseException dbe) {
      } // Simply do not cast
    }
    return payload;
  }

  @ReactMethod
  public void pushIdFromTimeclock(final String path, final Promise promise) {
    // Same as pushId with the shard index fixed at 0; nothing is written.
    DatabaseReference reference = this.getReadShard(0, path).child(path).push();
    promise.resolve(reference.getKey());
  }

  @ReactMethod
  public void updateMapFromTimeclock(String path, ReadableMap map) {
    // Merges on the read shard only. The FromTimeclock writers skip getWriteShards, so nothing is
    // copied to a second database.
    HashMap data = ((ReadableNativeMap) map).toHashMap();
    getReadShard(0, path).child(path).updateChildren(data);
  }

  @ReactMethod
  public void monitorAttendances(final String calendarId, String start, final Promise promise) {
    // Same two phases as monitorVevents, on attendances and always with shard index 0: an s range
    // from start settles the promise, then a uat listener from the device time follows.
    this.getReadShard(0, "calendar_attendances/" + calendarId)
      .child("calendar_attendances")
      .child(calendarId)
      .orderByChild("s")
      .startAt(start)
      .addListenerForSingleValueEvent(
        new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot ds) {
            if (ds.exists()) {
              WritableMap payload = castAttendances(ds);
              promise.resolve(payload);
            } else {
              promise.resolve(null);
            }

            getReadShard(0, "calendar_attendances/" + calendarId)
              .child("calendar_attendances")
              .child(calendarId)
              .orderByChild("uat")
              .startAt(System.currentTimeMillis())
              .addChildEventListener(
                new ChildEventListener() {
                  @Override
                  public void onChildAdded(DataSnapshot ds, String previousChildKey) {
                    emitAttendance(ds, calendarId, "ATTENDANCE_ADDED_OR_UPDATED");
                  }

                  @Override
                  public void onChildChanged(DataSnapshot ds, String previousChildKey) {
                    emitAttendance(ds, calendarId, "ATTENDANCE_ADDED_OR_UPDATED");
                  }

                  @Override
                  public void onChildRemoved(DataSnapshot ds) {
                    emitAttendance(ds, calendarId, "ATTENDANCE_REMOVED");
                  }

                  @Override
                  public void onChildMoved(DataSnapshot ds, String s) {}

                  @Override
                  public void onCancelled(DatabaseError dbe) {}
                }
              );
          }

          @Override
          public void onCancelled(DatabaseError dbe) {
            promise.reject(dbe.getMessage());
          }
        }
      );
  }

  /**
   * Returns a map of attendance id to JSON string; a child that fails to map or serialize is left
   * out.
   */
  private WritableMap castAttendances(DataSnapshot ds) {
    WritableMap payload = Arguments.createMap();
    for (DataSnapshot d : ds.getChildren()) {
      try {
        PLAttendance attendance = d.getValue(PLAttendance.class);
        if (payload != null) {
          String json = LoganSquare.serialize(attendance);
          payload.putString(d.getKey(), json);
        }
      } catch (IOException e) {
      } catch (DatabaseException dbe) {
      } // Simply do not cast
    }
    return payload;
  }

  @ReactMethod
  public void monitorRecurringAttendances(final String calendarId) {
    // Same flow as monitorRecurringVevents for recurring attendances, with attendanceId and
    // attendance fields.
    this.getReadShard(0, "calendar_recurring_attendances/" + calendarId)
      .child("calendar_recurring_attendances")
      .child(calendarId)
      .addChildEventListener(
        new ChildEventListener() {
          @Override
          public void onChildAdded(DataSnapshot ds, String previousChildKey) {
            WritableMap newArgs = Arguments.createMap();
            newArgs.putString("calendarId", calendarId);
            newArgs.putString("attendanceId", ds.getKey());
            newArgs.putMap("attendance", (WritableMap) castSnapshot(ds));
            emit("RECURRING_ATTENDANCE_ADDED_OR_UPDATED", newArgs);
          }

          @Override
          public void onChildChanged(DataSnapshot ds, String previousChildKey) {
            WritableMap newArgs = Arguments.createMap();
            newArgs.putString("calendarId", calendarId);
            newArgs.putString("attendanceId", ds.getKey());
            newArgs.putMap("attendance", (WritableMap) castSnapshot(ds));
            emit("RECURRING_ATTENDANCE_ADDED_OR_UPDATED", newArgs);
          }

          @Override
          public void onChildRemoved(DataSnapshot ds) {
            WritableMap newArgs = Arguments.createMap();
            newArgs.putString("attendanceId", ds.getKey());
            newArgs.putString("calendarId", calendarId);
            emit("RECURRING_ATTENDANCE_REMOVED", newArgs);
          }

          @Override
          public void onChildMoved(DataSnapshot ds, String s) {}

          @Override
          public void onCancelled(DatabaseError dbe) {}
        }
      );
  }

  @ReactMethod
  public void persistAttendance(
    final String attendanceId,
    final String calendarId,
    final String json
  ) {
    try {
      // Writes the parsed model, then bumps uat and sets cat when it is 0, as persistVevent does,
      // but sends no availability invalidation.
      PLAttendance attendance = LoganSquare.parse(json, PLAttendance.class);
      final DatabaseReference reference = this.getReadShard(0, "calendar_recurring_attendances/" + calendarId)
        .child("calendar_attendances")
        .child(calendarId)
        .child(attendanceId);
      reference.setValue(attendance);
      Map<String, Object> toUpdate = new HashMap<String, Object>();
      toUpdate.put("uat", ServerValue.TIMESTAMP);
      if (attendance.cat == 0L) {
        toUpdate.put("cat", ServerValue.TIMESTAMP);
      }
      reference.updateChildren(toUpdate);
    } catch (IOException e) {
      Log.e("PLANITY", e.getMessage());
    }
  }

  @ReactMethod
  public void persistMapFromTimeclock(String path, ReadableMap map) {
    HashMap data = ((ReadableNativeMap) map).toHashMap();
    // Replaces the node on the read shard for index 0 only, without a copy to a second database.
    getReadShard(0, path).child(path).setValue(data);
  }

  @ReactMethod
  public void deleteFromTimeclock(
    final String path
  ) {
    // Soft delete like removeVevent, which needs a signed-in user; the node stays with uat, dat
    // and dby set.
    Map<String, Object> toUpdate = new HashMap<String, Object>();
    String uid = auth.getCurrentUser().getUid();
    toUpdate.put("uat", ServerValue.TIMESTAMP);
    toUpdate.put("dat", ServerValue.TIMESTAMP);
    toUpdate.put("dby", uid);
    this.getReadShard(0, path).child(path).updateChildren(toUpdate);
  }

  @ReactMethod
  public void persistBooleanFromTimeclock(String path, Boolean data) {
    // The FromTimeclock writers from here on mirror persistBoolean, persistLong, persistDouble and
    // persistString, but always write to the single read shard for index 0.
    this.getReadShard(0, path).child(path).setValue(data);
  }

  @ReactMethod
  public void persistLongFromTimeclock(String path, Integer data) {
    this.getReadShard(0, path).child(path).setValue(Long.valueOf(data));
  }

  @ReactMethod
  public void persistDoubleFromTimeclock(String path, Double data) {
    this.getReadShard(0, path).child(path).setValue(data);
  }

  @ReactMethod
  public void persistStringFromTimeclock(String path, String data) {
    this.getReadShard(0, path).child(path).setValue(data);
  }

  @ReactMethod
  public void fetchAttendances(final String calendarId, String start, String stop, final Promise promise) {
    // The same s string range as fetchVevents, applied to attendances with shard index 0.
    this.getReadShard(0, "calendar_attendances/" + calendarId)
      .child("calendar_attendances")
      .child(calendarId)
      .orderByChild("s")
      .startAt(start)
      .endAt(stop + "\uf8ff")
      .addListenerForSingleValueEvent(
        new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot ds) {
            if (ds.exists()) {
              WritableMap payload = castAttendances(ds);
              promise.resolve(payload);
            } else {
              promise.resolve(null);
            }
          }

          @Override
          public void onCancelled(DatabaseError dbe) {
            promise.reject(dbe.getMessage());
          }
        }
      );
  }

  @Override
  public String getName() {
    // The name JavaScript uses to find this module.
    return NAME;
  }
}
