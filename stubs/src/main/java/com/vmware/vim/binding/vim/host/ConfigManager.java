// Stand-in for the management server binding data object com.vmware.vim.binding.vim.host.ConfigManager (outside code).
package com.vmware.vim.binding.vim.host;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/** The configuration objects of a host; unset ones the host does not have. */
public class ConfigManager implements DynamicData {
   private static final long serialVersionUID = 1L;
   private ManagedObjectReference messageBusProxy;

   public ManagedObjectReference getMessageBusProxy() {
      return messageBusProxy;
   }

   public void setMessageBusProxy(ManagedObjectReference messageBusProxy) {
      this.messageBusProxy = messageBusProxy;
   }
}
