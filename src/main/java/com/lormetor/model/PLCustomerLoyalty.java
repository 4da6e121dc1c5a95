/*
 * Six primitive numbers, none nullable, each defaulting to 0.
 */
package com.lormetor.model;

public class PLCustomerLoyalty {
    public int amount;

    public long createdAt;

    public long deletedAt;

    public int points;

    public long updatedAt;

    public int visits;
}
