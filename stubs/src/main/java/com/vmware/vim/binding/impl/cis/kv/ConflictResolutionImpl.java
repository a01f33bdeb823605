// Stand-in for the key value service binding data object implementation com.vmware.vim.binding.impl.cis.kv.ConflictResolutionImpl (outside code).
package com.vmware.vim.binding.impl.cis.kv;

import com.vmware.vim.binding.cis.kv.ConflictResolution;

/** The data object ConflictResolution. */
public class ConflictResolutionImpl extends ConflictResolution {
   private static final long serialVersionUID = 1L;
}
