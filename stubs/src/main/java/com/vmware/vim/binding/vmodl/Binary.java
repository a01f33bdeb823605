// Stand-in for the vmodl binding type com.vmware.vim.binding.vmodl.Binary (outside code).
package com.vmware.vim.binding.vmodl;

/** Binary data carried in a data object. */
public interface Binary extends java.io.Serializable {
   byte[] asArray();
}
