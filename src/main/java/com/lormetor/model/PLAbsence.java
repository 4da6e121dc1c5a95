/*
 * Mapped by its generated mapper; reason stays null when the key is missing.
 */
package com.lormetor.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The absence that a vevent carries under "abs"; reason names one of the absence_reasons.
 */
@JsonObject
public class PLAbsence {
    @JsonField(name = "reason")
    public String reason;
}
