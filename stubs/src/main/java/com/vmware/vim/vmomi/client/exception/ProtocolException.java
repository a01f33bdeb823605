// Stand-in for the vmomi runtime exception com.vmware.vim.vmomi.client.exception.ProtocolException (outside code).
package com.vmware.vim.vmomi.client.exception;

/** The exchange with the server broke the protocol (e.g. the TLS handshake failed). */
public class ProtocolException extends RemoteException {
   private static final long serialVersionUID = 1L;

   public ProtocolException(String message, Throwable cause) {
      super(message, cause);
   }
}
