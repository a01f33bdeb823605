// Stand-in for the vmomi runtime exception com.vmware.vim.vmomi.core.exception.InternalException (outside code).
package com.vmware.vim.vmomi.core.exception;

/** An error inside the vmomi runtime or its caller's data. */
public class InternalException extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public InternalException(String message) {
      super(message);
   }

   public InternalException(String message, Throwable cause) {
      super(message, cause);
   }
}
