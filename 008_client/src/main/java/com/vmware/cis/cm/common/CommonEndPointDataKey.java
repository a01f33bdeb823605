package com.vmware.cis.cm.common;

/**
 * Keys of the endpoint data entries every CIS service may register.
 */
public enum CommonEndPointDataKey {
   /** The URL under which the endpoint is reached from its own host. */
   LOCAL_URL("cis.common.ep.localurl");

   private final String _key;

   private CommonEndPointDataKey(String key) {
      _key = key;
   }

   public String endPointDataKey() {
      return _key;
   }
}
