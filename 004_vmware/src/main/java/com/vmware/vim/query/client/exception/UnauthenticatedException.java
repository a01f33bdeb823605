package com.vmware.vim.query.client.exception;

/**
 * The query service refused the request because the session is not logged in (HTTP 401);
 * a RetryAction logs in again through the client's authentication strategy.
 */
public class UnauthenticatedException extends ClientException {
   private static final long serialVersionUID = 1L;

   public UnauthenticatedException(String message) {
      super(message);
   }
}
