/*
 * Data holder for one cures entry. Primitive fields default to 0 when absent; boxed and reference
 * fields stay null and are omitted on output.
 */
package com.lormetor.model;

import java.util.Map;

public class PLCustomerCures {

    public Boolean __altered;

    public long         boughtAt;

    public long         deletedAt;

    public Long         expires;

    public int          lastVisitPrice;

    public String       modelId;

    public int          price;

    public int          quantity;

    public long         remainingAmount;

    public Map<String,Boolean> services;

    public Integer      size;

    public long         unitPrice;
}
