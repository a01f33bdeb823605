package com.vmware.cis.services.cm.service.exception;

/**
 * Exception used when registering new service but the service already registered.
 */
public class DuplicateServiceException extends Exception {
   /**
    * Fixed serialVersionUID keeps serialized instances readable across recompiles of this class.
    */
   public static final long serialVersionUID = 1L;

   public DuplicateServiceException() {
      super();
   }

   /**
    * Checked exception, so callers registering a service must catch or declare it.
    */
   public DuplicateServiceException(String message) {
      super(message);
   }

   public DuplicateServiceException(Throwable cause) {
      super(cause);
   }

   public DuplicateServiceException(String message, Throwable cause) {
      super(message, cause);
   }
}
