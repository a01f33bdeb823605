// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.Feature (outside code).
package com.vmware.vim.binding.cis.license;

/** A licensed feature; the id may carry a capacity, as in "id:value". */
public interface Feature extends com.vmware.vim.binding.vmodl.DynamicData {
   String getId();
}
