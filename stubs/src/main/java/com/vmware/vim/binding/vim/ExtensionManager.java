// Stand-in for the management server binding managed object com.vmware.vim.binding.vim.ExtensionManager (outside code).
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObject;

/** The extensions registered with the management server. */
public interface ExtensionManager extends ManagedObject {
   /** The extension with this key, null if none. */
   Extension findExtension(String extensionKey);
}
