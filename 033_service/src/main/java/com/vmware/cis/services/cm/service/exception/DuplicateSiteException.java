package com.vmware.cis.services.cm.service.exception;

/**
 * Exception used when adding new site but the site already exists.
 */
public class DuplicateSiteException extends Exception {
   /**
    * Fixed serialVersionUID keeps serialized instances readable across recompiles.
    */
   public static final long serialVersionUID = 1L;

   public DuplicateSiteException() {
      super();
   }

   /**
    * Checked exception, so callers adding a site must catch or declare it.
    */
   public DuplicateSiteException(String message) {
      super(message);
   }

   public DuplicateSiteException(Throwable cause) {
      super(cause);
   }

   public DuplicateSiteException(String message, Throwable cause) {
      super(message, cause);
   }
}
