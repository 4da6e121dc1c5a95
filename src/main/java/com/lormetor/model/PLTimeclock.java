/*
 * Holds one calendar string and five long fields, which LoganSquare maps to keys of the same
 * names. The longs stay 0 when a key is absent.
 */
package com.lormetor.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class PLTimeclock {

    @JsonField(name = "calendar")
    public String calendar;

    @JsonField(name = "createdAt")
    public long createdAt;

    @JsonField(name = "deletedAt")
    public long deletedAt;

    @JsonField(name = "end")
    public long end;

    @JsonField(name = "start")
    public long start;

    @JsonField(name = "updatedAt")
    public long updatedAt;
}
