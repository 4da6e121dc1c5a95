/*
 * Calls each job of PLFirebaseManagerModule through the FirebaseJs harness, the way its JavaScript
 * caller would, and checks results, emitted events and stored data. js.call hands a job its last
 * parameter and returns the value the test checks; js.last gives the payload of an event's latest
 * emission, js.sent all of its emissions, and stored reads a value from a named store or the
 * default one. Numbers come back as doubles, so a long 7 reads as 7.0. Each test uses its own
 * business id, f1 to f15, so their stored paths never overlap.
 */
package com.lormetor.module.firebase;

import static com.lormetor.module.firebase.FirebaseJs.array;
import static com.lormetor.module.firebase.FirebaseJs.map;
import static com.lormetor.module.firebase.FirebaseJs.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.bluelinelabs.logansquare.LoganSquare;
import com.lormetor.model.PLBinding;
import com.lormetor.model.PLTimeclock;
import com.lormetor.model.PLVevent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One test per job of PLFirebaseManager, called as the JavaScript side calls it. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseJobsTest {
  /**
   * Prefix of most emitted event names; events checked without it, such as availability
   * invalidation and most watcher events, are emitted under their bare names.
   */
  private static final String FB = "FIREBASE_EVENT/";
  private FirebaseJs js;

  @Before
  public void setUp() {
    // A fresh harness for every test.
    js = new FirebaseJs();
  }

  /**
   * Keys of a resolved map as strings; a non-map value fails the cast, so each use also proves a
   * map was resolved.
   */
  static Set<String> keys(Object resolved) {
    return ((Map<?, ?>) resolved).keySet().stream().map(String::valueOf).collect(HashSet::new, Set::add, Set::addAll);
  }

  static Set<String> set(String... items) {
    return new HashSet<>(Arrays.asList(items));
  }

  /** Periods p1 and p2 created at 100 and 200; accounting periods k1 and k2 under 2024. */
  static void writePeriods(FirebaseJs js, String business) {
    js.run(() -> {
      // Periods sit directly under the business; accounting periods sit one level deeper, under a
      // year key.
      js.fb.persistMap("pos_periods/" + business + "/p1", map("createdAt", 100), 0);
      js.fb.persistMap("pos_periods/" + business + "/p2", map("createdAt", 200), 0);
      js.fb.persistMap("pos_stats/" + business + "/2024/k1", map("n", 1), 0);
      js.fb.persistMap("pos_stats/" + business + "/2024/k2", map("n", 2), 0);
    });
  }

  /** Stock movements m1 to m3 created at 1 to 3, m2 going out; gives their path. */
  static String writeMovements(FirebaseJs js, String business) {
    String path = "business_stock_movements/" + business + "/prod";
    js.run(() -> {
      for (int i = 1; i <= 3; i++) {
        // m2 is the only movement with kind "out", which the equality query in genericQueries
        // picks out.
        js.fb.persistMap(path + "/m" + i, map("createdAt", i, "kind", i == 2 ? "out" : "in"), 0);
      }
    });
    return path;
  }

  private String signIn(String email) {
    // Creating the account resolves the new uid, later matched against auth events and deletedBy
    // values.
    return (String) js.call(p -> js.fb.createAccount(email, "secret1", p));
  }

  @Test
  public void accountsAndSignIn() {
    js.run(js.fb::unauth);
    js.run(js.fb::monitorAuth);
    // A signed-out status event carries no uid key at all.
    assertFalse(js.last(FB + "AUTH_STATUS_CHANGED").containsKey("uid"));
    String uid = signIn("f1@example.com");
    assertEquals(uid, js.last(FB + "AUTH_STATUS_CHANGED").get("uid"));
    assertEquals(true, js.call(p -> js.fb.confirmPassword("f1@example.com", "secret1", p)));
    assertTrue(((String) js.call(js.fb::getAuthToken)).startsWith("ey"));
    assertEquals(true, js.call(p -> js.fb.sendPasswordResetEmail("f1@example.com", p)));
    // An unknown address resolves false rather than failing.
    assertEquals(false, js.call(p -> js.fb.sendPasswordResetEmail("nobody@example.com", p)));
    assertNull(js.call(p -> js.fb.setLanguageCode("fr", p)));
    js.run(js.fb::unauth);
    assertFalse(js.last(FB + "AUTH_STATUS_CHANGED").containsKey("uid"));
    // With nobody signed in the token resolves null.
    assertNull(js.call(js.fb::getAuthToken));
    js.run(() -> js.fb.authWithEmailAndPassword("f1@example.com", "secret1"));
    assertEquals(uid, js.last(FB + "AUTH_STATUS_CHANGED").get("uid"));
    js.run(js.fb::unauth);
    // The middle part is the URL-safe Base64 of a JSON object holding the uid, and the last part
    // is empty.
    String token = "e30." + Base64.getUrlEncoder().encodeToString(("{\"uid\":\"" + uid + "\"}").getBytes(StandardCharsets.UTF_8)) + ".";
    assertEquals(true, js.call(p -> js.fb.signInWithToken(token, p)));
    assertEquals(uid, js.last(FB + "AUTH_STATUS_CHANGED").get("uid"));
  }

  @Test
  public void databaseRouting() {
    // After the switch, writes go to the store named business-lyon, which stored reads directly.
    assertEquals(true, js.call(p -> js.fb.setCurrentDatabase("lyon", p)));
    js.run(() -> js.fb.persistString("business_products/f2/name", "Gel", 0));
    assertEquals("Gel", js.call(p -> js.fb.fetch("business_products/f2/name", 0, p)));
    assertEquals("Gel", stored("business-lyon", "business_products/f2/name"));
  }

  @Test
  public void time() {
    long before = System.currentTimeMillis();
    double timestamp = (Double) js.call(js.fb::getTimestamp);
    // The timestamp must fall inside the wall-clock window around the call, and fetching it stores
    // nothing under timestamps.
    assertTrue(timestamp >= before && timestamp <= System.currentTimeMillis());
    assertNull(stored(null, "timestamps"));
    // With the global automatic-time setting on, timeIsAuto resolves 1.
    Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
    assertEquals(1, js.call(js.fb::timeIsAuto));
  }

  @Test
  public void appAndAccountWatchers() {
    // The version values are written before the watchers start, so their events come from the
    // initial read.
    js.run(() -> {
      js.fb.persistMap("proapp", map("version", "4.2"), 0);
      js.fb.persistMap("app-updates/pro-app/android/u1", map("version", "4.2"), 0);
    });
    js.run(() -> {
      js.fb.monitorPro("f4", false);
      js.fb.monitorPasswordResets("f4");
      js.fb.monitorPresence();
      js.fb.monitorAppUpdates();
      js.fb.monitorRemoteControl();
      js.fb.monitorUpdates();
    });
    assertEquals(true, js.last(FB + "PRESENCE_STATUS_CHANGED").get("connected"));
    assertEquals("{\"version\":\"4.2\"}", js.last(FB + "LAST_APP_VERSION_CHANGED").get("json"));
    assertEquals("{\"version\":\"4.2\"}", js.last(FB + "NEW_APP_UPDATE").get("json"));
    // No pro data exists yet, so that event has not fired.
    assertNull(js.last(FB + "HAS_PRO_FIREBASE_DATA"));
    // Remote control signals once on attach and again on the write below, giving 2.
    assertEquals(1, js.sent(FB + "REMOTE_CONTROL_SIGNALLED").size());
    js.run(() -> {
      js.fb.persistString("pros/f4/name", "Ann", 0);
      js.fb.persistLong("pros_password_resets/f4", 1700, 0);
      js.fb.persistBoolean("apps-remote-control/pro-app/reload", true, 0);
    });
    assertEquals("f4", js.last(FB + "HAS_PRO_FIREBASE_DATA").get("uid"));
    // 1700 comes back as 1700.0.
    assertEquals(1700.0, js.last(FB + "USER_PASSWORD_WAS_RESET").get("passwordResetCheckpoint"));
    assertEquals(2, js.sent(FB + "REMOTE_CONTROL_SIGNALLED").size());
  }

  @Test
  public void keys() {
    List<String> keys = new ArrayList<>();
    for (Object id : (List<?>) js.call(p -> js.fb.pushIds("f5/items", 3, 0, p))) {
      keys.add((String) id);
    }
    keys.add((String) js.call(p -> js.fb.pushId("f5/items", 0, p)));
    keys.add((String) js.call(p -> js.fb.pushIdFromTimeclock("f5/items", p)));
    List<String> sorted = new ArrayList<>(keys);
    sorted.sort(null);
    assertEquals(keys, sorted);
    assertEquals(5, new HashSet<>(keys).size());
  }

  @Test
  public void businessAndCustomers() {
    js.run(() -> js.fb.persistMap("businesses/f6", map("name", "Salon"), 0));
    js.run(() -> {
      js.fb.monitorBusiness("f6", true);
      js.fb.monitorBusinessCustomers("f6");
    });
    assertEquals("Salon", ((Map<?, ?>) js.last(FB + "BUSINESS_HAS_LOADED").get("business")).get("name"));
    js.run(() -> js.fb.persistMap("business_customers/f6/cu1", map("name", "Bob", "createdAt", 50), 0));
    Map<String, Object> customer = js.last(FB + "CUSTOMER_HAS_BEEN_ADDED_OR_UPDATED");
    assertEquals("cu1", customer.get("customerId"));
    assertTrue(((String) customer.get("json")).contains("\"name\":\"Bob\""));
    // The bounds "50" and "60" include the customer created at 50.
    Map<?, ?> fetched = (Map<?, ?>) js.call(p -> js.fb.fetchCustomers("f6", "50", "60", p));
    assertEquals("Bob", ((Map<?, ?>) fetched.get("cu1")).get("name"));
    js.run(() -> js.fb.delete("business_customers/f6/cu1", 0));
    assertEquals("cu1", js.last(FB + "CUSTOMER_HAS_BEEN_DELETED").get("customerId"));
  }

  @Test
  public void calendarEvents() throws Exception {
    String uid = signIn("f7@example.com");
    // Starting a watcher resolves null.
    assertNull(js.call(p -> js.fb.monitorVevents("f7", "2024-01-01", 0, p)));
    js.run(() -> js.fb.persistVevent("v1", "f7", "{\"start\":\"2024-02-01 10:00\",\"title\":\"Cut\"}", array("2024-02-01"), 0));
    assertEquals(Arrays.asList("2024-02-01"), js.last("AVAILABILITIES_WERE_INVALIDATED").get("invalidatedDays"));
    assertTrue(((String) js.last(FB + "VEVENT_ADDED_OR_UPDATED").get("json")).contains("\"title\":\"Cut\""));
    assertEquals(set("v1"), keys(js.call(p -> js.fb.fetchVevents("f7", "2024-02-01", "2024-02-01", 0, p))));
    PLVevent vevent = LoganSquare.parse((String) js.call(p -> js.fb.fetchVevent("v1", "f7", 0, p)), PLVevent.class);
    // The stored vevent gets a positive creation time and an update time not before it, and that
    // update time used as both bounds finds it again.
    assertTrue(vevent.cat > 0 && vevent.uat >= vevent.cat);
    assertEquals(set("v1"), keys(js.call(p -> js.fb.fetchVeventsUpdated("f7", vevent.uat, vevent.uat, 0, p))));
    js.run(() -> js.fb.updateVeventHonored(true, "v1", "f7", 0));
    assertTrue(((String) js.last(FB + "VEVENT_ADDED_OR_UPDATED").get("json")).contains("\"honored\":true"));
    js.run(() -> js.fb.removeVevent("calendar_vevents/f7/v1", array("2024-02-01"), 0));
    // Removal is reported as an update whose JSON carries deletedBy set to the signed-in uid.
    assertTrue(((String) js.last(FB + "VEVENT_ADDED_OR_UPDATED").get("json")).contains("\"deletedBy\":\"" + uid + "\""));
    js.run(() -> js.fb.monitorRecurringVevents("f7"));
    js.run(() -> js.fb.persistMap("calendar_recurring_vevents/f7/r1", map("title", "Weekly"), 0));
    assertEquals("Weekly", ((Map<?, ?>) js.last(FB + "RECURRING_VEVENT_ADDED_OR_UPDATED").get("vevent")).get("title"));
    js.run(() -> js.fb.delete("calendar_recurring_vevents/f7/r1", 0));
    assertEquals("r1", js.last(FB + "RECURRING_VEVENT_REMOVED").get("veventId"));
  }

  @Test
  public void bindings() throws Exception {
    assertNull(js.call(p -> js.fb.monitorBindings("f8", "2024-01-01", p)));
    js.run(() -> js.fb.persistBinding("b1", "f8", "{\"start\":\"2024-03-01\"}", array("2024-03-01")));
    // A binding write invalidates availabilities with bound set to true.
    assertEquals(true, js.last("AVAILABILITIES_WERE_INVALIDATED").get("bound"));
    assertEquals("b1", js.last(FB + "BINDING_ADDED_OR_UPDATED").get("bindingId"));
    assertEquals(set("b1"), keys(js.call(p -> js.fb.fetchBindings("f8", "2024-03-01", "2024-03-01", p))));
    js.run(() -> js.fb.removeBinding("calendar_bindings/f8/b1", null));
    // Removing with a null argument still emits an update, and its JSON parses with a positive
    // dat.
    assertTrue(LoganSquare.parse((String) js.last(FB + "BINDING_ADDED_OR_UPDATED").get("json"), PLBinding.class).dat > 0);
    js.run(() -> js.fb.monitorRecurringBindings("f8"));
    js.run(() -> js.fb.persistMap("calendar_recurring_bindings/f8/r1", map("start", "09:00"), 0));
    assertEquals("09:00", ((Map<?, ?>) js.last(FB + "RECURRING_BINDING_ADDED_OR_UPDATED").get("binding")).get("start"));
    assertFalse(js.last("AVAILABILITIES_WERE_INVALIDATED").containsKey("invalidatedDays"));
  }

  @Test
  public void attendances() {
    assertNull(js.call(p -> js.fb.monitorAttendances("f9", "2024-01-01", p)));
    js.run(() -> js.fb.persistAttendance("a1", "f9", "{\"start\":\"2024-04-01\"}"));
    assertEquals("a1", js.last(FB + "ATTENDANCE_ADDED_OR_UPDATED").get("attendanceId"));
    assertEquals(set("a1"), keys(js.call(p -> js.fb.fetchAttendances("f9", "2024-04-01", "2024-04-01", p))));
    js.run(() -> js.fb.monitorRecurringAttendances("f9"));
    js.run(() -> js.fb.persistMap("calendar_recurring_attendances/f9/r1", map("start", "10:00"), 0));
    // A recurring attendance event carries the child key as attendanceId.
    assertEquals("r1", js.last(FB + "RECURRING_ATTENDANCE_ADDED_OR_UPDATED").get("attendanceId"));
  }

  @Test
  public void genericWrites() {
    String base = "business_products/f10";
    js.run(() -> {
      js.fb.persistBoolean(base + "/b", true, 0);
      js.fb.persistString(base + "/s", "x", 0);
      js.fb.persistLong(base + "/l", 7, 0);
      js.fb.persistDouble(base + "/d", 1.5, 0);
      js.fb.persistMap(base + "/m", map("a", 1), 0);
      js.fb.updateMap(base + "/m", map("a", 2), 0);
      // The slash in "c/d" writes a nested c holding d, and the named field "at" receives a
      // timestamp.
      js.fb.updateMapWithTimestamp(base + "/m", map("c/d", "deep"), "at");
      js.fb.persistMapWithTimestamp(base + "/t", map("a", 1), "at");
      js.fb.persistMapWithEvent(base + "/e", map("a", 1), "F10_SAVED");
      js.fb.updateMapWithEvent(base + "/e", map("b", 2), "F10_UPDATED");
    });
    String key = (String) js.call(p -> js.fb.pushMap(base + "/p", map("a", 3), p));
    assertNull(js.call(p -> js.fb.pushTimeStampInPublic("app_settings/f10", p)));
    // Deleting s leaves the seven keys checked below.
    js.run(() -> js.fb.delete(base + "/s", 0));
    Map<?, ?> all = (Map<?, ?>) js.call(p -> js.fb.fetch(base, 0, p));
    assertEquals(set("b", "l", "d", "m", "t", "e", "p"), keys(all));
    // The long 7 comes back as 7.0, like every stored number.
    assertEquals(Arrays.asList(true, 7.0, 1.5), Arrays.asList(all.get("b"), all.get("l"), all.get("d")));
    Map<?, ?> m = (Map<?, ?>) all.get("m");
    assertEquals(2.0, m.get("a"));
    assertEquals("deep", ((Map<?, ?>) m.get("c")).get("d"));
    assertTrue(m.get("at") instanceof Double && ((Map<?, ?>) all.get("t")).get("at") instanceof Double);
    // The event-emitting writes merge, so e ends with keys a and b, and each emits its named
    // event.
    assertEquals(set("a", "b"), keys(all.get("e")));
    assertEquals(3.0, ((Map<?, ?>) ((Map<?, ?>) all.get("p")).get(key)).get("a"));
    assertNotNull(js.last(FB + "F10_SAVED"));
    assertNotNull(js.last(FB + "F10_UPDATED"));
    // The public timestamp resolves null and is stored as a Long in the public store.
    assertTrue(stored("public", "app_settings/f10") instanceof Long);
  }

  @Test
  public void businessWatchersStop() throws Exception {
    // Each row gives the watcher's method suffix, a path it reads, and the event it emits.
    String[][] watchers = {
      {"POSPeriod", "pos_periods/f11/p1/createdAt", "FB_POS_PERIOD_HAS_CHANGED"},
      {"Products", "business_products/f11/x", "BUSINESS_PRODUCTS_HAVE_CHANGED"},
      {"Discounts", "business_discounts/f11/x", "BUSINESS_DISCOUNTS_HAVE_CHANGED"},
      {"MaintenanceMode", "maintenance/pro-app/android", "MAINTENANCE_MODE_HAS_CHANGED"},
      {"LoyaltyPrograms", "business_loyalty_programs/f11/x", "BUSINESS_LOYALTY_PROGRAMS_HAVE_CHANGED"},
      {"GiftVouchers", "business_gift_vouchers/f11/x", "BUSINESS_GIFT_VOUCHERS_HAVE_CHANGED"},
      {"EmittedGiftVouchers", "business_emitted_gift_vouchers/f11/x", "BUSINESS_EMITTED_GIFT_VOUCHERS_HAVE_CHANGED"},
      {"PaymentMethods", "business_payment_methods/f11/x", "BUSINESS_PAYMENT_METHODS_HAVE_CHANGED"},
      {"StripeRelation", "stripe_relations/accounts/f11", FB + "BUSINESS_STRIPE_RELATION_HAVE_CHANGED"},
      {"ModuleStripeTPE", "businesses/f11/modules/stripeTPE", "BUSINESS_MODULE_STRIPE_TPE_HAS_LOADED"},
      {"BusinessDeferredPayments", "business_deferred_payments/f11/x", "BUSINESS_DEFERRED_PAYMENTS_HAVE_CHANGED"},
      {"Cures", "business_cures/f11/x", "BUSINESS_CURES_HAVE_CHANGED"},
      {"EmittedCures", "business_emitted_cures/f11/x", "BUSINESS_EMITTED_CURES_HAVE_CHANGED"},
      {"AccessCodes", "business_access_codes/f11/x", "BUSINESS_ACCESS_CODES_HAVE_CHANGED"},
      {"BankCollection", "bank_collection_status/f11/x", "BANK_COLLECTION_DETECTED"},
      {"BlacklistedPhoneNumbers", "business_blacklisted_phone_numbers/f11/x", "BUSINESS_BLACKLISTED_PHONE_NUMBERS_HAVE_CHANGED"},
      {"BusinessGoodsTags", "business_goods_tags/f11/x", "BUSINESS_GOODS_TAGS_HAVE_CHANGED"},
      {"Reviews", "business_reviews/f11/x", "REVIEWS_HAVE_CHANGED"},
      {"PendingReviews", "business_pending_reviews/f11/x", "PENDING_REVIEWS_HAVE_CHANGED"},
      {"RejectedReviews", "business_rejected_reviews/f11/x", "REJECTED_REVIEWS_HAVE_CHANGED"},
      {"BusinessNotifications", "business_notifications/f11/x", "BUSINESS_NOTIFICATIONS_HAVE_CHANGED"},
    };
    // For every watcher: starting emits exactly once, a write emits once more with a one-entry
    // payload, and after stopMonitoring a second write adds nothing.
    for (String[] watcher : watchers) {
      String event = watcher[2];
      // The maintenance watcher takes no business id, so it is called directly instead of by name.
      if (watcher[0].equals("MaintenanceMode")) {
        js.run(js.fb::monitorMaintenanceMode);
      } else {
        js.run(() -> call("monitor" + watcher[0], "f11"));
      }
      int attached = js.sent(event).size();
      assertEquals(event, 1, attached);
      js.run(() -> write(watcher[1], true));
      assertEquals(event, attached + 1, js.sent(event).size());
      assertEquals(event, 1, js.last(event).size());
      js.run(() -> call("stopMonitoring" + watcher[0]));
      js.run(() -> write(watcher[1], false));
      assertEquals(event, attached + 1, js.sent(event).size());
    }
  }

  /**
   * Finds a public method taking one String per argument and invokes it on js.fb, so every watcher
   * reached by name must take only Strings; a wrong name or arity fails as an AssertionError
   * carrying the cause.
   */
  private void call(String method, Object... args) {
    try {
      Class<?>[] types = new Class<?>[args.length];
      Arrays.fill(types, String.class);
      PLFirebaseManagerModule.class.getMethod(method, types).invoke(js.fb, args);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  // The value each watcher reads there: a boolean for the Stripe TPE flag, a number for a POS
  // period's createdAt, a string elsewhere.
  private void write(String path, boolean first) {
    // The first and second values always differ, so a watcher left attached would see a real
    // change and emit.
    if (path.endsWith("stripeTPE")) {
      js.fb.persistBoolean(path, first, 0);
    } else if (path.startsWith("pos_periods")) {
      js.fb.persistLong(path, first ? 1 : 2, 0);
    } else {
      js.fb.persistString(path, first ? "on" : "off", 0);
    }
  }

  @Test
  public void posSequences() {
    // The first sequence for a day is 1, marked true under sequences/1; freeing it deletes the
    // marker.
    assertEquals(1, js.call(p -> js.fb.getPOSSequence("f12", "2024-05-01", p)));
    assertEquals(true, stored(null, "pos_periods/f12/2024-05-01/sequences/1"));
    assertNull(js.call(p -> js.fb.freePOSSequence("f12", "2024-05-01", "1", p)));
    assertNull(stored(null, "pos_periods/f12/2024-05-01/sequences/1"));
  }

  @Test
  public void periods() {
    writePeriods(js, "f13");
    // With periods created at 100 and 200, reference 150 has p1 before it and p2 after it.
    assertEquals(set("p1"), keys(js.call(p -> js.fb.fetchRelatedPeriod("150", "prev", "f13", p))));
    assertEquals(set("p2"), keys(js.call(p -> js.fb.fetchRelatedPeriod("150", "next", "f13", p))));
    // A time 86400000 ms before 150 still resolves p1, and so does the first-period lookup.
    assertEquals(set("p1"), keys(js.call(p -> js.fb.fetchAbsolutePeriod("f13", 150.0 - 86400000, p))));
    assertEquals(set("p1"), keys(js.call(p -> js.fb.fetchFirstPeriod("f13", p))));
    assertEquals(200.0, ((Map<?, ?>) js.call(p -> js.fb.fetchCancelledReceiptPeriod("f13", "p2", p))).get("createdAt"));
    // As strings, k15 sorts between k1 and k2, giving k1 as the previous accounting period and k2
    // as the next.
    assertEquals(set("k1"), keys(js.call(p -> js.fb.fetchRelatedAccountingPeriod("f13", "k15", "2024", "prev", p))));
    assertEquals(set("k2"), keys(js.call(p -> js.fb.fetchRelatedAccountingPeriod("f13", "k15", "2024", "next", p))));
  }

  @Test
  public void genericQueries() {
    String path = writeMovements(js, "f14");
    assertEquals(set("m1", "m2", "m3"), keys(js.call(p -> js.fb.fetch(path, 0, p))));
    // The first two by createdAt ascending are m1 and m2.
    assertEquals(set("m1", "m2"), keys(js.call(p -> js.fb.fetchNChildren(path, 2, true, "createdAt", p))));
    assertEquals(set("m2"), keys(js.call(p -> js.fb.subscribe(path, "kind", "", "out", "", "", 0, p))));
    // With these arguments the paginated query returns the last two, m2 and m3.
    assertEquals(set("m2", "m3"), keys(js.call(p -> js.fb.subscribeWithPagination(path, "createdAt", "", "", "", 0, 2, 0, p))));
    assertEquals(set("m2"), keys(js.call(p -> js.fb.fetchStockMovements("f14", "prod", "2", 1, p))));
  }

  @Test
  public void timeclocks() throws Exception {
    String uid = signIn("f15@example.com");
    assertNull(js.call(p -> js.fb.monitorTimeclocks("f15", 0.0, p)));
    // The timeclock starts at 1000, which the parsed fetch and the 1000 to 1000 range fetch both
    // find.
    js.run(() -> js.fb.persistTimeclock("t1", "f15", "{\"calendar\":\"c1\",\"start\":1000,\"updatedAt\":1000}"));
    assertEquals("t1", js.last(FB + "TIMECLOCK_ADDED_OR_UPDATED").get("timeclockId"));
    assertEquals(1000, LoganSquare.parse((String) js.call(p -> js.fb.fetchTimeclock("t1", "f15", p)), PLTimeclock.class).start);
    assertEquals(set("t1"), keys(js.call(p -> js.fb.fetchTimeclocks("f15", "1000", "1000", p))));
    assertNull(js.call(p -> js.fb.monitorTimeclocksCodes("f15", p)));
    js.run(() -> js.fb.persistTimeclockCode("k1", "f15", "{\"code\":\"1234\"}"));
    assertTrue(((String) js.last(FB + "TIMECLOCK_CODE_ADDED_OR_UPDATED").get("json")).contains("1234"));
    js.run(() -> js.fb.deleteTimeClockCode("k1", "f15"));
    assertNotNull(js.last(FB + "TIMECLOCK_CODE_DELETED"));
    String t1 = "timeclocks_businesses/f15/t1";
    js.run(() -> {
      js.fb.updateMapFromTimeclock(t1, map("end", 2000));
      js.fb.persistBooleanFromTimeclock(t1 + "/flag", true);
      js.fb.persistLongFromTimeclock(t1 + "/updatedAt", 3000);
      js.fb.persistDoubleFromTimeclock(t1 + "/rate", 0.5);
      js.fb.persistStringFromTimeclock(t1 + "/note", "n");
      js.fb.persistMapFromTimeclock(t1 + "/meta", map("a", "b"));
      // deleteFromTimeclock acts as a soft delete: the fetch below still finds every field written
      // above, plus dby set to the signed-in uid and uat moved past the 3000 just written.
      js.fb.deleteFromTimeclock(t1);
    });
    Map<?, ?> timeclock = (Map<?, ?>) js.call(p -> js.fb.fetch(t1, 0, p));
    assertEquals(Arrays.asList(2000.0, true, 0.5, "n", "b", uid),
      Arrays.asList(timeclock.get("end"), timeclock.get("flag"), timeclock.get("rate"), timeclock.get("note"),
        ((Map<?, ?>) timeclock.get("meta")).get("a"), timeclock.get("dby")));
    assertTrue((Double) timeclock.get("uat") > 3000);
  }
}
