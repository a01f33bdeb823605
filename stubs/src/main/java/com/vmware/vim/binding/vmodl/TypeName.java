// Stand-in for the vmodl binding type name com.vmware.vim.binding.vmodl.TypeName (outside code).
package com.vmware.vim.binding.vmodl;

import java.io.Serializable;

/** The name of a vmodl type. */
public interface TypeName extends Serializable {
   String getName();
}
