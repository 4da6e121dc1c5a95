/*
 * Holds two string fields that LoganSquare maps to the JSON keys id and periodId.
 */
package com.lormetor.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class PLReceipt {

    @JsonField(name = "id")
    public String id;

    @JsonField(name = "periodId")
    public String periodId;
}
