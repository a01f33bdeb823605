package com.vmware.vim.query.client.exception;

/**
 * The query service could not be reached or did not answer.
 */
public class ServiceUnavailableException extends ClientException {
   private static final long serialVersionUID = 1L;

   public ServiceUnavailableException(String message, Throwable cause) {
      super(message, cause);
   }
}
