package com.vmware.cis.license.embedded.server.core.management.exception;

/**
 * Exception is thrown when the management data cannot be exported.
 */
public class ExportDataException extends ManagementException {
   private static final long serialVersionUID = 1L;

   public ExportDataException(String message) {
      super(message);
   }

   public ExportDataException(String message, Throwable cause) {
      super(message, cause);
   }
}
