/*
 * Each field maps to the key in its annotation, so s reads start and cat reads createdAt; missing
 * longs stay 0 and missing strings stay null.
 */
package com.lormetor.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A calendar attendance, with PLBinding's fields plus dby, which deleteFromTimeclock stamps.
 */
@JsonObject
public class PLAttendance {
    @JsonField(name = "start")
    public String s;

    @JsonField(name = "createdAt")
    public long cat;

    @JsonField(name = "updatedAt")
    public long uat;

    @JsonField(name = "deletedAt")
    public long dat;

    @JsonField(name = "deletedBy")
    public String dby;
}
