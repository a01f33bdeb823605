package com.vmware.cis.services.cm.service.exception;

/**
 * Unchecked exception for internal failures that the caller cannot handle, such as JSON that
 * fails to (de)serialise or an operation the site store does not support.
 */
public class InternalException extends RuntimeException {
   public static final long serialVersionUID = 1L;

   public InternalException(String message) {
      super(message);
   }

   public InternalException(String message, Throwable cause) {
      super(message, cause);
   }
}
