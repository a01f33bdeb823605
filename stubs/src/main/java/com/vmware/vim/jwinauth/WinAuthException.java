// Stand-in for the Windows authentication library fault com.vmware.vim.jwinauth.WinAuthException (outside code).
package com.vmware.vim.jwinauth;

/** A Windows (SSPI) authentication call failed. */
public class WinAuthException extends Exception {
   private static final long serialVersionUID = 1L;

   public WinAuthException(String message) {
      super(message);
   }
}
