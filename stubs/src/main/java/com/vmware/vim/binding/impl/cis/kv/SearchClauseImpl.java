// Stand-in for the key value service binding data object implementation com.vmware.vim.binding.impl.cis.kv.SearchClauseImpl (outside code).
package com.vmware.vim.binding.impl.cis.kv;

import com.vmware.vim.binding.cis.kv.SearchClause;

/** The data object SearchClause. */
public class SearchClauseImpl extends SearchClause {
   private static final long serialVersionUID = 1L;
}
