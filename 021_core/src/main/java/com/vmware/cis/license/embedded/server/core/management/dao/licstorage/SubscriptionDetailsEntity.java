/*
 * Immutable holder for a subscription's encoded product restrictions and expiration, built by
 * Jackson through the annotated constructor from JSON properties named
 * encodedProductRestrictionsData and expiration.
 */
package com.vmware.cis.license.embedded.server.core.management.dao.licstorage;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Calendar;

public class SubscriptionDetailsEntity {
   private final String _encodedProductRestrictionsData;
   private final Calendar _expiration;

   /**
    * No validation happens here; whatever Jackson passes, null included, is stored as is in the
    * final fields.
    */
   @JsonCreator
   public SubscriptionDetailsEntity(@JsonProperty("encodedProductRestrictionsData") String encodedProductRestrictionsData,
         @JsonProperty("expiration") Calendar expiration) {
      _encodedProductRestrictionsData = encodedProductRestrictionsData;
      _expiration = expiration;
   }

   public String getEncodedProductRestrictionsData() {
      return _encodedProductRestrictionsData;
   }

   public Calendar getExpiration() {
      return _expiration;
   }
}
