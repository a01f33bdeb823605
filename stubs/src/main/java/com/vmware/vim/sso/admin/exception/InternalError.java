// Stand-in for the sign-in service admin API fault com.vmware.vim.sso.admin.exception.InternalError (outside code).
package com.vmware.vim.sso.admin.exception;

/**
 * Thrown when the admin service fails on its side.
 */
public class InternalError extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public InternalError(String message) {
      super(message);
   }

   public InternalError(String message, Throwable cause) {
      super(message, cause);
   }
}
