/*
 * Converts PLVevent to and from JSON through Jackson's streaming API, and hands nested values to
 * the mappers for PLAbsence, PLCustomer and PLReceipt. parse confirms the input is an object;
 * then, for each key, it moves onto the value and calls parseField. parseField assigns the field
 * whose JSON key matches and ignores the rest. serialize writes the same keys back: boxed and
 * reference fields only when non-null, primitive fields always. The three nested mappers are
 * looked up once, when the class loads, and every call shares them.
 */
package com.lormetor.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PLVevent$$JsonObjectMapper extends JsonMapper<PLVevent> {
  /**
   * Fetched from LoganSquare's registry once per class load, so parseField and serialize need no
   * lookup on each call.
   */
  private static final JsonMapper<PLCustomer> COM_LORMETOR_MODEL_PLCUSTOMER__JSONOBJECTMAPPER = LoganSquare.mapperFor(PLCustomer.class);

  private static final JsonMapper<PLAbsence> COM_LORMETOR_MODEL_PLABSENCE__JSONOBJECTMAPPER = LoganSquare.mapperFor(PLAbsence.class);

  private static final JsonMapper<PLReceipt> COM_LORMETOR_MODEL_PLRECEIPT__JSONOBJECTMAPPER = LoganSquare.mapperFor(PLReceipt.class);

  @Override
  public PLVevent parse(JsonParser jsonParser) throws IOException {
    PLVevent instance = new PLVevent();
    // Advancing only when there is no current token lets the same method start a fresh parser or
    // continue one that an enclosing mapper has placed on a nested value.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value that is not an object, for example JSON null under a key, gives null. skipChildren
    // moves past an array so the enclosing loop stays aligned.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // The loop runs until this object's own END_OBJECT. Each pass starts on a FIELD_NAME token,
    // and the extra nextToken below moves onto its value before parseField reads it.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Steps over an object or array under a key that parseField left unread. After a nested
      // mapper has parsed a value, the parser sits on END_OBJECT, where this call does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(PLVevent instance, String fieldName, JsonParser jsonParser)
      throws IOException {
    // Delegates the whole nested object. If the key holds JSON null, the nested parse sees
    // VALUE_NULL and returns null, so abs is left null.
    if ("abs".equals(fieldName)) {
      instance.abs = COM_LORMETOR_MODEL_PLABSENCE__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("allDay".equals(fieldName)) {
      // Checking for VALUE_NULL first keeps JSON null as a Java null. getValueAsBoolean alone
      // would turn it into false, and serialize would then write allDay as false instead of
      // leaving it out.
      instance.ad = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
    } else if ("comment".equals(fieldName)) {
      // getValueAsString returns the text of any scalar, so a JSON number or boolean under a
      // string key is stored as its text. JSON null, an object or an array gives null.
      instance.c = jsonParser.getValueAsString(null);
    } else if ("calendars".equals(fieldName)) {
      instance.ca = jsonParser.getValueAsString(null);
    } else if ("createdAt".equals(fieldName)) {
      // getValueAsLong returns 0 for JSON null or an unconvertible value, so cat cannot tell a
      // missing timestamp from zero.
      instance.cat = jsonParser.getValueAsLong();
    } else if ("createdBy".equals(fieldName)) {
      instance.cby = jsonParser.getValueAsString(null);
    } else if ("customer".equals(fieldName)) {
      instance.cu = COM_LORMETOR_MODEL_PLCUSTOMER__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("duration".equals(fieldName)) {
      // d is a primitive int, so JSON null or a missing key leaves 0, which serialize then writes
      // as duration 0.
      instance.d = jsonParser.getValueAsInt();
    } else if ("deletedAt".equals(fieldName)) {
      instance.dat = jsonParser.getValueAsLong();
    } else if ("deletedBy".equals(fieldName)) {
      instance.dby = jsonParser.getValueAsString(null);
    } else if ("attendanceIsDayOff".equals(fieldName)) {
      instance.doff = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
    } else if ("fromOrigin".equals(fieldName)) {
      instance.fo = jsonParser.getValueAsString(null);
    } else if ("honored".equals(fieldName)) {
      instance.h = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
    } else if ("newCustomer".equals(fieldName)) {
      instance.nc = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
    } else if ("chargeId".equals(fieldName)) {
      instance.opcid = jsonParser.getValueAsString(null);
    } else if ("cancelRate".equals(fieldName)) {
      // Integer fields read this way keep null for JSON null. A number such as 15 is stored as 15,
      // and serialize writes cancelRate only when opcr is non-null.
      instance.opcr = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsInt() : null;
    } else if ("isDeposit".equals(fieldName)) {
      instance.opd = jsonParser.getValueAsString(null);
    } else if ("last4".equals(fieldName)) {
      instance.opl4 = jsonParser.getValueAsString(null);
    } else if ("lateCancelationDelay".equals(fieldName)) {
      instance.oplcd = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsInt() : null;
    } else if ("noShowRate".equals(fieldName)) {
      instance.opnsr = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsInt() : null;
    } else if ("paymentMethod".equals(fieldName)) {
      instance.oppm = jsonParser.getValueAsString(null);
    } else if ("isPrePayment".equals(fieldName)) {
      instance.oppp = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
    } else if ("tpeChargeIds".equals(fieldName)) {
      instance.optpecid = jsonParser.getValueAsString(null);
    } else if ("userPaysFees".equals(fieldName)) {
      instance.opuf = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
    } else if ("price".equals(fieldName)) {
      instance.p = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsInt() : null;
    } else if ("receipt".equals(fieldName)) {
      instance.r = COM_LORMETOR_MODEL_PLRECEIPT__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("removedFrom".equals(fieldName)) {
      instance.rf = jsonParser.getValueAsString(null);
    } else if ("start".equals(fieldName)) {
      instance.s = jsonParser.getValueAsString(null);
    } else if ("selectedCalendars".equals(fieldName)) {
      instance.sca = jsonParser.getValueAsString(null);
    } else if ("service".equals(fieldName)) {
      instance.se = jsonParser.getValueAsString(null);
    } else if ("serviceOrigin".equals(fieldName)) {
      instance.seo = jsonParser.getValueAsString(null);
    } else if ("serviceOriginIndex".equals(fieldName)) {
      // seoi is a primitive int, unlike seop, so an absent or null serviceOriginIndex reads as 0
      // and is always written back.
      instance.seoi = jsonParser.getValueAsInt();
    } else if ("serviceOriginPrice".equals(fieldName)) {
      instance.seop = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsInt() : null;
    } else if ("sequence".equals(fieldName)) {
      instance.sq = jsonParser.getValueAsString(null);
    } else if ("startTime".equals(fieldName)) {
      instance.st = jsonParser.getValueAsInt();
    } else if ("title".equals(fieldName)) {
      instance.t = jsonParser.getValueAsString(null);
    } else if ("updatedAt".equals(fieldName)) {
      instance.uat = jsonParser.getValueAsLong();
    } else if ("userDuration".equals(fieldName)) {
      // This is the last branch; a key that matches none of them falls through with no effect, and
      // parse then skips its value.
      instance.ud = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(PLVevent object, JsonGenerator jsonGenerator, boolean writeStartAndEnd)
      throws IOException {
    // With writeStartAndEnd false, the caller has already opened the object and will close it, so
    // these fields are added to it. The nested calls below pass true so each nested value becomes
    // a complete object.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.abs != null) {
      // The key is written on its own because the nested mapper then writes the value object with
      // its own braces.
      jsonGenerator.writeFieldName("abs");
      COM_LORMETOR_MODEL_PLABSENCE__JSONOBJECTMAPPER.serialize(object.abs, jsonGenerator, true);
    }
    if (object.ad != null) {
      jsonGenerator.writeBooleanField("allDay", object.ad);
    }
    if (object.c != null) {
      jsonGenerator.writeStringField("comment", object.c);
    }
    if (object.ca != null) {
      jsonGenerator.writeStringField("calendars", object.ca);
    }
    // Primitive fields are written unconditionally, so a cat of 0 becomes createdAt 0 in the
    // output.
    jsonGenerator.writeNumberField("createdAt", object.cat);
    if (object.cby != null) {
      jsonGenerator.writeStringField("createdBy", object.cby);
    }
    if (object.cu != null) {
      jsonGenerator.writeFieldName("customer");
      COM_LORMETOR_MODEL_PLCUSTOMER__JSONOBJECTMAPPER.serialize(object.cu, jsonGenerator, true);
    }
    jsonGenerator.writeNumberField("duration", object.d);
    jsonGenerator.writeNumberField("deletedAt", object.dat);
    if (object.dby != null) {
      jsonGenerator.writeStringField("deletedBy", object.dby);
    }
    if (object.doff != null) {
      jsonGenerator.writeBooleanField("attendanceIsDayOff", object.doff);
    }
    if (object.fo != null) {
      jsonGenerator.writeStringField("fromOrigin", object.fo);
    }
    if (object.h != null) {
      jsonGenerator.writeBooleanField("honored", object.h);
    }
    if (object.nc != null) {
      jsonGenerator.writeBooleanField("newCustomer", object.nc);
    }
    if (object.opcid != null) {
      jsonGenerator.writeStringField("chargeId", object.opcid);
    }
    if (object.opcr != null) {
      // The null check above is required, because unboxing a null opcr for writeNumberField would
      // throw NullPointerException.
      jsonGenerator.writeNumberField("cancelRate", object.opcr);
    }
    if (object.opd != null) {
      jsonGenerator.writeStringField("isDeposit", object.opd);
    }
    if (object.opl4 != null) {
      jsonGenerator.writeStringField("last4", object.opl4);
    }
    if (object.oplcd != null) {
      jsonGenerator.writeNumberField("lateCancelationDelay", object.oplcd);
    }
    if (object.opnsr != null) {
      jsonGenerator.writeNumberField("noShowRate", object.opnsr);
    }
    if (object.oppm != null) {
      jsonGenerator.writeStringField("paymentMethod", object.oppm);
    }
    if (object.oppp != null) {
      jsonGenerator.writeBooleanField("isPrePayment", object.oppp);
    }
    if (object.optpecid != null) {
      jsonGenerator.writeStringField("tpeChargeIds", object.optpecid);
    }
    if (object.opuf != null) {
      jsonGenerator.writeBooleanField("userPaysFees", object.opuf);
    }
    if (object.p != null) {
      jsonGenerator.writeNumberField("price", object.p);
    }
    if (object.r != null) {
      jsonGenerator.writeFieldName("receipt");
      COM_LORMETOR_MODEL_PLRECEIPT__JSONOBJECTMAPPER.serialize(object.r, jsonGenerator, true);
    }
    if (object.rf != null) {
      jsonGenerator.writeStringField("removedFrom", object.rf);
    }
    if (object.s != null) {
      jsonGenerator.writeStringField("start", object.s);
    }
    if (object.sca != null) {
      jsonGenerator.writeStringField("selectedCalendars", object.sca);
    }
    if (object.se != null) {
      jsonGenerator.writeStringField("service", object.se);
    }
    if (object.seo != null) {
      jsonGenerator.writeStringField("serviceOrigin", object.seo);
    }
    jsonGenerator.writeNumberField("serviceOriginIndex", object.seoi);
    if (object.seop != null) {
      jsonGenerator.writeNumberField("serviceOriginPrice", object.seop);
    }
    if (object.sq != null) {
      jsonGenerator.writeStringField("sequence", object.sq);
    }
    jsonGenerator.writeNumberField("startTime", object.st);
    if (object.t != null) {
      jsonGenerator.writeStringField("title", object.t);
    }
    jsonGenerator.writeNumberField("updatedAt", object.uat);
    jsonGenerator.writeNumberField("userDuration", object.ud);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
