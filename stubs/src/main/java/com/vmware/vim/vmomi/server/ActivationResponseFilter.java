// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.server.ActivationResponseFilter (outside code).
package com.vmware.vim.vmomi.server;

/** Sees (and may change) the return value of each call before it is sent back. */
public interface ActivationResponseFilter {
   void filter(Activation activation, Future future);

   interface Future {
      /** The filter is done with the return value. */
      void setDone();
   }
}
