package com.vmware.cis.cm.common;

/**
 * Keys of the service attributes every CIS service may register.
 */
public enum CommonServiceAttributeKey {
   /** "true" registers the service for the whole site instead of its LDU. */
   REGISTRATION_AT_SITE("cis.common.registration.atsite");

   private final String _key;

   private CommonServiceAttributeKey(String key) {
      _key = key;
   }

   /**
    * The common key with this attribute key, null if there is none.
    */
   public static CommonServiceAttributeKey getCommonServiceAttributeKey(String key) {
      for (CommonServiceAttributeKey k : values()) {
         if (k._key.equals(key)) {
            return k;
         }
      }
      return null;
   }
}
