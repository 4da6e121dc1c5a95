/*
 * Converts PLTimeclockCode to and from JSON with Jackson's streaming parser and generator. parse
 * fills code, createdAt and updatedAt through parseField and ignores other keys. serialize skips a
 * null code but always writes both longs.
 */
package com.lormetor.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PLTimeclockCode$$JsonObjectMapper extends JsonMapper<PLTimeclockCode> {
  @Override
  public PLTimeclockCode parse(JsonParser jsonParser) throws IOException {
    PLTimeclockCode instance = new PLTimeclockCode();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object, such as JSON null or an array, yields null. skipChildren steps
    // over an array so the caller's parser stays in step.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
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
  public void parseField(PLTimeclockCode instance, String fieldName, JsonParser jsonParser)
      throws IOException {
    if ("code".equals(fieldName)) {
      instance.code = jsonParser.getValueAsString(null);
    } else if ("createdAt".equals(fieldName)) {
      // A key repeated in the input is assigned again, so its last value wins.
      instance.createdAt = jsonParser.getValueAsLong();
    } else if ("updatedAt".equals(fieldName)) {
      instance.updatedAt = jsonParser.getValueAsLong();
    }
  }

  @Override
  public void serialize(PLTimeclockCode object, JsonGenerator jsonGenerator,
      boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.code != null) {
      jsonGenerator.writeStringField("code", object.code);
    }
    // Both longs are written even when they are 0, since a primitive long cannot mark absence.
    jsonGenerator.writeNumberField("createdAt", object.createdAt);
    jsonGenerator.writeNumberField("updatedAt", object.updatedAt);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
