// Stand-in for the vmodl binding type com.vmware.vim.binding.vmodl.DataObject (outside code).
package com.vmware.vim.binding.vmodl;

import java.io.Serializable;

/** Marker of the data objects passed by value over the vmomi protocol. */
public interface DataObject extends Serializable {
}
