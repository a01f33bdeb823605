// Stand-in for the key value service binding data object implementation com.vmware.vim.binding.impl.cis.kv.DeleteSpecImpl (outside code).
package com.vmware.vim.binding.impl.cis.kv;

import com.vmware.vim.binding.cis.kv.DeleteSpec;

/** The data object DeleteSpec. */
public class DeleteSpecImpl extends DeleteSpec {
   private static final long serialVersionUID = 1L;
}
