// Stand-in for the vmodl binding type com.vmware.vim.binding.vmodl.DynamicData (outside code).
package com.vmware.vim.binding.vmodl;

/** Base of the vmodl data object types. */
public interface DynamicData extends DataObject {
}
