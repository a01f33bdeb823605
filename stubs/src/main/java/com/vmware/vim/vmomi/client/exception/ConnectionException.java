// Stand-in for the vmomi runtime exception com.vmware.vim.vmomi.client.exception.ConnectionException (outside code).
package com.vmware.vim.vmomi.client.exception;

/** The client could not connect to the server. */
public class ConnectionException extends RemoteException {
   private static final long serialVersionUID = 1L;

   public ConnectionException(String message, Throwable cause) {
      super(message, cause);
   }
}
