package com.vmware.cis.kv.client.exception;

/**
 * A key value service call failed.
 */
public class KVException extends Exception {
   private static final long serialVersionUID = 1L;

   public KVException(String message) {
      super(message);
   }

   public KVException(Throwable cause) {
      super(cause);
   }
}
