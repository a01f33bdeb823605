// Stand-in for the vmodl binding type com.vmware.vim.binding.vmodl.ManagedObject (outside code).
package com.vmware.vim.binding.vmodl;

/** A server-side object addressed by reference; binding interfaces of managed objects extend it. */
public interface ManagedObject {
   ManagedObjectReference _getRef();
}
