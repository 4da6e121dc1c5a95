/*
 * Reads and writes PLCustomerLoyalty as JSON for each entry of the customer's loyalty map. Every
 * field is a primitive number, so none is ever skipped. serialize always writes all six keys, and
 * parse leaves keys absent from the input at their default of 0.
 */
package com.lormetor.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public final class PLCustomerLoyalty$$JsonObjectMapper extends JsonMapper<PLCustomerLoyalty> {
  @Override
  public PLCustomerLoyalty parse(JsonParser jsonParser) throws java.io.IOException {
    PLCustomerLoyalty instance = new PLCustomerLoyalty();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // A non-object value returns null, which the customer mapper stores as a null loyalty entry.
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
  public void parseField(PLCustomerLoyalty instance, String fieldName, JsonParser jsonParser) throws java.io.IOException {
    if ("amount".equals(fieldName)) {
      // A JSON null or non-numeric value reads as 0 through Jackson's default, so it cannot be
      // told apart from a real zero.
      instance.amount = jsonParser.getValueAsInt();
    } else if ("createdAt".equals(fieldName)) {
      instance.createdAt = jsonParser.getValueAsLong();
    } else if ("deletedAt".equals(fieldName)) {
      instance.deletedAt = jsonParser.getValueAsLong();
    } else if ("points".equals(fieldName)) {
      instance.points = jsonParser.getValueAsInt();
    } else if ("updatedAt".equals(fieldName)) {
      instance.updatedAt = jsonParser.getValueAsLong();
    } else if ("visits".equals(fieldName)) {
      instance.visits = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(PLCustomerLoyalty object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws java.io.IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // All six fields are written with no null checks, in the same alphabetical order that
    // parseField tests them.
    jsonGenerator.writeNumberField("amount", object.amount);
    jsonGenerator.writeNumberField("createdAt", object.createdAt);
    jsonGenerator.writeNumberField("deletedAt", object.deletedAt);
    jsonGenerator.writeNumberField("points", object.points);
    jsonGenerator.writeNumberField("updatedAt", object.updatedAt);
    jsonGenerator.writeNumberField("visits", object.visits);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
