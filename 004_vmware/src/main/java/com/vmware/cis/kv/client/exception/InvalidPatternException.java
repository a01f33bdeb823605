package com.vmware.cis.kv.client.exception;

/**
 * The key value service answered with its InvalidPattern fault.
 */
public class InvalidPatternException extends KVException {
   private static final long serialVersionUID = 1L;

   public InvalidPatternException(String message) {
      super(message);
   }

   public InvalidPatternException(Throwable cause) {
      super(cause);
   }
}
