/*
 * Holds a code string and two long fields that LoganSquare maps to keys of the same names.
 */
package com.lormetor.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class PLTimeclockCode {

    @JsonField(name = "code")
    public String code;

    @JsonField(name = "createdAt")
    public long createdAt;

    @JsonField(name = "updatedAt")
    public long updatedAt;
}
