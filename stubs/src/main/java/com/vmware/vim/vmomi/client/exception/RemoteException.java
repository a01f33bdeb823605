// Stand-in for the vmomi runtime exception com.vmware.vim.vmomi.client.exception.RemoteException (outside code).
package com.vmware.vim.vmomi.client.exception;

/** A remote call failed outside the called method: the server could not be reached or did not answer in the protocol. */
public class RemoteException extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public RemoteException(String message, Throwable cause) {
      super(message, cause);
   }
}
