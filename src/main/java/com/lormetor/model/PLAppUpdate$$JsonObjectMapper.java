/*
 * Maps PLAppUpdate to and from a JSON object whose only key is version.
 */
package com.lormetor.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PLAppUpdate$$JsonObjectMapper extends JsonMapper<PLAppUpdate> {
  @Override
  public PLAppUpdate parse(JsonParser jsonParser) throws IOException {
    PLAppUpdate instance = new PLAppUpdate();
    // Reads the first token when the parser has not started yet.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any non-object value is skipped and returns null, not an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the nested content of the value just read, leaving the loop on the next key; keys
      // other than version are dropped.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(PLAppUpdate instance, String fieldName, JsonParser jsonParser)
      throws IOException {
    if ("version".equals(fieldName)) {
      instance.version = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(PLAppUpdate object, JsonGenerator jsonGenerator, boolean writeStartAndEnd)
      throws IOException {
    // writeStartAndEnd false lets a caller write version inside its own object; a null version is
    // left out.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.version != null) {
      jsonGenerator.writeStringField("version", object.version);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
