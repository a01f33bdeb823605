// Stand-in for the management server binding managed object com.vmware.vim.binding.vim.HostSystem (outside code).
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vim.host.ConfigManager;
import com.vmware.vim.binding.vmodl.wsdlName;

/** A host of the inventory. */
@wsdlName("HostSystem")
public interface HostSystem extends ManagedEntity {
   /** The property "configManager": the host's configuration objects. */
   ConfigManager getConfigManager();
}
