package com.vmware.vim.query.client.exception;

/**
 * A request to the query service failed: transport error, rejected response or bad argument.
 */
public class ClientException extends Exception {
   private static final long serialVersionUID = 1L;

   public ClientException(String message) {
      super(message);
   }

   public ClientException(Throwable cause) {
      super(cause);
   }

   public ClientException(String message, Throwable cause) {
      super(message, cause);
   }
}
