// Stand-in for the vmomi runtime exception com.vmware.vim.vmomi.core.exception.VmodlAlreadyLoadedException (outside code).
package com.vmware.vim.vmomi.core.exception;

/** A vmodl package is loaded into the global vmodl context a second time. */
public class VmodlAlreadyLoadedException extends IllegalArgumentException {
   private static final long serialVersionUID = 1L;

   public VmodlAlreadyLoadedException(String message) {
      super(message);
   }
}
