/*
 * Converts PLCustomer objects to and from JSON using Jackson's streaming parser and generator,
 * following LoganSquare's JsonMapper contract. parse walks one JSON object key by key and hands
 * each value to parseField, which fills the matching field and leaves unknown keys untouched.
 * serialize writes the non-null fields back in the same alphabetical key order. Map-valued fields
 * become nested JSON objects. The cures and loyalty maps hand each entry to two shared nested
 * mappers, so both directions recurse through those classes' own mappers.
 */
package com.lormetor.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.util.HashMap;
import java.util.Map;

public final class PLCustomer$$JsonObjectMapper extends JsonMapper<PLCustomer> {
  /**
   * Looked up once when this class initializes, then reused for every cures entry in both parse
   * and serialize.
   */
  private static final JsonMapper<PLCustomerCures> PL_CUSTOMER_CURES_MAPPER = LoganSquare.mapperFor(PLCustomerCures.class);

  /**
   * Shared the same way as the cures mapper, for every loyalty entry.
   */
  private static final JsonMapper<PLCustomerLoyalty> PL_CUSTOMER_LOYALTY_MAPPER = LoganSquare.mapperFor(PLCustomerLoyalty.class);

  @Override
  public PLCustomer parse(JsonParser jsonParser) throws java.io.IOException {
    PLCustomer instance = new PLCustomer();
    // A fresh parser has no current token yet, so it is advanced once. A parser already positioned
    // on a value, as when an enclosing mapper calls this one, is read from where it stands.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object start, such as a JSON null or an array, yields null.
    // skipChildren consumes a whole array so the caller's parser stays aligned, and does nothing
    // for a scalar.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass starts on a FIELD_NAME token, and the loop stops at this object's closing brace.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves onto the value, so parseField sees the value's own token rather than the key.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // For an unknown key that holds an object or array, this skips its whole subtree so the next
      // nextToken lands on the following key. After a handled map the parser sits on END_OBJECT,
      // where skipChildren does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(PLCustomer instance, String fieldName, JsonParser jsonParser) throws java.io.IOException {
    // Every map field is read this way: a nested object becomes a fresh HashMap, and any other
    // value sets the field to null. For example, {"birthday":{"a":3,"b":null}} gives a map of a to
    // 3 and b to null.
    if ("birthday".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
        HashMap<String, Integer> collection1 = new HashMap<String, Integer>();
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
          // The key is read while the parser is still on the FIELD_NAME, before it advances to the
          // value.
          String key = jsonParser.getText();
          jsonParser.nextToken();
          if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
            collection1.put(key, null);
          } else {
            collection1.put(key, jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : jsonParser.getValueAsInt());
          }
        }
        instance.birthday = collection1;
      } else {
        instance.birthday = null;
      }
    } else if ("businessId".equals(fieldName)) {
      // getValueAsString returns null for a JSON null or a nested structure, and the text of any
      // other scalar, so a number 42 is stored as "42".
      instance.businessId = jsonParser.getValueAsString(null);
    } else if ("children".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
        HashMap<String, Boolean> collection1 = new HashMap<String, Boolean>();
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
          String key = jsonParser.getText();
          jsonParser.nextToken();
          if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
            collection1.put(key, null);
          } else {
            collection1.put(key, jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : jsonParser.getValueAsBoolean());
          }
        }
        instance.children = collection1;
      } else {
        instance.children = null;
      }
    } else if ("comment".equals(fieldName)) {
      instance.comment = jsonParser.getValueAsString(null);
    } else if ("createdAt".equals(fieldName)) {
      // Checking for VALUE_NULL keeps the boxed Long null, whereas getValueAsLong alone would turn
      // a JSON null into 0.
      instance.createdAt = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : jsonParser.getValueAsLong();
    } else if ("cures".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
        HashMap<String, PLCustomerCures> collection1 = new HashMap<String, PLCustomerCures>();
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
          String key = jsonParser.getText();
          jsonParser.nextToken();
          if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
            collection1.put(key, null);
          } else {
            // The nested parse starts on the value's START_OBJECT and consumes up to its matching
            // END_OBJECT, leaving this loop's next nextToken on the following key. A non-object
            // value such as a number comes back as null.
            collection1.put(key, PL_CUSTOMER_CURES_MAPPER.parse(jsonParser));
          }
        }
        instance.cures = collection1;
      } else {
        instance.cures = null;
      }
    } else if ("d".equals(fieldName)) {
      instance.d = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : jsonParser.getValueAsBoolean();
    } else if ("deletedAt".equals(fieldName)) {
      instance.deletedAt = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : jsonParser.getValueAsLong();
    } else if ("email".equals(fieldName)) {
      instance.email = jsonParser.getValueAsString(null);
    } else if ("gender".equals(fieldName)) {
      instance.gender = jsonParser.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsString(null);
    } else if ("loyalty".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
        HashMap<String, PLCustomerLoyalty> collection1 = new HashMap<String, PLCustomerLoyalty>();
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
          String key = jsonParser.getText();
          jsonParser.nextToken();
          if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
            collection1.put(key, null);
          } else {
            // Same delegation as for cures, through the shared loyalty mapper, with the same null
            // result for non-object values.
            collection1.put(key, PL_CUSTOMER_LOYALTY_MAPPER.parse(jsonParser));
          }
        }
        instance.loyalty = collection1;
      } else {
        instance.loyalty = null;
      }
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    } else if ("parent".equals(fieldName)) {
      instance.parent = jsonParser.getValueAsString(null);
    } else if ("phone".equals(fieldName)) {
      instance.phone = jsonParser.getValueAsString(null);
    } else if ("recurringVevents".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
        HashMap<String, String> collection1 = new HashMap<String, String>();
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
          String key = jsonParser.getText();
          jsonParser.nextToken();
          if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
            collection1.put(key, null);
          } else {
            collection1.put(key, jsonParser.getValueAsString(null));
          }
        }
        instance.recurringVevents = collection1;
      } else {
        instance.recurringVevents = null;
      }
    } else if ("skipReminders".equals(fieldName)) {
      instance.skipReminders = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : jsonParser.getValueAsBoolean();
    } else if ("vevents".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
        HashMap<String, String> collection1 = new HashMap<String, String>();
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
          String key = jsonParser.getText();
          jsonParser.nextToken();
          if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
            collection1.put(key, null);
          } else {
            collection1.put(key, jsonParser.getValueAsString(null));
          }
        }
        instance.vevents = collection1;
      } else {
        instance.vevents = null;
      }
    }
  }

  @Override
  public void serialize(PLCustomer object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws java.io.IOException {
    // With false, the caller has already opened an object, and these fields are written into it
    // without braces of their own.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null fields are left out entirely rather than written as JSON null, so parsing the output
    // back leaves them null too.
    if (object.birthday != null) {
      Map<String, Integer> lslocalbirthday = object.birthday;
      jsonGenerator.writeFieldName("birthday");
      jsonGenerator.writeStartObject();
      for (Map.Entry<String, Integer> entry1 : lslocalbirthday.entrySet()) {
        // Keys must be non-null, because toString is called on each one.
        jsonGenerator.writeFieldName(entry1.getKey().toString());
        // A null map value is written as an explicit JSON null, which parseField reads back as a
        // null entry, so such entries survive a round trip.
        if (entry1.getValue() != null) jsonGenerator.writeNumber(entry1.getValue());
        else jsonGenerator.writeNull();
      }
      jsonGenerator.writeEndObject();
    }
    if (object.businessId != null) {
      jsonGenerator.writeStringField("businessId", object.businessId);
    }
    if (object.children != null) {
      Map<String, Boolean> lslocalchildren = object.children;
      jsonGenerator.writeFieldName("children");
      jsonGenerator.writeStartObject();
      for (Map.Entry<String, Boolean> entry1 : lslocalchildren.entrySet()) {
        jsonGenerator.writeFieldName(entry1.getKey().toString());
        if (entry1.getValue() != null) jsonGenerator.writeBoolean(entry1.getValue());
        else jsonGenerator.writeNull();
      }
      jsonGenerator.writeEndObject();
    }
    if (object.comment != null) {
      jsonGenerator.writeStringField("comment", object.comment);
    }
    if (object.createdAt != null) {
      jsonGenerator.writeNumberField("createdAt", object.createdAt);
    }
    if (object.cures != null) {
      Map<String, PLCustomerCures> lslocalcures = object.cures;
      jsonGenerator.writeFieldName("cures");
      jsonGenerator.writeStartObject();
      for (Map.Entry<String, PLCustomerCures> entry1 : lslocalcures.entrySet()) {
        jsonGenerator.writeFieldName(entry1.getKey().toString());
        // Passing true makes the nested mapper write its own braces, so each map value becomes its
        // own JSON object.
        if (entry1.getValue() != null) PL_CUSTOMER_CURES_MAPPER.serialize(entry1.getValue(), jsonGenerator, true);
        else jsonGenerator.writeNull();
      }
      jsonGenerator.writeEndObject();
    }
    if (object.d != null) {
      jsonGenerator.writeBooleanField("d", object.d);
    }
    if (object.deletedAt != null) {
      jsonGenerator.writeNumberField("deletedAt", object.deletedAt);
    }
    if (object.email != null) {
      jsonGenerator.writeStringField("email", object.email);
    }
    if (object.gender != null) {
      jsonGenerator.writeStringField("gender", object.gender);
    }
    if (object.id != null) {
      jsonGenerator.writeStringField("id", object.id);
    }
    if (object.loyalty != null) {
      Map<String, PLCustomerLoyalty> lslocalloyalty = object.loyalty;
      jsonGenerator.writeFieldName("loyalty");
      jsonGenerator.writeStartObject();
      for (Map.Entry<String, PLCustomerLoyalty> entry1 : lslocalloyalty.entrySet()) {
        jsonGenerator.writeFieldName(entry1.getKey().toString());
        if (entry1.getValue() != null) PL_CUSTOMER_LOYALTY_MAPPER.serialize(entry1.getValue(), jsonGenerator, true);
        else jsonGenerator.writeNull();
      }
      jsonGenerator.writeEndObject();
    }
    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }
    if (object.parent != null) {
      jsonGenerator.writeStringField("parent", object.parent);
    }
    if (object.phone != null) {
      jsonGenerator.writeStringField("phone", object.phone);
    }
    if (object.recurringVevents != null) {
      Map<String, String> lslocalrecurringVevents = object.recurringVevents;
      jsonGenerator.writeFieldName("recurringVevents");
      jsonGenerator.writeStartObject();
      for (Map.Entry<String, String> entry1 : lslocalrecurringVevents.entrySet()) {
        jsonGenerator.writeFieldName(entry1.getKey().toString());
        if (entry1.getValue() != null) jsonGenerator.writeString(entry1.getValue());
        else jsonGenerator.writeNull();
      }
      jsonGenerator.writeEndObject();
    }
    if (object.skipReminders != null) {
      jsonGenerator.writeBooleanField("skipReminders", object.skipReminders);
    }
    if (object.vevents != null) {
      Map<String, String> lslocalvevents = object.vevents;
      jsonGenerator.writeFieldName("vevents");
      jsonGenerator.writeStartObject();
      for (Map.Entry<String, String> entry1 : lslocalvevents.entrySet()) {
        jsonGenerator.writeFieldName(entry1.getKey().toString());
        if (entry1.getValue() != null) jsonGenerator.writeString(entry1.getValue());
        else jsonGenerator.writeNull();
      }
      jsonGenerator.writeEndObject();
    }
    // Closes only the object opened at the start, so braces stay balanced for either flag value.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
