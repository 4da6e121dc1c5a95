/*
 * Data holder for the PLPro JSON mapper; every field is nullable.
 */
package com.lormetor.model;

import java.util.Map;

public class PLPro {

    public String businesses;

    public Map<String, String> defaultSettings;

    public String name;

    public String shortName;
}
