// Stand-in for the sign-in service client fault com.vmware.vim.sso.client.exception.ServerCommunicationException (outside code).
package com.vmware.vim.sso.client.exception;

/**
 * Thrown when the STS cannot be reached or answers with something that is not a token response.
 */
public class ServerCommunicationException extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public ServerCommunicationException(String message) {
      super(message);
   }

   public ServerCommunicationException(String message, Throwable cause) {
      super(message, cause);
   }
}
