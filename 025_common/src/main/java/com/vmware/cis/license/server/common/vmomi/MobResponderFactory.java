/*
 * Picks the MOB responder from a flag fixed at construction: true yields an UnblockingResponder,
 * false an AsyncCompleteResponder, and each call to getMobResponder returns a new instance.
 */
package com.vmware.cis.license.server.common.vmomi;

import com.vmware.vim.vmomi.server.mob.Responder;
import com.vmware.vim.vmomi.server.mob.impl.AsyncCompleteResponder;
import com.vmware.vim.vmomi.server.mob.impl.UnblockingResponder;

/**
 * Creates responder which writes responses for MOB response steps.
 *
 */
public class MobResponderFactory {
   private boolean _isBlocking;

   public MobResponderFactory(boolean isBlocking) {
      _isBlocking = isBlocking;
   }

   public Responder getMobResponder() {
      if (_isBlocking) {
         return new UnblockingResponder();
      } else {
         return new AsyncCompleteResponder();
      }
   }
}
