package com.vmware.cis.kv.client.exception;

/**
 * The key value service answered with its NotFound fault.
 */
public class NotFoundException extends KVException {
   private static final long serialVersionUID = 1L;

   public NotFoundException(String message) {
      super(message);
   }

   public NotFoundException(Throwable cause) {
      super(cause);
   }
}
