package com.vmware.cis.license.embedded.server.core.management.exception;

/**
 * Base of the exceptions thrown by the license management operations.
 */
public class ManagementException extends Exception {
   private static final long serialVersionUID = 1L;

   public ManagementException(String message) {
      super(message);
   }

   public ManagementException(String message, Throwable cause) {
      super(message, cause);
   }
}
