// Stand-in for the key value service binding data object implementation com.vmware.vim.binding.impl.cis.kv.MultiDeleteSpecImpl (outside code).
package com.vmware.vim.binding.impl.cis.kv;

import com.vmware.vim.binding.cis.kv.MultiDeleteSpec;

/** The data object MultiDeleteSpec. */
public class MultiDeleteSpecImpl extends MultiDeleteSpec {
   private static final long serialVersionUID = 1L;

   /** The deletes of one provider. */
   public static class BatchDeleteSpecImpl extends MultiDeleteSpec.BatchDeleteSpec {
      private static final long serialVersionUID = 1L;
   }
}
