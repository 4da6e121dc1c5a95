/*
 * Each field maps to its annotated key, s to start and the three longs to createdAt, updatedAt and
 * deletedAt; missing keys leave 0 or null.
 */
package com.lormetor.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A calendar binding. Field names match PLVevent's: queried on s and uat, soft-deleted through dat.
 */
@JsonObject
public class PLBinding {
    @JsonField(name = "start")
    public String s;

    @JsonField(name = "createdAt")
    public long cat;

    @JsonField(name = "updatedAt")
    public long uat;

    @JsonField(name = "deletedAt")
    public long dat;
}
