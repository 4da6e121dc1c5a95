/*
 * Converts PLPro objects to and from JSON with the same parse, parseField and serialize flow as
 * the other mappers. Three fields are plain strings, and defaultSettings is a string-to-string map
 * read from and written as a nested JSON object. serialize omits null fields but keeps null map
 * values as explicit JSON nulls.
 */
package com.lormetor.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.util.HashMap;
import java.util.Map;

public final class PLPro$$JsonObjectMapper extends JsonMapper<PLPro> {
  @Override
  public PLPro parse(JsonParser jsonParser) throws java.io.IOException {
    PLPro instance = new PLPro();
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
  public void parseField(PLPro instance, String fieldName, JsonParser jsonParser) throws java.io.IOException {
    if ("businesses".equals(fieldName)) {
      // businesses is read as a single string. If the JSON holds an array here, getValueAsString
      // yields null, and parse's skipChildren then consumes the array.
      instance.businesses = jsonParser.getValueAsString(null);
    } else if ("defaultSettings".equals(fieldName)) {
      // A nested object becomes a HashMap. For example, {"k":"v","n":null} gives k to "v" and n to
      // null, while any non-object value sets the field to null.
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
        instance.defaultSettings = collection1;
      } else {
        instance.defaultSettings = null;
      }
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    } else if ("shortName".equals(fieldName)) {
      instance.shortName = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(PLPro object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws java.io.IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.businesses != null) {
      jsonGenerator.writeStringField("businesses", object.businesses);
    }
    // Skipped entirely when null. When present, each entry is written under its key, which must be
    // non-null because toString is called on it.
    if (object.defaultSettings != null) {
      Map<String, String> lslocaldefaultSettings = object.defaultSettings;
      jsonGenerator.writeFieldName("defaultSettings");
      jsonGenerator.writeStartObject();
      for (Map.Entry<String, String> entry1 : lslocaldefaultSettings.entrySet()) {
        jsonGenerator.writeFieldName(entry1.getKey().toString());
        if (entry1.getValue() != null) jsonGenerator.writeString(entry1.getValue());
        else jsonGenerator.writeNull();
      }
      jsonGenerator.writeEndObject();
    }
    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }
    if (object.shortName != null) {
      jsonGenerator.writeStringField("shortName", object.shortName);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
