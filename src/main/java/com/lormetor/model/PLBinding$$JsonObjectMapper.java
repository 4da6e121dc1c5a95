/*
 * Maps PLBinding to and from a JSON object with the keys start, createdAt, updatedAt and
 * deletedAt.
 */
package com.lormetor.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PLBinding$$JsonObjectMapper extends JsonMapper<PLBinding> {
  @Override
  public PLBinding parse(JsonParser jsonParser) throws IOException {
    PLBinding instance = new PLBinding();
    // Moves to the first token if parsing has not begun.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input is skipped whole and returns null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Leaves any nested object or array behind so the loop reads the next key; other keys are
      // ignored.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(PLBinding instance, String fieldName, JsonParser jsonParser)
      throws IOException {
    if ("start".equals(fieldName)) {
      instance.s = jsonParser.getValueAsString(null);
    } else if ("createdAt".equals(fieldName)) {
      instance.cat = jsonParser.getValueAsLong();
    } else if ("updatedAt".equals(fieldName)) {
      instance.uat = jsonParser.getValueAsLong();
    } else if ("deletedAt".equals(fieldName)) {
      // getValueAsLong turns null or an unconvertible value into 0; "deletedAt": 12 reads as 12.
      instance.dat = jsonParser.getValueAsLong();
    }
  }

  @Override
  public void serialize(PLBinding object, JsonGenerator jsonGenerator, boolean writeStartAndEnd)
      throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.s != null) {
      jsonGenerator.writeStringField("start", object.s);
    }
    // The timestamps are written even when 0, while a null start is omitted; false
    // writeStartAndEnd writes just these fields.
    jsonGenerator.writeNumberField("createdAt", object.cat);
    jsonGenerator.writeNumberField("updatedAt", object.uat);
    jsonGenerator.writeNumberField("deletedAt", object.dat);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
