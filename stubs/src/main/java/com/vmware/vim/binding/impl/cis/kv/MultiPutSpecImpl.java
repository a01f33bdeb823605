// Stand-in for the key value service binding data object implementation com.vmware.vim.binding.impl.cis.kv.MultiPutSpecImpl (outside code).
package com.vmware.vim.binding.impl.cis.kv;

import com.vmware.vim.binding.cis.kv.MultiPutSpec;

/** The data object MultiPutSpec. */
public class MultiPutSpecImpl extends MultiPutSpec {
   private static final long serialVersionUID = 1L;

   /** The writes of one provider. */
   public static class BatchPutSpecImpl extends MultiPutSpec.BatchPutSpec {
      private static final long serialVersionUID = 1L;
   }
}
