/*
 * Picks the HTTP VMOMI responder from a flag fixed at construction: true yields the http
 * UnblockingResponder, false the http AsyncCompleteResponder, and each call to getVmomiResponder
 * returns a new instance.
 */
package com.vmware.cis.license.server.common.vmomi;

import com.vmware.vim.vmomi.server.http.Responder;
import com.vmware.vim.vmomi.server.http.impl.AsyncCompleteResponder;
import com.vmware.vim.vmomi.server.http.impl.UnblockingResponder;

/**
 * Creates responder which writes responses for VMOMI response steps.
 *
 */
public class VmomiResponderFactory {
   private boolean _isBlocking;

   public VmomiResponderFactory(boolean isBlocking) {
      _isBlocking = isBlocking;
   }

   public Responder getVmomiResponder() {
      if (_isBlocking) {
         return new UnblockingResponder();
      } else {
         return new AsyncCompleteResponder();
      }
   }
}
