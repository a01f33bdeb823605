// Stand-in for the management server binding managed object com.vmware.vim.binding.vim.ManagedEntity (outside code).
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObject;

/** An inventory object (folder, host, virtual machine...). */
public interface ManagedEntity extends ManagedObject {
   /** The property "name". */
   String getName();
}
