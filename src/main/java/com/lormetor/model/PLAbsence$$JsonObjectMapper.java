/*
 * Reads and writes PLAbsence as a JSON object with the single key reason.
 */
package com.lormetor.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PLAbsence$$JsonObjectMapper extends JsonMapper<PLAbsence> {
  @Override
  public PLAbsence parse(JsonParser jsonParser) throws IOException {
    PLAbsence instance = new PLAbsence();
    // Advances a parser that has not read its first token yet.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value, including JSON null, is skipped whole and yields null rather than an
    // instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After each value, skipChildren passes over any nested object or array, so unknown keys,
      // even structured ones, are ignored.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(PLAbsence instance, String fieldName, JsonParser jsonParser)
      throws IOException {
    if ("reason".equals(fieldName)) {
      instance.reason = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(PLAbsence object, JsonGenerator jsonGenerator, boolean writeStartAndEnd)
      throws IOException {
    // False writes only the field into an object the caller opened; a null reason is omitted.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.reason != null) {
      jsonGenerator.writeStringField("reason", object.reason);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
