/*
 * Mapped by its generated mapper; version is null when the key is missing.
 */
package com.lormetor.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The proapp node: the app version that monitorAppUpdates sends as "appUpdate".
 */
@JsonObject
public class PLAppUpdate {
    @JsonField(name = "version")
    public String version;
}
