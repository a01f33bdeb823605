// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.CostUnitLimit (outside code).
package com.vmware.vim.binding.cis.license;

/** A limit on the usage counted in one cost unit. */
public interface CostUnitLimit {
   CostUnit getUnit();
}
