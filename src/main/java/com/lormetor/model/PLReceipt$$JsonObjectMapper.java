/*
 * Converts PLReceipt to and from JSON through Jackson's streaming API. parse steps through the
 * tokens of one object and passes each key to parseField, which fills the matching field.
 * serialize writes the fields back and leaves out any field that is null.
 */
package com.lormetor.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PLReceipt$$JsonObjectMapper extends JsonMapper<PLReceipt> {
  @Override
  public PLReceipt parse(JsonParser jsonParser) throws IOException {
    PLReceipt instance = new PLReceipt();
    // A parser that has not started yet has no current token, so it is advanced once. A parser
    // handed over from an enclosing mapper already sits on the value.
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
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(PLReceipt instance, String fieldName, JsonParser jsonParser)
      throws IOException {
    if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsString(null);
    } else if ("periodId".equals(fieldName)) {
      instance.periodId = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(PLReceipt object, JsonGenerator jsonGenerator, boolean writeStartAndEnd)
      throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null string is left out rather than written as JSON null, so parsing the output leaves it
    // null again.
    if (object.id != null) {
      jsonGenerator.writeStringField("id", object.id);
    }
    if (object.periodId != null) {
      jsonGenerator.writeStringField("periodId", object.periodId);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
