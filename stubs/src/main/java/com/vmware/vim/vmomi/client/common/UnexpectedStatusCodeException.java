// Stand-in for the vmomi runtime exception com.vmware.vim.vmomi.client.common.UnexpectedStatusCodeException (outside code).
package com.vmware.vim.vmomi.client.common;

import com.vmware.vim.vmomi.client.exception.TransportProtocolException;

/** The server answered with an HTTP status other than a vmomi result (e.g. 503). */
public class UnexpectedStatusCodeException extends TransportProtocolException {
   private static final long serialVersionUID = 1L;

   private final int _statusCode;

   public UnexpectedStatusCodeException(int statusCode, String message) {
      super(message, null);
      _statusCode = statusCode;
   }

   public int getStatusCode() {
      return _statusCode;
   }
}
