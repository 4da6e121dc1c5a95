/*
 * Holds the fields that LoganSquare maps to the JSON keys named in each @JsonField annotation. The
 * Java names are short while the keys are spelled out, so any code that reads or writes the JSON
 * must use the key names.
 */
package com.lormetor.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class PLVevent {
    /**
     * abs, cu and r are nested objects that their own mappers handle; each one is null when its
     * key is absent or JSON null.
     */
    @JsonField(name="abs")
    public PLAbsence abs;
    /**
     * Boxed Boolean and Integer fields can hold null; the mapper keeps null for JSON null and
     * leaves the field out when writing. Primitive int and long fields default to 0 and are always
     * written.
     */
    @JsonField(name="allDay")
    public Boolean ad;
    @JsonField(name="comment")
    public String c;
    @JsonField(name="calendars")
    public String ca;
    @JsonField(name="createdAt")
    public long cat;
    @JsonField(name="createdBy")
    public String cby;
    @JsonField(name="customer")
    public PLCustomer cu;
    @JsonField(name="duration")
    public int d;
    @JsonField(name="deletedAt")
    public long dat;
    @JsonField(name="deletedBy")
    public String dby;
    @JsonField(name="attendanceIsDayOff")
    public Boolean doff;
    @JsonField(name="fromOrigin")
    public String fo;
    @JsonField(name="honored")
    public Boolean h;
    @JsonField(name="newCustomer")
    public Boolean nc;
    @JsonField(name="chargeId")
    public String opcid;
    @JsonField(name="cancelRate")
    public Integer opcr;
    @JsonField(name="isDeposit")
    public String opd;
    @JsonField(name="last4")
    public String opl4;
    @JsonField(name="lateCancelationDelay")
    public Integer oplcd;
    @JsonField(name="noShowRate")
    public Integer opnsr;
    @JsonField(name="paymentMethod")
    public String oppm;
    @JsonField(name="isPrePayment")
    public Boolean oppp;
    @JsonField(name="tpeChargeIds")
    public String optpecid;
    @JsonField(name="userPaysFees")
    public Boolean opuf;
    @JsonField(name="price")
    public Integer p;
    @JsonField(name="receipt")
    public PLReceipt r;
    @JsonField(name="removedFrom")
    public String rf;
    @JsonField(name="start")
    public String s;
    @JsonField(name="selectedCalendars")
    public String sca;
    @JsonField(name="service")
    public String se;
    @JsonField(name="serviceOrigin")
    public String seo;
    /**
     * seoi is a primitive int, so an absent serviceOriginIndex reads as 0, unlike the Integer seop
     * below it.
     */
    @JsonField(name="serviceOriginIndex")
    public int seoi;
    @JsonField(name="serviceOriginPrice")
    public Integer seop;
    @JsonField(name="sequence")
    public String sq;
    @JsonField(name="startTime")
    public int st;
    @JsonField(name="title")
    public String t;
    @JsonField(name="updatedAt")
    public long uat;
    @JsonField(name="userDuration")
    public int ud;
}
