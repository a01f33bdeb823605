package com.vmware.vim.dataservices.exception;

/**
 * The data services server failed to start.
 */
public class DataServicesException extends Exception {
   private static final long serialVersionUID = 1L;

   public DataServicesException(Throwable cause) {
      super(cause);
   }
}
