package com.vmware.cis.ol.client.exception;

/**
 * The services of an object could not be looked up.
 */
public class LookupException extends Exception {
   private static final long serialVersionUID = 1L;

   public LookupException(Throwable cause) {
      super(cause);
   }

   public LookupException(String message, Throwable cause) {
      super(message, cause);
   }
}
