/*
 * Converts PLTimeclock to and from JSON through Jackson's streaming API. parse checks that the
 * input is an object, then loops over its keys and lets parseField assign calendar and the five
 * long fields; it skips keys it does not know. serialize writes calendar only when it is non-null
 * but writes every long field, so a timestamp absent from the input comes back out as 0.
 */
package com.lormetor.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PLTimeclock$$JsonObjectMapper extends JsonMapper<PLTimeclock> {
  @Override
  public PLTimeclock parse(JsonParser jsonParser) throws IOException {
    PLTimeclock instance = new PLTimeclock();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // For an unrecognized key, skipChildren skips the whole object or array under it, so the
      // next nextToken reads the following key. After a scalar value it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(PLTimeclock instance, String fieldName, JsonParser jsonParser)
      throws IOException {
    if ("calendar".equals(fieldName)) {
      instance.calendar = jsonParser.getValueAsString(null);
    } else if ("createdAt".equals(fieldName)) {
      // getValueAsLong gives 0 for JSON null or for a value it cannot convert, so a null createdAt
      // becomes 0.
      instance.createdAt = jsonParser.getValueAsLong();
    } else if ("deletedAt".equals(fieldName)) {
      instance.deletedAt = jsonParser.getValueAsLong();
    } else if ("end".equals(fieldName)) {
      instance.end = jsonParser.getValueAsLong();
    } else if ("start".equals(fieldName)) {
      instance.start = jsonParser.getValueAsLong();
    } else if ("updatedAt".equals(fieldName)) {
      instance.updatedAt = jsonParser.getValueAsLong();
    }
  }

  @Override
  public void serialize(PLTimeclock object, JsonGenerator jsonGenerator, boolean writeStartAndEnd)
      throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.calendar != null) {
      jsonGenerator.writeStringField("calendar", object.calendar);
    }
    jsonGenerator.writeNumberField("createdAt", object.createdAt);
    jsonGenerator.writeNumberField("deletedAt", object.deletedAt);
    jsonGenerator.writeNumberField("end", object.end);
    jsonGenerator.writeNumberField("start", object.start);
    jsonGenerator.writeNumberField("updatedAt", object.updatedAt);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
