// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.CostUnit (outside code).
package com.vmware.vim.binding.cis.license;

import com.vmware.vim.binding.vmodl.DynamicData;

/** A unit in which product usage is counted (e.g. CPU, VM). */
public interface CostUnit extends DynamicData {
   String getId();

   void setId(String id);
}
