/*
 * Data holder filled and read by its JSON mapper. Every field is an object type, so keys absent
 * from the JSON stay null and are then left out when it is serialized again.
 */
package com.lormetor.model;

import java.util.Map;

public class PLCustomer {

  public String id;

  public String businessId;
  public Boolean d;

  public Long   createdAt;
  public Long   deletedAt;

  public String comment;
  public String email;
  public String gender;
  public String name;
  public String parent;
  public String phone;
  public Map<String,Integer> birthday;
  public Boolean skipReminders;

  public Map<String,PLCustomerCures> cures;
  public Map<String,String> recurringVevents;
  public Map<String,String> vevents;
  public Map<String,Boolean> children;
  public Map<String,PLCustomerLoyalty> loyalty;

}
