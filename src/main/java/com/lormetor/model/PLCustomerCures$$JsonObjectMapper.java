/*
 * Reads and writes PLCustomerCures as JSON, using the same parse, parseField and serialize flow as
 * the customer mapper, which calls it for each entry of its cures map. The seven primitive fields
 * are always written and read a JSON null as 0. These are boughtAt, deletedAt, lastVisitPrice,
 * price, quantity, remainingAmount and unitPrice. The boxed or reference fields are written only
 * when non-null and read a JSON null as null: __altered, expires, modelId, services and size.
 */
package com.lormetor.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.util.HashMap;
import java.util.Map;

public final class PLCustomerCures$$JsonObjectMapper extends JsonMapper<PLCustomerCures> {
  @Override
  public PLCustomerCures parse(JsonParser jsonParser) throws java.io.IOException {
    PLCustomerCures instance = new PLCustomerCures();
    // Advanced only when unpositioned; when the customer mapper calls this, the parser already
    // sits on START_OBJECT.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // Non-object input returns null, which the customer mapper stores as a null map entry.
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(PLCustomerCures instance, String fieldName, JsonParser jsonParser) throws java.io.IOException {
    if ("__altered".equals(fieldName)) {
      instance.__altered = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : jsonParser.getValueAsBoolean();
    } else if ("boughtAt".equals(fieldName)) {
      // boughtAt is a primitive long, so a JSON null reads as 0 through Jackson's default value.
      instance.boughtAt = jsonParser.getValueAsLong();
    } else if ("deletedAt".equals(fieldName)) {
      instance.deletedAt = jsonParser.getValueAsLong();
    } else if ("expires".equals(fieldName)) {
      // Checking for VALUE_NULL first keeps expires null; without that check a JSON null would
      // become 0.
      instance.expires = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : jsonParser.getValueAsLong();
    } else if ("lastVisitPrice".equals(fieldName)) {
      instance.lastVisitPrice = jsonParser.getValueAsInt();
    } else if ("modelId".equals(fieldName)) {
      instance.modelId = jsonParser.getValueAsString(null);
    } else if ("price".equals(fieldName)) {
      instance.price = jsonParser.getValueAsInt();
    } else if ("quantity".equals(fieldName)) {
      instance.quantity = jsonParser.getValueAsInt();
    } else if ("remainingAmount".equals(fieldName)) {
      instance.remainingAmount = jsonParser.getValueAsLong();
    } else if ("services".equals(fieldName)) {
      // Read like the customer mapper's maps: a non-object value leaves services null.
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
        instance.services = collection1;
      } else {
        instance.services = null;
      }
    } else if ("size".equals(fieldName)) {
      instance.size = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : jsonParser.getValueAsInt();
    } else if ("unitPrice".equals(fieldName)) {
      instance.unitPrice = jsonParser.getValueAsLong();
    }
  }

  @Override
  public void serialize(PLCustomerCures object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws java.io.IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.__altered != null) {
      jsonGenerator.writeBooleanField("__altered", object.__altered);
    }
    // Primitives have no null state and are written unconditionally, so an unset value appears as
    // 0. For example, a parsed {"boughtAt":null} is written back as "boughtAt":0.
    jsonGenerator.writeNumberField("boughtAt", object.boughtAt);
    jsonGenerator.writeNumberField("deletedAt", object.deletedAt);
    if (object.expires != null) {
      jsonGenerator.writeNumberField("expires", object.expires);
    }
    jsonGenerator.writeNumberField("lastVisitPrice", object.lastVisitPrice);
    if (object.modelId != null) {
      jsonGenerator.writeStringField("modelId", object.modelId);
    }
    jsonGenerator.writeNumberField("price", object.price);
    jsonGenerator.writeNumberField("quantity", object.quantity);
    jsonGenerator.writeNumberField("remainingAmount", object.remainingAmount);
    if (object.services != null) {
      Map<String, Boolean> lslocalservices = object.services;
      jsonGenerator.writeFieldName("services");
      jsonGenerator.writeStartObject();
      for (Map.Entry<String, Boolean> entry1 : lslocalservices.entrySet()) {
        jsonGenerator.writeFieldName(entry1.getKey().toString());
        if (entry1.getValue() != null) jsonGenerator.writeBoolean(entry1.getValue());
        else jsonGenerator.writeNull();
      }
      jsonGenerator.writeEndObject();
    }
    if (object.size != null) {
      jsonGenerator.writeNumberField("size", object.size);
    }
    // Like the other primitives, unitPrice is written even when it was never read from the input.
    jsonGenerator.writeNumberField("unitPrice", object.unitPrice);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
