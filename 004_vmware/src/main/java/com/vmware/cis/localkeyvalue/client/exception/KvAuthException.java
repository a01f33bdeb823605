package com.vmware.cis.localkeyvalue.client.exception;

/**
 * Login to or logout from the local key value service failed.
 */
public class KvAuthException extends Exception {
   private static final long serialVersionUID = 1L;

   public KvAuthException(Throwable cause) {
      super(cause);
   }
}
