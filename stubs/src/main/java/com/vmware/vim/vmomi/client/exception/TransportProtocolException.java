// Stand-in for the vmomi runtime exception com.vmware.vim.vmomi.client.exception.TransportProtocolException (outside code).
package com.vmware.vim.vmomi.client.exception;

/** The request or its answer could not be carried (I/O error, unreadable answer). */
public class TransportProtocolException extends ProtocolException {
   private static final long serialVersionUID = 1L;

   public TransportProtocolException(String message, Throwable cause) {
      super(message, cause);
   }
}
