// Stand-in for the key value service binding data object com.vmware.vim.binding.cis.kv.SearchClause (outside code).
package com.vmware.vim.binding.cis.kv;

import com.vmware.vim.binding.vmodl.DynamicData;

/** Selects keys by prefix. */
public class SearchClause implements DynamicData {
   private static final long serialVersionUID = 1L;
   private String keyPrefix;

   public String getKeyPrefix() {
      return keyPrefix;
   }

   public void setKeyPrefix(String keyPrefix) {
      this.keyPrefix = keyPrefix;
   }
}
