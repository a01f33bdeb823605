// Stand-in for the key value service binding data object implementation com.vmware.vim.binding.impl.cis.kv.PutSpecImpl (outside code).
package com.vmware.vim.binding.impl.cis.kv;

import com.vmware.vim.binding.cis.kv.PutSpec;

/** The data object PutSpec. */
public class PutSpecImpl extends PutSpec {
   private static final long serialVersionUID = 1L;
}
