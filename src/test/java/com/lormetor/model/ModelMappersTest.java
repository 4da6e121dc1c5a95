/*
 * Round-trip tests for model classes through LoganSquare: JSON is parsed into the models, checked
 * field by field, serialized again and checked for which keys come back. They pin down three
 * behaviours: null timestamps read as 0 and are written as 0, other null fields and unknown keys
 * are left out of the output, and null entries inside maps survive as explicit nulls.
 */
package com.lormetor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bluelinelabs.logansquare.LoganSquare;
import org.junit.Test;

public class ModelMappersTest {

  @Test
  public void veventWithCustomerReceiptAndAbsenceRoundTrips() throws Exception {
    // Mixed input: null scalars, an unknown key holding nested data, and nested objects and maps
    // whose entries contain nulls.
    String json = "{\"start\":\"2026-12-15 10:00\",\"duration\":30,\"allDay\":null,\"price\":null,"
        + "\"createdAt\":null,\"unknown\":{\"x\":[1,2]},"
        + "\"abs\":{\"reason\":\"sick\"},\"receipt\":{\"id\":\"r1\",\"periodId\":null},"
        + "\"customer\":{\"id\":\"c1\",\"name\":\"Ann\",\"cures\":{\"k1\":{\"quantity\":3,\"size\":null}},"
        + "\"loyalty\":{\"p1\":{\"points\":7}}}}";
    PLVevent vevent = LoganSquare.parse(json, PLVevent.class);
    assertEquals("sick", vevent.abs.reason);
    assertEquals("r1", vevent.r.id);
    assertNull(vevent.r.periodId);
    assertNull(vevent.ad);
    assertNull(vevent.p);
    // A null createdAt parses to 0 in cat, while the other nulls stay null.
    assertEquals(0L, vevent.cat);
    assertEquals(30, vevent.d);
    assertEquals(3, vevent.cu.cures.get("k1").quantity);
    assertNull(vevent.cu.cures.get("k1").size);
    assertEquals(7, vevent.cu.loyalty.get("p1").points);

    String out = LoganSquare.serialize(vevent);
    PLVevent back = LoganSquare.parse(out, PLVevent.class);
    assertEquals("sick", back.abs.reason);
    assertEquals("Ann", back.cu.name);
    // Output writes the zero timestamp as createdAt:0 but leaves out null fields such as allDay
    // and the receipt's periodId, and the unknown key is gone.
    assertTrue(out.contains("\"createdAt\":0"));
    assertFalse(out.contains("allDay"));
    assertFalse(out.contains("periodId"));
    assertFalse(out.contains("unknown"));

    // An explicit null object parses to null, not to an empty object.
    assertNull(LoganSquare.parse("{\"abs\":null}", PLVevent.class).abs);
  }

  @Test
  public void bindingAndAttendanceKeepTimestampsAndDropNulls() throws Exception {
    // createdAt, updatedAt and deletedAt land in cat, uat and dat; the null updatedAt becomes 0.
    PLBinding binding = LoganSquare.parse(
        "{\"start\":\"2026-12-15\",\"createdAt\":12,\"updatedAt\":null,\"deletedAt\":3}", PLBinding.class);
    assertEquals("2026-12-15", binding.s);
    assertEquals(12L, binding.cat);
    assertEquals(0L, binding.uat);
    assertEquals(3L, binding.dat);
    // The exact string pins key order (start, createdAt, updatedAt, deletedAt) and shows the 0
    // written back.
    assertEquals("{\"start\":\"2026-12-15\",\"createdAt\":12,\"updatedAt\":0,\"deletedAt\":3}",
        LoganSquare.serialize(binding));

    PLAttendance attendance = LoganSquare.parse("{\"deletedBy\":\"u1\",\"start\":null}", PLAttendance.class);
    assertEquals("u1", attendance.dby);
    assertNull(attendance.s);
    // The null start is dropped, while all three timestamps appear as 0 although none was in the
    // input.
    assertEquals("{\"createdAt\":0,\"updatedAt\":0,\"deletedAt\":0,\"deletedBy\":\"u1\"}",
        LoganSquare.serialize(attendance));
  }

  @Test
  public void nullMapEntriesAreWrittenAsNullAndParseBack() throws Exception {
    // Every object and map holds only a null entry; getting the exact string back shows each one
    // is written as null rather than dropped.
    String customer = "{\"birthday\":{\"day\":null},\"children\":{\"c1\":null},\"cures\":{\"k1\":null},"
        + "\"loyalty\":{\"p1\":null},\"recurringVevents\":{\"r1\":null},\"vevents\":{\"v1\":null}}";
    assertEquals(customer, LoganSquare.serialize(LoganSquare.parse(customer, PLCustomer.class)));

    PLCustomerCures cures = LoganSquare.parse("{\"services\":{\"s1\":null,\"s2\":true}}", PLCustomerCures.class);
    PLCustomerCures curesBack = LoganSquare.parse(LoganSquare.serialize(cures), PLCustomerCures.class);
    // After the round trip the key with the null Boolean is still present and maps to null.
    assertTrue(curesBack.services.containsKey("s1"));
    assertNull(curesBack.services.get("s1"));
    assertEquals(true, curesBack.services.get("s2"));

    String pro = "{\"defaultSettings\":{\"lang\":null}}";
    // A null field inside a nested object is kept, unlike top-level nulls in the earlier models.
    assertEquals(pro, LoganSquare.serialize(LoganSquare.parse(pro, PLPro.class)));
  }
}
