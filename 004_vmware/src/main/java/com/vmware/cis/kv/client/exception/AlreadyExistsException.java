package com.vmware.cis.kv.client.exception;

/**
 * The key value service answered with its AlreadyExists fault.
 */
public class AlreadyExistsException extends KVException {
   private static final long serialVersionUID = 1L;

   public AlreadyExistsException(String message) {
      super(message);
   }

   public AlreadyExistsException(Throwable cause) {
      super(cause);
   }
}
