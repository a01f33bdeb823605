package com.vmware.cis.kv.client.exception;

/**
 * The key value service answered with its OptimisticLocking fault.
 */
public class OptimisticLockingException extends KVException {
   private static final long serialVersionUID = 1L;

   public OptimisticLockingException(String message) {
      super(message);
   }

   public OptimisticLockingException(Throwable cause) {
      super(cause);
   }
}
