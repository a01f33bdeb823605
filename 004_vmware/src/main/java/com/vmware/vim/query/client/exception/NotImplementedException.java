package com.vmware.vim.query.client.exception;

/**
 * The query service does not offer the requested call.
 */
public class NotImplementedException extends ClientException {
   private static final long serialVersionUID = 1L;

   public NotImplementedException(String message, Throwable cause) {
      super(message, cause);
   }
}
