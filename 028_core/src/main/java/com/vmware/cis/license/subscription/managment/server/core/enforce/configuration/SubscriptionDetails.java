/*
 * Holds a subscription's status, type name and expiration date in final fields.
 */
package com.vmware.cis.license.subscription.managment.server.core.enforce.configuration;

import java.util.Date;

public class SubscriptionDetails {

   public static enum Status {
      ACTIVE, INACTIVE
   }

   private final Status _status;
   private final String _typeName;
   private final Date _expirationDate;

   public SubscriptionDetails(String status, String typeName, Date expirationDate) {
      // valueOf accepts exactly "ACTIVE" or "INACTIVE", case-sensitive. Any other string throws
      // IllegalArgumentException, and null throws NullPointerException.
      _status = Status.valueOf(status);
      _typeName = typeName;
      // The Date is stored and later returned by reference, so changes made through either side
      // are shared.
      _expirationDate = expirationDate;
   }

   public Status getStatus() {
      return _status;
   }

   public String getTypeName() {
      return _typeName;
   }

   public Date getExpirationDate() {
      return _expirationDate;
   }

   @Override
   public String toString() {
      return "SubscriptionDetails{" +
         "status=" + _status +
         ", typeName='" + _typeName + '\'' +
         ", expirationDate=" + _expirationDate +
         '}';
   }
}
