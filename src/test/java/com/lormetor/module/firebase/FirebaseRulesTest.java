/*
 * Tests the routing and data rules that PLFirebaseManagerModule's jobs rely on, driving the module
 * through a fresh FirebaseJs harness for each test. Writes go through run, and their results are
 * read back with stored or through promises with call. Helpers imported from FirebaseJobsTest seed
 * periods and movements and turn results into key sets.
 */
package com.lormetor.module.firebase;

import static com.lormetor.module.firebase.FirebaseJobsTest.keys;
import static com.lormetor.module.firebase.FirebaseJobsTest.set;
import static com.lormetor.module.firebase.FirebaseJobsTest.writeMovements;
import static com.lormetor.module.firebase.FirebaseJobsTest.writePeriods;
import static com.lormetor.module.firebase.FirebaseJs.array;
import static com.lormetor.module.firebase.FirebaseJs.map;
import static com.lormetor.module.firebase.FirebaseJs.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that PLFirebaseManager's jobs rest on: routing, live windows, casts, sequences, bounds, auth failures. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseRulesTest {
  private static final String VEVENT = "FIREBASE_EVENT/VEVENT_ADDED_OR_UPDATED";
  private FirebaseJs js;

  @Before
  public void setUp() {
    // A new harness for each test, so one test's recorded events never count in another.
    js = new FirebaseJs();
  }

  @Test
  public void routesMasterPublicShardAndUnmatchedPaths() {
    // The last argument of each write is the shard index. The checks below show that pros goes
    // only to the default database, app_settings goes only to "public", businesses goes to both,
    // and business_products, which matches no rule, falls back to the default.
    js.run(() -> {
      js.fb.persistString("pros/r1/name", "master", 0);
      js.fb.persistString("app_settings/r1", "public", 0);
      js.fb.persistString("business_products/r1/a", "unmatched", 0);
      js.fb.persistString("businesses/r1/name", "both", 0);
    });
    assertEquals(Arrays.asList("master", null), Arrays.asList(stored(null, "pros/r1/name"), stored("public", "pros/r1/name")));
    assertEquals(Arrays.asList(null, "public"), Arrays.asList(stored(null, "app_settings/r1"), stored("public", "app_settings/r1")));
    assertEquals("unmatched", stored(null, "business_products/r1/a"));
    assertEquals(Arrays.asList("both", "both"), Arrays.asList(stored(null, "businesses/r1/name"), stored("public", "businesses/r1/name")));

    // Once "DEFAULT" is selected, a calendar_vevents write with index 3 lands in the "calendars-3"
    // database, while business_products with index 0 still lands in the default one.
    js.call(p -> js.fb.setCurrentDatabase("DEFAULT", p));
    js.run(() -> {
      js.fb.persistString("calendar_vevents/r1/v", "shard 3", 3);
      js.fb.persistString("business_products/r1/b", "index 0", 0);
    });
    assertEquals("shard 3", stored("calendars-3", "calendar_vevents/r1/v"));
    assertEquals("index 0", stored(null, "business_products/r1/b"));

    // With "paris" selected, business_products goes to "business-paris" even though index 3 is
    // passed, and pros is still read from the default database.
    js.call(p -> js.fb.setCurrentDatabase("paris", p));
    js.run(() -> js.fb.persistString("business_products/r1/c", "named", 3));
    assertEquals("named", stored("business-paris", "business_products/r1/c"));
    assertEquals("master", js.call(p -> js.fb.fetch("pros/r1/name", 3, p)));
  }

  @Test
  public void aVeventReachesALiveMonitorThroughTheUatBump() {
    js.run(() -> js.fb.persistMap("calendar_vevents/r2/v1", map("s", "2024-06-01", "t", "Cut", "uat", 5), 0));
    assertEquals(set("v1"), keys(js.call(p -> js.fb.monitorVevents("r2", "2024-01-01", 0, p))));
    // Changing only the title field sends no event; markVeventAsUpdated then sends exactly one,
    // and its json shows the new title under the key "title" even though the field is stored as
    // "t".
    js.run(() -> js.fb.persistString("calendar_vevents/r2/v1/t", "Color", 0));
    assertTrue(js.sent(VEVENT).isEmpty());
    js.run(() -> js.fb.markVeventAsUpdated("v1", "r2", 0));
    assertEquals(1, js.sent(VEVENT).size());
    assertTrue(((String) js.last(VEVENT).get("json")).contains("\"title\":\"Color\""));
  }

  @Test
  public void castSnapshotKeepsIntsAndSendsLargerNumbersAsDoubles() {
    // When a whole node is fetched, every number comes back as a Double: 42 becomes 42.0 and
    // 3000000000 becomes 3.0e9. Fetching a single leaf keeps 42 as an Integer, while 3e9, beyond
    // int range, stays a Double.
    js.run(() -> js.fb.persistMap("business_products/r3", map("small", 42, "big", 3000000000L, "low", -3000000000L, "half", 2.5), 0));
    Map<?, ?> node = (Map<?, ?>) js.call(p -> js.fb.fetch("business_products/r3", 0, p));
    assertEquals(Arrays.asList(42.0, 3.0e9, -3.0e9, 2.5), Arrays.asList(node.get("small"), node.get("big"), node.get("low"), node.get("half")));
    assertEquals(42, js.call(p -> js.fb.fetch("business_products/r3/small", 0, p)));
    assertEquals(3.0e9, js.call(p -> js.fb.fetch("business_products/r3/big", 0, p)));
  }

  @Test
  public void posSequenceClaimsTheLowestFreeNumberAndReusesAFreedOne() {
    // Sequences 1, 2 and 4 are taken, so the first claim gets 3, the lowest gap, and the next gets
    // 5. After 2 is freed, the next claim gets 2 back.
    js.run(() -> js.fb.persistMap("pos_periods/r4/d/sequences", map("1", true, "2", true, "4", true), 0));
    assertEquals(3, js.call(p -> js.fb.getPOSSequence("r4", "d", p)));
    assertEquals(5, js.call(p -> js.fb.getPOSSequence("r4", "d", p)));
    js.call(p -> js.fb.freePOSSequence("r4", "d", "2", p));
    assertEquals(2, js.call(p -> js.fb.getPOSSequence("r4", "d", p)));
  }

  @Test
  public void periodBoundsAreInclusive() {
    // The lookups use values on the edges of the seeded periods, so each one passes only if an
    // equal bound counts as inside the period.
    writePeriods(js, "r5");
    assertEquals(set("p2"), keys(js.call(p -> js.fb.fetchRelatedPeriod("200", "prev", "r5", p))));
    assertEquals(set("p1"), keys(js.call(p -> js.fb.fetchRelatedPeriod("100", "next", "r5", p))));
    assertEquals(set("p2"), keys(js.call(p -> js.fb.fetchAbsolutePeriod("r5", 200.0 - 86400000, p))));
    assertEquals(set("k2"), keys(js.call(p -> js.fb.fetchRelatedAccountingPeriod("r5", "k2", "2024", "prev", p))));
    assertEquals(set("k1"), keys(js.call(p -> js.fb.fetchRelatedAccountingPeriod("r5", "k1", "2024", "next", p))));
  }

  @Test
  public void subscribeWithPaginationLimits() {
    String path = writeMovements(js, "r6");
    // The two counts after the strings ask for the first or the last n. Ordered by kind, the first
    // 2 are m1 and m3 and the last 1 is m2. Ordered by key, the last 1 is m3, and starting at m2
    // the first 1 is m2. With no ordering, the first 1 is m1.
    assertEquals(set("m1", "m3"), keys(js.call(p -> js.fb.subscribeWithPagination(path, "kind", "", "", "", 2, 0, 0, p))));
    assertEquals(set("m2"), keys(js.call(p -> js.fb.subscribeWithPagination(path, "kind", "", "", "", 0, 1, 0, p))));
    assertEquals(set("m3"), keys(js.call(p -> js.fb.subscribeWithPagination(path, "key", "", "", "", 0, 1, 0, p))));
    assertEquals(set("m2"), keys(js.call(p -> js.fb.subscribeWithPagination(path, "key", "m2", "", "", 1, 0, 0, p))));
    assertEquals(set("m1"), keys(js.call(p -> js.fb.subscribeWithPagination(path, "", "", "", "", 1, 0, 0, p))));
    // These bad combinations throw synchronously, before any promise is touched, which is why null
    // is passed as the promise: both counts set at once, both bounds on kind, and a key ordering
    // given a "1".
    assertThrows(IllegalArgumentException.class, () -> js.fb.subscribeWithPagination(path, "createdAt", "", "", "", 1, 1, 0, null));
    assertThrows(IllegalArgumentException.class, () -> js.fb.subscribe(path, "kind", "out", "out", "", "", 0, null));
    assertThrows(IllegalArgumentException.class, () -> js.fb.subscribe(path, "key", "", "", "", "1", 0, null));
  }

  @Test
  public void aWeakPasswordAndAWrongPasswordFail() {
    // A five-character password is rejected as WEAK_PASSWORD. After a six-character one creates
    // the account, a second account with the same email is rejected as USER_NOT_CREATED.
    assertEquals("reject WEAK_PASSWORD", js.call(p -> js.fb.createAccount("r7@example.com", "12345", p)));
    js.call(p -> js.fb.createAccount("r7@example.com", "123456", p));
    assertEquals("reject USER_NOT_CREATED", js.call(p -> js.fb.createAccount("r7@example.com", "1234567", p)));
    // A wrong password resolves false instead of rejecting, and a failed sign-in sends an event
    // that includes the credentials that were tried.
    assertEquals(false, js.call(p -> js.fb.confirmPassword("r7@example.com", "654321", p)));
    js.run(() -> js.fb.authWithEmailAndPassword("r7@example.com", "654321"));
    Map<?, ?> failed = js.last("FIREBASE_EVENT/FIREBASE_USER_AUTH_FAILED");
    assertEquals("654321", ((Map<?, ?>) failed.get("credentials")).get("password"));
    // This token makes the promise resolve false instead of rejecting.
    assertEquals(false, js.call(p -> js.fb.signInWithToken("e30.eyJ1aWQiOiJub2JvZHkifQ.", p)));
  }

  @Test
  public void anInvalidVeventJsonWritesNothing() {
    // The JSON is cut off partway, so the write must store nothing under r8 and must not send an
    // invalidation event.
    js.run(() -> js.fb.persistVevent("v1", "r8", "{\"start\":", array("2024-01-01"), 0));
    assertNull(stored(null, "calendar_vevents/r8"));
    assertTrue(js.sent("AVAILABILITIES_WERE_INVALIDATED").isEmpty());
  }
}
